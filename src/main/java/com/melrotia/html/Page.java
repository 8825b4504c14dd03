/*
 * Writes an HTML page straight to an output stream through a chained builder: every element method
 * prints its markup and returns this, so calls read in page order, such as beginForm, input,
 * endForm. The caller must pair the begin and end calls for tables, field sets, forms and lists in
 * matching order, as nothing here tracks what is open. Cell and item content can come from the
 * HTML helpers. The request parameters given at construction are only stored and handed back.
 */
package com.melrotia.html;

import com.google.common.base.Joiner;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;

public class Page {
    /**
     * Maps each input kind to the word written into the type attribute.
     */
    public enum InputType {
        Text("text"), Hidden("hidden"), Submit("submit");

        private final String desc;

        InputType(final String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return this.desc;
        }
    }

    /**
     * toString returns the attribute word, so joining modifiers writes their HTML form directly;
     * None contributes an empty word.
     */
    public enum Modifier {
        None(""), Disabled("disabled"), Readonly("readonly");

        private final String desc;

        Modifier(final String desc) {
            this.desc = desc;
        }

        @Override
        public String toString() {
            return this.desc;
        }

        /**
         * Example: Disabled and Readonly give "disabled readonly"; a null or empty array gives "".
         * None in the array still adds a separating space.
         */
        public static String getDesc(final Modifier[] modifiers) {
            if (modifiers == null || modifiers.length == 0) {
                return "";
            }
            else {
                return Joiner.on(" ").join(modifiers);
            }
        }
    }

    private final PrintWriter    printer;
    private final Map<String, String> params;

    public Page(final OutputStream out, final Map<String, String> params) {
        // Auto-flush is on, so println and printf flush the stream, while plain print, used by
        // text and by br with a count, leaves output buffered until the next flushing call or
        // flush().
        this.printer = new PrintWriter(out, true);
        // The map is kept as given, not copied.
        this.params = params;
    }

    private PrintWriter getPrinter() {
        return this.printer;
    }

    public Map<String, String> getRequestParams() {
        return this.params;
    }

    public Page br() {
        getPrinter().println("<br/>");
        return this;
    }

    /**
     * Prints cnt breaks on one line and then ends the line, so a zero or negative count writes
     * only a line break.
     */
    public Page br(final int cnt) {
        for (int i = 0; i < cnt; i++) {
            getPrinter().print("<br/>");
        }
        getPrinter().println();
        return this;
    }

    /**
     * The title is written unescaped.
     */
    public Page title(final String title) {
        getPrinter().printf("<title> %s </title>\n", title);
        return this;
    }

    public Page beginTable() {
        getPrinter().println("<table>");
        return this;
    }

    public Page endTable() {
        getPrinter().println("</table>");
        return this;
    }

    /**
     * Items are written as given, so each should be a complete cell such as HTML.rowItem returns;
     * null items add nothing.
     */
    public Page row(final String... items) {
        getPrinter().print("<tr>");
        for (final String item : items) {
            if (item != null) {
                getPrinter().print(item);
            }
            else {
                getPrinter().print("");
            }
        }
        getPrinter().println("</tr>");
        return this;
    }

    public Page beginFieldSet() {
        getPrinter().println("<fieldset>");
        return this;
    }

    public Page endFieldSet() {
        getPrinter().println("</fieldset>");
        return this;
    }

    public Page beginForm(final boolean isPost, final String url) {
        // Only the action URL is escaped; the method is either post or get.
        getPrinter().printf("<form method='%s' action='%s'>\n", isPost ? "post" : "get", escape(url));
        return this;
    }

    public Page endForm() {
        getPrinter().println("</form>");
        return this;
    }

    public Page beginList(final boolean ordered) {
        getPrinter().println(ordered ? "<ol>" : "<ul>");
        return this;
    }

    public Page endList(final boolean ordered) {
        getPrinter().println(ordered ? "</ol>" : "</ul>");
        return this;
    }

    public Page input(final InputType type,
                      final String name,
                      final String value,
                      final Modifier... modifiers) {
        // A null name or value drops that attribute. Example: Text with name q, a null value and
        // no modifiers gives <input type='text' name='q'  />.
        getPrinter().printf("<input type='%s' %s %s %s/>\n",
                                type.getDesc(),
                                name != null ? String.format("name='%s'", escape(name)) : "",
                                value != null ? String.format("value='%s'", escape(value)) : "",
                                Modifier.getDesc(modifiers));
        return this;
    }

    public Page textArea(final String name,
                         final boolean readonly,
                         final int rows,
                         final int cols,
                         final String text) {
        getPrinter().println(HTML.textArea(name, readonly, rows, cols, text));
        return this;
    }

    /**
     * Like HTML.listItem, but a null format writes an empty item; with args the formatted result
     * is re-entered with none, so it is printed literally.
     */
    public Page listItem(final String format, final Object... args) {
        if (args == null || args.length == 0) {
            getPrinter().printf("<li>%s</li>\n", format != null ? format : "");
        }
        else {
            listItem(format != null ? String.format(format, args) : "");
        }
        return this;
    }


    /**
     * Text is written unescaped and without a line break, so a caller can mix markup and words; it
     * stays unflushed until a later println or flush().
     */
    public Page text(final String format, final Object... args) {
        if (args == null || args.length == 0) {
            getPrinter().print(format != null ? format : "");
        }
        else {
            text(format != null ? String.format(format, args) : "");
        }
        return this;
    }

    public void flush() {
        getPrinter().flush();
    }

    /**
     * Same character mapping as HTML.escape, kept private to this class.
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
}
