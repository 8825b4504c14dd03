/*
 * Asks the server how many MBeans the connected MBean server holds and returns the count, or the
 * error, in a GetMBeanCountResponse.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;

public final class GetMBeanCountRequest
    extends RequestFromClientProxy {

  private final static long serialVersionUID = 5176993795887590013L;

  @Override
  public GetMBeanCountResponse getResponseOnServer(final ClientProxyConnector connector,
                                                   final JmxConnection jmxConnection) {
    final GetMBeanCountResponse response = new GetMBeanCountResponse(this);

    try {
      final int count = jmxConnection.getMBeanCount();
      response.setCount(count);
    }
    catch (final Throwable e) {
      response.setRemoteException(e);
    }

    return response;
  }
}
