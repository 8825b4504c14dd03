/*
 * Exposes one UserGroup through JMX: its name, domain and member descriptions, plus the to-client
 * statistics inherited from MessageStatisticsMBean. The group itself is the score board source, so
 * every count and statistic reflects that group's traffic.
 */
package com.talbetor.mbeans.system;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.talbetor.mbeans.statistics.MessageStatisticsMBean;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserGroup;

import java.util.Collection;

public class UserGroupMBean
        extends MessageStatisticsMBean
        implements UserGroupMXBean {

    private final UserGroup userGroup;

    public UserGroupMBean(final UserGroup userGroup) {
        this.userGroup = userGroup;
    }

    public UserGroup getUserGroup() {
        return this.userGroup;
    }

    @Override
    protected ScoreBoardSource getSource() {
        return this.userGroup;
    }

    /**
     * Left empty, so in this class the to-server transit getters keep returning their initial -1.
     */
    @Override
    protected void refreshToServerTransitInfo() {
    }

    @Override
    protected String getMBeanType() {
        return "UserGroup";
    }

    /**
     * The group name doubles as the MBean name, so each group's bean is identified by its group.
     */
    @Override
    public String getMBeanName() {
        return this.getGroupName();
    }

    @Override
    public String getGroupName() {
        return this.getUserGroup().getName();
    }

    @Override
    public String getDomainName() {
        return this.getUserGroup().getDomainName();
    }

    @Override
    public int getUserCount() {
        return this.getUserGroup().getUserList().size();
    }

    /**
     * Collections2.transform gives a lazy view, and toArray walks it once, calling getUserDesc for
     * each user in list order. An empty group yields an empty array.
     */
    @Override
    public String[] getUsers() {
        final Collection<String> users = Collections2.transform(this.getUserGroup().getUserList(),
                                                                new Function<User, String>() {
                                                                    @Override
                                                                    public String apply(final User user) {
                                                                        return user.getUserDesc();
                                                                    }
                                                                });

        return users.toArray(new String[users.size()]);
    }

}
