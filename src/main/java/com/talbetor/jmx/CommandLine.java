/*
 * Runs the TalbeTor shell for one SSH login. main loads server state from the DBMS, finds the user
 * whose ssh name equals the USER environment variable, runs a single-line command loop in that
 * user's session context, and exits with 0 when it ends or 1 when no user matches. Completions
 * offer only history statements.
 */
package com.talbetor.jmx;

import com.google.common.collect.Lists;
import com.talbetor.TalbeTorServer;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.shellobjects.User;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslCommandLine;
import com.melrotia.polydsl.shell.PromptSource;
import com.melrotia.polydsl.stmt.HistoryStatement;
import com.melrotia.polydsl.util.args.CommandLineOptionsWithProperties;

import java.util.List;

import org.apache.log4j.Logger;

public class CommandLine
	extends DslCommandLine {

	/**
	 * Console of one SSH login (see SshAgent): runs in the session context of the user whose ssh
	 * name is the USER that sshd passes.
	 */
	public static void main(final String[] argv) throws StatementException {
		// stdout is the SSH user's console, so logs go only to the other appenders
		Logger.getRootLogger().removeAppender("stdout");
		new CommandLineOptionsWithProperties(CommandLine.class, argv).processArgs(true, true);
		// Server state is loaded from the DBMS before the user list is read from the bridge.
		TalbeTorServer.getSingleton().initFromDbms();
		final String sshName = System.getenv("USER");
		for (final User user : ServerBridgeConnection.getSingleton().getUserAdmin().getAllUsers()) {
			// A null USER matches no user and falls through to the exit with status 1. The first
			// matching user wins, because System.exit ends the loop after that user's shell
			// returns.
			if (sshName != null && sshName.equals(user.getSsh())) {
				// The prompt is fixed, and isMultiLine is false.
				new CommandLine(new DsjiEvaluationContext(user.getSessionContext()), new PromptSource() {
					public String getPrompt() {
						return "TalbeTor";
					}
				}, false).run();
				System.exit(0);
			}
		}
		System.out.println("No TalbeTor user for ssh login " + sshName);
		System.out.flush();
		System.exit(1);
	}

	public CommandLine(final DsjiEvaluationContext evalContext, final PromptSource promptSource, boolean isMultiLine) {
		super(evalContext, promptSource, isMultiLine, true);
	}

	@Override
	public UserSessionContext getUserContext() {
		// The cast succeeds only when the evaluation context's user context is a
		// UserSessionContext; otherwise it throws ClassCastException.
		return (UserSessionContext) super.getUserContext();
	}

	@Override
	protected List<List<String>> getCompletions() {
		// Each inner list is one group of completions.
		final List<List<String>> vals = Lists.newArrayList();
		vals.add(HistoryStatement.getCompletions());
		return vals;
	}
}
