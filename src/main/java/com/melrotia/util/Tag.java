/*
 * HTML and XHTML fragments whose toString is the markup itself, so the constants can be joined
 * straight into message text.
 */
package com.melrotia.util;

import java.io.Serializable;

public enum Tag implements Serializable {
    hr("<hr>"),
    br("<br/>"),
    /**
     * Built from earlier constants, which already exist at this point: br2 is "<br/><br/>", and
     * sp10 is ten "&nbsp;".
     */
    br2("" + br + br),
    br3("" + br2 + br),
    sp("&nbsp;"),
    sp2("" + sp + sp),
    sp3("" + sp2 + sp),
    sp4("" + sp3 + sp),
    sp5("" + sp4 + sp),
    sp6("" + sp5 + sp),
    sp7("" + sp6 + sp),
    sp8("" + sp7 + sp),
    sp9("" + sp8 + sp),
    sp10("" + sp9 + sp),
    BeginBody("<body xmlns=\"http://www.w3.org/1999/xhtml\">"),
    EndBody("</body>"),
    BeginBoldSpan("<span style=\"font-weight: bold;\">"),
    EndBoldSpan("</span>"),
    BeginItalics("<em>"),
    EndItalics("</em>"),
    ;

    private final String str;

    private Tag(final String str) {
        this.str = str;
    }

    public String toString() {
        return this.str;
    }
}
