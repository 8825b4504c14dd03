/*
 * Mutable slot for the most recent statement value; it holds null until the first set.
 */
package com.melrotia.dsji.grammar;

public class LastResultHolder {
    private Object lastResult = null;

    public Object getLastResult() {
        return this.lastResult;
    }

    public void setLastResult(Object lastResult) {
        this.lastResult = lastResult;
    }
}
