package com.melrotia.dbms.shard.harness;

import com.melrotia.dbms.config.DbmsServerConfig;
import com.melrotia.util.PropertyUtils;

import org.apache.log4j.Logger;

/**
 * Settings shared by the shard tests: shard.url (default: the shard server port on localhost) and
 * shard.log.scoreboard.
 */
public abstract class BasicTest {
    private static final Logger logger = Logger.getLogger(BasicTest.class);

    public static Logger getLogger() {
        return logger;
    }

    public static String getUrl() {
        // The default port comes from DbmsServerConfig, so the tests reach a server on this host
        // unless shard.url is set.
        return PropertyUtils.getProperty("shard.url", "http://localhost:" + DbmsServerConfig.getShardServerPort());
    }

    public static boolean isLogScoreboard() {
        return PropertyUtils.getProperty("shard.log.scoreboard", false);
    }
}
