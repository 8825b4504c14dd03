/*
 * Declares the per-group JMX interface that MBeanServerGroupMBean implements. Name and Lambda are
 * read-write attributes because each has both a getter and a setter, and OutputSize is writable
 * the same way.
 */
package com.talbetor.mbeans.mbeanservergroups;

import com.talbetor.jmx.ParamDesc;
import com.talbetor.jmx.ReturnToParentParent;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@IncludeInDocs
@MXBean
public interface MBeanServerGroupMXBean {

    public String getName();

    public void setName(final String name) throws OperationsException;

    public String getLambda();

    public void setLambda(final String lambda) throws OperationsException;

    @ReturnToParentParent
    public String deleteGroup(@ParamDesc(value = "confirmation",
                                         description = "Type \"yes\" to confirm action.") final String confirmation) throws
                                                                                                                     OperationsException;

    public boolean hasServer(final String name) throws OperationsException;

    public int getMBeanServerCount() throws OperationsException;

    public String getOutput();

    public String[] getOutputAsArray();

    public String clearOutput();

    public int getOutputSize();

    public void setOutputSize(final int size);

    public String getDescription();

    public MBeanServerGroupMBean.Data[] getMBeanServers() throws OperationsException;

    public String[] getMBeanServersAsText() throws OperationsException;
}
