/*
 * Holds the WebDavUserContext returned by GetWebDavUserContextRequest.
 */
package com.talbetor.bridge.msgs.usershell;

import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.talbetor.mbeanshell.webdav.WebDavUserContext;

public final class GetWebDavUserContextResponse extends ResponseFromServer {

    private static final long serialVersionUID = 1794983135448131910L;

    /**
     * Stays null for an unknown user and after any failure.
     */
    private WebDavUserContext webDavUserContext = null;

    public GetWebDavUserContextResponse(final GetWebDavUserContextRequest request) {
        super(request);
    }

    public WebDavUserContext getWebDavUserContext() {
        return webDavUserContext;
    }

    public void setWebDavUserContext(final WebDavUserContext webDavUserContext) {
        this.webDavUserContext = webDavUserContext;
    }
}
