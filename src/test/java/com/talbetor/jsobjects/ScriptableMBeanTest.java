package com.talbetor.jsobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Scripts run in Rhino against the platform MBean server, bound as "jmx" through
 * ScriptableMBeanServerConnection.
 */
public class ScriptableMBeanTest {

	private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

	private Context cx;

	private Scriptable scope;

	@Before
	public void setUp() {
		// The context is bound to this thread; the Context.exit() in tearDown must follow on the
		// same thread.
		this.cx = Context.enter();
		this.scope = this.cx.initStandardObjects();
		ScriptableObject.putProperty(this.scope, "jmx", Context.javaToJS(new ScriptableMBeanServerConnection(this.server), this.scope));
	}

	@After
	public void tearDown() throws Exception {
		// Setting the threshold back to 0 disables the threshold on the shared platform pool; this
		// must run before Context.exit().
		this.eval("jmx.getMBean('java.lang:type=MemoryPool,name=Metaspace').UsageThreshold = 0");
		Context.exit();
	}

	private Object eval(final String script) {
		return this.cx.evaluateString(this.scope, script, "test", 1, null);
	}

	@Test
	public void scriptReadsSetsInvokesAndCounts() throws Exception {
		assertEquals(ManagementFactory.getRuntimeMXBean().getVmName(), this.eval("jmx.getMBean('java.lang:type=Runtime').VmName"));

		// A script number set on a long attribute, then read back.
		final Object threshold = this.eval("var pool = jmx.getMBean('java.lang:type=MemoryPool,name=Metaspace');"
				+ " pool.UsageThreshold = 123456789; pool.UsageThreshold");
		// The value is compared as a long because the script may return it as any Number type.
		assertEquals(123456789L, ((Number) threshold).longValue());

		// getThreadCpuTime is overloaded (long[] and long): the call takes the one its argument fits.
		final Object cpuTime = this.eval("jmx.getMBean('java.lang:type=Threading').getThreadCpuTime(java.lang.Thread.currentThread().getId())");
		assertTrue(((Number) cpuTime).longValue() > 0);

		// The test and the script query the same platform server, so the counts must match.
		final int count = this.server.queryNames(new ObjectName("java.lang:*"), null).size();
		assertEquals(count, ((Number) this.eval("jmx.getMBeans('java.lang:*').length")).intValue());
		assertEquals(true, this.eval("jmx.getMBeans('java.lang:*')[0].ObjectName.getDomain() == 'java.lang'"));
	}

	@Test
	public void unknownNameIsNotFoundAndTheMBeanConvertsToAString() {
		// Reading an unknown attribute yields undefined rather than throwing.
		assertEquals(Undefined.instance, this.eval("jmx.getMBean('java.lang:type=Runtime').NoSuchAttribute"));
		assertEquals("[object MBean]", this.eval("String(jmx.getMBean('java.lang:type=Runtime'))"));
	}

}
