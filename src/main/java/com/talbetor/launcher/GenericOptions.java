/*
 * Base set of launcher options: login user and password, server URL, an alternate host name,
 * console logging, and lists of property files and script files. Values the command line leaves
 * null are filled by assignDefaultValues from system properties. areMinimumValuesAssigned reports
 * whether the user name, password and server URL are all present. Setters return this for
 * chaining.
 */
package com.talbetor.launcher;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.talbetor.conf.SystemProperties;
import com.melrotia.util.PropertyUtils;

import java.io.Serializable;
import java.util.List;

public abstract class GenericOptions implements Serializable {

	private static final long serialVersionUID = -5472019120575759540L;

	/**
	 * Transient, so the password is not written when the options are serialized.
	 */
	private transient String password = null;
	private String userName = null;
	private String serverUrl = null;
	private Boolean consoleLogging = null;
	private String alternateHostName = null;

	private final transient List<String> propFileList = Lists.newArrayList();
	private final transient List<String> scriptFileList = Lists.newArrayList();

	protected GenericOptions() {}

	public String getPassword() {
		return this.password;
	}

	public String getUserName() {
		return this.userName;
	}

	public GenericOptions setUserName(final String userName) {
		this.userName = userName;
		return this;
	}

	public GenericOptions setPassword(final String password) {
		this.password = password;
		return this;
	}

	public String getServerUrl() {
		return this.serverUrl;
	}

	public GenericOptions setServerUrl(final String serverUrl) {
		this.serverUrl = serverUrl;
		return this;
	}

	public String getAlternateHostName() {
		return this.alternateHostName;
	}

	/**
	 * Null or empty names are ignored, so an earlier value stays, and an empty property in
	 * assignDefaultValues leaves the field null.
	 */
	public GenericOptions setAlternateHostName(final String alternateHostName) {
		if (!Strings.isNullOrEmpty(alternateHostName))
			this.alternateHostName = alternateHostName;
		return this;
	}

	public boolean isConsoleLogging() {
		if (this.getConsoleLogging() == null)
			return false;
		else
			return this.getConsoleLogging();
	}

	protected Boolean getConsoleLogging() {
		return this.consoleLogging;
	}

	public GenericOptions setConsoleLogging(final boolean consoleLogging) {
		this.consoleLogging = consoleLogging;
		return this;
	}

	public List<String> getPropFileList() {
		return this.propFileList;
	}

	public List<String> getScriptFileList() {
		return this.scriptFileList;
	}

	public boolean areMinimumValuesAssigned() {
		return (this.getUserName() != null) && (this.getPassword() != null) && (this.getServerUrl() != null);
	}

	/**
	 * Fills each field only while it is null, so values set first, for example from the command
	 * line, take precedence. The password property is read only when no password was given.
	 */
	public void assignDefaultValues() {

		if (this.getUserName() == null)
			this.setUserName(PropertyUtils.getProperty(SystemProperties.Username.text()));
		if (this.getPassword() == null)
			this.setPassword(PropertyUtils.getProperty(SystemProperties.Password.text()));
		if (this.getServerUrl() == null)
			this.setServerUrl(PropertyUtils.getProperty(SystemProperties.ServerUrl.text()));
		if (this.getAlternateHostName() == null)
			this.setAlternateHostName(PropertyUtils.getProperty(SystemProperties.RemoteName.text()));
		if (this.getConsoleLogging() == null)
			this.setConsoleLogging(PropertyUtils.getProperty(SystemProperties.ConsoleLogging.text(), false));
	}
}
