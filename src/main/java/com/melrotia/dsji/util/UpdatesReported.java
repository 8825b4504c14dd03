/*
 * Contract for objects that can emit an update notification carrying a text message.
 */
package com.melrotia.dsji.util;

public interface UpdatesReported {

    public void fireNotificationUpdate(final String message);

}
