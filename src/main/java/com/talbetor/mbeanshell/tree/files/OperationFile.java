/*
 * A tree file for one MBean operation. It is named by MBean.getFormalOperationName and keeps the
 * signature, a readable return type and an interface name. It presents itself as an HTML document:
 * content type, file suffix and length all describe the fixed page in val, and asWebDavValue
 * returns that same page on every read.
 */
package com.talbetor.mbeanshell.tree.files;

import com.talbetor.jmx.MBean;
import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.folders.OperationsFolder;
import com.melrotia.util.Utils;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

public class OperationFile extends GenericFile<MBean> implements DetailFile
{
    private static final long                 serialVersionUID = -8544743686213855324L;
    private final        MBeanParameterInfo[] params;
    private final        String               returnType;
    private final        String               interfaceName;

    public OperationFile(final MBeanOperationInfo operInfo, final OperationsFolder parent, final String interfaceName, final MBean mbean)
    {
        super(MBean.getFormalOperationName(mbean, operInfo), parent, mbean);
        this.params = operInfo.getSignature();
        // The return type is turned into its display description once, here, instead of on every
        // listing.
        this.returnType = Utils.getClassDesc(operInfo.getReturnType());
        this.interfaceName = interfaceName;
    }

    public MBeanParameterInfo[] getOperationParams()
    {
        return this.params;
    }

    public String getReturnType()
    {
        return this.returnType;
    }

    public String getInterfaceName()
    {
        return this.interfaceName;
    }

    @Override
    public String getColumn1()
    {
        // Example: a return type description "String" and node name "getName" give "String
        // getName".
        return String.format("%s %s", getReturnType(), getNodeName());
    }

    @Override
    public Long getContentLength()
    {
        // Counts the characters of val; because the page is plain ASCII, this equals its byte
        // length in any ASCII-compatible encoding.
        return (long) val.length();
    }

    @Override
    public String getContentType(final String accepts)
    {
        return "text/html";
    }

    @Override
    public String getFileNameSuffix()
    {
        return ".html";
    }

    // HTML page that immediately redirects via a META refresh
    final String val = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n" +
                       "<HTML>\n" +
                       "<HEAD>\n" +
                       "<META http-equiv=\"REFRESH\" content=\"0;url=http://www.google.com\"></HEAD>\n" +
                       "<BODY>\n" +
                       "</BODY>\n" +
                       "</HTML>";

    @Override
    public String asWebDavValue(final boolean useFormat, final boolean protectQuotes)
    {
        // Ignores both flags and returns the same fixed page for every operation.
        return val;
    }
}
