/*
 * Sends requests over a Netty channel and turns their replies into return values or exceptions,
 * and writes responses back for requests received from the peer. A caller of writeRequestWithBlock
 * registers a ResponseFuture under the request id in a concurrent map shared with
 * ABOBEndpointHandler, writes the request, then blocks. The handler removes that future by the
 * response's request id and completes it, or cancels every pending future on disconnect. Posts
 * skip the map and never wait.
 */
package com.melrotia.abob.common;

import com.google.common.collect.Maps;
import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.abob.msgs.IsAnException;

import java.util.concurrent.ConcurrentMap;

import javax.management.OperationsException;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.MessageEvent;

public abstract class ABOBEndPoint {
	private static final Logger logger = Logger.getLogger(ABOBEndPoint.class);

	private String OPERATIONS_EXCEPTION_PREFIX = OperationsException.class.getName() + ": ";

	/**
	 * Pending synchronous requests keyed by request id; concurrent because callers add entries
	 * while the handler removes them as responses arrive.
	 */
	private ConcurrentMap<Long, ResponseFuture> responseFutureMap = Maps.newConcurrentMap();

	private final HandlerListener listener;

	protected ABOBEndPoint(final HandlerListener listener) {
		this.listener = listener;
	}

	public HandlerListener getListener() {
		return this.listener;
	}

	public GenericResponse writeRequestWithBlock(final Channel channel, final GenericRequest request)
	        throws ObjectBridgeException // blocks until request results are returned
	{
		// A post returns null at once, so callers must not assume a non-null result.
		if (request.isAPost()) {
			// Posts get no response, so nothing is waited for
			channel.write(request);
			return null;
		}

		final ResponseFuture responseFuture = new ResponseFuture(request);
		// Registered before the write so that a reply arriving immediately already finds its
		// future in the map.
		this.addResponse(request.getRequestId(), responseFuture);

		responseFuture.assignRequestWriteTime();
		final ChannelFuture writeFuture = channel.write(request);
		responseFuture.setWriteFuture(writeFuture);

		final GenericResponse response = responseFuture.getResponseWithBlock();

		if (response == null) {
			throw new ObjectBridgeException("%s request failed with null response.", request);
		}
		else if (response instanceof IsAnException) {
			final String msg = ((IsAnException) response).getException().getMessage();
			final String error = String.format("%s request failed. [%s]", request, msg);
			throw new ObjectBridgeException(((IsAnException) response).getException(), msg, error);
		}
		else if (response.hadException()) {
			final Throwable remoteException = response.getRemoteException();
			final String msg = remoteException.getMessage() == null ? null
			        : remoteException.getMessage().replaceFirst(this.OPERATIONS_EXCEPTION_PREFIX, "");
			final String error = String.format("%s request failed. [%s: %s]", request.getClass().getSimpleName(),
			                                   remoteException.getClass().getSimpleName(), msg);
			throw new ObjectBridgeException(remoteException, msg, error);
		}
		else {
			return response;
		}
	}

	public void writeResponse(final MessageEvent event, final GenericRequest request, final GenericResponse response) {
		if (response != null) {
			// The request's timing values are carried onto the response so the requester can work
			// out transit and processing times; a null response is only logged and nothing is
			// written back.
			response.setTimingValues(request.getRequestTimingValues());
			response.getTimingValues().markResponseWriteTime();
			event.getChannel().write(response);
		}
		else {
			logger.error("Null response for " + request.toString());
		}
	}

	private void addResponse(final long requestId, final ResponseFuture responseFuture) {
		this.getResponseFutureMap().put(requestId, responseFuture);
	}

	public ResponseFuture removeResponse(final long requestId) {
		return this.getResponseFutureMap().remove(requestId);
	}

	public void cancelAllRequests() {
		for (final ResponseFuture future : this.getResponseFutureMap().values()) {
			future.cancelRequest();
		}
	}

	private ConcurrentMap<Long, ResponseFuture> getResponseFutureMap() {
		return this.responseFutureMap;
	}
}
