/*
 * Callbacks for authentication success and disconnect of a session of type T, each given the Netty
 * MessageEvent involved.
 */
package com.talbetor.jmx;

import org.jboss.netty.channel.MessageEvent;

public interface SessionListener<T> {

    public void onAuthenticateSuccess(T session, MessageEvent requestEvent);

    public void onDisconnect(T session, MessageEvent requestEvent);
}
