/*
 * JMX view of the user count, the user records and their text forms.
 */
package com.talbetor.mbeans.admin;

import javax.management.MXBean;

@MXBean
public interface UserAdminMXBean {

    int getUserCount();

    UserAdminMBean.Data[] getUsers();

    String[] getUsersAsText();
}
