/*
 * Exception for failed bridge requests, carrying an optional remote cause and a base message apart
 * from the full message; the format constructor leaves the remote cause null and uses the
 * formatted text as both.
 */
package com.melrotia.abob.common;

public class ObjectBridgeException extends Exception
{	
	private static final long serialVersionUID = -7916294686815360473L;
	
	private final Throwable remoteException;
	private final String baseMessage;
	
	public ObjectBridgeException(final String s, final Object ... objs) 
	{		
		super(String.format(s, objs));	
	
		remoteException = null;
		baseMessage = getMessage();
	}
	
	public ObjectBridgeException(final Throwable remoteException, final String baseMessage, String error)
	{
		super(error);
		this.remoteException = remoteException;
		this.baseMessage = baseMessage;
	}

	public Throwable getRemoteException() 
	{
		return remoteException;
	}

	public String getBaseMessage() 
	{
		return baseMessage;
	}
}
