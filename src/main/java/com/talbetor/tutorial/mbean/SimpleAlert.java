/*
 * The constructor starts the sender thread, which pauses after each send by calling
 * Utils.secondsOfSleep with the current frequency; getNotificationInfo advertises the same single
 * type.
 */
package com.talbetor.tutorial.mbean;

import com.melrotia.util.Utils;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

/**
 * MXBean that emits a notification of type "TalbeTorTest" every `frequency` seconds on its own
 * endless thread.
 */
@SuppressWarnings( { "StringConcatenationMissingWhitespace", "AnonymousInnerClassMayBeStatic" })
public class SimpleAlert
        extends NotificationBroadcasterSupport
        implements SimpleAlertMXBean {

    // The loop reads this value again before each pause, so setFrequency changes the next wait
    // without restarting the thread; the default is 5.
    private int frequency = 5;
    private final String name;

    public SimpleAlert(final String name) {
        super();
        this.name = name;

        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                long i = 0;
                while (true) {
                    // getClass() here names the anonymous Runnable (for example SimpleAlert$1),
                    // which becomes the source. The sequence starts at 0 and goes up by one per
                    // send.
                    final Notification n =
                            new Notification("TalbeTorTest", getClass().getName(), i++, "Alert sent at " + Utils.NOW());
                    n.setTimeStamp(System.currentTimeMillis());
                    sendNotification(n);
                    Utils.secondsOfSleep(true, frequency);
                }
            }
        });

        t.start();
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        final MBeanNotificationInfo info =
                new MBeanNotificationInfo(new String[] { "TalbeTorTest" }, "SimpleAlert", "A simple alert");
        return new MBeanNotificationInfo[] { info };
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public void setFrequency(final int frequency) {
        this.frequency = frequency;
    }
}
