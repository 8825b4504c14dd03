/*
 * Reply to GetDefaultDomainRequest that holds the domain name read on the server.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class GetDefaultDomainResponse
    extends ResponseFromServer {

  private final static long serialVersionUID = -8944609001456551876L;

  /**
   * Null until setDefaultDomain runs, which does not happen when the server-side call threw.
   */
  private String defaultDomain = null;

  public GetDefaultDomainResponse(final GetDefaultDomainRequest request) {
    super(request);
  }

  public String getDefaultDomain() {
    return this.defaultDomain;
  }

  public void setDefaultDomain(final String defaultDomain) {
    this.defaultDomain = defaultDomain;
  }
}
