/*
 * Declares the per-listener MXBean interface implemented by NotifListenerMBean: output buffer
 * control, filter and action text, pausing and resuming, removing and listing MBeans, and
 * deletion.
 */
package com.talbetor.mbeans.notifications;

import com.talbetor.jmx.ParamDesc;
import com.talbetor.jmx.ReturnToParentParent;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
@IncludeInDocs
public interface NotifListenerMXBean {
    String getListenerName();

    public String getDescription();

    String clearOutput();

    int getOutputSize();

    void setOutputSize(int size);

    String[] getOutputAsArray();

    String getOutput();

    /**
     * Deletion takes a confirmation string; ParamDesc gives JMX clients the parameter name
     * "confirmation" and a description asking them to type "yes".
     */
    @ReturnToParentParent
    String deleteListener(@ParamDesc(value = "confirmation",
                                     description = "Type \"yes\" to confirm action.") String confirm)
            throws OperationsException;

    String getFilter();

    void setFilter(String action)
            throws OperationsException;

    String getAction();

    void setAction(String action)
            throws OperationsException;

    int getMBeanCount();

    void removeAllMBeans()
            throws OperationsException;

    boolean isPaused();

    String pause()
            throws OperationsException;

    String resume()
            throws OperationsException;

    NotifListenerMBean.Data[] getMBeans();

    String[] getMBeansAsText();
}
