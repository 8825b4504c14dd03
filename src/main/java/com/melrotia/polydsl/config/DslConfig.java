/*
 * Static getters that read shell settings by property key through PropertyUtils: XMPP account
 * lists, SSH daemon settings and IMAP mail settings. Each call reads the property anew; nothing is
 * cached here.
 */
package com.melrotia.polydsl.config;

import com.melrotia.util.PropertyUtils;

import java.util.List;

public class DslConfig {

	public static List<String> getXmppHosts() {
		// Hosts, usernames and passwords use the required list lookup, while resources use the
		// optional one with a default.
		return PropertyUtils.getRequiredStringListProperty("xmpp.host");
	}

	public static List<String> getXmppUsernames() {
		return PropertyUtils.getRequiredStringListProperty("xmpp.username");
	}

	public static List<String> getXmppPasswords() {
		return PropertyUtils.getRequiredStringListProperty("xmpp.password");
	}

	public static List<String> getXmppResources() {
		return PropertyUtils.getStringListProperty("xmpp.resource", "");
	}
	
	public static String getSshdHostKeyProvider() {
		// Falls back to hostkey.ser when the key is not set.
		return PropertyUtils.getProperty("sshd.hostkey.file", "hostkey.ser");
	}
	
	public static int getSshdPort() {
		// Falls back to port 7007 when the key is not set.
		return PropertyUtils.getProperty("sshd.port.number", 7007);
	}
	
	public static String getImapHost() {
		// The required lookup returns a non-String type here, so each IMAP getter casts its result
		// to String.
		return (String) PropertyUtils.getRequiredProperty("imap.host.name");
	}
	
	public static String getImapUsername() {
		return (String) PropertyUtils.getRequiredProperty("imap.user.name");
	}
	
	public static String getImapPassword() {
		return (String) PropertyUtils.getRequiredProperty("imap.user.password");
	}
	
	public static String getImapFromEmail() {
		return (String) PropertyUtils.getRequiredProperty("imap.from.email");
	}
	
	public static String getImapFromName() {
		return (String) PropertyUtils.getRequiredProperty("imap.from.name");
	}
	
}
