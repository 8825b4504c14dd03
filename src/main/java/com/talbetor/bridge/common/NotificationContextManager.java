/*
 * Registry of NotificationContexts keyed by notification id in a concurrent map, named from the
 * class's simple name plus a caller-given suffix. Adds and removals are logged to a replaceable
 * logger, which defaults to the class's own. performNotificationCallback looks a context up by id,
 * raising StatementException when none exists, then lets the context deliver the notification.
 * getMatches returns a fresh list of stored contexts that match a given context.
 */
package com.talbetor.bridge.common;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Notification;

import org.apache.log4j.Logger;

public class NotificationContextManager {

  private static final Logger localLogger = Logger.getLogger(NotificationContextManager.class);

  /**
   * Adding a second context with an existing id replaces the first one silently.
   */
  private final Map<String, NotificationContext> notificationContextMap = Maps.newConcurrentMap();
  private final String name;
  private Logger remoteLogger = localLogger;

  public NotificationContextManager(final String name) {
    // Example: suffix "web" gives the name "NotificationContextManager-web".
    this.name = String.format("%s-%s", this.getClass().getSimpleName(), name);
  }

  @Override
  public String toString() {
    return this.name;
  }

  private Logger getRemoteLogger() {
    return this.remoteLogger;
  }

  public void setRemoteLogger(final Logger remoteLogger) {
    this.remoteLogger = remoteLogger;
  }

  private Map<String, NotificationContext> getNotificationContextMap() {
    return this.notificationContextMap;
  }

  public void clear() {
    getNotificationContextMap().clear();
  }

  public Collection<NotificationContext> values() {
    // Live view of the map's values, so later additions and removals show through it.
    return getNotificationContextMap().values();
  }

  public int size() {
    return values().size();
  }

  public String[] getNotificationIds() {
    Set<String> ids = getNotificationContextMap().keySet();
    // Copies the keys into a new array, which later map changes do not touch.
    return ids.toArray(new String[ids.size()]);
  }

  public void addNotificationContext(final NotificationContext notificationContext) {
    getRemoteLogger().info(String.format("Adding to %s id %s", this.name, notificationContext.getNotificationId()));
    getNotificationContextMap().put(notificationContext.getNotificationId(), notificationContext);
  }

  public NotificationContext getNotificationContext(final String notificationId) throws StatementException {
    final NotificationContext notificationContext = getNotificationContextMap().get(notificationId);
    if (notificationContext == null)
      throw new StatementException("Missing NotificationContext for notification id [%s]", notificationId);
    return notificationContext;
  }

  public void removeNotificationContext(final NotificationContext notificationContext) {
    getRemoteLogger().info(String.format("Removing from %s id %s", this.name, notificationContext.getNotificationId()));
    // Removal goes by id only, so any context stored under that id is removed, even a different
    // object.
    getNotificationContextMap().remove(notificationContext.getNotificationId());
  }

  public List<NotificationContext> getMatches(final NotificationContext.Type contextType,
                                              final NotificationContext notificationContext) {
    final Collection<NotificationContext> values = getNotificationContextMap().values();
    // Copied into a new list, so the caller holds a snapshot; a registered argument matches itself
    // through the identity check in doesMatch.
    return Lists.newArrayList(Iterables.filter(values, new Predicate<NotificationContext>() {
      @Override
      public boolean apply(NotificationContext notificationContext2) {
        return notificationContext.doesMatch(contextType, notificationContext2);
      }
    }));
  }

  public void performNotificationCallback(final String notificationId, Notification notification) throws StatementException {
    // Throws StatementException before delivery when the id is unknown; a paused context takes the
    // call but drops the notification.
    final NotificationContext context = getNotificationContext(notificationId);
    context.performNotification(notification);
  }
}
