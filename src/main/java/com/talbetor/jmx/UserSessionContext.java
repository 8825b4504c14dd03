/*
 * Holds one user's scripting session. It layers a user variable scope over its group's scope,
 * wires the DSJI and MBean shell grammars, and exposes per-user shell objects such as server info
 * and MBeans. Variables come from two sources: init seeds the parent scope from the user's
 * configuration, and initFromDbms loads stored rows for this user id. Callers run text through
 * executeStatement, and onEndStatementEvaluation pushes the symbol table's pending deletes,
 * inserts and updates out through each Reference.
 */
package com.talbetor.jmx;

import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.conf.LambdaServerVariables;
import com.talbetor.conf.UserServerLambdas;
import com.talbetor.conf.UserServerMBeans;
import com.talbetor.conf.UserServerVariables;
import com.talbetor.mbeanshell.MBeanShellGrammar;
import com.talbetor.mbeanshell.grammar.MBeanShellContext;
import com.talbetor.mbeanshell.grammar.ServerResourceImpl;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.ServerAdmins;
import com.talbetor.shellobjects.ServerInfo;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserMBeans;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.LambdaDescription;
import com.melrotia.dsji.VariableDescription;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.dsji.shellobjects.SymbolTable;
import com.melrotia.dsji.type.Variable;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.util.LogLevel;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class UserSessionContext extends DsjiSessionContext {

	private static final Logger logger = Logger.getLogger(UserSessionContext.class);
	/**
	 * Field initializers run after the super constructor and before the constructor body, so these
	 * three objects receive this while user and groupSessionContext are still null.
	 */
	private final ServerInfo serverInfo = new ServerInfo(this);
	private final UserMBeans userMBeans = new UserMBeans(this);
	private final ServerResource serverResource = new ServerResourceImpl(this);
	
	private final User user;
	private final GroupSessionContext groupSessionContext;
	private final MBeanShellContext currentMBeanShellContext;

	public UserSessionContext(final User user, final GroupSessionContext groupSessionContext) {
		// The type manager is shared with the group, and the new user scope is created as a child
		// of the group's variables.
		super(groupSessionContext.getTypeManager(),
			  Variables.newUserScope(groupSessionContext.getVariables()), 
			  new DsjiGrammar(), 
			  new MBeanShellGrammar());
		
		this.user = user;
		this.groupSessionContext = groupSessionContext;
		// Built after user and groupSessionContext are assigned, but before the evaluation context
		// is set.
		this.currentMBeanShellContext = new MBeanShellContext(this);
		
		// Set last, once every field is assigned.
		this.setEvaluationContext(new DsjiEvaluationContext(this));
	}

	public MBeanShellContext getCurrentMBeanShellContext() {
		return this.currentMBeanShellContext;
	}

	public GroupSessionContext getGroupSessionContext() {
		return this.groupSessionContext;
	}

	public ServerResource getServerResource() {
		return this.serverResource;
	}

	public User getUser() {
		return this.user;
	}

	public ServerInfo getServerInfo() {
		return this.serverInfo;
	}

	public UserMBeans getUserMBeans() {
		return this.userMBeans;
	}

	@Override
	public long getUserId() {
		return this.getUser().getUserId();
	}

	public ServerAdmins getServerAdmins() {
		return this.getGroupSessionContext().getServerAdmins();
	}
	
	/**
	 * Comes from the process-wide ServerBridgeConnection singleton, not from this user or its
	 * group.
	 */
	public com.melrotia.dsji.shellobjects.System getServerSystem() {
		return ServerBridgeConnection.getSingleton().getSystemVars();
	}	

	/**
	 * Seeds the parent of this session's scope with the user's server variables first and the
	 * user's MBean variables second; a StatementException from the first call skips the second.
	 */
	public void init() throws StatementException {
		final Variables parentScope = this.getParentVariables();
		parentScope.init(this.getEvaluationContext(), UserServerVariables.getVariables(this.getUser()));
		parentScope.init(this.getEvaluationContext(), UserServerMBeans.getVariables(this.getUser()));
	}

	@Override
	public Collection<LambdaDescription> getSessionLambdas() {
		return UserServerLambdas.getLambdas();
	}
	
	@Override
	public Collection<VariableDescription> getLambdaVariables() {
		return LambdaServerVariables.getVariables();
	}
	
	/**
	 * Loads this user's stored variables through a read-only pooled session and initializes each
	 * one against this context. A failure on one variable is logged and the loop goes on, while an
	 * SQLException is logged and stops loading. The session is closed in finally, where it is
	 * still null if getReadOnlySession threw.
	 */
	public void initFromDbms() {
		
		Session session = null;
		
		try {
			session = SessionPoolProvider.getDefault().getReadOnlySession();

			final List<Variable> varList = session.newObjectQuery(Variable.class, true).execute("select * from variables where user_ref = ?",
			                                                                                   new WhereArg(this.getUser().getUserId()));

			for (final Variable var : varList) {
				try {
					var.init(this);
				}
				catch (StatementException e) {
					logger.error(String.format("In %s error retrieving %s [%s]",
					                           getClass().getSimpleName(),
					                           var.toString(),
					                           e.getMessage()), e);
				}
			}
		}
		catch (SQLException e) {
			logger.error("Error retrieving Variables - " + e.getMessage());
		}
		finally {
			Session.close(session);
		}
	}
	
	
	
	@Override
	public void addLogEntry(Logger logger, LogLevel logLevel, boolean writeToXmpp, String msg) {
		// Log entries go to the owning User, not to this class's logger.
		this.getUser().addLogEntry(logger, logLevel, writeToXmpp, msg);
	}

	@Override
	public void onBeginStatementEvaluation() {
		this.getVariables().getSymbolTable().updateCounter();
	}

	/**
	 * Applies the symbol table's pending changes after a statement in a fixed order: all deletes,
	 * then all inserts, then all updates. The first Reference that throws a StatementException
	 * stops the rest of the pass.
	 */
	@Override
	public void onEndStatementEvaluation(final DsjiEvaluationContext evalContext) throws StatementException {
		final SymbolTable symbolTable = this.getVariables().getSymbolTable();
		final List<Reference> deleteReferences = symbolTable.getDeletes();
		final List<Reference> insertReferences = symbolTable.getInserts();
		final List<Reference> updateReferences = symbolTable.getUpdates();

		for (final Reference reference : deleteReferences) {
			reference.delete(this);
		}
		for (final Reference reference : insertReferences) {
			reference.insert(this);
		}
		for (final Reference reference : updateReferences) {
			reference.update(this);
		}
	}

	/**
	 * Evaluates one line with the DSJI grammar and returns the evaluation context's last result.
	 * An error the grammar records in SessionIO instead of throwing is rethrown here. Every
	 * Throwable, including those, reaches the caller wrapped in a StatementException.
	 */
	public Object executeStatement(String stmt) throws StatementException {
		try {
			final DsjiEvaluationContext evalContext = this.getEvaluationContext();
			final DslGrammar grammar = this.getDsjiGrammar();

			grammar.evaluateSingleLine(evalContext, stmt, false, true, true);
			final SessionIO sessionIO = evalContext.getSessionIO();
			if (sessionIO.getExceptionThrown() != null) {
				throw sessionIO.getExceptionThrown();
			}
			else {
				return evalContext.getLastResult();
			}
		}
		catch (Throwable e) {
			throw new StatementException(e);
		}
	}

}
