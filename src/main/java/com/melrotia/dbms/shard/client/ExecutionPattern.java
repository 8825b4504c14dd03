/*
 * Two-valued choice between serial and parallel execution, with a boolean test for each.
 */
package com.melrotia.dbms.shard.client;

public enum ExecutionPattern {
    Serial,
    Parallel;

    public boolean isSerial() {
        return this == Serial;
    }

    public boolean isParallel() {
        return this == Parallel;
    }
}
