/*
 * JMX view of the user group count, the group records and their text forms.
 */
package com.talbetor.mbeans.admin;

import javax.management.MXBean;

@MXBean
public interface UserGroupAdminMXBean {

    int getUserGroupCount();

    UserGroupAdminMBean.Data[] getUserGroups();

    String[] getUserGroupsAsText();
}
