/*
 * Wraps a single NotifListener as an MXBean, so its output buffer, filter and action lambdas,
 * paused state and MBean children can be read and changed over JMX. Each operation reaches the
 * listener through getNotifListener and forwards to it; this class adds no instance state beyond
 * that reference. Filter and action text is parsed into a LambdaExpr with the listener's group
 * session grammar and evaluation context before it is set. Failures are rethrown as
 * OperationsException with their message, and the MBean listings map the listener's MBeanListener
 * children to Data records or text.
 */
package com.talbetor.mbeans.notifications;

import com.google.common.base.Function;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.MBeanListener;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.util.MBeanUtils;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.util.Utils;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.List;

import javax.management.OperationsException;

public class NotifListenerMBean
        extends GenericMBean
        implements NotifListenerMXBean {

    private final NotifListener notifListener;

    /**
     * Flattens an MBeanListener into strings: its own object name, plus the class name, server
     * name and server URL of the MBean returned by getListenerMBean.
     */
    private static final ValueTransformer<MBeanListener, Data> DataTransformer =
            ValueTransformer.newValueTransformer(new Function<MBeanListener, Data>() {
                @Override
                public Data apply(MBeanListener mbeanListener) {
                    final MBean mbean = mbeanListener.getListenerMBean();
                    return new Data(mbeanListener.getObjectName().toString(),
                                    mbean.getClassName(),
                                    mbean.getMBeanServer().getName(),
                                    mbean.getMBeanServer().getUrl());
                }
            });

    private static final ValueTransformer<MBeanListener, String> TextTransformer =
            ValueTransformer.newValueTransformer(new Function<MBeanListener, String>() {
                @Override
                public String apply(MBeanListener mbeanListener) {
                    return mbeanListener.toString();
                }
            });

    public NotifListenerMBean(NotifListener notifListener) {
        this.notifListener = notifListener;
    }

    @Override
    protected String getMBeanType() {
        return "NotifListeners";
    }

    @Override
    public String getMBeanName() {
        return getListenerName();
    }

    public NotifListener getNotifListener() {
        return this.notifListener;
    }

    @Override
    public String getListenerName() {
        return getNotifListener().getName();
    }

    @Override
    public String getDescription() {
        return getNotifListener().toString();
    }

    @Override
    public String clearOutput() {
        getNotifListener().getOutput().clear();
        // The reply stamps the clear with new Date(), formatted by Date.toString in the server's
        // default time zone.
        return String.format("Output cleared at %s", new Date());
    }

    @Override
    public int getOutputSize() {
        // Returns the buffer's capacity from getMaxSize, not how many entries it holds now;
        // setOutputSize changes that same limit.
        return getNotifListener().getOutput().getMaxSize();
    }

    @Override
    public void setOutputSize(int size) {
        getNotifListener().getOutput().setMaxSize(size);
    }

    @Override
    public String[] getOutputAsArray() {
        return getNotifListener().getOutput().toArray();
    }

    @Override
    public String getOutput() {
        return getNotifListener().getOutput().toString();
    }

    @Override
    public String deleteListener(String confirm)
            throws OperationsException {
        // The confirmation check runs first, so if verifyDeletion throws, deleteListener is never
        // reached and the listener stays in place.
        MBeanUtils.verifyDeletion(confirm);
        getNotifListener().getAdmin().deleteListener(getNotifListener());
        // The listener object stays reachable through the field after deletion, so its name can
        // still be read for the reply.
        return String.format("%s %s deleted.", NotifListener.class.getSimpleName(), Utils.quote(getNotifListener().getName()));
    }

    @Override
    public String getFilter() {
        final LambdaExpr filter = getNotifListener().getFilter();
        // A listener without a filter reports an empty string instead of null; otherwise the
        // lambda is printed from indent level 0.
        return (filter != null) ? filter.toIndentedString(0) : "";
    }

    @Override
    public void setFilter(String action)
            throws OperationsException {
        try {
            final GroupSessionContext groupContext = getNotifListener().getGroupSessionContext();
            // If evaluateLambda throws, setFilter is never reached and the current filter stays as
            // it was.
            final LambdaExpr lambda = groupContext.getDsjiGrammar().evaluateLambda(groupContext.getEvaluationContext(), action);
            getNotifListener().setFilter(lambda);
        }
        catch (Throwable error) {
            throw new OperationsException(error.getMessage());
        }
    }

    @Override
    public String getAction() {
        return getNotifListener().getAction();
    }

    @Override
    public void setAction(String action)
            throws OperationsException {
        try {
            final GroupSessionContext groupContext = getNotifListener().getGroupSessionContext();
            // Same parse-then-set order as setFilter, so an action text that fails to parse leaves
            // the old action in place.
            final LambdaExpr lambdaExpr = groupContext.getDsjiGrammar()
                                                .evaluateLambda(groupContext.getEvaluationContext(), action);
            getNotifListener().setAction(lambdaExpr);
        }
        catch (Throwable error) {
            throw new OperationsException(error.getMessage());
        }
    }

    @Override
    public int getMBeanCount() {
        return getNotifListener().getMBeanCount();
    }

    @Override
    public void removeAllMBeans()
            throws OperationsException {
        try {
            getNotifListener().removeAllMBeans();
        }
        catch (Throwable error) {
            throw new OperationsException(error.getMessage());
        }
    }

    @Override
    public boolean isPaused() {
        return getNotifListener().isPaused();
    }

    @Override
    public String pause()
            throws OperationsException {
        try {
            getNotifListener().pause();
            // The name is read only after pause returns, so the success text appears only when
            // pausing did not throw.
            return String.format("%s %s paused.", NotifListener.class.getSimpleName(), Utils.quote(getNotifListener().getName()));
        }
        catch (Throwable error) {
            throw new OperationsException(error.getMessage());
        }
    }

    @Override
    public String resume()
            throws OperationsException {
        try {
            getNotifListener().resume();
            return String.format("%s %s resumed.", NotifListener.class.getSimpleName(), Utils.quote(getNotifListener().getName()));
        }
        catch (Throwable error) {
            throw new OperationsException(error.getMessage());
        }
    }

    @Override
    public NotifListenerMBean.Data[] getMBeans() {
        // Only the children that getChildren returns for MBeanListener are listed.
        final List<MBeanListener> mbeanListeners = getNotifListener().getChildren(MBeanListener.class);
        return DataTransformer.transform(mbeanListeners, NotifListenerMBean.Data.class);
    }

    @Override
    public String[] getMBeansAsText() {
        final List<MBeanListener> mbeanListeners = getNotifListener().getChildren(MBeanListener.class);
        return TextTransformer.transform(mbeanListeners, String.class);
    }

    public static class Data {
        private final String objectName;
        private final String className;
        private final String serverName;
        private final String serviceUrl;

        /**
         * Names are given in constructor parameter order and match the item names the MXBean
         * framework derives from the getters, letting it rebuild a Data from composite data; the
         * fields below are assigned by name, so their differing order does not matter.
         */
        @ConstructorProperties({"objectName", "className", "serverName", "serviceUrl"})
        public Data(String objectName, String className, String serverName, String serviceUrl) {
            this.objectName = objectName;
            this.serverName = serverName;
            this.className = className;
            this.serviceUrl = serviceUrl;
        }

        public String getObjectName() { return this.objectName; }

        public String getServerName() { return this.serverName; }

        public String getClassName() { return this.className; }

        public String getServiceUrl() { return this.serviceUrl; }
    }
}
