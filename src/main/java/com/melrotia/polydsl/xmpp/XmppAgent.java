/*
 * Runs an XMPP session as an agent. The constructor takes the shared XmppConnection for the given
 * settings. executeAction then connects and logs in with every subscription request accepted. It
 * attaches roster logging and routes incoming chat text to the supplied XmppResponse, then waits
 * on the run latch inherited from AbstractAgent. stopAction ends the session by disconnecting that
 * connection.
 */
package com.melrotia.polydsl.xmpp;

import com.melrotia.polydsl.shell.AbstractAgent;
import com.melrotia.util.Utils;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;

public class XmppAgent
    extends AbstractAgent {

    private final static Logger logger = Logger.getLogger(XmppAgent.class);

    /**
     * Comes from XmppConnection.newConnection, so agents built with the same host, user, password
     * and resource share this one object.
     */
    private final XmppConnection xmppConnection;
    private final XmppResponse response;


    public XmppAgent(final String hostName,
                     final String userName,
                     final String password,
                     final String resource,
                     final XmppResponse response) {
        this.xmppConnection = XmppConnection.newConnection(hostName, userName, password, resource);
        this.response = response;
    }

    public XmppConnection getXmppConnection() {
        return this.xmppConnection;
    }

    private XmppResponse getResponse() {
        return this.response;
    }

    private void connectToXmpp(final XmppResponse response)
        throws XMPPException {

        this.getXmppConnection()
            .connect(Roster.SubscriptionMode.accept_all)
            .addRosterChangeCallbacks()
            .addCommandInterpreter(response);
    }

    public boolean isXmppConnected() {
        return this.getXmppConnection() != null && this.getXmppConnection().isConnected();
    }

    @Override
    protected void executeAction() {
        final String host = this.getXmppConnection().getHostName();

        // Each pass tries to connect. On success it waits on the run latch. On XMPPException it
        // logs and pauses 30 seconds through Utils.secondsOfSleep with the latch, then retries. An
        // interrupt is logged and the loop checks the latch count again.
        while (this.getRunLatch().getCount() > 0) {
            try {
                this.connectToXmpp(this.getResponse());
                this.getRunLatch().await();
            }
            catch (InterruptedException e) {
                logger.error(e);
            }
            catch (XMPPException e) {
                logger.error("Unable to connect to XMPP server: " + host + " - " + e);
                logger.info(String.format("Pausing before initial connection to XMPP server %s", host));
                Utils.secondsOfSleep(this.getRunLatch(), 30);
            }
        }
    }

    @Override
    protected void stopAction() {
        this.getXmppConnection().disconnect();
    }

}
