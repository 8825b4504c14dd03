/*
 * Asks the server for the MBeanInfo of one named MBean and returns it, or the error, in a
 * GetMBeanInfoResponse.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;

import javax.management.MBeanInfo;
import javax.management.ObjectName;

public final class GetMBeanInfoRequest
    extends RequestFromClientProxy {

  private final static long serialVersionUID = -3692517449531482367L;

  private final ObjectName objectName;

  public GetMBeanInfoRequest(final ObjectName objectName) {
    this.objectName = objectName;
  }

  @Override
  public GetMBeanInfoResponse getResponseOnServer(final ClientProxyConnector connector,
                                                  final JmxConnection jmxConnection) {
    final GetMBeanInfoResponse response = new GetMBeanInfoResponse(this);

    try {
      // Whatever getMBeanInfo throws, for example when the name is not registered, is caught below
      // and recorded on the response.
      final MBeanInfo mbeanInfo = jmxConnection.getMBeanInfo(this.objectName);
      response.setMBeanInfo(mbeanInfo);
    }
    catch (final Throwable e) {
      response.setRemoteException(e);
    }

    return response;
  }
}
