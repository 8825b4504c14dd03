/*
 * Management view of a user group: identity and membership on top of the to-client statistics,
 * plus the two to-server counters.
 */
package com.talbetor.mbeans.system;

import com.talbetor.mbeans.statistics.ToClientMessageStatisticsMXBean;
import com.melrotia.doclets.IncludeInDocs;

@IncludeInDocs
public interface UserGroupMXBean
        extends ToClientMessageStatisticsMXBean {

    public String getGroupName();

    public String getDomainName();

    public int getUserCount();

    public String[] getUsers();

    public long getToServerRequestCount();

    public long getToServerPostCount();

}
