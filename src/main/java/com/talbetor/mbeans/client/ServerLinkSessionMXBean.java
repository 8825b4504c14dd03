/*
 * Operations and attributes an operator sees on a server link session: connection description,
 * four flags for the dynamic link kinds allowed, two ways to list local Java processes, shell
 * evaluation, and four ways to start a server link. Each start operation returns a confirmation
 * text and reports failure as OperationsException.
 */
package com.talbetor.mbeans.client;

import com.talbetor.jmx.ParamDesc;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@IncludeInDocs
@MXBean
public interface ServerLinkSessionMXBean
        extends ClientSessionMXBean {
  public String getConnectionDesc();

  public boolean isDynamicServerLinkByNameAllowed();

  public boolean isDynamicServerLinkByUrlAllowed();

  public boolean isDynamicServerLinkByPidAllowed();

  public boolean isDynamicServerLinkByRegexAllowed();

  /**
   * The array form gives one text entry per process and the JSON form sorted entries; both return
   * a message instead when PID links are not allowed.
   */
  public String[] lookupJavaPids();

  public String lookupJavaPidsAsJson();

  public String evaluate(
          @ParamDesc(value = "input", description = "TalbeTor shell input") final String input)
          throws OperationsException;

  public String startServerLinkByName(
          @ParamDesc(value = "name", description = "MBeanServer Name") final String name)
          throws OperationsException;

  public String startServerLinkByUrl(
          @ParamDesc(value = "url", description = "MBeanServer Service URL") final String url,
          @ParamDesc(value = "ident", description = "Indentifier") final String ident)
          throws OperationsException;

  public String startServerLinkByPid(
          @ParamDesc(value = "pid", description = "Process Pid") final int pid,
          @ParamDesc(value = "ident", description = "Indentifier") final String ident)
          throws OperationsException;

  public String startServerLinkByRegex(
          @ParamDesc(value = "regex", description = "Process Regex") final String regex,
          @ParamDesc(value = "ident", description = "Indentifier") final String ident)
          throws OperationsException;
}
