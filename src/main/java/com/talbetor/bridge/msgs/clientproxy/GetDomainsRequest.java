/*
 * Asks the server for the list of domain names known to the connected MBean server and returns it,
 * or the error, in a GetDomainsResponse.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;

public final class GetDomainsRequest
    extends RequestFromClientProxy {

  private final static long serialVersionUID = 8732681612110053236L;

  @Override
  public GetDomainsResponse getResponseOnServer(final ClientProxyConnector connector,
                                                final JmxConnection jmxConnection) {
    final GetDomainsResponse response = new GetDomainsResponse(this);

    try {
      final String[] domains = jmxConnection.getDomains();
      response.setDomains(domains);
    }
    catch (final Throwable e) {
      response.setRemoteException(e);
    }

    return response;
  }
}
