/*
 * Handler that receives each non-blank incoming chat text along with its connection and chat.
 */
package com.melrotia.polydsl.xmpp;

import org.jivesoftware.smack.Chat;

public interface XmppResponse {
    public void respondToChat(final XmppConnection conn,
                              final Chat chat,
                              final String msg);
}
