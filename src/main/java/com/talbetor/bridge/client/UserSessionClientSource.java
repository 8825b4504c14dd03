/*
 * Supplies a session's UserSessionClient; UserSession implements it.
 */
package com.talbetor.bridge.client;

public interface UserSessionClientSource {

    public UserSessionClient getUserSessionClient();
}
