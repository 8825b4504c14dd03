package com.melrotia.dbms.shard.common;

/**
 * Unchecked failure of the shard client or server; it also travels to the client as a message.
 */
public class ShardException
        extends RuntimeException {
    private static final long serialVersionUID = -3349614585011862532L;

    /**
     * Carries only a message; no constructor takes a cause.
     */
    public ShardException(final String message) {
        super(message);
    }
}
