/*
 * Response with no payload beyond the ids that Response copies from its request; it is created
 * only through newTestResponse.
 */
package com.melrotia.dbms.shard.msgs;

public class TestResponse
        extends Response {

    private static final long serialVersionUID = -7496188079251224360L;

    public static TestResponse newTestResponse(final Request request) {
        return new TestResponse(request);
    }

    private TestResponse(final Request request) {
        super(request);
    }
}
