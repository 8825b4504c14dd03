/*
 * A user session for the server-link client that forwards commands to the client side as
 * statements and reports which dynamic link starts its options allow. Each remote call formats a
 * statement of the form <client MBean statement>.<method>(<args>), runs it through
 * executeStatement and casts the result to the expected type. connectorsAsJson instead reads
 * locally from the group's ServerLinkAdmin.
 */
package com.talbetor.shellobjects;

import com.talbetor.bridge.common.SessionType;
import com.talbetor.launcher.ServerLinkOptions;
import com.talbetor.mbeans.serverlinks.ServerLinkSessionMBean;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.JsonSupport;
import com.melrotia.util.Utils;

import java.util.Set;

import org.codehaus.jackson.annotate.JsonProperty;
import org.jboss.netty.channel.MessageEvent;

@IncludeInDocs
public class ServerLinkSession extends UserSession<ServerLinkSession, ServerLinkOptions> {

	private static final long serialVersionUID = 6018682128302350121L;

	@Hidden
	public ServerLinkSession(final Set<SessionType> sessionTypes, final UserSessionConfig config, final String remoteHostName, final ServerLinkOptions options,
			final String sessionId, final User loginUser, final MessageEvent event, final long clientSideClientId) throws StatementException {
		super(sessionTypes, config, remoteHostName, options, sessionId, loginUser, event, clientSideClientId);
		// The MXBean is built after the superclass constructor returns and is added to the system
		// MBean server before fireConstructorCompleteEvent, the final construction step.
		this.userSessionMXBean = new ServerLinkSessionMBean(this);
		this.addMBean(getSystemMBeanServer(), this.getUserSessionMXBean());
		this.fireConstructorCompleteEvent(true);
	}

	public String[] lookupJavaPids() throws StatementException {
		final String stmt = String.format("%s.lookupJavaPids()", this.getClientMBeanStmt());
		// The cast throws ClassCastException if the statement returns anything but a String array;
		// null passes through.
		return (String[]) this.executeStatement(stmt);
	}

	public String lookupJavaPidsAsJson() throws StatementException {
		final String stmt = String.format("%s.lookupJavaPidsAsJson()", this.getClientMBeanStmt());
		return (String) this.executeStatement(stmt);
	}

	public String startServerLinkByName(final String name) throws StatementException {
		final String stmt = String.format("%s.startServerLinkByName(%s)", this.getClientMBeanStmt(), Utils.getStringArg(name));
		return (String) this.executeStatement(stmt);
	}

	public String startServerLinkByUrl(final String url, final String ident) throws StatementException {
		final String stmt = String.format("%s.startServerLinkByUrl(%s, %s)", this.getClientMBeanStmt(), Utils.getStringArg(url), Utils.getStringArg(ident));
		return (String) this.executeStatement(stmt);
	}

	public String startServerLinkByPid(final int pid, final String ident) throws StatementException {
		// With pid 1234 the statement reads <client stmt>.startServerLinkByPid(1234, <ident arg>);
		// the pid is written with %d, while string arguments go through Utils.getStringArg.
		final String stmt = String.format("%s.startServerLinkByPid(%d, %s)", this.getClientMBeanStmt(), pid, Utils.getStringArg(ident));
		return (String) this.executeStatement(stmt);
	}

	public String startServerLinkByRegex(final String regex, final String ident) throws StatementException {
		final String stmt = String.format("%s.startServerLinkByRegex(%s, %s)", this.getClientMBeanStmt(), Utils.getStringArg(regex), Utils.getStringArg(ident));
		return (String) this.executeStatement(stmt);
	}

	@JsonProperty
	public boolean isDynamicServerLinkByNameAllowed() {
		// Each of these four flags is read straight from this session's options; nothing is cached
		// here.
		return this.getOptions().isDynamicNameAllowed();
	}
	
	@JsonProperty
	public boolean isDynamicServerLinkByUrlAllowed() {
		return this.getOptions().isDynamicUrlAllowed();
	}
	
	@JsonProperty
	public boolean isDynamicServerLinkByPidAllowed() {
		return this.getOptions().isDynamicPidAllowed();
	}
	
	@JsonProperty
	public boolean isDynamicServerLinkByRegexAllowed() {
		return this.getOptions().isDynamicRegexAllowed();
	}
	
	public String connectorsAsJson() {
		final ServerLinkAdmin admin = this.getGroupSessionContext().getServerLinkAdmin();
		final String name = this.getClientSideUserSessionMBeanServerName();
		// Connectors are looked up by the client-side user session MBean server name, and the
		// resulting array is serialized as a whole.
		final ServerLinkConnector[] children = admin.getConnectors(name);
		return JsonSupport.asJson(children);
	}

}
