/*
 * Netty upstream handler that routes incoming messages for one ABOBEndPoint. Requests go to the
 * endpoint's HandlerListener. Responses first complete the matching ResponseFuture, which wakes a
 * thread blocked in writeRequestWithBlock, and then go to the listener. Connection state changes
 * and exceptions are passed to the listener as well, and a disconnect first cancels every pending
 * request so no caller stays blocked on a dead channel.
 */
package com.melrotia.abob.common;

import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelState;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public abstract class ABOBEndpointHandler extends SimpleChannelUpstreamHandler {


	private static final Logger logger = Logger.getLogger(ABOBEndpointHandler.class);

	/**
	 * Counts every message received: requests, responses and unexpected objects alike.
	 */
	private final AtomicLong transferredMessages = new AtomicLong();
	private final ABOBEndPoint bridgeEndPoint;
	private final ExecutorService handlerExecutor;

	protected ABOBEndpointHandler(final ABOBEndPoint bridgeEndPoint) {
		this.bridgeEndPoint = bridgeEndPoint;
		// A fixed pool of 10 threads built through Utils; shutdownExecutors stops it with
		// shutdownNow, which interrupts running tasks.
		this.handlerExecutor = Utils.newFixedThreadPool(10, getClass(), "Endpoint Handler");
	}

	public void shutdownExecutors() {
		logger.info("Shutting down executors.");
		getHandlerExecutor().shutdownNow();
	}

	private ABOBEndPoint getBridgeEndPoint() {
		return this.bridgeEndPoint;
	}

	private ExecutorService getHandlerExecutor() {
		return this.handlerExecutor;
	}

	protected AtomicLong getTransferredMessages() {
		return this.transferredMessages;
	}

	protected HandlerListener getListener() {
		return this.getBridgeEndPoint().getListener();
	}

	@Override
	public void channelConnected(final ChannelHandlerContext ctx, final ChannelStateEvent event)
	{
		logger.info("Channel connected.");
		this.getListener().onConnectionOpened(ctx, event);
	}


	@Override
	public void channelClosed(final ChannelHandlerContext ctx, final ChannelStateEvent event)
	{
		logger.info("Channel closed.");
		this.getListener().onConnectionClosed(ctx, event);
	}

	@Override
	public void channelDisconnected(final ChannelHandlerContext ctx, final ChannelStateEvent event)
	{
		logger.info("Channel disconnected.");
		final ABOBEndPoint endPoint = this.getBridgeEndPoint();
		// Cancelling before the listeners run releases blocked callers, which then find a null
		// response and throw ObjectBridgeException.
		endPoint.cancelAllRequests();
		this.getListener().onConnectionDisconnected(ctx, event);
	}

	public void handleUpstream(final ChannelHandlerContext ctx, final ChannelEvent event) throws Exception {
		if (event instanceof ChannelStateEvent) {
			if (((ChannelStateEvent) event).getState() != ChannelState.INTEREST_OPS) {
			}
		}

		// The superclass dispatches the event to messageReceived, channelConnected and the other
		// overrides here.
		super.handleUpstream(ctx, event);
	}

	public void messageReceived(final ChannelHandlerContext ctx, final MessageEvent event) {
		this.getTransferredMessages().incrementAndGet(); // Increment the message counter

		final Object obj = event.getMessage();

		if (obj instanceof GenericRequest) {
			this.getListener().onRequestReceived(ctx, event, (GenericRequest) obj);
		}
		else if ((obj instanceof GenericResponse)) {
			final GenericResponse response = (GenericResponse) obj;
			final ABOBEndPoint endPoint = this.getBridgeEndPoint();

			// Deal with synchronous calls
			final ResponseFuture future = endPoint.removeResponse(response.getRequestId());
			if (future != null) {
				future.setResponse(response);
			}

			// Runs after the future is completed, so the blocked caller may already be resuming
			// while the listener handles the same response.
			this.getListener().onResponseReceived(endPoint, ctx, event, response);
		}
		else {
			logger.error("Received unexpected message " + event.getMessage());
		}
	}

	public void exceptionCaught(final ChannelHandlerContext ctx, final ExceptionEvent event) {
		this.getListener().onExceptionCaught(ctx, event);
	}
}
