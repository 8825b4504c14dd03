/*
 * Test object whose field1 copies the current static val1 at construction and whose field2 takes
 * the constructor argument, or null without one.
 */
package com.melrotia.dsji.testobjects.pojo;

public class DsjiTest1
        extends DsjiTestParent
{
    public static String val1 = "Value 1";

    public String field1 = val1;
    public String field2 = null;

    public static String staticField = "static val";

    public static String getStaticField() {
        return staticField;
    }

    public DsjiTest1() {
        this(null);
    }

    public DsjiTest1(final String val) {
        this.field2 = val;
    }
}
