/*
 * Runs an embedded Jetty server. Each servlet gets its own context: WebDav and JSON servlets that
 * share one WebDavRequestHandler, a Jersey JAX-RS container and a fixed-path servlet. The
 * constructor builds all contexts and handlers and records itself as the static singleton; run()
 * starts Jetty when the service is started. It also holds state shared by request threads: a
 * concurrent map of user contexts keyed by user name, filled by the request handler, and atomic
 * counters of valid, invalid and cached requests.
 */
package com.talbetor.mbeanshell.webdav;

import com.google.common.collect.Maps;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.talbetor.bridge.client.ClientProxySession;
import com.talbetor.launcher.ClientProxyOptions;
import com.talbetor.resources.DsjiObjects;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.Servlet;

import org.apache.log4j.Logger;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.NCSARequestLog;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.handler.DefaultHandler;
import org.mortbay.jetty.handler.RequestLogHandler;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

public class WebDavServer
    extends AbstractExecutionThreadService {
    private static final Logger logger = Logger.getLogger(WebDavServer.class);
    /**
     * Set by the constructor, so it is null until a server has been built and refers to the most
     * recently built one afterwards.
     */
    private static WebDavServer singleton = null;

    /**
     * Concurrent because request threads read and add users at the same time.
     */
    private final Map<String, WebDavUserContext> contextMap = Maps.newConcurrentMap();
    private final ContextHandlerCollection handlerContexts = new ContextHandlerCollection();

    private final AtomicLong validRequestCount = new AtomicLong(0);
    private final AtomicLong invalidRequestCount = new AtomicLong(0);
    private final AtomicLong cachedRequestCount = new AtomicLong(0);
    private final BlitzServlet blitzServlet = new BlitzServlet("42");

    private final int port;
    private final ClientProxySession clientProxySession;
    private final Server jetty;
    private final WebDavServlet webdavServlet;
    private final JsonServlet jsonServlet;

    public WebDavServer(final int port,
                        final ClientProxySession clientProxySession,
                        final WebDavRequestHandler requestHandler) {
        singleton = this;

        this.port = port;
        this.clientProxySession = clientProxySession;

        jetty = new Server(getPort());

        final ClientProxyOptions options = getClientProxySession().getOptions();
        final Handler[] handlers;
        // With request logging on, the log handler takes the place of DefaultHandler as the second
        // handler. Jetty puts the current date in place of yyyy_mm_dd in the log file name.
        if (options.isWebDavLoggingEnabled()) {
            final RequestLogHandler requestLogHandler = getLogHandler("logs/webdav-yyyy_mm_dd.log", false);
            handlers = new Handler[] {getHandlerContexts(), requestLogHandler};
        }
        else {
            handlers = new Handler[] {getHandlerContexts(), new DefaultHandler()};
        }
        getJetty().setHandlers(handlers);

        webdavServlet = new WebDavServlet(requestHandler);
        jsonServlet = new JsonServlet(requestHandler);

        addServlet(getHandlerContexts(), "/", "/mu-00000000-00000000-00000000-00000000", getBlitzServlet());
        addServlet(getHandlerContexts(), ResourceType.WebDav.prefix(), "/*", getWebDavServlet());
        addServlet(getHandlerContexts(), ResourceType.Json.prefix(), "/*", getJsonServlet());
        // The JAX-RS resources, e.g. /resources/helloworld. Jersey's WADL page would need a JAXB
        // implementation and nothing here serves it, so it is off.
        final DefaultResourceConfig resourceConfig = new DefaultResourceConfig(DsjiObjects.class);
        resourceConfig.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, Boolean.TRUE);
        addServlet(getHandlerContexts(), "/resources", "/*", new ServletContainer(resourceConfig));
    }

    public static WebDavServer getSingleton() {
        return singleton;
    }

    public int getPort() {
        return port;
    }

    public ClientProxySession getClientProxySession() {
        return clientProxySession;
    }

    private Map<String, WebDavUserContext> getContextMap() {
        return contextMap;
    }

    private ContextHandlerCollection getHandlerContexts() {
        return handlerContexts;
    }

    private Server getJetty() {
        return jetty;
    }

    public WebDavServlet getWebDavServlet() {
        return webdavServlet;
    }

    public JsonServlet getJsonServlet() {
        return jsonServlet;
    }

    public BlitzServlet getBlitzServlet() {
        return blitzServlet;
    }

    public AtomicLong getValidRequestCounter() {
        return validRequestCount;
    }

    /**
     * The get...Count methods return snapshots of the counters, while the get...Counter methods
     * hand out the AtomicLong itself for callers to increment.
     */
    public long getValidRequestCount() {
        return getValidRequestCounter().get();
    }

    public AtomicLong getInvalidRequestCounter() {
        return invalidRequestCount;
    }

    public long getInvalidRequestCount() {
        return getInvalidRequestCounter().get();
    }

    public AtomicLong getCachedRequestCounter() {
        return cachedRequestCount;
    }

    public long getCachedRequestCount() {
        return getCachedRequestCounter().get();
    }

    /**
     * Jetty's start() launches its own threads and returns, so this method does not block while
     * the server runs.
     */
    protected void run()
        throws Exception {
        logger.info(String.format("Starting Jetty listening on port %d", getPort()));
        getJetty().start();
    }

    /**
     * containsUser followed by get is two separate map reads. No shown code removes entries, so a
     * put between them by another thread only replaces the value.
     */
    public boolean containsUser(final String name) {
        return getContextMap().containsKey(name);
    }

    public WebDavUserContext get(final String name) {
        return getContextMap().get(name);
    }

    /**
     * Returns the context previously stored under the name, or null; a repeated put replaces it.
     */
    public WebDavUserContext put(final String name, final WebDavUserContext webDavUserContext) {
        return getContextMap().put(name, webDavUserContext);
    }

    /**
     * With extended false, the log is written in the common NCSA format, without referrer and
     * user-agent fields.
     */
    private static RequestLogHandler getLogHandler(final String name, final boolean extended) {
        final NCSARequestLog requestLog = new NCSARequestLog(name);
        requestLog.setExtended(extended);
        final RequestLogHandler requestLogHandler = new RequestLogHandler();
        requestLogHandler.setRequestLog(requestLog);
        return requestLogHandler;
    }

    /**
     * Each servlet gets its own session-enabled context in the collection. Null path info is
     * allowed, so a request for the bare context path without a trailing slash reaches the servlet
     * instead of being redirected. The context class loader is taken from the thread that runs the
     * constructor.
     */
    private void addServlet(final ContextHandlerCollection contexts, final String path, final String pathSpec, final Servlet servlet) {
        final Context context = new Context(contexts, path, Context.SESSIONS);
        context.setClassLoader(Thread.currentThread().getContextClassLoader());
        context.setAllowNullPathInfo(true);
        context.addServlet(new ServletHolder(servlet), pathSpec);
    }
}
