/*
 * A Runnable that DslShell submits to its thread pool and later ends through stop().
 */
package com.melrotia.polydsl.shell;

public interface DslAgent
        extends Runnable {

    void run();

    void stop();
}
