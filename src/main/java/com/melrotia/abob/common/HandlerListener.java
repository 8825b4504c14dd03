/*
 * Fans connection events out to a list of ABOBEndpointListener objects and defines how received
 * requests, responses and exceptions are handled for an endpoint. ABOBEndpointHandler calls these
 * methods from the Netty pipeline. Subclasses must supply onRequestReceived and may override the
 * response hook, which does nothing here. They also inherit a default that closes the channel on
 * any exception.
 */
package com.melrotia.abob.common;

import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;

import java.net.ConnectException;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;

public abstract class HandlerListener<T extends ABOBEndpointListener>
{
	private static final Logger logger = Logger.getLogger(HandlerListener.class);

	/**
	 * Held as the list passed in, so changes the caller makes to it later affect which listeners
	 * are notified.
	 */
	private final List<T> endPointListeners;

	protected HandlerListener(final List<T> endPointListeners)
	{
		this.endPointListeners = endPointListeners;
	}

	public void onConnectionOpened(final ChannelHandlerContext ctx, final ChannelStateEvent event)
	{
		for (final ABOBEndpointListener listener : this.getEndPointListeners())
		{
			listener.onConnectionOpened(ctx, event);
		}
	}

	public void onConnectionDisconnected(final ChannelHandlerContext ctx, final ChannelStateEvent event)
	{
		for (final ABOBEndpointListener listener : this.getEndPointListeners())
		{
			listener.onConnectionDisconnect(ctx, event);
		}
	}

	public void onConnectionClosed(final ChannelHandlerContext ctx, final ChannelStateEvent event)
	{
		for (final ABOBEndpointListener listener : this.getEndPointListeners())
		{
			listener.onConnectionClosed(ctx, event);
		}
	}

	public abstract void onRequestReceived(final ChannelHandlerContext ctx,
											final MessageEvent event,
	                                        final GenericRequest request);

	public void onResponseReceived(final ABOBEndPoint bridgeEndPoint, final ChannelHandlerContext ctx,
									final MessageEvent event, final GenericResponse response)
	{
		// Does nothing by default
	}

	public void onExceptionCaught(final ChannelHandlerContext ctx, final ExceptionEvent event)
	{
		// A null cause or a ConnectException is not logged, but the channel is closed either way.
		if (event.getCause() != null && !(event.getCause() instanceof ConnectException))
		{
			logger.error("Unexpected exception: " + event.getCause());
		}

		// Close the channel on any exception
		event.getChannel().close();
	}

	protected List<T> getEndPointListeners()
	{
		return this.endPointListeners;
	}
}
