package com.melrotia.dbms.config;

import static com.melrotia.util.PropertyUtils.getProperty;
import static com.melrotia.util.PropertyUtils.getRequiredProperty;
import static com.melrotia.util.PropertyUtils.getStringListProperty;

import java.util.List;

/**
 * Manage database configurations.
 */

public abstract class DbmsServerConfig
{

    /**
     * The private constructor keeps this holder of static lookups from being instantiated or
     * subclassed.
     */
    private DbmsServerConfig() { }

    public static String getDefaultSessionSourceClassName() { return getRequiredProperty("session.source.classname"); }

    //
    // DBMS configuration
    //

    public static String getDbmsHost() { return getProperty("dbms.host", "localhost:5432"); }

    public static String getDbmsName() { return getRequiredProperty("dbms.name"); }

    public static String getDbmsPoolUsername() { return getRequiredProperty("dbms.pool.username"); }

    public static String getDbmsPoolPassword() { return getRequiredProperty("dbms.pool.password"); }

    public static int getDbmsPoolSize() { return getProperty("dbms.pool.size", 20); }

    //
    // Instance configuration
    //

    public static int getShardServerPort() { return getProperty("shard.server.port", 7010); }

    /**
     * A client's URL carries these as http://user:password@host:port; the empty defaults match a
     * URL without them.
     */
    public static String getShardServerUsername() { return getProperty("shard.server.username", ""); }

    public static String getShardServerPassword() { return getProperty("shard.server.password", ""); }

    public static List<String> getInstanceNameList() {
        return getStringListProperty("instance.name.list");
    }

    /**
     * Per-instance keys take the form "instance.<name>.host"; the host falls back to
     * localhost:5432 when unset.
     */
    public static String getInstanceHost(String instanceName) { return getProperty("instance." + instanceName + ".host", "localhost:5432"); }

    /**
     * When no database is configured, the instance name itself is used as the database name.
     */
    public static String getInstanceDatabase(String instanceName) { return getProperty("instance." + instanceName + ".database", instanceName); }

    /**
     * Username and password default to empty strings rather than failing like the required pool
     * credentials.
     */
    public static String getInstanceUsername(String instanceName) { return getProperty("instance." + instanceName + ".username", ""); }

    public static String getInstancePassword(String instanceName) { return getProperty("instance." + instanceName + ".password", ""); }

    public static int getInstancePoolSize(String instanceName) { return getProperty("instance." + instanceName + ".pool.size", 20); }

    public static List<String> getInstanceGroupNameList() {
        return getStringListProperty("instance.group.list");
    }

    /**
     * Returns the instance names listed under "instance.group.<groupName>".
     */
    public static List<String> getInstanceGroupList(String groupName) {
        return getStringListProperty("instance.group." + groupName);
    }
}
