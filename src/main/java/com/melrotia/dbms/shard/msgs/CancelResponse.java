/*
 * Acknowledges a CancelRequest; it adds no state of its own beyond the Response base built from
 * that request.
 */
package com.melrotia.dbms.shard.msgs;

public class CancelResponse extends Response {
    private static final long serialVersionUID = -2858930727145595951L;

    public static CancelResponse newCancelResponse(Request request) {
        return new CancelResponse(request);
    }

    private CancelResponse(Request request) {
        super(request);
    }
}
