/*
 * Management interface for SimpleAlert: Name is read-only and Frequency is read-write.
 */
package com.talbetor.tutorial.mbean;

import javax.management.MXBean;

@MXBean
public interface SimpleAlertMXBean {

    public String getName();

    public int getFrequency();

    public void setFrequency(int frequency);
}
