/*
 * Describes one JMX notification subscription (object name, listener, filter, hand-back) under a
 * string id, and hands notifications to the listener unless the subscription is paused.
 * newContextWithNewId builds the id from the client name and a counter shared by every instance,
 * while newContext keeps an id supplied by the caller. Pause changes carry timestamps, and
 * setPaused discards any change older than the last one applied. doesMatch compares two
 * subscriptions by object name and listener, and for Type.Full also by filter and hand-back.
 */
package com.talbetor.bridge.common;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class NotificationContext {

  public enum Type {Full, Partial}

  private static final Logger logger = Logger.getLogger(NotificationContext.class);
  /**
   * Static, so ids are numbered across all clients in the JVM, not per client.
   */
  private static final AtomicLong notificationCounter = new AtomicLong(0);

  private final AtomicBoolean paused = new AtomicBoolean(false);
  /**
   * Starts at 0, so the first setPaused with any non-negative timestamp is applied.
   */
  private final AtomicLong lastPauseUpdate = new AtomicLong(0);
  private final String notificationId;
  private final ObjectName objectName;
  private final NotificationListener listener;
  private final NotificationFilter filter;
  private final Object handBack;

  public static NotificationContext newContextWithNewId(String clientName,
                                                        ObjectName objectName,
                                                        NotificationListener listener,
                                                        NotificationFilter filter,
                                                        Object handBack) {

    // Example: client "alpha" on the third call overall yields "alpha-3".
    String notificationId = String.format("%s-%d", clientName,
                                          notificationCounter.incrementAndGet());

    return new NotificationContext(notificationId, objectName, listener, filter, handBack);
  }

  /**
   * The given id is used as is; nothing checks it against ids already handed out.
   */
  public static NotificationContext newContext(String notificationId, ObjectName objectName,
                                               NotificationListener listener,
                                               NotificationFilter filter,
                                               Object handBack) {

    return new NotificationContext(notificationId, objectName, listener, filter, handBack);
  }

  private NotificationContext(final String notificationId,
                              final ObjectName objectName,
                              final NotificationListener listener,
                              final NotificationFilter filter,
                              final Object handBack) {
    this.notificationId = notificationId;
    this.objectName = objectName;
    this.listener = listener;
    this.filter = filter;
    this.handBack = handBack;
  }

  public String getNotificationId() {
    return notificationId;
  }

  public NotificationFilter getFilter() {
    return this.filter;
  }

  public Object getHandBack() {
    return handBack;
  }

  public NotificationListener getListener() {
    return this.listener;
  }

  public ObjectName getObjectName() {
    return objectName;
  }

  public boolean isPaused() {
    return getPaused().get();
  }

  private AtomicBoolean getPaused() {
    return this.paused;
  }

  private AtomicLong getLastPauseUpdate() {
    return this.lastPauseUpdate;
  }

  public void setPaused(boolean pause, long timeStamp) {
    // Locking on lastPauseUpdate keeps the timestamp check and both writes together against
    // concurrent setPaused calls.
    synchronized (getLastPauseUpdate()) {
      // Warn if pause arrives out of order
      if (timeStamp < getLastPauseUpdate().get()) {
        logger.error("NotificationContext.setPaused() request arrived out of timestamp order " + this);
      }
      else {
        getLastPauseUpdate().set(timeStamp);
        getPaused().set(pause);
      }
    }
  }

  public void performNotification(final Notification notification) {
    // A notification that arrives while paused is dropped, not queued for later.
    if (!isPaused()) {
      getListener().handleNotification(notification, getHandBack());
    }
  }

  public boolean doesMatch(final NotificationContext.Type contextType,
                           final NotificationContext that) {
    if (this == that) return true;
    if (that == null) return false;

    // Two null fields count as equal; a null on one side only is a mismatch.
    if (this.getObjectName() != null ? !this.getObjectName().equals(that.getObjectName()) : that.getObjectName() != null)
      return false;

    if (this.getListener() != null ? !this.getListener().equals(that.getListener()) : that.getListener() != null)
      return false;

    // Type.Partial stops here, so subscriptions with different filters or hand-backs still match.
    if (contextType == Type.Full) {
      if (this.filter != null ? !this.getFilter().equals(that.getFilter()) : that.getFilter() != null)
        return false;

      if (this.getHandBack() != null ? !this.getHandBack().equals(that.getHandBack()) : that.getHandBack() != null)
        return false;
    }

    return true;
  }
}
