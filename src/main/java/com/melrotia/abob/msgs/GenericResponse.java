/*
 * Base for serializable reply messages, tied to a request by its request id and connection session
 * id. Success starts true, recording a remote exception turns it false, and timing values stay
 * null until set.
 */
package com.melrotia.abob.msgs;

import com.melrotia.abob.common.RequestTimingValues;

import java.io.Serializable;

import org.apache.log4j.Logger;

public abstract class GenericResponse implements Serializable {

    private static final long serialVersionUID = -6744048280723187166L;
    private static final Logger logger = Logger.getLogger(GenericResponse.class);
    private final long requestId;
    private final String connectionSessionId;
    private boolean hadSuccess = true;
    private Throwable remoteException = null;
    private RequestTimingValues timingValues = null;

    /**
     * Reads both ids from the request, so the reply carries the same ids as its request.
     */
    protected GenericResponse(final GenericRequest request) {
        this.requestId = request.getRequestId();
        this.connectionSessionId = request.getConnectionSessionId();
    }

    protected GenericResponse(final long requestId,
                              final String connectionSessionId) {
        this.requestId = requestId;
        this.connectionSessionId = connectionSessionId;
    }

    public long getRequestId() {
        return this.requestId;
    }

    public String getConnectionSessionId() {
        return this.connectionSessionId;
    }

    public Throwable getRemoteException() {
        return this.remoteException;
    }

    /**
     * Clears success even when given null, which leaves hadSuccess false while hadException is
     * false.
     */
    public void setRemoteException(final Throwable remoteException) {
        this.remoteException = remoteException;
        setSuccess(false);
    }

    public boolean hadException() {
        return (getRemoteException() != null);
    }

    public boolean hadSuccess() {
        return this.hadSuccess;
    }

    /**
     * Setting true does not clear a stored remote exception, so hadException can still be true.
     */
    public void setSuccess(final boolean hadSuccess) {
        this.hadSuccess = hadSuccess;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    public RequestTimingValues getTimingValues() {
        return this.timingValues;
    }

    public void setTimingValues(final RequestTimingValues timingValues) {
        this.timingValues = timingValues;
    }
}
