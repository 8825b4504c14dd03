/*
 * Holds four millisecond stamps for one request and its response and derives processing and
 * transit times from them; stamps left unmarked stay 0.
 */
package com.melrotia.abob.common;

import java.io.Serializable;

public class RequestTimingValues implements Serializable
{
	private static final long serialVersionUID = -8169569666931141066L;

	private long requestWriteTime = 0;
	private long requestReadTime = 0;
	private long responseWriteTime = 0;
	private long responseReadTime = 0;
	
	public long getRequestWriteTime() 
	{
		return requestWriteTime;
	}

	public void markRequestWriteTime() 
	{
		this.requestWriteTime = System.currentTimeMillis();
	}

	public long getResponseReadTime() 
	{
		return responseReadTime;
	}

	public void markResponseReadTime() 
	{
		this.responseReadTime = System.currentTimeMillis();
	}

	public long getRequestReadTime() 
	{
		return requestReadTime;
	}

	public void markRequestReadTime() 
	{
		this.requestReadTime = System.currentTimeMillis();
	}

	public long getResponseWriteTime() 
	{
		return responseWriteTime;
	}

	public void markResponseWriteTime() 
	{
		this.responseWriteTime = System.currentTimeMillis();		
	}

	public long getTransitMillis()
	{
		// Round trip minus processing: written at 1000, read at 1010, response written at 1040 and
		// read at 1055 gives processing 30 and transit 55 - 30 = 25.
		return this.responseReadTime - this.requestWriteTime - getResponseProcessTimeMillis();
	}

	public long getResponseProcessTimeMillis()
	{
		// Time between the request being read and its response being written.
		return this.responseWriteTime - this.requestReadTime;
	}

	@Override
	public String toString()
	{
		return String.format("Transit time %dms, response processing time %dms",
								this.getTransitMillis(),
								this.getResponseProcessTimeMillis());
	}
}
