package com.melrotia.dbms.query;

/**
 * Pairs a field attribute with the object that holds it, which may be an embedded child rather
 * than the root entity.
 */
public final class AttribAndObject
{
    private final FieldAttrib fieldAttrib;
    private Object            object = null;

    public AttribAndObject(final FieldAttrib fieldAttrib) {this.fieldAttrib = fieldAttrib;}

    public FieldAttrib getFieldAttrib() { return this.fieldAttrib; }

    public void setObject(final Object object) {this.object = object;}

    public Object getObject() {return this.object;}
}
