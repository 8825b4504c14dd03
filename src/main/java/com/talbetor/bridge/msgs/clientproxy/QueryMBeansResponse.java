/*
 * Reply to QueryMBeansRequest that holds the ObjectInstances matched on the server.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import java.util.Set;

import javax.management.ObjectInstance;

public final class QueryMBeansResponse
    extends ResponseFromServer {

  private final static long serialVersionUID = 688982834444867880L;

  /**
   * Null until setResults runs. It is not an empty set, so a failed query can be told apart from
   * one that matched nothing.
   */
  private Set<ObjectInstance> results = null;

  public QueryMBeansResponse(final QueryMBeansRequest request) {
    super(request);
  }

  public Set<ObjectInstance> getResults() {
    return this.results;
  }

  public void setResults(final Set<ObjectInstance> results) {
    this.results = results;
  }
}
