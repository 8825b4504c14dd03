/*
 * Callback that XmppConnection's applyActionToJid runs once per roster presence it visits.
 */
package com.melrotia.polydsl.xmpp;

import org.jivesoftware.smack.packet.Presence;

public interface XmppAction {
    public void execute(Presence p);
}
