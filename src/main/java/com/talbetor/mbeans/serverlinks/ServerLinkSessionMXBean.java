/*
 * Declares the MXBean contract for a server link session on top of the user session contract:
 * flags for the four kinds of dynamic start, Java pid lookup as an array or as JSON, starting a
 * server link by name, URL, pid or regex, and listing connectors as JSON.
 */
package com.talbetor.mbeans.serverlinks;

import com.talbetor.jmx.ParamDesc;
import com.talbetor.mbeans.usersessions.UserSessionMXBean;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
@IncludeInDocs
public interface ServerLinkSessionMXBean extends UserSessionMXBean {

    boolean isDynamicServerLinkByNameAllowed();

    boolean isDynamicServerLinkByUrlAllowed();

    boolean isDynamicServerLinkByPidAllowed();

    boolean isDynamicServerLinkByRegexAllowed();


    /**
     * The pid lookups and the start operations declare OperationsException; the four flags and
     * connectorsAsJson declare none.
     */
    String[] lookupJavaPids() throws OperationsException;

    String lookupJavaPidsAsJson() throws OperationsException;


    String startServerLinkByName(@ParamDesc(value = "name", description = "MBeanServer Name") final String name) throws
                                                                                                                    OperationsException;

    String startServerLinkByUrl(@ParamDesc(value = "url", description = "MBeanServer Service URL") final String url,
                           @ParamDesc(value = "ident", description = "Indentifier") final String ident) throws
                                                                                                         OperationsException;

    String startServerLinkByPid(@ParamDesc(value = "pid", description = "Process Pid") final int pid,
                           @ParamDesc(value = "ident", description = "Indentifier") final String ident) throws
                                                                                                         OperationsException;

    String startServerLinkByRegex(@ParamDesc(value = "regex", description = "Process Regex") final String regex,
                             @ParamDesc(value = "ident", description = "Indentifier") final String ident) throws
                                                                                                          OperationsException;

    String connectorsAsJson();

}
