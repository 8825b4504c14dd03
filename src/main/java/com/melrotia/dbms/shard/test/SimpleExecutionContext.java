package com.melrotia.dbms.shard.test;

import com.melrotia.dbms.shard.client.ExecutionContext;

/**
 * Execution context of the shard tests; it carries only a verbose flag.
 */
public class SimpleExecutionContext
        extends ExecutionContext {
    private static final long serialVersionUID = -2541690883566751046L;
    /**
     * Final and set once at construction; there is no setter.
     */
    private final boolean verbose;

    public SimpleExecutionContext(final boolean verbose) {
        this.verbose = verbose;
    }

    public boolean isVerbose() {
        return this.verbose;
    }
}
