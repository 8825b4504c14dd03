/*
 * Lazily creates and caches one MBeanContext per MBean object name, so repeated lookups for the
 * same name return the same context.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Maps;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.MBeanContext;
import com.melrotia.doclets.Hidden;

import java.util.Map;

public class MBeanContextManager {
  private final Map<String, MBeanContext> mbeanContextMap = Maps.newConcurrentMap();

  private Map<String, MBeanContext> getMBeanContextMap() { return this.mbeanContextMap; }

  @Hidden
  public MBeanContext getMBeanContext(final MBean mbean) {
    final String name = mbean.getObjectName().toString();
    // The lock makes the check and the put one step, so two threads asking for a new name cannot
    // create two contexts.
    synchronized (this.getMBeanContextMap()) {
      if (!this.getMBeanContextMap().containsKey(name))
        this.getMBeanContextMap().put(mbean.getObjectName().toString(), new MBeanContext());

      return this.getMBeanContextMap().get(name);
    }
  }
}
