/*
 * Carries the printed output of a shell statement back to the client.
 */
package com.talbetor.bridge.msgs.usershell;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class ShellStatementResponse extends ResponseFromServer {

    private static final long serialVersionUID = 4979070149555044937L;

    /**
     * Stays null if evaluation failed before any output was read.
     */
    private String output = null;

    public ShellStatementResponse(final ShellStatementRequest request) {
        super(request);
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(final String output) {
        this.output = output;
    }
}
