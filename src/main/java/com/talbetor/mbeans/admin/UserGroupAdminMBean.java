/*
 * Publishes the user groups held by a UserGroupAdmin over JMX as a count, composite records and
 * text lines. Each call maps the admin's current name-map values through one of two shared static
 * transformers. One builds a Data record of group and domain name. The other uses the group's
 * toString text.
 */
package com.talbetor.mbeans.admin;

import com.google.common.base.Function;
import com.talbetor.mbeans.common.AdminMBean;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserGroupAdmin;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;

public class UserGroupAdminMBean
        extends AdminMBean
        implements UserGroupAdminMXBean {

    private static final ValueTransformer<UserGroup, Data>
            DataTransformer = ValueTransformer.newValueTransformer(new Function<UserGroup, Data>() {
        @Override
        public Data apply(final UserGroup userGroup) {
            // Only the two names are copied, and the record holds no reference back to the group.
            return new Data(userGroup.getName(), userGroup.getDomainName());
        }
    });

    private static final ValueTransformer<UserGroup, String>
            TextTransformer = ValueTransformer.newValueTransformer(new Function<UserGroup, String>() {
        @Override
        public String apply(final UserGroup userGroup) {
            return userGroup.toString();
        }
    });

    public UserGroupAdminMBean(final UserGroupAdmin userGroupAdmin) {
        super(userGroupAdmin);
    }

    @Override
    protected String getMBeanType() {
        return "UserGroupAdmin";
    }

    @Override
    public int getUserGroupCount() {
        return this.getShellAdmin().getCount();
    }

    @Override
    public Data[] getUserGroups() {
        // The cast matches the UserGroupAdmin that the constructor passed to the superclass.
        final UserGroupAdmin userGroupAdmin = (UserGroupAdmin)this.getShellAdmin();
        return DataTransformer.transform(userGroupAdmin.getNameMapValues(), Data.class);
    }

    @Override
    public String[] getUserGroupsAsText() {
        final UserGroupAdmin userGroupAdmin = (UserGroupAdmin)this.getShellAdmin();
        // Reads the same collection as getUserGroups, so both lists cover the same groups when
        // nothing changes in between.
        return TextTransformer.transform(userGroupAdmin.getNameMapValues(), String.class);
    }


    /**
     * An immutable record that the MXBean layer turns into composite data; its annotated
     * constructor lets a client rebuild it from that data.
     */
    public static class Data {

        private final String groupName;
        private final String domainName;

        /**
         * The property names match the getters getGroupName and getDomainName.
         */
        @ConstructorProperties({"groupName", "domainName"})
        public Data(final String groupName, final String domainName) {
            this.groupName = groupName;
            this.domainName = domainName;
        }

        public String getGroupName() {
            return this.groupName;
        }

        public String getDomainName() {
            return this.domainName;
        }
    }
}
