/*
 * Carries a nonce created on the server back to the user shell.
 */
package com.talbetor.bridge.msgs.usershell;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class CreateNonceResponse extends ResponseFromServer {

    private static final long serialVersionUID = 4952038975800706258L;

    /**
     * Stays null if nonce creation failed.
     */
    private String nonce = null;

    public CreateNonceResponse(final CreateNonceRequest request) {
        super(request);
    }

    public void setNonce(final String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return this.nonce;
    }
}
