/*
 * Reply to GetMBeanInfoRequest that holds the MBeanInfo read on the server.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import javax.management.MBeanInfo;

public final class GetMBeanInfoResponse
    extends ResponseFromServer {

  private final static long serialVersionUID = 6581336055501379492L;

  /**
   * Null until setMBeanInfo runs, which does not happen when the server-side lookup threw.
   */
  private MBeanInfo mbeanInfo = null;

  public GetMBeanInfoResponse(final GetMBeanInfoRequest request) {
    super(request);
  }

  public MBeanInfo getMBeanInfo() {
    return mbeanInfo;
  }

  public void setMBeanInfo(final MBeanInfo mbeanInfo) {
    this.mbeanInfo = mbeanInfo;
  }
}
