/*
 * Wraps a JMX MBeanServerConnection so that scripts running in Rhino can fetch MBeans by
 * ObjectName string, either one at a time or as a JavaScript array for a name pattern.
 */
package com.talbetor.jsobjects;

import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.ScriptRuntime;

public class ScriptableMBeanServerConnection {

	private MBeanServerConnection connection;

	private Context ctx;

	public ScriptableMBeanServerConnection(final MBeanServerConnection connection) {
		this.connection = connection;
	}

	public MBeanServerConnection getObject() {
		return this.connection;
	}

	private MBeanServerConnection getConnection() {
		return this.connection;
	}

	public ScriptableMBean getMBean(String objectNameStr) throws Exception {
		final ObjectName on = new ObjectName(objectNameStr);
		return new ScriptableMBean(on, this.getConnection());
	}

	/**
	 * Queries the names matching the pattern with no extra query filter and wraps each one as a
	 * ScriptableMBean; no match gives an empty array. It needs an active Rhino call on this
	 * thread, because the array's scope is taken from the current Context's top call.
	 */
	public NativeJavaArray getMBeans(String objectNameFilterStr) throws Exception {
		final ObjectName filterON = new ObjectName(objectNameFilterStr);
		final Set<ObjectName> objectNames = this.getConnection().queryNames(filterON, null);
		final ScriptableMBean mbeans[] = new ScriptableMBean[objectNames.size()];
		int i = 0;

		for (ObjectName objectName : objectNames) {
			mbeans[i++] = new ScriptableMBean(objectName, this.getConnection());
		}

		return NativeJavaArray.wrap(ScriptRuntime.getTopCallScope(Context.getCurrentContext()), mbeans);
	}

}
