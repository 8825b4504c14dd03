/*
 * Wraps a JavaMail Message with header getters that fall back or throw, a bounce and no-reply
 * check, plain-text body extraction and a deletion mark. A listener sets the mark during
 * notification, and ImapAgent reads it afterwards to delete the message.
 */
package com.melrotia.polydsl.imap;

import com.google.common.base.Strings;
import com.melrotia.util.Utils;

import java.io.IOException;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;

public class MessageWrapper {

    final Message message;
    /**
     * Set once by a listener and never cleared; ImapAgent reads it right after notifying the
     * listeners.
     */
    private boolean markedForDeletion = false;
    private static final int MAXEMPTYLINES = 2;

    public MessageWrapper(Message message) {
        this.message = message;
    }

    public boolean isMarkedForDeletion() {
        return this.markedForDeletion;
    }

    public void setMarkedForDeletion() {
        this.markedForDeletion = true;
    }

    public Message getMessage() {
        return this.message;
    }

    /**
     * The sender, reply address and subject are lowercased and checked with Utils.hasMatch against
     * the dud words. For example, the subject "Delivery Status Notification (Failure)" holds both
     * "delivery" and "fail" and is rejected. A message with no From address throws inside the try,
     * so it also returns false.
     */
    public boolean isAnswerable() {
        try {
            final String from = getFrom().toLowerCase();
            final String replyTo = getReplyTo().toLowerCase();
            final String subject = getSubject().toLowerCase();

            final String[] duds = {"postmaster", "mailer-daemon", "undeliverable", "noreply", "no-reply"};

            if (Utils.hasMatch(from, duds))
                return false;

            if (Utils.hasMatch(replyTo, duds))
                return false;

            if (Utils.hasMatch(subject, duds))
                return false;

            if (subject.contains("delivery") && subject.contains("fail"))
                return false;

            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isPlainText() throws MessagingException {
        return getMessage().isMimeType("text/plain");
    }

    public boolean isMultipart() throws MessagingException {
        return getMessage().isMimeType("multipart/*");
    }

    /**
     * Uses the first Reply-To address and falls back to the first From address; if both are
     * missing or empty it throws.
     */
    public String getReplyTo() throws MessagingException {
        if (getMessage().getReplyTo().length > 0) {
            final String replyTo = getMessage().getReplyTo()[0].toString();
            if (!Strings.isNullOrEmpty(replyTo))
                return replyTo;
        }
        if (getMessage().getFrom().length > 0) {
            final String from = getMessage().getFrom()[0].toString();
            if (!Strings.isNullOrEmpty(from))
                return from;
        }
        throw new MessagingException("No ReplyTo address found");
    }

    public String getFrom() throws MessagingException {
        if (getMessage().getFrom().length > 0) {
            final String from = getMessage().getFrom()[0].toString();
            if (!Strings.isNullOrEmpty(from))
                return from;
        }
        throw new MessagingException("No From address found");
    }

    /**
     * A missing subject becomes "" so that callers such as isAnswerable can lowercase it without a
     * null check.
     */
    public String getSubject() throws MessagingException {
        final String subject = getMessage().getSubject();
        return subject != null ? subject : "";
    }

    /**
     * Splits on the same line breaks as DslShell.EOL and joins the lines with no separator, so
     * "a\nb" gives "ab". It stops once two blank lines in a row are seen. For example,
     * "Hi\n\n\nsig" yields "Hi".
     */
    public String trimSpace(String s) {
        final String[] split = s.trim().split("\r\n|[\n\r\u2028\u2029\u0085\f]");
        final StringBuilder sbuf = new StringBuilder();
        int cnt = 0;
        for (final String line : split) {
            sbuf.append(line);
            cnt = line.trim().length() > 0 ? 0 : cnt + 1;
            if (cnt >= MAXEMPTYLINES)
                break;
        }
        return sbuf.toString().trim();
    }

    /**
     * Returns the content only for text/plain, or for a multipart whose first part is text/plain;
     * every other shape, and any IOException, gives null.
     */
    public String getBody() throws MessagingException {
        try {
            if (isPlainText()) {
                return (String) getMessage().getContent();
            } else if (isMultipart()) {
                final Multipart mp = (Multipart) getMessage().getContent();
                if (mp.getCount() > 0 && mp.getBodyPart(0).isMimeType("text/plain")) {
                    return (String) mp.getBodyPart(0).getContent();
                }
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only flags the message; it stays on the server until the folder is expunged.
     */
    public void deleteMessage() throws MessagingException {
        if (!getMessage().isSet(Flags.Flag.DELETED))
            getMessage().setFlag(Flags.Flag.DELETED, true);
    }

    /**
     * Any MessagingException, such as a missing sender, replaces the whole text with a fixed
     * message, and a body that cannot be extracted appears as "null".
     */
    public String toString() {
        try {
            return
                    new StringBuilder()
                            .append("ReplyTo: ").append(getReplyTo()).append("\n")
                            .append("Subject: ").append(getSubject()).append("\n")
                            .append("Body: ").append(getBody()).append("\n")
                            .toString();
        } catch (MessagingException e) {
            return "Problem with email msg";
        }
    }

}
