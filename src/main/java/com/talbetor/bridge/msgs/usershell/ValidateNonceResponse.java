/*
 * Returns the nonce validity worked out for a ValidateNonceRequest.
 */
package com.talbetor.bridge.msgs.usershell;

import io.milton.http.http11.auth.NonceProvider;
import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class ValidateNonceResponse extends ResponseFromServer {

    private static final long serialVersionUID = 6988474129737416239L;

    /**
     * null means validation failed; check the inherited remote exception.
     */
    private NonceProvider.NonceValidity nonceValidity = null;

    public ValidateNonceResponse(final ValidateNonceRequest request) {
        super(request);
    }

    public NonceProvider.NonceValidity getNonceValidity() {
        return this.nonceValidity;
    }

    public void setNonceValidity(final NonceProvider.NonceValidity nonceValidity) {
        this.nonceValidity = nonceValidity;
    }
}
