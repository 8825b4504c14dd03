/*
 * Describes the running client for a session context. The start time is read from the client
 * bridge singleton on every call, and toString puts it into a fixed sentence.
 */
package com.talbetor.jmx;

import com.talbetor.bridge.client.ClientBridgeConnection;

import java.util.Date;

public class ClientDetails {

	private final ClientDsjiSessionContext dsjiSessionContext;

	public ClientDetails(final ClientDsjiSessionContext dsjiSessionContext) {
		this.dsjiSessionContext = dsjiSessionContext;
	}

	private ClientDsjiSessionContext getDsjiSessionContext() { return this.dsjiSessionContext; }

	public Date getStartTime() {
		return ClientBridgeConnection.getSingleton().getStartTime();
	}

	@Override
	public String toString() { return String.format("TalbeTor started at %s", this.getStartTime()); }
}
