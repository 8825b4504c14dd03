package com.melrotia.util;

import java.io.PrintWriter;

public class IoUtils {

    /**
     * print never flushes; writeln's println flushes only if the writer was made with autoflush.
     */
    public static void write(final PrintWriter out, final String str) {
        out.print(str);
    }

    public static void writeln(final PrintWriter out, final String str) {
        out.println(str);
    }
}
