/*
 * Builds a string in memory through a java.util.Formatter, with print, println and printf calls
 * that chain by returning this. toString flushes and returns everything written so far, and it may
 * be called repeatedly.
 */
package com.melrotia.util;

import java.util.Formatter;

public class PrintString {

    private final Formatter formatter = new Formatter();

    public PrintString() {
        super();
    }

    public PrintString(final String s) {
        this.print(s);
    }

    private Formatter getFormatter() {
        return this.formatter;
    }

    public PrintString printf(final String s, final Object... objs) {
        this.getFormatter().format(s, objs);
        return this;
    }

    public PrintString println() {
        this.getFormatter().format("\n");
        return this;
    }

    public PrintString println(final String s) {
        // Writes "\n" rather than %n, so lines end in a bare newline on every platform;
        // FixedWidthColumns splits its output on that character.
        this.getFormatter().format("%s\n", s);
        return this;
    }

    public PrintString println(final Object obj) {
        this.getFormatter().format("%s\n", obj);
        return this;
    }

    public PrintString print(final String s) {
        this.getFormatter().format("%s", s);
        return this;
    }

    public PrintString print(final Object obj) {
        this.getFormatter().format("%s", obj);
        return this;
    }

    /**
     * Once the Formatter is closed it throws FormatterClosedException, so toString and every print
     * call fail afterwards.
     */
    public PrintString close() {
        this.getFormatter().close();
        return this;
    }

    public PrintString flush() {
        this.getFormatter().flush();
        return this;
    }

    public String toString() {
        this.flush();
        return this.getFormatter().toString();
    }
}
