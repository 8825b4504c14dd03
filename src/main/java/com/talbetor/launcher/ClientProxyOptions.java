/*
 * Holds the client proxy's launch settings on top of the generic login options: flags for the
 * shell and WebDAV features, whether dynamic client proxies are allowed, and a list of proxy
 * config names. Each flag is a nullable Boolean, where null means not yet set. The is-methods read
 * null as false, and assignDefaultValues fills only the null flags and an empty list from system
 * properties. Setters return this for chaining.
 */
package com.talbetor.launcher;

import com.google.common.collect.Lists;
import com.talbetor.conf.SystemProperties;
import com.melrotia.util.PropertyUtils;

import java.util.List;

public class ClientProxyOptions extends GenericOptions {

	private static final long serialVersionUID = -523107299596364346L;

	/**
	 * Null until it is set explicitly or by assignDefaultValues; public callers read it only
	 * through isShellEnabled.
	 */
	private Boolean shellEnabled = null;

	private Boolean webDavRunAsRoot = null;
	private Boolean webdavEnabled = null;
	private Boolean webdavLoggingEnabled = null;
	private Boolean webdavAnalyticsEnabled = null;
	private Boolean dynamicClientProxyAllowed = null;

	/**
	 * Transient, so after deserialization this list is null until the getter recreates it empty.
	 */
	private transient List<String> clientProxyConfigNameList = Lists.newArrayList();

	public ClientProxyOptions() {}

	/**
	 * Returns the live list, so anything added to it changes these options.
	 */
	public List<String> getClientProxyConfigNameList() {
		if (this.clientProxyConfigNameList == null)
			this.clientProxyConfigNameList = Lists.newArrayList();
		return this.clientProxyConfigNameList;
	}

	public boolean isDynamicClientProxyAllowed() {
		if (this.getDynamicClientProxyAllowed() == null)
			return false;
		else
			return this.getDynamicClientProxyAllowed();
	}

	protected Boolean getDynamicClientProxyAllowed() {
		return this.dynamicClientProxyAllowed;
	}

	public ClientProxyOptions setDynamicClientProxyAllowed(final boolean dynamicClientProxyAllowed) {
		this.dynamicClientProxyAllowed = dynamicClientProxyAllowed;
		return this;
	}

	public boolean isWebDavRunAsRoot() {
		if (this.getWebDavRunAsRoot() == null)
			return false;
		else
			return this.getWebDavRunAsRoot();
	}

	protected Boolean getWebDavRunAsRoot() {
		return this.webDavRunAsRoot;
	}

	public ClientProxyOptions setWebDavRunAsRoot(final boolean webDavRunAsRoot) {
		this.webDavRunAsRoot = webDavRunAsRoot;
		return this;
	}

	public boolean isShellEnabled() {
		if (this.getShellEnabled() == null)
			return false;
		else
			return this.getShellEnabled();
	}

	protected Boolean getShellEnabled() {
		return this.shellEnabled;
	}

	public ClientProxyOptions setShellEnabled(final boolean shellEnabled) {
		this.shellEnabled = shellEnabled;
		return this;
	}

	public boolean isWebDavEnabled() {
		if (this.getWebDavEnabled() == null)
			return false;
		else
			return this.getWebDavEnabled();
	}

	protected Boolean getWebDavEnabled() {
		return this.webdavEnabled;
	}

	public ClientProxyOptions setWebDavEnabled(final boolean webdavEnabled) {
		this.webdavEnabled = webdavEnabled;
		return this;
	}

	protected Boolean getWebDavLoggingEnabled() {
		return this.webdavLoggingEnabled;
	}

	public ClientProxyOptions setWebDavLoggingEnabled(final boolean webdavLoggingEnabled) {
		this.webdavLoggingEnabled = webdavLoggingEnabled;
		return this;
	}

	public boolean isWebDavLoggingEnabled() {
		if (this.getWebDavLoggingEnabled() == null)
			return false;
		else
			return this.getWebDavLoggingEnabled();
	}

	protected Boolean getWebDavAnalyticsEnabled() {
		return this.webdavAnalyticsEnabled;
	}

	public ClientProxyOptions setWebDavAnalyticsEnabled(final boolean webdavAnalyticsEnabled) {
		this.webdavAnalyticsEnabled = webdavAnalyticsEnabled;
		return this;
	}

	public boolean isWebDavAnalyticsEnabled() {
		if (this.getWebDavAnalyticsEnabled() == null)
			return false;
		else
			return this.getWebDavAnalyticsEnabled();
	}

	/**
	 * Runs the generic defaults first, then fills each flag that is still null from its system
	 * property, with false passed as the fallback. A flag set earlier is kept even if its property
	 * disagrees: for example, setWebDavEnabled(true) from the command line stays true when the
	 * property is false.
	 */
	@Override
	public void assignDefaultValues() {
		super.assignDefaultValues();

		if (this.getWebDavEnabled() == null)
			this.setWebDavEnabled(PropertyUtils.getProperty(SystemProperties.WebDavEnabled.text(), false));
		if (this.getWebDavLoggingEnabled() == null)
			this.setWebDavLoggingEnabled(PropertyUtils.getProperty(SystemProperties.WebDavLoggingEnabled.text(), false));
		if (this.getWebDavAnalyticsEnabled() == null)
			this.setWebDavAnalyticsEnabled(PropertyUtils.getProperty(SystemProperties.WebDavAnalyticsEnabled.text(), false));
		// The run-as-root flag reads the WebDavRoot property key.
		if (this.getWebDavRunAsRoot() == null)
			this.setWebDavRunAsRoot(PropertyUtils.getProperty(SystemProperties.WebDavRoot.text(), false));
		if (this.getShellEnabled() == null)
			this.setShellEnabled(PropertyUtils.getProperty(SystemProperties.ShellEnabled.text(), false));
		if (this.getDynamicClientProxyAllowed() == null)
			this.setDynamicClientProxyAllowed(PropertyUtils.getProperty(SystemProperties.DynamicClientProxyAllowed.text(), false));
		// The config names are read only when the list is empty, so names added before this call
		// take the place of the property list rather than merging with it. The property values are
		// appended to the same list instance.
		if (this.getClientProxyConfigNameList().size() == 0) {
			final List<String> vals = PropertyUtils.getStringListProperty(SystemProperties.ClientProxyConfigNames.text());
			this.getClientProxyConfigNameList().addAll(vals);
		}
	}
}
