/*
 * Publishes the users held by a UserAdmin over JMX as a count, a list of composite records and a
 * list of text lines. Each listing call maps the admin's current name-map values through one of
 * two shared static transformers. One builds a Data record of name, group name and session start
 * time. The other uses the user's toString text.
 */
package com.talbetor.mbeans.admin;

import com.google.common.base.Function;
import com.talbetor.mbeans.common.AdminMBean;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserAdmin;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;

public class UserAdminMBean
        extends AdminMBean
        implements UserAdminMXBean {


    /**
     * Static and stateless, so all instances share it; each listed user is expected to have a
     * group, and a session context with a start time.
     */
    private static final ValueTransformer<User, Data>
            DataTransformer = ValueTransformer.newValueTransformer(new Function<User, Data>() {
        @Override
        public Data apply(final User user) {
            return new Data(user.getUserName(),
                            user.getUserGroup().getName(),
                            user.getSessionContext().getStartTime().toString());
        }
    });

    private static final ValueTransformer<User, String>
            TextTransformer = ValueTransformer.newValueTransformer(new Function<User, String>() {
        @Override
        public String apply(final User user) {
            return user.toString();
        }
    });

    public UserAdminMBean(final UserAdmin userAdmin) {
        super(userAdmin);
    }

    @Override
    protected String getMBeanType() {
        return "UserAdmin";
    }

    @Override
    public int getUserCount() {
        return this.getShellAdmin().getCount();
    }

    @Override
    public Data[] getUsers() {
        // The constructor hands a UserAdmin to the superclass, and this cast relies on
        // getShellAdmin returning that object.
        final UserAdmin userAdmin = (UserAdmin)this.getShellAdmin();
        // Passing Data.class lets the transformer build an array of that element type.
        return DataTransformer.transform(userAdmin.getNameMapValues(), Data.class);
    }

    @Override
    public String[] getUsersAsText() {
        final UserAdmin userAdmin = (UserAdmin)this.getShellAdmin();
        // Reads the same collection as getUsers, so both listings cover the same users if nothing
        // changes between calls.
        return TextTransformer.transform(userAdmin.getNameMapValues(), String.class);
    }

    public static class Data {

        private final String userName;
        private final String userGroup;
        private final String startTime;

        @ConstructorProperties({"userName", "userGroupName", "startTime"})
        public Data(final String userName, final String userGroup, final String startTime) {
            this.userName = userName;
            this.userGroup = userGroup;
            this.startTime = startTime;
        }

        public String getUserName() {
            return this.userName;
        }

        /**
         * The getter is named getUserGroupName, so its item matches the "userGroupName"
         * constructor property.
         */
        public String getUserGroupName() {
            return this.userGroup;
        }

        public String getStartTime() {
            return this.startTime;
        }
    }
}
