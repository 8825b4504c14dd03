/*
 * Base for a service that runs on its own Guava execution thread and sends requests through an
 * endpoint each subclass supplies. Each instance owns a fixed-size executor for handler listeners,
 * a list of typed listeners, a MessageScoreBoard exposed as its score-board source, the platform
 * MBean server and its creation time. writeRequestWithBlock wraps the endpoint's blocking write:
 * it stamps the request's write time, delegates, then stamps the response's read time.
 * shutdownExecutors stops the handler pool at once, and no other method here stops it.
 */
package com.talbetor.bridge.common;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.talbetor.mbeans.statistics.MessageStatisticsMBean;
import com.melrotia.abob.common.ABOBEndPoint;
import com.melrotia.abob.common.ABOBEndpointListener;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.util.Utils;

import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public abstract class GenericBridgeConnection<T extends ABOBEndpointListener>
    extends AbstractExecutionThreadService
    implements MessageStatisticsMBean.ScoreBoardSource {

  private static final Logger logger = Logger.getLogger(GenericBridgeConnection.class);

  private final com.melrotia.dsji.shellobjects.System systemVars = new com.melrotia.dsji.shellobjects.System();
  private final MBeanServer platform = ManagementFactory.getPlatformMBeanServer();
  /**
   * Captured when the object is constructed, not when the service thread starts.
   */
  private final Date startTime = new Date(java.lang.System.currentTimeMillis());
  private final MessageScoreBoard messageScoreBoard = new MessageScoreBoard();
  /**
   * Plain list with no locking; addListener accepts duplicates and removeListener drops only the
   * first equal entry.
   */
  private final List<T> listeners = Lists.newArrayList();
  private final ExecutorService handlerListenerExecutor;

  protected GenericBridgeConnection(int threadPoolSize) {
    this.handlerListenerExecutor = Utils.newFixedThreadPool(threadPoolSize, this.getClass(),
                                                            "Handler Listener");
  }

  public abstract ABOBEndPoint getABOBEndPoint();

  protected void shutdownExecutors() {
    logger.info("Shutting down executors.");
    // shutdownNow interrupts running tasks and discards queued ones rather than letting them
    // finish.
    getHandlerListenerExecutor().shutdownNow();
  }

  public Date getStartTime() {
    return startTime;
  }

  public com.melrotia.dsji.shellobjects.System getSystemVars() {
    return systemVars;
  }

  protected ExecutorService getHandlerListenerExecutor() {
    return handlerListenerExecutor;
  }

  protected List<T> getListeners() {
    return listeners;
  }

  public MBeanServer getPlatform() {
    return this.platform;
  }

  @Override
  public MessageScoreBoard getMessageScoreBoard() {
    return messageScoreBoard;
  }

  public boolean addListener(final T listener) {
    return getListeners().add(listener);
  }

  public boolean removeListener(final T listener) {
    return getListeners().remove(listener);
  }

  public GenericResponse writeRequestWithBlock(Channel channel,
                                               GenericRequest request) throws ObjectBridgeException {
    // Stamped before delegating, so the measured interval includes the whole blocking wait.
    request.getRequestTimingValues().markRequestWriteTime();
    GenericResponse response = getABOBEndPoint().writeRequestWithBlock(channel, request);
    // A null response skips the read-time stamp and is returned to the caller as null.
    if (response != null)
      response.getTimingValues().markResponseReadTime();
    return response;
  }
}
