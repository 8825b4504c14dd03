package com.talbetor.mbeanshell.webdav;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the blitz.io route check: a GET of the path WebDavServer maps it to returns the text it
 * was built with, as plain text.
 */
public class BlitzServlet
    extends HttpServlet {
    private static final long serialVersionUID = 4310561532617301642L;

    /**
     * Fixed when built, so every GET returns the same text.
     */
    private final String text;

    public BlitzServlet(final String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException {
        // No charset is given, so the writer uses the container's default encoding.
        response.setContentType("text/plain");
        response.getWriter().print(getText());
    }
}
