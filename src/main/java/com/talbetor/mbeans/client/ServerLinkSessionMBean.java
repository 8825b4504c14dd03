/*
 * Management bean for a server link user session. Operators can list local Java processes and
 * start server links by name, URL, PID or regex; each request goes through the narrowed
 * ServerLinkSession. Each start operation turns a StatementException into an OperationsException
 * with its message, and on success returns a confirmation line stamped with the current time. Four
 * flags report which kinds of dynamic link the session options allow.
 */
package com.talbetor.mbeans.client;

import com.talbetor.bridge.client.ServerLinkSession;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.util.JmxUtils;
import com.talbetor.util.VirtualMachineDescription;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.JsonSupport;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.management.OperationsException;

import static com.melrotia.util.Utils.quote;
import static java.lang.String.format;

public class ServerLinkSessionMBean
        extends UserSessionMBean
        implements ServerLinkSessionMXBean {

  public ServerLinkSessionMBean(final UserSession userSession, final SessionType sessionType) {
    super(userSession, sessionType);
  }

  @Override
  protected ServerLinkSession getUserSession() {
    // Same cast rule as the client proxy bean: the constructor must receive a ServerLinkSession,
    // or each operation here fails with ClassCastException.
    return (ServerLinkSession) super.getUserSession();
  }

  @Override
  public String[] lookupJavaPids() {
    // When PID links are not allowed, the caller gets a one-element array holding a refusal
    // message instead of an exception. A caller cannot treat every element as a process
    // description.
    if (!this.getUserSession()
             .getOptions()
             .isDynamicPidAllowed()) {
      return new String[]{"Dynamic ServerLink by PID not allowed for this session"};
    } else {
      final List<String> pidDescs = JmxUtils.getJavaPidDescList();
      // Sizing the array to the list lets toArray fill it directly instead of allocating a second
      // array.
      return pidDescs.toArray(new String[pidDescs.size()]);
    }
  }

  @Override
  public String lookupJavaPidsAsJson() {
    if (!this.getUserSession()
             .getOptions()
             .isDynamicPidAllowed()) {
      // The refusal is plain text, not JSON, so a client parsing the result must expect a non-JSON
      // reply.
      return "Dynamic ServerLink by PID not allowed for this session";
    } else {
      final List<VirtualMachineDescription> pidDescs = JmxUtils.getVMDescList();
      // Sorts in place by description text, so "alpha" comes before "beta". This needs the
      // returned list to be mutable and every description to be non-null.
      Collections.sort(pidDescs, new Comparator<VirtualMachineDescription>() {
        @Override
        public int compare(final VirtualMachineDescription desc0,
                           final VirtualMachineDescription desc1) {
          return desc0.getDescription()
                      .compareTo(desc1.getDescription());
        }
      });

      return JsonSupport.asJson(pidDescs);
    }
  }

  @Override
  public String startServerLinkByName(final String name) throws OperationsException {
    try {
      this.getUserSession()
          .startServerLinkByName(name, true);
      return format("ServerLink for MBeanServer %s started at %s.", quote(name), new Date());

    } catch (StatementException e) {
      throw new OperationsException(e.getMessage());
    }
  }

  @Override
  public String startServerLinkByUrl(final String url, final String ident)
          throws OperationsException {
    try {
      // The first argument is null and the session returns the server name, so the reply reports
      // the name the session chose rather than the input.
      final String name = this.getUserSession()
                              .startServerLinkByUrl(null, url, ident, true);
      return format("ServerLink for URL %s as MBeanServer %s started at %s.",
                    quote(url),
                    quote(name),
                    new Date());

    } catch (StatementException e) {
      throw new OperationsException(e.getMessage());
    }
  }

  @Override
  public String startServerLinkByPid(final int pid, final String ident)
          throws OperationsException {
    try {
      final String name = this.getUserSession()
                              .startServerLinkByPid(null, pid, ident, true);
      // PID 4242 gives a line starting "ServerLink for PID 4242 as MBeanServer", followed by the
      // quoted returned name and the current time.
      return format("ServerLink for PID %d as MBeanServer %s started at %s.",
                    pid,
                    quote(name),
                    new Date());

    } catch (StatementException e) {
      throw new OperationsException(e.getMessage());
    }
  }

  @Override
  public String startServerLinkByRegex(final String regex, final String ident)
          throws OperationsException {
    try {
      final String name = this.getUserSession()
                              .startServerLinkByRegex(null, regex, ident, true);
      return format("ServerLink for regex %s as MBeanServer %s started at %s.",
                    quote(regex),
                    quote(name),
                    new Date());

    } catch (StatementException e) {
      throw new OperationsException(e.getMessage());
    }
  }

  @Override
  public boolean isDynamicServerLinkByNameAllowed() {
    // These four flags are read from the session options on each call; this bean caches nothing.
    return this.getUserSession()
               .getOptions()
               .isDynamicNameAllowed();
  }

  @Override
  public boolean isDynamicServerLinkByUrlAllowed() {
    return this.getUserSession()
               .getOptions()
               .isDynamicUrlAllowed();
  }

  @Override
  public boolean isDynamicServerLinkByPidAllowed() {
    // The same option also gates both process lookups above.
    return this.getUserSession()
               .getOptions()
               .isDynamicPidAllowed();
  }

  @Override
  public boolean isDynamicServerLinkByRegexAllowed() {
    return this.getUserSession()
               .getOptions()
               .isDynamicRegexAllowed();
  }
}
