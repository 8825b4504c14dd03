/*
 * Base for callbacks on connection open, disconnect and close, each a no-op unless overridden.
 * Every instance takes the next value of a static counter as its id, so the first one created gets
 * 1 and the next gets 2. Equality and hash code use only that id, so distinct instances compare
 * unequal.
 */
package com.melrotia.abob.common;

import com.google.common.base.Objects;

import java.util.EventListener;
import java.util.concurrent.atomic.AtomicLong;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;

public abstract class ABOBEndpointListener implements EventListener {

	private final static AtomicLong idCounter = new AtomicLong(0);
	private final long listenerId = idCounter.incrementAndGet();

	public long getListenerId() {
		return listenerId;
	}

	public void onConnectionOpened(final ChannelHandlerContext ctx, final ChannelStateEvent event) {}

	public void onConnectionDisconnect(final ChannelHandlerContext ctx, final ChannelStateEvent event) {}

	public void onConnectionClosed(final ChannelHandlerContext ctx, final ChannelStateEvent event) {}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.getListenerId());
	}

	@Override
	public boolean equals(final Object obj) {
		return (obj != null && obj instanceof ABOBEndpointListener && this.getListenerId() == ((ABOBEndpointListener) obj)
				.getListenerId());
	}
}
