/*
 * Lists the JVM system property keys used for configuration, each constant carrying its key
 * string.
 */
package com.talbetor.conf;

public enum SystemProperties {

    /**
     * Constant names do not match their keys, so lookups must use text() and not name(); for
     * example ServerUrl maps to talbetor.url.
     */
    JmxAdminUrl("talbetor.admin.url"),
    JmxAgent("talbetor.agent.enable"),
    ServerHandlerThreadPoolSize("talbetor.server.handler.threadpool.size"),
    ClientHandlerThreadPoolSize("talbetor.client.handler.threadpool.size"),
    ClientRequestExecThreadPoolSize("talbetor.client.requestexec.threadpool.size"),
    ServerConnectTimeOutMillis("talbetor.server.connection.timeout.millis"),
    ClientConnectDelaySecs("talbetor.client.connect.delay.secs"),
    ClientConnectTimeOutMillis("talbetor.client.connection.timeout.millis"),
    JmxClientProxyCheckPeriodMillis("talbetor.clientproxy.connection.timeout.millis"),
    JmxServerLinkCheckPeriodMillis("talbetor.serverlink.connection.timeout.millis"),
    TalbeTorServerPort("talbetor.server.port"),
    Username("talbetor.username"),
    Password("talbetor.password"),
    ServerUrl("talbetor.url"),
    RemoteName("talbetor.client.name"),
    ClientProxyConfigNames("talbetor.clientproxyconfig.names"),
    ServerLinkConfigNames("talbetor.serverlinkconfig.names"),
    DynamicClientProxyAllowed("talbetor.dynamicclientproxy.allowed"),
    DynamicNameAllowed("talbetor.dynamicname.allowed"),
    DynamicUrlAllowed("talbetor.dynamicurl.allowed"),
    DynamicPidAllowed("talbetor.dynamicpid.allowed"),
    DynamicRegexAllowed("talbetor.dynamicregex.allowed"),
    ConsoleLogging("talbetor.console.logging.enabled"),
    ShellEnabled("talbetor.shell.enabled"),
    WebDavEnabled("talbetor.webdav.enabled"),
    WebDavLoggingEnabled("talbetor.webdav.logging.enabled"),
    WebDavAnalyticsEnabled("talbetor.webdav.analytics.enabled"),
    WebDavRoot("talbetor.webdav.root"),
    WebDavProxyPort("talbetor.webdav.port"),
    /**
     * The trailing comma before the semicolon is legal Java and lets new entries be appended
     * without editing the previous line.
     */
    ;

    private final String text;

    SystemProperties(final String text) {
        this.text = text;
    }

    /**
     * Returns the property key string, for example talbetor.server.port for TalbeTorServerPort.
     */
    public String text() {
        return this.text;
    }
}
