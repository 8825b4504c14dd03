/*
 * Minimal request whose server handling does no work and answers with a TestResponse for the same
 * request, which makes it useful for exercising a round trip. It is built only through the static
 * factory.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;

public class TestRequest
        extends Request {

    private static final long serialVersionUID = -757402737871575329L;

    public static TestRequest newTestRequest(final ClientContext clientContext) {
        return new TestRequest(clientContext);
    }

    private TestRequest(final ClientContext clientContext) {
        super(clientContext);
    }

    /**
     * Declares TestResponse as the expected reply type, matching what onServerArrival builds.
     */
    @Override
    public Class<? extends Response> getResponseClass() {
        return TestResponse.class;
    }

    @Override
    public Response onServerArrival() {
        return TestResponse.newTestResponse(this);
    }
}
