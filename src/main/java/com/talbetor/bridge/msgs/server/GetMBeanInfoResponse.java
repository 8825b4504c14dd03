/*
 * Carries one MBean's MBeanInfo back to the server. It stays null when the request failed, and in
 * that case the response's remote exception holds the cause.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import javax.management.MBeanInfo;

public final class GetMBeanInfoResponse
    extends ResponseFromClient {
    private static final long serialVersionUID = -4389623301187525179L;

    private MBeanInfo mbeanInfo = null;

    public GetMBeanInfoResponse(final GetMBeanInfoRequest request) {
        super(request);
    }

    public MBeanInfo getMBeanInfo() {
        return this.mbeanInfo;
    }

    public void setMBeanInfo(final MBeanInfo mbeanInfo) {
        this.mbeanInfo = mbeanInfo;
    }
}
