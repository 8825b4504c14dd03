/*
 * Runs one line of shell input on the server, using the grammar named by the client within the
 * calling session's user context. The line is evaluated in the connector's shell evaluation
 * context. Its output and success flag are copied from that context's session IO into the
 * response. For the MBeanShell grammar, the session is first set as the MBean context manager
 * source.
 */
package com.talbetor.bridge.msgs.usershell;

import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.MBeanShellGrammar;
import com.talbetor.shellobjects.ServerConnector;
import com.talbetor.shellobjects.UserSession;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.polydsl.shell.SessionIO;

import org.jboss.netty.channel.MessageEvent;

public final class ShellStatementRequest extends RequestFromUserShell {

    private static final long serialVersionUID = 2308203971188217323L;

    private final String input;
    private final String grammarName;

    public ShellStatementRequest(final String input, final String grammarName) {
        this.input = input;
        this.grammarName = grammarName;
    }

    private String getGrammarName() {
        return grammarName;
    }

    private String getInput() {
        return input;
    }

    /**
     * This is an exact, case-sensitive match on the grammar name.
     */
    private boolean isMBeanShellGrammar() {
        return this.getGrammarName().equals("MBeanShell");
    }

    /**
     * Errors thrown while the grammar is found or the line is evaluated are placed in the response
     * through setRemoteException and are never thrown.
     */
    @Override
    public ShellStatementResponse getResponseOnServer(final ServerConnector serverConnector,
                                                      final MessageEvent messageEvent) {

        final ShellStatementResponse response = new ShellStatementResponse(this);

        try {
            final UserSession userSession = (UserSession)serverConnector.getSession();
            final UserSessionContext sessionContext = userSession.getUser().getSessionContext();

            // The grammar comes from the session owner's context, not from a user named in the
            // request.
            final DslGrammar grammar = sessionContext.getGrammar(this.getGrammarName());

            final boolean isMBeanShell = this.isMBeanShellGrammar();
            // The cast is made only for the MBeanShell grammar, and it must happen before
            // evaluation so the grammar works against this session.
            if (isMBeanShell) {
                final MBeanShellGrammar mbeanShellGrammar = (MBeanShellGrammar)grammar;
                mbeanShellGrammar.setMBeanContextManagerSource(userSession);
            }

            final DsjiEvaluationContext evalContext = serverConnector.getShellEvaluationContext();

            // The last two flags are false for MBeanShell and true for every other grammar.
            grammar.evaluateSingleLine(evalContext, this.getInput(), true, !isMBeanShell, !isMBeanShell);

            final SessionIO sessionIO = evalContext.getSessionIO();

            // Output comes from the session IO of the shared evaluation context held by the
            // connector.
            response.setOutput(sessionIO.getOutput().toString());

            response.setSuccess(sessionIO.hadSuccess());

        } catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
