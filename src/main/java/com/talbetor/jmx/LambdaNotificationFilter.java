/*
 * Decides for each JMX notification whether it passes by running the listener's filter lambda on a
 * wrapped copy of the notification and its user data; with no lambda, every notification passes.
 * The lambda must return a Boolean: a null or non-boolean result rejects the notification and logs
 * an error, and the error is also written to the listener's output when one exists.
 */
package com.talbetor.jmx;

import com.talbetor.shellobjects.NotifListener;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.grammar.expr.LambdaResults;
import com.melrotia.dsji.shellobjects.LambdaOutput;

import javax.management.Notification;
import javax.management.NotificationFilter;

import org.apache.log4j.Logger;

public class LambdaNotificationFilter
    implements NotificationFilter
{
    private static final long serialVersionUID = 377423690192815577L;

    private static final Logger logger = Logger.getLogger(LambdaNotificationFilter.class);

    private final NotifListener notifListener;

    public LambdaNotificationFilter(NotifListener notifListener) {
        this.notifListener = notifListener;
    }

    private NotifListener getNotifListener() {
        return this.notifListener;
    }

    @Override
    public boolean isNotificationEnabled(Notification notification) {
        // The filter and the output are fetched from the listener on every call rather than cached
        // in this object.
        LambdaExpr filterAction = getNotifListener().getFilter();

        if (filterAction == null) {
            return true;
        }

        LambdaOutput output = this.getNotifListener().getOutput();

        // The raw JMX notification is wrapped in the shell's own Notification type, and its user
        // data is passed as a separate argument.
        LambdaResults results = filterAction.executeLambda(output, new com.talbetor.shellobjects.Notification(notification), notification.getUserData());

        Object retval = results.getReturnValue();

        if (retval == null) {
            logger.error("Filter action has a null return value.");
            if (output != null)
                output.add("Filter action has a null return value.");
            return false;
        }

        if (!(retval instanceof Boolean)) {
            logger.error(String.format("Filter action has a non-boolean return value %s.", retval.getClass().getSimpleName()));
            if (output != null)
                output.add(String.format("Filter action has a non-boolean return value %s.", retval.getClass().getSimpleName()));
            return false;
        }

        return (Boolean) retval;
    }
}
