/*
 * JMX interface for managing session configurations: create, check, delete and count them, or list
 * them as Data rows or as text. SessionConfigAdminMBean defines all of these except getConfigs and
 * getConfigsAsText.
 */
package com.talbetor.mbeans.connectors;

import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@IncludeInDocs
@MXBean
public interface SessionConfigAdminMXBean {

    public String newConfig(String name)
        throws OperationsException;

    public boolean hasConfig(String name);

    public String deleteConfig(String name)
        throws OperationsException;

    public int getConfigCount();

    public SessionConfigAdminMBean.Data[] getConfigs();

    public String[] getConfigsAsText();
}
