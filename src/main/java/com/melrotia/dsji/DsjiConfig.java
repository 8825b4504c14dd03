/*
 * Reads the admin XMPP settings from properties. Host, username and password are required and are
 * cast to String, while resource falls back to an empty string.
 */
package com.melrotia.dsji;

import com.melrotia.util.PropertyUtils;

public class DsjiConfig {
    public static String getAdminXmppHost() {
        return (String) PropertyUtils.getRequiredProperty("xmpp.admin.host");
    }


    public static String getAdminXmppUsername() {
        return (String) PropertyUtils.getRequiredProperty("xmpp.admin.username");
    }

    public static String getAdminXmppPassword() {
        return (String) PropertyUtils.getRequiredProperty("xmpp.admin.password");
    }

    public static String getAdminXmppResource() {
        return PropertyUtils.getProperty("xmpp.admin.resource", "");
    }
}
