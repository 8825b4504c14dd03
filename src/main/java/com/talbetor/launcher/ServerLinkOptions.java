/*
 * Options for a server link launcher. It extends the generic login options with four nullable
 * flags (dynamic name, URL, PID and regex allowed) and a list of server link config names. A null
 * flag means unset: the is-methods report it as false, and assignDefaultValues fills it from a
 * system property. Setters return this for chaining.
 */
package com.talbetor.launcher;

import com.google.common.collect.Lists;
import com.talbetor.conf.SystemProperties;
import com.melrotia.util.PropertyUtils;

import java.util.List;

public class ServerLinkOptions extends GenericOptions {

	private static final long serialVersionUID = 7324192708210876961L;

	private Boolean dynamicNameAllowed = null;
	private Boolean dynamicUrlAllowed = null;
	private Boolean dynamicPidAllowed = null;
	private Boolean dynamicRegexAllowed = null;

	/**
	 * Transient, so after deserialization this list is null until the getter recreates it empty.
	 */
	private transient List<String> serverLinkConfigNameList = Lists.newArrayList();

	public ServerLinkOptions() {
		super();
	}

	/**
	 * Returns the live list, recreating it when deserialization has left it null, so callers
	 * always get a mutable list they can add to.
	 */
	public List<String> getServerLinkConfigNameList() {
		if (this.serverLinkConfigNameList == null)
			this.serverLinkConfigNameList = Lists.newArrayList();
		return this.serverLinkConfigNameList;
	}

	public boolean isDynamicNameAllowed() {
		if (this.getDynamicNameAllowed() == null)
			return false;
		else
			return this.getDynamicNameAllowed();
	}

	protected Boolean getDynamicNameAllowed() {
		return this.dynamicNameAllowed;
	}

	public ServerLinkOptions setDynamicNameAllowed(final boolean dynamicNameAllowed) {
		this.dynamicNameAllowed = dynamicNameAllowed;
		return this;
	}

	public boolean isDynamicPidAllowed() {
		if (this.getDynamicPidAllowed() == null)
			return false;
		else
			return this.getDynamicPidAllowed();
	}

	protected Boolean getDynamicPidAllowed() {
		return this.dynamicPidAllowed;
	}

	public ServerLinkOptions setDynamicPidAllowed(final boolean dynamicPidAllowed) {
		this.dynamicPidAllowed = dynamicPidAllowed;
		return this;
	}

	public boolean isDynamicRegexAllowed() {
		if (this.getDynamicRegexAllowed() == null)
			return false;
		else
			return this.getDynamicRegexAllowed();
	}

	protected Boolean getDynamicRegexAllowed() {
		return this.dynamicRegexAllowed;
	}

	public ServerLinkOptions setDynamicRegexAllowed(final boolean dynamicRegexAllowed) {
		this.dynamicRegexAllowed = dynamicRegexAllowed;
		return this;
	}

	public boolean isDynamicUrlAllowed() {
		if (this.getDynamicUrlAllowed() == null)
			return false;
		else
			return this.getDynamicUrlAllowed();
	}

	protected Boolean getDynamicUrlAllowed() {
		return this.dynamicUrlAllowed;
	}

	public ServerLinkOptions setDynamicUrlAllowed(final boolean dynamicUrlAllowed) {
		this.dynamicUrlAllowed = dynamicUrlAllowed;
		return this;
	}

	/**
	 * Generic defaults run first. Then each flag that is still null takes its system property,
	 * with false as the fallback, so any flag set before this call is kept.
	 */
	@Override
	public void assignDefaultValues() {
		super.assignDefaultValues();

		if (this.getDynamicNameAllowed() == null)
			this.setDynamicNameAllowed(PropertyUtils.getProperty(SystemProperties.DynamicNameAllowed.text(), false));
		if (this.getDynamicUrlAllowed() == null)
			this.setDynamicUrlAllowed(PropertyUtils.getProperty(SystemProperties.DynamicUrlAllowed.text(), false));
		if (this.getDynamicPidAllowed() == null)
			this.setDynamicPidAllowed(PropertyUtils.getProperty(SystemProperties.DynamicPidAllowed.text(), false));
		if (this.getDynamicRegexAllowed() == null)
			this.setDynamicRegexAllowed(PropertyUtils.getProperty(SystemProperties.DynamicRegexAllowed.text(), false));

		// Property names are loaded only when the list is empty, so any names already present keep
		// the property out entirely. The loaded names go into the same list instance.
		if (this.getServerLinkConfigNameList().size() == 0) {
			final List<String> vals = PropertyUtils.getStringListProperty(SystemProperties.ServerLinkConfigNames.text());
			this.getServerLinkConfigNameList().addAll(vals);
		}
	}
}
