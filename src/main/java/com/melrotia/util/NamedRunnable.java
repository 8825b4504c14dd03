/*
 * Base for Runnable tasks that carry a fixed name; subclasses supply run.
 */
package com.melrotia.util;

public abstract class NamedRunnable
        implements Runnable {
    private final String name;

    protected NamedRunnable(final String name) {
        this.name = name;
    }

    public String getName() {return this.name;}
}
