/*
 * Carries a WebDAV statement's result value and exception text back to the client.
 */
package com.talbetor.bridge.msgs.usershell;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import java.io.Serializable;

public final class WebDavStatementResponse extends ResponseFromServer {

    private static final long serialVersionUID = 1794983135448131910L;

    /**
     * Defaults to an empty string, not null, so callers can use it without a null check.
     */
    private String exceptionMsg = "";
    /**
     * Stays null when the statement produced no result or a result that cannot be serialized.
     */
    private Serializable resultValue;

    public WebDavStatementResponse(final WebDavStatementRequest request) {
        super(request);
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(final String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the caller
     * assigns the value, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T> T getResultValue() {
        return (T)resultValue;
    }

    public void setResultValue(final Serializable resultValue) {
        this.resultValue = resultValue;
    }
}
