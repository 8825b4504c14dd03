/*
 * Starts a command-line server that registers a chosen number of SimpleAlert MXBeans in the
 * platform MBean server and then blocks indefinitely, so their notification threads keep running
 * for connected clients.
 */
package com.talbetor.tutorial;

import com.talbetor.tutorial.mbean.SimpleAlert;

import java.lang.management.ManagementFactory;
import java.util.concurrent.CountDownLatch;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class SimpleServer {

    public static final String DOMAIN = "com.talbetor";
    public static final String BEAN_TYPE = "TalbeTorTest";


    public static void main(final String[] args) throws Exception {

        final int mbeanCount;

        // With no argument the count defaults to 10. A non-numeric argument such as "abc" makes
        // Integer.valueOf throw, so the usage text is printed and the method returns.
        if (args == null || args.length == 0)
            mbeanCount = 10;
        else {
            try {
                mbeanCount = Integer.valueOf(args[0]);
            }
            catch (Throwable e) {
                System.out.println(String.format("Usage: java %s <MBean count>", SimpleServer.class.getName()));
                return;
            }
        }

        System.out.println(String.format("Launching %s with %d MBeans.", SimpleServer.class.getSimpleName(), mbeanCount));

        final MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
        // Object names must be unique, so each one carries its index, e.g.
        // com.talbetor:type=TalbeTorTest,name=MBean3.
        for (int i = 0; i < mbeanCount; i++)
            mbeanServer.registerMBean(new SimpleAlert(String.format("MBean-%d", i)),
                                      new ObjectName(String.format("%s:type=%s,name=MBean%d", DOMAIN, BEAN_TYPE, i)));

        // Nothing ever counts this latch down, so await blocks the main thread indefinitely.
        final CountDownLatch latch = new CountDownLatch(1);
        latch.await();
    }
}
