/*
 * Exposes management of named notification listeners over JMX as an MXBean, handing each operation
 * to the NotifListenerAdmin passed in at construction. Operations that can fail with a
 * StatementException rethrow it as an OperationsException carrying only its message, so remote
 * clients need only standard JMX exception classes. The listing methods turn the admin's listeners
 * into either Data records or their toString text, through two shared static transformers.
 */
package com.talbetor.mbeans.notifications;

import com.google.common.base.Function;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.common.AdminMBean;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.shellobjects.NotifListenerAdmin;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;

import javax.management.OperationsException;

public class NotifListenerAdminMBean
        extends AdminMBean
        implements NotifListenerAdminMXBean {
    /**
     * Typed reference kept alongside the one given to the superclass; the create, delete and
     * lookup operations go through it, while the count and the listings go through the inherited
     * getShellAdmin().
     */
    private final NotifListenerAdmin notifListenerAdmin;

    /**
     * Builds one Data row per listener from its name, its user group's name and its MBean count;
     * it holds no state, so one static instance serves every admin bean.
     */
    private static final ValueTransformer<NotifListener, Data> DataTransformer =
            ValueTransformer.newValueTransformer(new Function<NotifListener, Data>() {
                @Override
                public Data apply(NotifListener notifListener) {
                    return new Data(notifListener.getName(),
                            notifListener.getUserGroup().getName(),
                            notifListener.getMBeanCount());
                }
            });

    private static final ValueTransformer<NotifListener, String> TextTransformer =
            ValueTransformer.newValueTransformer(new Function<NotifListener, String>() {
                @Override
                public String apply(NotifListener notifListener) {
                    return notifListener.toString();
                }
            });

    public NotifListenerAdminMBean(NotifListenerAdmin notifListenerAdmin) {
        super(notifListenerAdmin);
        this.notifListenerAdmin = notifListenerAdmin;
    }

    private NotifListenerAdmin getNotifListenerAdmin() {
        return this.notifListenerAdmin;
    }

    @Override
    public int getNotifListenerCount() {
        return getShellAdmin().getCount();
    }

    @Override
    public String deleteListener(String name)
            throws OperationsException {
        try {
            getNotifListenerAdmin().deleteListener(name);
            return String.format("%s %s deleted.", NotifListener.class.getSimpleName(), Utils.quote(name));
        }
        catch (StatementException e) {
            // Only the message crosses over: the StatementException is not attached as a cause, so
            // its type and stack trace stay on the server.
            throw new OperationsException(e.getMessage());
        }
    }

    public String newListener(String name)
            throws OperationsException {
        try {
            getNotifListenerAdmin().newListener(name);
            return String.format("%s %s created.", NotifListener.class.getSimpleName(), Utils.quote(name));
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    public String newListener(String name, String lambda)
            throws OperationsException {
        try {
            GroupSessionContext groupContext = getNotifListenerAdmin().getGroupSessionContext();
            DsjiGrammar grammar = groupContext.getDsjiGrammar();
            // The lambda text is parsed with the grammar and evaluation context of the admin's
            // group session before any listener exists, so a text that fails to parse creates
            // nothing.
            LambdaExpr lambdaExpr = grammar.evaluateLambda(groupContext.getEvaluationContext(), lambda);
            // The listener is created with an empty MBean array rather than null.
            getNotifListenerAdmin().newListener(name, lambdaExpr, new MBean[0]);
            return String.format("%s %s created.", NotifListener.class.getSimpleName(), Utils.quote(name));
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public boolean hasListener(String name)
            throws OperationsException {
        try {
            return getNotifListenerAdmin().hasListener(name);
        }
        catch (StatementException e) {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public Data[] getNotfListeners() {
        // Each call builds its array from the admin's name-map values at the moment of the call.
        return DataTransformer.transform(getShellAdmin().getNameMapValues(), Data.class);
    }

    @Override
    public String[] getNotfListenersAsText() {
        return TextTransformer.transform(getShellAdmin().getNameMapValues(), String.class);
    }

    public static class Data {
        private final String name;
        private final String groupName;
        private final int mbeanCount;

        /**
         * The MXBean framework uses these names, in constructor parameter order, to rebuild a Data
         * from composite data; they must match the item names it derives from the getters, e.g.
         * getMBeanCount gives "MBeanCount" because a name starting with two capitals is not
         * lower-cased.
         */
        @ConstructorProperties({"name", "groupName", "MBeanCount"})
        public Data(String name, String groupName, int mbeanCount) {
            this.name = name;
            this.groupName = groupName;
            this.mbeanCount = mbeanCount;
        }

        public String getName() { return this.name; }

        public String getGroupName() { return this.groupName; }

        public int getMBeanCount() { return this.mbeanCount; }
    }
}
