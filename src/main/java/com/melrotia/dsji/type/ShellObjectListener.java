/*
 * Callback base for shell object life-cycle events: construction, updates by method name, and
 * deletion. Each listener takes a unique, increasing id from a counter shared by all instances,
 * and compareTo orders listeners by that id, which is their creation order.
 */
package com.melrotia.dsji.type;

import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ShellObjectListener<T>
        implements Comparable {

    private static AtomicLong        counter   = new AtomicLong(0);
    /**
     * Atomic flag, so the deleted state can be set and read from different threads without
     * locking.
     */
    private final  AtomicBoolean     deleteCalled = new AtomicBoolean(false);
    private        long              listenerId   = counter.incrementAndGet();

    public final long  getListenerId() {
        return this.listenerId;
    }

    public abstract void onConstructorComplete(boolean isNew, DsjiSessionContext sessionContext, T shellObject) throws StatementException;

    /**
     * Default does nothing; only subclasses that need update events override it.
     */
    public void onUpdate(T shellObject, String methodName) throws StatementException {
    }

    public abstract void onDelete(DsjiSessionContext sessionContext,T shellObject) throws StatementException;

    public boolean isDeleted() {
        return this.deleteCalled.get();
    }

    public void setDeleted(boolean deleted) {
        this.deleteCalled.set(deleted);
    }

    @Override
    public final int compareTo(Object o) {
        // Casts without checking, so comparing against anything that is not a listener throws
        // ClassCastException.
        return Long.valueOf(this.getListenerId()).compareTo(((ShellObjectListener) o).getListenerId());
    }
}
