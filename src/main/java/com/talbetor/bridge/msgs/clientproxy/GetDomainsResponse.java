package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class GetDomainsResponse
    extends ResponseFromServer {

  private final static long serialVersionUID = 5116302779128829574L;

  /**
   * Null until setDomains; the array is kept and returned as given, not copied.
   */
  private String[] domains;

  public GetDomainsResponse(final GetDomainsRequest request) {
    super(request);
  }

  public String[] getDomains() {
    return this.domains;
  }

  public void setDomains(final String[] domains) {
    this.domains = domains;
  }
}
