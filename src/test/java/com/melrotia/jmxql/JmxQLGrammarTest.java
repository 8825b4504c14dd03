package com.melrotia.jmxql;

import static org.junit.Assert.assertEquals;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * JmxQL filters through the lexer and parser, applied to the JDK's platform MBeans.
 */
public class JmxQLGrammarTest {
    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    private Set<ObjectName> query(final String filter) throws Exception {
        // Only MBeans in the java.lang domain are searched; the filter text becomes the QueryExp.
        return this.server.queryNames(new ObjectName("java.lang:*"), new JmxQLGrammar().asQueryExp(filter));
    }

    @Test
    public void filterMatchesSomeMBeans() throws Exception {
        // Of the java.lang MBeans, only Memory has ObjectPendingFinalizationCount; the product
        // allows up to 2,500,000 pending objects.
        assertEquals(Set.of(new ObjectName("java.lang:type=Memory")),
                     query("Verbose = false AND ObjectPendingFinalizationCount < 2.5 * 1000000"));
        // Runtime is the only java.lang MBean with SpecName; a running JVM's Uptime is above 0.
        assertEquals(Set.of(new ObjectName("java.lang:type=Runtime")),
                     query("(SpecName like '*Virtual Machine*') and not (Uptime <= 0L)"));
    }

    @Test(expected = JmxQLLexerRecognitionException.class)
    public void unknownCharacterEndsTheParse() throws Exception {
        // '$' matches no token, so the lexer rejects it.
        query("Verbose = false $");
    }
}
