/*
 * Static helpers for jid strings. They test for the /PasswordChange resource that XmppConnection
 * excludes, strip the resource after '/', and take the user name before '@'.
 */
package com.melrotia.polydsl.xmpp;

import com.google.common.base.Strings;
import com.melrotia.util.Logger;
import com.melrotia.util.Tag;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.XHTMLManager;

public final class XmppUtils {

    private final static Logger logger = Logger.getLogger(XmppUtils.class);
    private static final String resource = "/PasswordChange";

    /**
     * Case-sensitive suffix test: "bob@host/PasswordChange" is true, "bob@host/passwordchange" is
     * false.
     */
    public static boolean isPasswordJid(final String jid) {
        return jid.endsWith(resource);
    }

    /**
     * The second strip changes nothing, since the first result contains no '/'.
     */
    public static String getJidWithoutResource(final Chat chat) {
        String jid = getJidWithoutResource(chat.getParticipant());
        return getJidWithoutResource(jid);
    }

    /**
     * Keeps the text before the first '/'. For example, "bob@host/phone" gives "bob@host", and a
     * jid with no '/' is returned unchanged.
     */
    public static String getJidWithoutResource(final String jid) {
        return (jid.indexOf('/') == -1) ? jid : jid.split("/")[0];
    }


    public static String getUserName(final Chat chat) {
        final String jid = getJidWithoutResource(chat);
        return getUserName(jid);
    }

    /**
     * Keeps the text before the first '@'. For example, "bob@host" gives "bob", and a string with
     * no '@' is returned whole.
     */
    public static String getUserName(final String jid) {
        return (jid.indexOf('@') == -1) ? jid : jid.split("@")[0];
    }

    @SuppressWarnings("UnusedDeclaration")
    public static Message createMessage(final String plainText,
                                        final String htmlText) {
        final Message msg = new Message();

        if (!Strings.isNullOrEmpty(plainText))
            msg.setBody(plainText);

        if (!Strings.isNullOrEmpty(htmlText)) {
            final StringBuilder val = new StringBuilder();
            val.append(Tag.BeginBody.toString())
               .append(htmlText)
               .append(Tag.EndBody.toString());
            XHTMLManager.addBody(msg, val.toString());
        }

        return msg;
    }
}
