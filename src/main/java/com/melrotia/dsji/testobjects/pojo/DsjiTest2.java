/*
 * Test object that builds its own DsjiTest1 at construction, with field2 null.
 */
package com.melrotia.dsji.testobjects.pojo;

public class DsjiTest2
        extends DsjiTestParent
{
    public DsjiTest1 test1;

    public DsjiTest2() {
        this.test1 = new DsjiTest1();
    }

    public DsjiTest1 getDsjiTest1() {
        return this.test1;
    }
}
