/*
 * Exposes clock readings and variadic methods that report their argument counts by printing to the
 * output of the SessionIO given at construction. The va methods differ only in their fixed leading
 * parameter and element type.
 */
package com.melrotia.dsji.testobjects.pojo;

import com.melrotia.doclets.Hidden;
import com.melrotia.polydsl.shell.SessionIO;

import java.util.Date;

public class StaticTestSystem
{
    private final SessionIO sessionIO;

    @Hidden
    public StaticTestSystem(final SessionIO sessionIO) {
        this.sessionIO = sessionIO;
    }

    @Hidden
    public SessionIO getSessionIO() {
        return this.sessionIO;
    }

    public Date now() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * Reads the clock separately from now(), so two calls may return different instants.
     */
    public Long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public void va1(final Object... obj) {
        getSessionIO().getOutput().print("Length = " + obj.length);
    }

    public void va2(final String s1, final Object... obj) {
        getSessionIO().getOutput().print("String " + s1 + " Length = " + obj.length);
    }

    public void va3(final Integer s1, final String... obj) {
        getSessionIO().getOutput().print("String " + s1 + " Length = " + obj.length);
    }

    /**
     * Unlike va3, s1 is a primitive int here; for example va4(5, "a", "b") prints "int 5 Length =
     * 2".
     */
    public void va4(final int s1, final String... obj) {
        getSessionIO().getOutput().print("int " + s1 + " Length = " + obj.length);
    }

}
