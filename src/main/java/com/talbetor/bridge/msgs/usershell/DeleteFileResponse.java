/*
 * Acknowledges a DeleteFileRequest; any error travels in the inherited remote exception.
 */
package com.talbetor.bridge.msgs.usershell;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class DeleteFileResponse extends ResponseFromServer {

    private static final long serialVersionUID = 4184341382375808714L;

    public DeleteFileResponse(final DeleteFileRequest request) {
        super(request);
    }
}
