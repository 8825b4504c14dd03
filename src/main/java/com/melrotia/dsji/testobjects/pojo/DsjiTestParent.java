/*
 * Base test class whose getString returns the static str shared by all instances.
 */
package com.melrotia.dsji.testobjects.pojo;

public class DsjiTestParent
{

    public static String str = "this is a test";
    public int parentVal = 999;

    public DsjiTestParent() {
    }

    public String getString() {
        return str;
    }
}
