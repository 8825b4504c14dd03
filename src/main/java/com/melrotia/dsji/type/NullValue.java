package com.melrotia.dsji.type;

/*
This class is used for binding a null value to a classname for proxy registration
 */
public class NullValue {
}
