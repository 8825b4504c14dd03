/*
 * Runs on the client to write a message sent by the server into the connector's own logger at the
 * chosen level; as a post it returns no reply.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.util.LogLevel;

public final class SendLogEntryPost extends RequestFromServer
    implements GenericPost {

  private static final long serialVersionUID = 3283449536907160650L;
  /**
   * Chooses which logger method receives msg; a null level makes the switch throw
   * NullPointerException.
   */
  private final LogLevel logLevel;
  private final String msg;

  public SendLogEntryPost(final LogLevel logLevel, final String msg) {
    this.logLevel = logLevel;
    this.msg = msg;
  }

  @Override
  public void executePostOnClient(final ClientBridgeConnection connection,
                                  final ClientConnector connector,
                                  final JmxConnectionContext context) {
    // Each level maps to the logger method of the same name; a level not listed among these cases
    // falls through the switch and logs nothing.
    switch (this.logLevel) {
      case Trace:
        connector.getConnectorLogger().trace(this.msg);
        break;

      case Debug:
        connector.getConnectorLogger().debug(this.msg);
        break;

      case Info:
        connector.getConnectorLogger().info(this.msg);
        break;

      case Warn:
        connector.getConnectorLogger().warn(this.msg);
        break;

      case Error:
        connector.getConnectorLogger().error(this.msg);
        break;

      case Fatal:
        connector.getConnectorLogger().fatal(this.msg);
        break;
    }
  }
}
