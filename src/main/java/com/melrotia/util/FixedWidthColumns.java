/*
 * Lays out rows of text as aligned columns. Each row is one string whose cells are joined by the
 * separator. toString splits every row, finds the widest trimmed cell per column, then prints each
 * cell padded to that width. It adds the optional prefix before each row and prints any sub-value
 * on its own line after the row. Rows keep insertion order unless sort is called.
 */
package com.melrotia.util;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FixedWidthColumns {
    public static final String SEPARATOR = "|=|";
    private final List<Input> inputList = Lists.newArrayList();
    private final int columnCount;
    private final String separator;
    private final String prefix;

    public FixedWidthColumns(int columnCount, String separator) {
        this(columnCount, separator, null);
    }

    public FixedWidthColumns(int columnCount, String separator, String prefix) {
        this.columnCount = columnCount;
        this.separator = separator;
        this.prefix = prefix;
    }

    private int getColumnCount() {return this.columnCount;}

    private String getSeparator() {return this.separator;}

    private String getPrefix() {return this.prefix;}

    /**
     * Compares the whole unsplit row string, so rows order from their first cell onward; the
     * sub-value plays no part.
     */
    public FixedWidthColumns sort() {
        Collections.sort(this.getInputList(), new Comparator<Input>() {
            public int compare(Input input, Input other) {
                return input.value.compareTo(other.value);
            }
        });
        return this;
    }

    public int size() {return this.getInputList().size();}

    private List<Input> getInputList() {return this.inputList;}

    public FixedWidthColumns add(String val, String subVal) {
        this.getInputList().add(new Input(val, subVal));
        return this;
    }

    public FixedWidthColumns add(String... vals) {
        for (String val : vals)
            this.add(val, null);
        return this;
    }

    public FixedWidthColumns add(Collection<String> vals) {
        for (String val : vals)
            this.add(val, null);
        return this;
    }

    /**
     * Gives one element per printed line, sub-value lines included; a blank result gives an empty
     * array rather than one empty element.
     */
    public String[] toStrings() {
        String str = this.toString();
        if (str != null && str.trim().length() > 0)
            return this.toString().split("\n");
        else
            return new String[0];
    }

    @Override
    public String toString() {
        final int[] widths = new int[this.getColumnCount()];
        for (int i = 0; i < this.getColumnCount(); i++) {
            widths[i] = 0;
        }
        // First pass finds the widest trimmed cell per column: rows "a|=|bb" and "ccc|=|d" with
        // separator "|=|" give widths {3, 2}.
        for (Input input : this.getInputList()) {
            int i = 0;
            for (String val : Splitter.on(this.getSeparator()).split(input.value)) {
                final int len = val.trim().length();
                if (len > widths[i])
                    widths[i] = len;
                i++;
            }
        }
        final PrintString ps = new PrintString();
        for (Input input : this.getInputList()) {
            if (!Strings.isNullOrEmpty(this.getPrefix()))
                ps.print(this.getPrefix());
            int i = 0;
            for (String val : Splitter.on(this.getSeparator()).split(input.value))
                ps.print(Utils.constantWidth(val.trim(), widths[i++] + 1));
            ps.println();
            if (input.subValue != null)
                ps.println(input.subValue);
        }

        // Every row ends with println, so the text goes through Utils.stripSuffix with "\n", which
        // targets the last newline.
        return Utils.stripSuffix(ps.toString(), "\n");
    }

    /**
     * One row: the separator-joined cells plus an optional line printed beneath them.
     */
    private static class Input {
        private final String value;
        private final String subValue;

        private Input(String value, String subValue) {
            this.value = value;
            this.subValue = subValue;
        }
    }

}
