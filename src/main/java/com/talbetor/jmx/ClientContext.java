/*
 * Captures, from an incoming Netty message event, the client's remote address and channel,
 * together with the given client name, the creation time and a session id. The getters return
 * these fixed values.
 */
package com.talbetor.jmx;

import com.talbetor.bridge.server.ServerBridgeConnection;

import java.net.SocketAddress;
import java.util.Date;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.MessageEvent;

public class ClientContext {

	private final Date created;
	private final String clientName;
	private final SocketAddress remoteAddress;
	private final Channel channel;
	private final String connectionSessionId;

	public ClientContext(final String clientName, final MessageEvent event) {
		this.created = new Date(System.currentTimeMillis());
		// The session id depends only on the server bridge singleton's start time, so every
		// context created while that start time holds gets the same id.
		this.connectionSessionId  = String.format("%s", ServerBridgeConnection.getSingleton().getStartTime());
		this.clientName = clientName;
		this.remoteAddress = event.getRemoteAddress();
		this.channel = event.getChannel();
	}

	public String getClientName() { return this.clientName; }

	public SocketAddress getRemoteAddress() { return remoteAddress; }

	public Channel getChannel() { return channel; }

	public String getConnectionSessionId() { return connectionSessionId; }

	public Date getCreated() { return created; }

	public void terminateClient() {

	}
}
