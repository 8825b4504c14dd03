/*
 * Asks the server for the default domain of the connected MBean server and returns it, or the
 * error, in a GetDefaultDomainResponse.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;

public final class GetDefaultDomainRequest
    extends RequestFromClientProxy {

  private final static long serialVersionUID = 5176993795887590013L;

  @Override
  public GetDefaultDomainResponse getResponseOnServer(final ClientProxyConnector connector,
                                                      final JmxConnection jmxConnection) {
    final GetDefaultDomainResponse response = new GetDefaultDomainResponse(this);

    try {
      final String defaultDomain = jmxConnection.getDefaultDomain();
      response.setDefaultDomain(defaultDomain);
    }
    catch (final Throwable e) {
      response.setRemoteException(e);
    }

    return response;
  }
}
