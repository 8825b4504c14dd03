/*
 * Servlet base class that builds a Milton HttpManager in init. The subclass-supplied request
 * handler is the resource factory and the injected authentication service is used for login. It
 * also supplies newResponse, a response wrapper in which a later Content-Type replaces the earlier
 * one. Bad-request responses for tree nodes carry the node's JSON error message as the body.
 * setAuthenticationService has to be called before init, because init reads the service while it
 * builds both the response handler and the manager.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.config.HttpManagerBuilder;
import io.milton.http.AuthenticationService;
import io.milton.http.HttpManager;
import io.milton.resource.PropFindableResource;
import io.milton.http.Request;
import io.milton.resource.Resource;
import io.milton.http.Response;
import io.milton.http.http11.DefaultHttp11ResponseHandler;
import io.milton.http.values.ValueWriters;
import io.milton.http.webdav.DefaultWebDavResponseHandler;
import io.milton.http.webdav.DisplayNameFormatter;
import io.milton.http.webdav.PropFindXmlGenerator;
import io.milton.http.webdav.WebDavResourceTypeHelper;
import io.milton.http.webdav.WebDavResponseHandler;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Logger;

public abstract class ContentServlet implements Servlet
{
    private static final Logger logger = Logger.getLogger(ContentServlet.class);
    private ServletConfig servletConfig = null;
    /**
     * Null until init succeeds, and stays null if init fails; destroy relies on this.
     */
    private HttpManager httpManager = null;
    /**
     * Read in init; a value set after init has no effect on the manager already built.
     */
    private AuthenticationService authenticationService = null;
    private final WebDavRequestHandler requestHandler;

    public ContentServlet(final WebDavRequestHandler requestHandler)
    {
        this.requestHandler = requestHandler;
    }

    public void setAuthenticationService(final AuthenticationService authenticationService)
    {
        this.authenticationService = authenticationService;
    }

    protected AuthenticationService getAuthenticationService()
    {
        return this.authenticationService;
    }

    protected HttpManager getHttpManager()
    {
        return this.httpManager;
    }

    protected WebDavRequestHandler getRequestHandler()
    {
        return this.requestHandler;
    }

    /**
     * Milton 2's ServletResponse adds every header it is given. The servlets set a default
     * Content-Type before processing, so a later one must replace it rather than add a second.
     */
    protected static Response newResponse(final HttpServletResponse resp)
    {
        return new io.milton.servlet.ServletResponse(new HttpServletResponseWrapper(resp)
        {
            @Override
            public void addHeader(final String name, final String value)
            {
                // The header name is matched without regard to case, so "content-type" also
                // replaces the earlier value; all other headers are still added.
                if (Response.Header.CONTENT_TYPE.code.equalsIgnoreCase(name))
                    setHeader(name, value);
                else
                    super.addHeader(name, value);
            }
        });
    }

    @Override
    public ServletConfig getServletConfig()
    {
        return this.servletConfig;
    }

    @Override
    public String getServletInfo()
    {
        return getClass().getSimpleName();
    }

    @Override
    public void init(final ServletConfig config) throws ServletException
    {
        try
        {
            this.servletConfig = config;

            final ValueWriters valueWriters = new ValueWriters();
            final HttpManagerBuilder builder = new HttpManagerBuilder();

            // Extends the standard bad-request handling: once the normal response is written, a
            // NodeWrapper resource whose node has a non-empty JSON error message gets that message
            // written as the body. An IOException while writing is rethrown unchecked.
            final DefaultHttp11ResponseHandler responseHandler = new DefaultHttp11ResponseHandler(this.getAuthenticationService(), builder.geteTagGenerator(), builder.getContentGenerator())
            {
                @Override
                public void respondBadRequest(final Resource resource, final Response response, final Request request)
                {
                    super.respondBadRequest(resource, response, request);

                    if (resource instanceof NodeWrapper)
                    {
                        final NodeWrapper nodeWrapper = (NodeWrapper) resource;
                        final String errorMsg = nodeWrapper.getNode().getJsonErrorMsg();

                        if (!Strings.isNullOrEmpty(errorMsg))
                        {
                            try
                            {
                                final OutputStream out = response.getOutputStream();
                                out.write(errorMsg.getBytes());
                            }
                            catch (final IOException ex)
                            {
                                throw new RuntimeException(ex);
                            }
                        }
                    }
                }
            };

            // Wraps the HTTP/1.1 handler, so the custom bad-request body also applies to WebDAV
            // requests; PROPFIND XML is written with the value writers created above.
            final WebDavResponseHandler respHandler = new DefaultWebDavResponseHandler(responseHandler, new WebDavResourceTypeHelper(), new PropFindXmlGenerator(valueWriters));
            builder.setMainResourceFactory(this.getRequestHandler());
            builder.setAuthenticationService(this.getAuthenticationService());
            builder.setWebdavResponseHandler(respHandler);
            // Display names are the resource's own name, with no further formatting.
            builder.setDisplayNameFormatter(
                    new DisplayNameFormatter()
                    {
                        @Override
                        public String formatDisplayName(final PropFindableResource res)
                        {
                            return res.getName();
                        }
                    }
            );
            // Milton 2 adds form login (a redirect to /login.html), a JSON gateway and response
            // compression by default; none of them is part of this server.
            builder.setEnableFormAuth(false);
            // These three switches must be set before buildHttpManager, which reads them.
            builder.setEnabledJson(false);
            builder.setEnableCompression(false);
            this.httpManager = builder.buildHttpManager();
        }
        catch (final Throwable ex)
        {
            logger.error(String.format("Exception starting %s", this.getClass().getSimpleName()), ex);
            throw new RuntimeException(ex);
        }

    }

    @Override
    public void destroy()
    {
        logger.debug("destroy");
        // Skips shutdown when init never built a manager.
        if (this.getHttpManager() == null)
            return;
        this.getHttpManager().shutdown();
    }
}
