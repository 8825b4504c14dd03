/*
 * Tracks one outstanding request until its response arrives or it is cancelled.
 * getResponseWithBlock waits through the request's awaitResponse, and setResponse and
 * cancelRequest both call the request's countDown. setResponse stores the response and its read
 * time first, while a cancel leaves the response null.
 */
package com.melrotia.abob.common;

import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;

import org.jboss.netty.channel.ChannelFuture;

public class ResponseFuture
{
	private GenericResponse response = null;
	private ChannelFuture writeFuture = null;
	private long requestWriteTimeMillis = -1;
	private long responseReadTimeMillis = -1;
	private final GenericRequest request;
	
	public ResponseFuture(final GenericRequest request)
	{
		this.request = request;
		this.getRequest().resetRequest();
	}
	
	public GenericRequest getRequest()
	{
		return this.request;
	}

	public ChannelFuture getWriteFuture() 
	{
		return this.writeFuture;
	}

	public void setWriteFuture(final ChannelFuture writeFuture) 
	{
		this.writeFuture = writeFuture;
	}
	
	public ResponseFuture assignRequestWriteTime()
	{
		this.requestWriteTimeMillis = System.currentTimeMillis();
		return this;
	}
	
	public ResponseFuture assignResponseReadTime()
	{
		this.responseReadTimeMillis = System.currentTimeMillis();
		return this;
	}

	public void cancelRequest()
	{
		this.getRequest().countDown();
	}
	
	public ResponseFuture setResponse(final GenericResponse response)
	{	
		this.response = response;
		this.assignResponseReadTime();
		this.getRequest().countDown();
		
		return this;
	}

	public long getRoundTripTime() 
	{
		// Stays negative until setResponse runs, since the read time starts at -1; for example a
		// write at 1000 with no response gives -1001.
		return responseReadTimeMillis - requestWriteTimeMillis;
	}
	
	public <T extends GenericResponse> T getResponseWithBlock() 
		throws ObjectBridgeException // blocks until response is returned
    {
        try
		{
			this.getRequest().awaitResponse();
			// The cast is unchecked, so a wrong type argument fails only where the caller uses the
			// result.
			return (T) this.response;
		}
		catch (InterruptedException e)
		{
			throw new ObjectBridgeException("Interrupted waiting for response to %s", this.getRequest());
		}
    }
}
