package com.talbetor.mbeanshell.webdav;

import com.bradmcevoy.http.ApplicationConfig;
import com.bradmcevoy.http.AuthenticationService;
import com.bradmcevoy.http.HttpExtension;
import com.bradmcevoy.http.PropFindableResource;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.Response;
import com.bradmcevoy.http.ServletHttpManager;
import com.bradmcevoy.http.http11.DefaultHttp11ResponseHandler;
import com.bradmcevoy.http.values.ValueWriters;
import com.bradmcevoy.http.webdav.DefaultWebDavResponseHandler;
import com.bradmcevoy.http.webdav.DisplayNameFormatter;
import com.bradmcevoy.http.webdav.PropFindXmlGenerator;
import com.bradmcevoy.http.webdav.WebDavProtocol;
import com.bradmcevoy.http.webdav.WebDavResourceTypeHelper;
import com.bradmcevoy.http.webdav.WebDavResponseHandler;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.log4j.Logger;

public abstract class ContentServlet implements Servlet
{
    private static final Logger logger = Logger.getLogger(ContentServlet.class);
    private ServletConfig servletConfig = null;
    private ServletHttpManager httpManager = null;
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

    protected ServletHttpManager getHttpManager()
    {
        return this.httpManager;
    }

    protected WebDavRequestHandler getRequestHandler()
    {
        return this.requestHandler;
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

            final DefaultHttp11ResponseHandler responseHandler = new DefaultHttp11ResponseHandler(this.getAuthenticationService())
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

            final WebDavResponseHandler respHandler = new DefaultWebDavResponseHandler(responseHandler, new WebDavResourceTypeHelper(), new PropFindXmlGenerator(valueWriters));
            this.httpManager = new ServletHttpManager(this.getRequestHandler(), respHandler, this.getAuthenticationService());
            this.getHttpManager().init(new ApplicationConfig(config), this.getHttpManager());

            for (final HttpExtension handler : this.getHttpManager().getHandlers())
            {
                if (handler instanceof WebDavProtocol)
                {
                    final WebDavProtocol webDavProtocol = (WebDavProtocol) handler;
                    webDavProtocol.setDisplayNameFormatter(
                            new DisplayNameFormatter()
                            {
                                @Override
                                public String formatDisplayName(final PropFindableResource res)
                                {
                                    return res.getName();
                                }
                            }
                    );
                }
            }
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
        if (this.getHttpManager() == null)
            return;
        this.getHttpManager().destroy(this.getHttpManager());
    }
}
