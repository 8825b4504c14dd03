/*
 * Carries the outcome of an AuthenticateRequest back to the client and is built only through
 * getSuccess or getFailure. A success copies the session name and session auth token from the
 * connector already set on the request, so that connector must exist before getSuccess is called.
 * A failure carries the client-side id, the given name, the error text and the token string
 * "failed". Both kinds record the concrete request class, and the check period and client-side
 * MBean server name stay at -1 and null until their setters run.
 */
package com.talbetor.bridge.msgs.client;

import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.talbetor.bridge.msgs.usershell.AuthenticateUserSessionRequest;

public final class AuthenticateResponse extends ResponseFromServer
{
    private static final long                                     serialVersionUID                    = 6151773607349309806L;

    public static AuthenticateResponse getSuccess(final AuthenticateRequest request)
    {
        return new AuthenticateResponse(request);
    }

    public static AuthenticateResponse getFailure(final AuthenticateRequest request,
                                                  final long clientSideClientId,
                                                  final String clientName,
                                                  final String errorMsg)
    {
        return new AuthenticateResponse(request, clientSideClientId, clientName, errorMsg);
    }

    private String                                                clientSideUserSessionMBeanServerName = null;
    private final boolean                                         success;
    /**
     * Stays -1 until setCheckPeriod runs; neither constructor sets it.
     */
    private int                                                   checkPeriod                          = -1;
    private final String                                          sessionName;
    private final String                                          sessionAuthToken;
    private final Class<? extends AuthenticateRequest>            authenticateRequestClass;
    private final String                                          errorMsg;

    private AuthenticateResponse(final AuthenticateRequest request)
    {
        // Success case
        super(request.getRequestId(), request.getConnector());
        this.success = true;
        // request.getConnector() must be non-null here; lookupConnector or a subclass's
        // authenticateOnServer sets it.
        this.sessionName = request.getConnector().getSessionName();
        this.sessionAuthToken = request.getConnector().getSessionAuthToken();
        this.authenticateRequestClass = request.getClass();
        this.errorMsg = null;
    }

    private AuthenticateResponse(final AuthenticateRequest request,
                                 final long clientSideClientId,
                                 final String sessionName,
                                 final String errorMsg)
    {
        // With no connector to draw on, the base class takes the literal name "Failed" and the
        // client-side id instead.
        super(request.getRequestId(), "Failed", clientSideClientId);
        this.success = false;
        this.sessionName = sessionName;
        this.sessionAuthToken = "failed";
        this.authenticateRequestClass = request.getClass();
        this.errorMsg = errorMsg;
    }

    public boolean isUserSessionAuthentication()
    {
        // An exact class comparison, so only AuthenticateUserSessionRequest itself counts and a
        // subclass of it does not.
        return this.getAuthenticateRequestClass() == AuthenticateUserSessionRequest.class;
    }

    public boolean isSuccess()
    {
        return this.success;
    }

    public String getErrorMsg()
    {
        return this.errorMsg;
    }

    public Class<? extends AuthenticateRequest> getAuthenticateRequestClass()
    {
        return this.authenticateRequestClass;
    }

    public int getCheckPeriod()
    {
        return this.checkPeriod;
    }

    public void setCheckPeriod(final int checkPeriod)
    {
        this.checkPeriod = checkPeriod;
    }

    public String getClientSideUserSessionMBeanServerName()
    {
        return this.clientSideUserSessionMBeanServerName;
    }

    public void setClientSideUserSessionMBeanServerName(final String s)
    {
        this.clientSideUserSessionMBeanServerName = s;
    }

    public String getSessionName()
    {
        return this.sessionName;
    }

    public String getSessionAuthToken()
    {
        return this.sessionAuthToken;
    }
}
