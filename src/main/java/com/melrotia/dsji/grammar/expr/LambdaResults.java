package com.melrotia.dsji.grammar.expr;

/**
 * What a lambda run returns: its return value, or what it threw.
 */
public class LambdaResults {
    /**
     * Both start null; a null return value alone doesn't mean success, so check throwable too.
     */
    private Object returnValue;
    private Throwable throwable;

    public Object getReturnValue() {
        return this.returnValue;
    }

    public void setReturnValue(final Object returnValue) {
        this.returnValue = returnValue;
    }

    public Throwable getThrowable() {
        return this.throwable;
    }

    public void setThrowable(final Throwable throwable) {
        this.throwable = throwable;
    }
}
