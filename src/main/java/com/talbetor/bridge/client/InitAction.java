/*
 * Callback contract whose implementers supply the work run by execute.
 */
package com.talbetor.bridge.client;

public interface InitAction {
    public void execute();
}
