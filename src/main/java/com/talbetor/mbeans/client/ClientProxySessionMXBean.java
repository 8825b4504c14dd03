/*
 * Operations and attributes an operator sees on a client proxy session: connection description,
 * the dynamic-proxy flag, shell evaluation and starting a proxy on a port, on top of user name and
 * start time.
 */
package com.talbetor.mbeans.client;

import com.talbetor.jmx.ParamDesc;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@IncludeInDocs
@MXBean
public interface ClientProxySessionMXBean
        extends ClientSessionMXBean {
  public String getConnectionDesc();

  public boolean isDynamicClientProxyAllowed();

  /**
   * Evaluation failures come back as OperationsException carrying the bridge's base message.
   */
  String evaluate(
          @ParamDesc(value = "input", description = "TalbeTor shell input") final String input)
          throws OperationsException;

  public String startClientProxy(
          @ParamDesc(value = "name", description = "MBeanServer name") final String name,
          @ParamDesc(value = "port", description = "Port") final int port)
          throws OperationsException;
}
