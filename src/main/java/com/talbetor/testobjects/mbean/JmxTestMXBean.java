/*
 * Management interface for JmxTest. Under the standard MXBean naming rules, only parameterless get
 * or is methods and one-argument void set methods become attributes, such as Val1, Val2, Simple,
 * Boolean, StringVal and Foo. Methods that break the pattern become operations, such as
 * acquireGoo, setFoo(), setBoola2 (it returns a value), isRunning3 (it takes an argument), isBoola
 * (it returns void) and getMultiValues.
 */
package com.talbetor.testobjects.mbean;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;

@MXBean
public interface JmxTestMXBean {

    boolean reset();

    String getVal1();

    void setVal1(String val);

    int getVal2();

    void setVal2(int val);

    String getSimple();

    void setSimple(String simple);

    void command1();

    boolean command2();

    boolean isBoolean();

    void setBoolean(boolean v);

    String getStringVal();

    void setStringVal(String val);

    void isBoola();

    boolean isBoola2();

    boolean setBoola2(String val);

    boolean isBoolb();

    boolean isValue1();

    boolean setValue1(String val);

    boolean isValue2();

    boolean setValue2(String val, String val2);

    boolean isRunning3(String val);

    boolean setRunning3(String val);

    String getFoo();

    void setFoo();

    void setFoo(String val);

    void setFoo(String val, String val2);

    String acquireGoo();

    void setGoo(String val);

    String acquirehoo();

    void sethoo(String val);

    String iacquireioo();

    void isetioo(String val);

    void setMultiValues(String va1, String val2);

    String getMultiValues(String va1, String val2);

    MBeanNotificationInfo[] getNotificationInfo();
}
