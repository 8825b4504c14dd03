/*
 * Immutable snapshot of a finished DeferredTransaction, holding its name, action count, duration,
 * exception text and one DeferredActionHistory per action. It is copied at construction, so later
 * changes to the transaction do not alter it. toString yields the action lines for the log, and
 * writeHistory emits a header followed by the action lines for the HTML report.
 */
package com.melrotia.dbms.tx;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.melrotia.util.IoUtils;
import com.melrotia.util.Tag;

import java.io.PrintWriter;
import java.util.List;

public final class DeferredTransactionHistory {

    private final String name;
    private final String exception;
    private final long size;
    private final long duration;
    private final List<DeferredActionHistory> actions = Lists.newArrayList();

    public DeferredTransactionHistory(DeferredTransaction tx) {
        this.name = tx.getName();
        this.size = tx.getSize();
        this.duration = tx.getDuration();
        this.exception = tx.getSqlExceptionString();

        for (DeferredAction action : tx.getActions()) {
            this.actions.add(action.getHistory());
        }
    }

    /**
     * Header line; the exception text is empty on success, so nothing follows the name in that
     * case.
     */
    private StringBuilder getDesc() {
        StringBuilder buf = new StringBuilder();
        buf.append("Size:").append(this.size).append(" Duration: ").append(this.duration).append("ms").append(
                " Name: ").append(this.name).append(this.exception).append("\n");
        return buf;
    }

    /**
     * Returns only the action lines, each indented by two tabs; an empty action list gives an
     * empty string.
     */
    public String toString() {
        List<String> strList = Lists.newArrayList();
        for (DeferredActionHistory action : this.actions) {
            strList.add("\t\t" + action.toString());
        }
        return Joiner.on("\n").join(strList);
    }

    public void writeHistory(PrintWriter out) {
        StringBuilder sbuf = getDesc();
        sbuf.append(Tag.br);
        List<String> strList = Lists.newArrayList();
        for (DeferredActionHistory action : this.actions) {
            strList.add(Tag.sp8 + action.toString());
        }
        // Joiner appends into the existing buffer and puts Tag.br between entries but not after
        // the last one, hence the explicit append below.
        Joiner.on(Tag.br.toString()).appendTo(sbuf, strList);
        sbuf.append(Tag.br);
        IoUtils.writeln(out, sbuf.toString());

    }
}
