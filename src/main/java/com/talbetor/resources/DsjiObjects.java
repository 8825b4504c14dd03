/*
 * Serves a fixed "Hello World" greeting at /helloworld through JAX-RS, as plain text or as a
 * minimal HTML page depending on the media type the client accepts.
 */
package com.talbetor.resources;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;

@Path("/helloworld")
public class DsjiObjects {

    @GET
    @Produces("text/plain")
    public String getClichedMessage(@Context HttpHeaders hh) {
        hh.getRequestHeaders();
        hh.getCookies();

        return "Hello World";
    }

    @GET
    @Produces("text/html")
    public String doGetAsHtml() {
        return "<html><head></head>Hello World</html>";
    }

}
