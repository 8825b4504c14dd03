/*
 * Adapts servlet requests to milton. service() wraps the request and response and runs milton's
 * HttpManager. Meanwhile it keeps the raw request, response and servlet config in thread-locals,
 * so code running on the same thread during processing can reach them through the static accessors
 * or forward(). Authentication offers Basic and Digest, with digest nonces from
 * RemoteNonceProvider.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.http.AuthenticationHandler;
import io.milton.http.AuthenticationService;
import io.milton.http.Request;
import io.milton.http.Response;
import io.milton.http.http11.auth.BasicAuthHandler;
import io.milton.http.http11.auth.DigestAuthenticationHandler;
import io.milton.http.http11.auth.NonceProvider;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class WebDavServlet
    extends ContentServlet {
    private static final Logger logger = Logger.getLogger(WebDavServlet.class);

    /**
     * Populated only while service() runs, so the accessors return null on any other thread or
     * outside a request.
     */
    private static final ThreadLocal<HttpServletRequest> tl_originalRequest = new ThreadLocal<HttpServletRequest>();
    private static final ThreadLocal<HttpServletResponse> tl_originalResponse = new ThreadLocal<HttpServletResponse>();
    private static final ThreadLocal<ServletConfig> tl_servletConfig = new ThreadLocal<ServletConfig>();

    public static HttpServletRequest request() {
        return tl_originalRequest.get();
    }

    public static HttpServletResponse response() {
        return tl_originalResponse.get();
    }

    public static ServletConfig servletConfig() {
        return tl_servletConfig.get();
    }

    /**
     * Usable only during service() on the request thread; IOException and ServletException are
     * rethrown wrapped in RuntimeException.
     */
    public static void forward(final String url) {
        try {
            request().getRequestDispatcher(url).forward(tl_originalRequest.get(), tl_originalResponse.get());
        }
        catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        catch (ServletException ex) {
            throw new RuntimeException(ex);
        }
    }

    public WebDavServlet(final WebDavRequestHandler requestHandler) {
        super(requestHandler);
        final List<AuthenticationHandler> handlers = Lists.newArrayList();

        // Offer both basic and digest authentication
        handlers.add(new BasicAuthHandler());
        final NonceProvider nonceProvider = new RemoteNonceProvider();
        handlers.add(new DigestAuthenticationHandler(nonceProvider));
        setAuthenticationService(new AuthenticationService(handlers));
    }

    @Override
    public void service(final ServletRequest servletRequest, final ServletResponse servletResponse)
        throws ServletException, IOException {

        final HttpServletRequest req = (HttpServletRequest)servletRequest;
        final HttpServletResponse resp = (HttpServletResponse)servletResponse;
        req.getRemoteAddr();
        try {
            tl_originalRequest.set(req);
            tl_originalResponse.set(resp);
            tl_servletConfig.set(getServletConfig());
            final Request request = new io.milton.servlet.ServletRequest(req, getServletConfig().getServletContext());
            final Response response = newResponse(resp);
            // Set before processing as the default, so it applies unless later processing sets
            // another type.
            response.setContentTypeHeader("text/html");
            getHttpManager().process(request, response);
        }
        finally {
            // Cleared in finally because container threads are reused, and otherwise a later
            // request on the same thread would see this request's objects. The flushes that follow
            // commit whatever milton wrote, even when processing threw.
            tl_originalRequest.remove();
            tl_originalResponse.remove();
            tl_servletConfig.remove();
            servletResponse.getOutputStream().flush();
            servletResponse.flushBuffer();
        }
    }

}
