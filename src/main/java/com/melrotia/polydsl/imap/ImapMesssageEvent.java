/*
 * Callback that ImapAgent invokes for each message; calling setMarkedForDeletion gets the message
 * deleted.
 */
package com.melrotia.polydsl.imap;

public interface ImapMesssageEvent {
    void onNewMessage(final MessageWrapper wrapper);
}
