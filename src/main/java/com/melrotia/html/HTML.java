/*
 * Builds HTML fragments as strings for callers to write out: text areas, links, list items, table
 * cells and query-string URLs. Attribute values such as names and link targets go through escape,
 * which rewrites the five HTML-special characters, while body text given to href, listItem and
 * rowItem is inserted as given. The listItem and rowItem overloads format once and then call
 * themselves with no arguments to wrap the result.
 */
package com.melrotia.html;

import com.google.common.base.Strings;

public class HTML {
    public static String textArea(final String name,
                                  final boolean readonly,
                                  final int rows,
                                  final int cols,
                                  final String text) {
        // A null text gives an empty text area body rather than the word null; any other text is
        // escaped so it cannot close the tag early.
        return beginTextArea(name, readonly, rows, cols) + (text != null ? escape(text) : "") + endTextArea();
    }

    public static String beginTextArea(final String name,
                                       final boolean readonly,
                                       final int rows,
                                       final int cols) {
        // When readonly is false the attribute slot is empty, which leaves a space before the
        // closing bracket, e.g. name q with 5 rows and 40 cols gives <textarea name='q' rows='5'
        // cols='40' >.
        return String.format("<textarea name='%s' rows='%d' cols='%d' %s>",
                                 escape(name),
                                 rows,
                                 cols,
                                 (readonly ? "readonly" : "")
        );
    }

    public static String endTextArea() {
        return "</textarea>";
    }

    public static String href(final String url, final String text) {
        return String.format("<a href='%s'>%s</a>", escape(url), text);
    }

    /**
     * Example: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. Single quotes need escaping because
     * every attribute here is quoted with them. Null stays null.
     */
    private static String escape(final String str) {
        if (str == null) {
            return null;
        }
        final StringBuilder sbuf = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            final char c = str.charAt(i);
            switch (c) {
                case '&': sbuf.append("&amp;"); break;
                case '<': sbuf.append("&lt;"); break;
                case '>': sbuf.append("&gt;"); break;
                case '"': sbuf.append("&quot;"); break;
                case '\'': sbuf.append("&#39;"); break;
                default: sbuf.append(c);
            }
        }
        return sbuf.toString();
    }

    /**
     * With no args the format is inserted literally, so a percent sign in it is kept; with args it
     * is formatted first and the result goes back through the no-args branch.
     */
    public static String listItem(final String format, final Object... args) {
        if (args == null || args.length == 0) {
            return String.format("<li>%s</li>", format);
        }
        else {
            return listItem(String.format(format, args));
        }
    }

    public static String rowItem(final String format, final Object... args) {
        if (args == null || args.length == 0) {
            return String.format("<td>%s</td>", format);
        }
        else {
            return rowItem(String.format(format, args));
        }
    }

    public static String rowItem(final int width, final String format, final Object... args) {
        if (args == null || args.length == 0) {
            return String.format("<td width='%d'>%s</td>", width, format);
        }
        else {
            return rowItem(width, String.format(format, args));
        }
    }

    /**
     * Each param is appended as given, already in key=value form and not encoded; null or empty
     * ones are skipped, and only the first kept one gets the question mark. Example: url("/view",
     * "", "a=1", "b=2") gives /view?a=1&b=2.
     */
    public static String url(final String url, final String... params) {
        final StringBuilder sbuf = new StringBuilder(url);
        boolean firstTime = true;
        for (final String param : params) {
            if (!Strings.isNullOrEmpty(param)) {
                sbuf.append(firstTime ? "?" : "&");
                sbuf.append(param);
                firstTime = false;
            }
        }
        return sbuf.toString();
    }
}
