/*
 * Gives callers access to a shared MBeanContextManager.
 */
package com.talbetor.shellobjects;

public interface MBeanContextManagerSource {

  public MBeanContextManager getMBeanContextManager();

}
