/*
 * Holds server-wide constants and reads tunable settings. Each getter asks
 * PropertyUtils.getProperty for the key text of a SystemProperties constant and passes a built-in
 * default alongside, so values are read on every call rather than stored here. The URL and name
 * helpers recognise the two local servers, platform and system, by case-insensitive comparison
 * with these constants.
 */
package com.talbetor.conf;

import com.google.common.base.Strings;
import com.talbetor.jmx.InvalidNameException;
import com.melrotia.doclets.Hidden;
import com.melrotia.util.PropertyUtils;
import com.melrotia.util.Utils;

import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class TalbeTorConfig {

    private static final Logger logger = Logger.getLogger(TalbeTorConfig.class);

    public static final String VERSION = "0.9.7";

    public static final String BRIDGE_VERSION = "0.9.7";

    public static final String PLATFORM = "platform";
    /**
     * PLATFORM_URL is "service:platform" and SYSTEM_URL is "service:system"; the helpers at the
     * end compare against these.
     */
    public static final String PLATFORM_URL = "service:" + PLATFORM;

    public static final String SYSTEM = "system";
    public static final String SYSTEM_URL = "service:" + SYSTEM;

    public static final String DOMAIN = "com.talbetor";
    public static final String UNNAMED = "Unnamed";
    public static final String DYNAMIC = "Dynamic";

    public static final String CONFIRM = "yes";
    public static final String STDOUT = "stdout";

    public static final SimpleDateFormat LambdaDateFormatter = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");

    public static final String PidError = "Dynamic ServerLink by PID not allowed for this session";

    public static final char[] LegalNameChars = new char[] { '-', '_', '.', '(', ')', '[', ']' };

    @Hidden
    public static void validateNameChars(final String name) throws InvalidNameException {
        if(!Utils.validate(name, LegalNameChars))
            throw new InvalidNameException(name);
    }

    public static String getJmxAdminUrl() {
        // The second argument is the default handed to PropertyUtils, here an RMI/JNDI JMX URL on
        // port 9999.
        return PropertyUtils.getProperty(SystemProperties.JmxAdminUrl.text(),
                                         "service:jmx:rmi:///jndi/rmi://:9999/jmxrmi");
    }

    public static boolean useJmxAgent() {
        return PropertyUtils.getProperty(SystemProperties.JmxAgent.text(), false);
    }

    /**
     * Pool sizes are passed with defaults of 25 for server and client handlers and 10 for request
     * execution.
     */
    public static int getServerHandlerThreadPoolSize() {
        return PropertyUtils.getProperty(SystemProperties.ServerHandlerThreadPoolSize.text(), 25);
    }

    public static int getClientHandlerThreadPoolSize() {
        return PropertyUtils.getProperty(SystemProperties.ClientHandlerThreadPoolSize.text(), 25);
    }

    public static int getRequestExecThreadPoolSize() {
        return PropertyUtils.getProperty(SystemProperties.ClientRequestExecThreadPoolSize.text(), 10);
    }

    public static int getClientConnectDelaySecs() {
        return PropertyUtils.getProperty(SystemProperties.ClientConnectDelaySecs.text(), 5);
    }

    public static int getClientConnectTimeOutMillis() {
        return PropertyUtils.getProperty(SystemProperties.ClientConnectTimeOutMillis.text(), 500);
    }

    public static int getServerConnectTimeOutMillis() {
        return PropertyUtils.getProperty(SystemProperties.ServerConnectTimeOutMillis.text(), 500);
    }

    /**
     * Check periods are in milliseconds, with defaults of 10000 for client proxies and 3000 for
     * server links.
     */
    public static int getClientProxyCheckPeriodMillis() {
        return PropertyUtils.getProperty(SystemProperties.JmxClientProxyCheckPeriodMillis.text(), 10000);
    }

    public static int getServerLinkCheckPeriodMillis() {
        return PropertyUtils.getProperty(SystemProperties.JmxServerLinkCheckPeriodMillis.text(), 3000);
    }

    public static int getTalbeTorServerPort() {
        return PropertyUtils.getProperty(SystemProperties.TalbeTorServerPort.text(), 7003);
    }

    public static int getWebDavProxyPort() {
        // The PORT environment variable wins when set; a non-numeric value such as "abc" makes
        // Integer.valueOf throw, which is logged, and the WebDavProxyPort property with default
        // 8080 is used instead, as it also is when PORT is unset.
        try {
            if(java.lang.System.getenv("PORT") != null)
                return Integer.valueOf(java.lang.System.getenv("PORT"));
        }
        catch(Throwable e) {
            logger.error(String.format("Invalid value for $PORT [%s]", java.lang.System.getenv("PORT")));
        }

        return PropertyUtils.getProperty(SystemProperties.WebDavProxyPort.text(), 8080);
    }

    public static boolean isPlatformUrl(final String url) {
        // Null or empty input gives false; otherwise the match ignores case, so "SERVICE:PLATFORM"
        // gives true.
        if(Strings.isNullOrEmpty(url))
            return false;
        else
            return url.equalsIgnoreCase(TalbeTorConfig.PLATFORM_URL);
    }

    public static boolean isLocalUrl(final String url) {
        // True for either local URL, so both "service:system" and "Service:Platform" qualify.
        if(Strings.isNullOrEmpty(url))
            return false;
        else
            return url.equalsIgnoreCase(TalbeTorConfig.SYSTEM_URL)
                   || url.equalsIgnoreCase(TalbeTorConfig.PLATFORM_URL) ? true : false;
    }

    public static boolean isLocalName(final String name) {
        // Same test applied to the bare names "system" and "platform" rather than to their service
        // URLs.
        if(Strings.isNullOrEmpty(name))
            return false;
        else
            return name.equalsIgnoreCase(TalbeTorConfig.SYSTEM)
                   || name.equalsIgnoreCase(TalbeTorConfig.PLATFORM) ? true : false;
    }

}
