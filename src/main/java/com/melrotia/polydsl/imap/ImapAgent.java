/*
 * Watches the Inbox folder of an IMAP account over "imaps" and passes every message to the
 * registered listeners, wrapped as a MessageWrapper. This covers the messages already there and
 * the ones that arrive later. A listener can mark a wrapper for deletion; the message then gets
 * the DELETED flag and the folder is expunged. executeAction keeps calling monitorFolder, with a
 * 60-second pause between calls, until the run latch inherited from AbstractAgent is counted down.
 * The session, store and folder fields are shared between the monitoring thread and stopAction,
 * which runs from another thread to break out of a blocking IDLE and close the folder and store.
 */
package com.melrotia.polydsl.imap;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.melrotia.polydsl.shell.AbstractAgent;
import com.melrotia.polydsl.util.properties.SystemProperties;
import com.melrotia.util.MissingRequiredPropertyException;
import com.melrotia.util.Utils;
import com.sun.mail.imap.IMAPFolder;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class ImapAgent
        extends AbstractAgent {
    private static final Logger logger = Logger.getLogger(ImapAgent.class);
    /**
     * Listeners are called one after another in the order they were added; the constructor adds
     * the first one.
     */
    private final List<ImapMesssageEvent> eventList = Lists.newArrayList();
    /**
     * Session, store and folder stay null until the first monitorFolder call, and each reconnect
     * replaces all three.
     */
    private Session session = null;
    private Store store = null;
    private Folder folder = null;

    private final String hostName;
    private final String userName;
    private final String password;

    /**
     * Only keeps the credentials and the first listener; no connection is made until run() reaches
     * executeAction.
     */
    public ImapAgent(final String hostName, final String userName, final String password, final ImapMesssageEvent event) {
        this.hostName = hostName;
        this.userName = userName;
        this.password = password;

        addMessageEventListener(event);
    }

    private Session getSession() {
        return this.session;
    }

    private String getHostName() {
        return this.hostName;
    }

    private String getPassword() {
        return this.password;
    }

    private Store getStore() {
        return this.store;
    }

    private String getUserName() {
        return this.userName;
    }

    private List<ImapMesssageEvent> getEventList() {
        return this.eventList;
    }

    /**
     * Builds the message on the session from the latest monitorFolder call, so before any
     * connection attempt it gets the initial null session. An UnsupportedEncodingException from
     * encoding the sender name is rethrown as a MessagingException, and the subject is encoded as
     * UTF-8.
     */
    public MimeMessage getMimeMessage(final String fromEmail, final String fromName, final String to, final Date sentDate, final String subject, final String body) throws MessagingException {
        return new MimeMessage(getSession()) {{
            try {
                setFrom(new InternetAddress(fromEmail, fromName));
            } catch (UnsupportedEncodingException e) {
                throw new MessagingException("Encoding problem - " + e.getMessage());
            }
            setRecipients(Message.RecipientType.TO, new InternetAddress[]{new InternetAddress(to)});
            setSentDate(sentDate);
            setSubject(subject, Charsets.UTF_8.name());
            setText(body);
        }};
    }

    private Folder getFolder() {
        return this.folder;
    }

    public void addMessageEventListener(final ImapMesssageEvent event) {
        getEventList().add(event);
    }

    /**
     * Runs synchronously on the caller's thread, so a slow listener delays both the deletion check
     * and the handling of the next message.
     */
    public void notifyNewMessageListeners(final MessageWrapper msg) {
        for (final ImapMesssageEvent event : getEventList())
            event.onNewMessage(msg);
    }

    /**
     * Permanently removes the messages flagged DELETED; a failure is only logged, so callers carry
     * on.
     */
    private void expungeFolder() {
        try {
            getFolder().expunge();
        } catch (MessagingException e) {
            logger.error(e);
        }
    }

    /**
     * Closes the folder without expunging and then closes the store; monitorFolder's finally block
     * uses it while the agent is still running.
     */
    private void closeConnection() {
        try {
            if (getFolder() != null && getFolder().isOpen())
                getFolder().close(false);
        } catch (MessagingException e) {
            logger.error("Closing folder", e);
        }
        closeStore();
    }

    private void closeStore() {
        try {
            if (getStore() != null)
                getStore().close();
        } catch (MessagingException e) {
            logger.error("Closing mail store", e);
        }
    }

    /**
     * Each monitorFolder call returns only after a failure or a stop, so a dropped connection
     * leads to a fresh session, store and folder after the pause.
     */
    protected void executeAction() {
        while (getRunLatch().getCount() > 0L) {
            monitorFolder("Inbox");
            logger.info("Pausing 60 seconds before reconnecting to IMAP Inbox...");
            Utils.secondsOfSleep(getRunLatch(), 60);
        }
    }

    protected void stopAction() {

        // Interrupt idle() call
        try {
            if (getFolder() != null)
                getFolder().getMessageCount();
        } catch (MessagingException e) {
            logger.error("Interrupting idle call", e);
        }

        // The one-second pause gives the interrupted idle() time to return before the folder is
        // closed under it.
        Utils.secondsOfSleep(1);
        try {
            // An IMAPFolder is force-closed without a server round trip; any other folder type is
            // closed with expunge set to true.
            if (getFolder() != null && getFolder() instanceof IMAPFolder) {
                final IMAPFolder f = (IMAPFolder) getFolder();
                f.forceClose();
            } else if (getFolder() != null) {
                getFolder().close(true);
            }
        } catch (MessagingException e) {
            logger.error("Closing folder", e);
        }
        closeStore();
    }

    /**
     * Connects, opens the folder, handles the existing messages, then waits for new ones with IDLE
     * or by polling. Every failure is caught and logged, so the method returns normally and the
     * caller retries.
     */
    private void monitorFolder(final String folderName) {
        logger.info(String.format("Starting to monitor %s folder.", folderName));
        try {
            // A MissingRequiredPropertyException thrown here is caught below and ends the process.
            this.session = SystemProperties.getMailSession();
            this.store = getSession().getStore("imaps");
            getStore().connect(getHostName(), getUserName(), getPassword());
            this.folder = getStore().getFolder(folderName);
            // A missing folder goes to the MessagingException handler, and executeAction retries
            // after its 60-second pause.
            if (getFolder() == null || !getFolder().exists())
                throw new MessagingException("Missing folder: " + folderName);
            // READ_WRITE is required so that the DELETED flags and the expunge take effect.
            getFolder().open(Folder.READ_WRITE);

            // Add messageCountListener to listen for new messages
            getFolder().addMessageCountListener(new MessageCountAdapter() {
                // Each batch of new messages is offered to the listeners, the flagged messages are
                // deleted one by one, and the folder is expunged once per batch even when nothing
                // was deleted. The listener is registered before the existing messages are read,
                // so mail that arrives during that loop is not missed.
                public void messagesAdded(final MessageCountEvent ev) {
                    for (final Message msg : ev.getMessages()) {
                        final MessageWrapper wrapper = new MessageWrapper(msg);
                        notifyNewMessageListeners(wrapper);
                        if (wrapper.isMarkedForDeletion()) {
                            try {
                                wrapper.deleteMessage();
                            } catch (MessagingException e) {
                                logger.error(e);
                            }
                        }
                    }
                    expungeFolder();
                }
            });

            // Loop over all current messages
            final Message[] msgs = getFolder().getMessages();
            logger.info("Found " + msgs.length + " existing messages");
            boolean msgDeleted = false;
            // Unlike in the listener, a failing deleteMessage here goes to the outer catch and
            // ends this connection.
            for (Message msg : msgs) {
                final MessageWrapper wrapper = new MessageWrapper(msg);
                notifyNewMessageListeners(wrapper);
                if (wrapper.isMarkedForDeletion()) {
                    wrapper.deleteMessage();
                    msgDeleted = true;
                }
            }
            if (msgDeleted)
                expungeFolder();

            // The first idle() call also works as a probe: a MessagingException means IDLE is
            // unsupported and polling is used instead. A FolderClosedException is rethrown to end
            // this connection.
            boolean supportsIdle = false;
            try {
                if (getFolder() instanceof IMAPFolder) {
                    final IMAPFolder f = (IMAPFolder) getFolder();
                    f.idle();
                    supportsIdle = true;
                }
            } catch (FolderClosedException e) {
                throw e;
            } catch (MessagingException e) {
                supportsIdle = false;
            }

            // The latch is checked once per pass, so a stop takes effect only after idle() returns
            // or the sleep ends.
            for (; ; ) {
                if (getRunLatch().getCount() <= 0L)
                    break;

                if (supportsIdle && getFolder() instanceof IMAPFolder) {
                    logger.info("Entering IDLE state...");
                    final IMAPFolder f = (IMAPFolder) getFolder();
                    f.idle();
                    logger.info("IDLE done -- Pausing 10 seconds...");
                    Utils.secondsOfSleep(getRunLatch(), 10);
                } else {
                    logger.info("Pausing 60 seconds before reconnecting to IMAP server...");
                    Utils.secondsOfSleep(getRunLatch(), 60);
                    // Polling the message count makes the server report new mail, which fires
                    // messagesAdded above.
                    getFolder().getMessageCount();
                }
            }
        } catch (MessagingException e) {
            logger.error("Failed in ImapAgent.run()", e);
        } catch (Throwable e) {
            logger.error("Throwable in ImapAgent.run()", e);
            // A missing required property cannot be fixed by retrying, so the JVM exits with
            // status 1.
            if (e instanceof MissingRequiredPropertyException)
                System.exit(1);
        } finally {
            // While stopping, stopAction closes the folder and store, so this block closes them
            // only while the latch is still up.
            if (getRunLatch().getCount() > 0L)
                closeConnection();
            logger.info("Stopped monitoring the " + folderName + " folder.");
        }
    }
}
