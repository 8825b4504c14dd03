/*
 * Test MBean that serves values through JmxTestMXBean and sends JMX notifications. The constructor
 * stores the two initial values and starts a thread that loops with no exit, sending a
 * notification of type aName with a rising sequence number and then calling Utils.secondsOfSleep
 * with 8. Most accessors read or write plain fields. Several boolean methods return booleanVal or
 * a fixed constant. stringVal is static, so every instance shares it, and reset() restores it for
 * all of them.
 */
package com.talbetor.testobjects.mbean;

import com.melrotia.util.Utils;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

@SuppressWarnings( { "StringConcatenationMissingWhitespace", "AnonymousInnerClassMayBeStatic" })
public class JmxTest
        extends NotificationBroadcasterSupport
        implements JmxTestMXBean {

    // Read by isBoolean, command2, isBoola2 and setBoola2; setBoolean is the only method here that
    // changes it.
    boolean booleanVal = false;
    final static String origVal = "A String val";
    // Static, so a write through any instance is seen by all instances; reset copies origVal back
    // into it.
    public static String stringVal = origVal;
    private String simple = "A simple val";

    private String val1;
    private int val2;

    public JmxTest(final String val1, final int val2) {
        super();
        this.val1 = val1;
        this.val2 = val2;

        // Each constructed instance starts one more sender thread, and that thread keeps running
        // because the loop never ends.
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                long i = 0;
                while (true) {
                    // Inside the anonymous Runnable, getClass() names the Runnable's class (for
                    // example JmxTest$1), so that name is the source; sequence numbers run 0, 1, 2
                    // and so on.
                    final Notification n =
                            new Notification("aName", getClass().getName(), i++, "This is a msg at " + Utils.NOW());
                    n.setTimeStamp(System.currentTimeMillis());
                    sendNotification(n);
                    Utils.secondsOfSleep(true, 8);
                }
            }
        });

        t.start();
    }

    public MBeanNotificationInfo[] getNotificationInfo() {
        // Advertises aName as the single notification type, which is the type the sender thread
        // uses.
        final MBeanNotificationInfo info = new MBeanNotificationInfo(new String[] { "aName" }, "aName class name", "aDesc");
        return new MBeanNotificationInfo[] { info };
    }

    @Override
    public boolean reset() {
        stringVal = origVal;
        return true;
    }

    public String getVal1() {
        return this.val1;
    }

    public void setVal1(final String val) {
        this.val1 = val;
    }

    public int getVal2() {
        return this.val2;
    }

    public void setVal2(final int val) {
        this.val2 = val;
    }

    public String getSimple() {
        return simple;
    }

    public void setSimple(final String simple) {
        this.simple = simple;
    }

    public void command1() {
    }

    public boolean command2() {
        return booleanVal;
    }

    @Override
    public boolean isBoolean() {
        return booleanVal;
    }

    @Override
    public void setBoolean(final boolean val) {
        this.booleanVal = val;
    }

    @Override
    public String getStringVal() {
        return stringVal;
    }

    @Override
    public void setStringVal(final String val) {
        // stringVal is static, so this write through an instance changes the value for every
        // instance.
        this.stringVal = val;
    }

    @Override
    public void isBoola() {
    }

    @Override
    public boolean isBoola2() {
        return booleanVal;
    }

    @Override
    public boolean setBoola2(String val) {
        return booleanVal;
    }

    @Override
    public boolean isBoolb() {
        return true;
    }

    @Override
    public boolean isValue1() {
        return false;
    }

    @Override
    public boolean setValue1(final String val) {
        return false;
    }

    @Override
    public boolean isValue2() {
        return false;
    }

    @Override
    public boolean setValue2(final String val, final String val2) {
        return false;
    }

    @Override
    public boolean isRunning3(final String val) {
        return false;
    }

    @Override
    public boolean setRunning3(final String val) {
        return false;
    }

    // These public fields can be read directly as well as through getFoo, acquireGoo, acquirehoo
    // and iacquireioo.
    public String ffoo = "this is a foo value;";
    public String ggoo = "this is a goo value;";
    public String hhoo = "this is a goo value;";
    public String iioo = "this is a goo value;";

    @Override
    public String getFoo() {
        return ffoo;
    }

    // The no-argument overload stores the fixed text "reset" and ignores any caller value.
    @Override
    public void setFoo() {
        ffoo = "reset";
    }

    @Override
    public void setFoo(final String val) {
        ffoo = val;
    }

    // Only the first argument is stored; val2 is ignored.
    @Override
    public void setFoo(final String val, final String val2) {
        ffoo = val;
    }

    @Override
    public String acquireGoo() {
        return ggoo;
    }

    @Override
    public void setGoo(final String val) {
        ggoo = val;
    }

    @Override
    public String acquirehoo() {
        return hhoo;
    }

    @Override
    public void sethoo(final String val) {
        hhoo = val;
    }

    @Override
    public String iacquireioo() {
        return iioo;
    }

    @Override
    public void isetioo(final String val) {
        iioo = val;
    }

    @Override
    public void setMultiValues(String va1, String val2) {
    }

    // Always returns null, whatever the arguments.
    @Override
    public String getMultiValues(String va1, String val2) {
        return null;
    }
}
