/*
 * Carries the MBean count from the client back to the server.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class GetMBeanCountResponse
    extends ResponseFromClient {
    private static final long serialVersionUID = 6180916806341075471L;

    /**
     * -1 marks an unset count, as left by a failed query. A real count is 0 or more.
     */
    private int mbeanCount = -1;

    public GetMBeanCountResponse(final GetMBeanCountRequest request) {
        super(request);
    }

    public int getMBeanCount() {
        return this.mbeanCount;
    }

    public void setMBeanCount(final int mbeanCount) {
        this.mbeanCount = mbeanCount;
    }
}
