/*
 * Lets an enum constant supply the serializer it stands for.
 */
package com.melrotia.dsji.type;

public interface SerializerEnum {
    Serializer<?> getSerializer();
}
