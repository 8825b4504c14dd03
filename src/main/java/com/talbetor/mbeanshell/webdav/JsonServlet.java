/*
 * HTTP servlet that hands each request to Milton's HTTP manager with a JSON content type and
 * accepts only Basic authentication. While service runs, the raw servlet request, response and
 * config are held in thread-locals. Static calls such as request(), response(), servletConfig()
 * and forward can therefore reach them from code running inside Milton processing on the same
 * thread. They are cleared in a finally block once processing ends. A listener added in init logs
 * each GET and POST and the start and finish of resource processing.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.http.AuthenticationHandler;
import io.milton.http.AuthenticationService;
import io.milton.http.EventListener;
import io.milton.http.FileItem;
import io.milton.http.Request;
import io.milton.resource.Resource;
import io.milton.http.Response;
import io.milton.http.http11.auth.BasicAuthHandler;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class JsonServlet extends ContentServlet {
    private static final Logger logger = Logger.getLogger(JsonServlet.class);

    /**
     * Set only for the duration of service on the calling thread; outside that window the
     * accessors return null.
     */
    private static final ThreadLocal<HttpServletRequest> tl_originalRequest = new ThreadLocal<HttpServletRequest>();
    private static final ThreadLocal<HttpServletResponse> tl_originalResponse = new ThreadLocal<HttpServletResponse>();
    private static final ThreadLocal<ServletConfig> tl_servletConfig = new ThreadLocal<ServletConfig>();

    public static HttpServletRequest request() { return tl_originalRequest.get(); }

    public static HttpServletResponse response() {
        return tl_originalResponse.get();
    }

    public static ServletConfig servletConfig() {
        return tl_servletConfig.get();
    }

    /**
     * Must run inside service, since request() is null otherwise. Checked servlet and I/O errors
     * are rethrown unchecked.
     */
    public static void forward(final String url) {
        try {
            request().getRequestDispatcher(url)
                     .forward(tl_originalRequest.get(), tl_originalResponse.get());
        } catch (final IOException ex) {
            throw new RuntimeException(ex);
        } catch (final ServletException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Installs a single BasicAuthHandler as the only authentication handler, so this servlet does
     * not offer digest.
     */
    public JsonServlet(final WebDavRequestHandler requestHandler) {
        super(requestHandler);

        final List<AuthenticationHandler> handlers = Lists.newArrayList();
        handlers.add(new BasicAuthHandler());
        setAuthenticationService(new AuthenticationService(handlers));
    }

    @Override public void init(final ServletConfig config) throws ServletException {
        super.init(config);

        // Logging only: each callback writes the request's absolute path and leaves the response
        // untouched.
        getHttpManager().addEventListener(new EventListener() {
            @Override public void onPost(final Request request,
                                         final Response response,
                                         final Resource resource,
                                         final Map<String, String> params,
                                         final Map<String, FileItem> files) {
                logger.info("POST " + request.getAbsolutePath());
            }

            @Override public void onGet(final Request request,
                                        final Response response,
                                        final Resource resource,
                                        final Map<String, String> params) {
                logger.info("GET " + request.getAbsolutePath());
            }

            @Override public void onProcessResourceStart(final Request request,
                                                         final Response response,
                                                         final Resource resource) {
                logger.info("PROCESS START " + request.getAbsolutePath());
            }

            @Override public void onProcessResourceFinish(final Request request,
                                                          final Response response,
                                                          final Resource resource,
                                                          final long duration) {
                logger.info("PROCESS FINISH " + request.getAbsolutePath());
            }
        });
    }

    public void service(final ServletRequest servletRequest,
                        final ServletResponse servletResponse) throws ServletException, IOException {
        final HttpServletRequest req = (HttpServletRequest)servletRequest;
        final HttpServletResponse resp = (HttpServletResponse)servletResponse;

        req.getRemoteAddr();

        try {
            // Set before the Milton request is built, so resources invoked during process can
            // reach the raw request.
            tl_originalRequest.set(req);
            tl_originalResponse.set(resp);
            tl_servletConfig.set(getServletConfig());
            final Request request = new io.milton.servlet.ServletRequest(req, getServletConfig().getServletContext());
            final Response response = newResponse(resp);
            // Set before processing, so the JSON content type is in place unless a resource
            // changes it.
            response.setContentTypeHeader("application/json; charset=utf-8");
            getHttpManager().process(request, response);
        } finally {
            tl_originalRequest.remove();
            tl_originalResponse.remove();
            tl_servletConfig.remove();
            servletResponse.getOutputStream().flush();
            servletResponse.flushBuffer();
        }
    }
}
