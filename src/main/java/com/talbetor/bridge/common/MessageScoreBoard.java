/*
 * Holds one connection's message statistics: a request and a post statistics object plus four
 * counters, split by direction (to server, to client) and kind (request, post). The getters hand
 * out the live AtomicLong instances, so callers increment them directly and every holder sees the
 * same totals.
 */
package com.talbetor.bridge.common;

import com.melrotia.abob.common.PostStatistics;
import com.melrotia.abob.common.RequestStatistics;

import java.util.concurrent.atomic.AtomicLong;

public class MessageScoreBoard {

  private final RequestStatistics requestStatistics = new RequestStatistics();
  private final PostStatistics postStatistics = new PostStatistics();
  /**
   * All four counters start at zero, and nothing in this class resets them.
   */
  private final AtomicLong toServerRequestCounter = new AtomicLong(0);
  private final AtomicLong toServerPostCounter = new AtomicLong(0);
  private final AtomicLong toClientRequestCounter = new AtomicLong(0);
  private final AtomicLong toClientPostCounter = new AtomicLong(0);

  public RequestStatistics getRequestStatistics() {
    return requestStatistics;
  }

  public PostStatistics getPostStatistics() {
    return postStatistics;
  }

  public AtomicLong getToClientPostCounter() {
    return toClientPostCounter;
  }

  public AtomicLong getToClientRequestCounter() {
    return toClientRequestCounter;
  }

  public AtomicLong getToServerPostCounter() {
    return toServerPostCounter;
  }

  public AtomicLong getToServerRequestCounter() {
    return toServerRequestCounter;
  }
}
