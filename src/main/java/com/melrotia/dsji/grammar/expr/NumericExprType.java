/*
 * Lists the six numeric kinds and maps a boxed or primitive number class to its kind.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.polydsl.grammar.StatementException;

public enum NumericExprType
{
    BYTE,
    SHORT,
    INT,
    LONG,
    FLOAT,
    DOUBLE;

    /**
     * Byte.class and byte.class both give BYTE, and likewise for the other five. Any other class,
     * such as Character, Boolean or BigDecimal, throws a StatementException naming the class.
     */
    public static NumericExprType lookupType(final Class<?> clazz)
            throws StatementException
    {
        if (clazz == Byte.class || clazz == Byte.TYPE)
        {
            return BYTE;
        }
        else if (clazz == Short.class || clazz == Short.TYPE)
        {
            return SHORT;
        }
        else if (clazz == Integer.class || clazz == Integer.TYPE)
        {
            return INT;
        }
        else if (clazz == Long.class || clazz == Long.TYPE)
        {
            return LONG;
        }
        else if (clazz == Float.class || clazz == Float.TYPE)
        {
            return FLOAT;
        }
        else if (clazz == Double.class || clazz == Double.TYPE)
        {
            return DOUBLE;
        }
        else
        {
            throw new StatementException("Invalid class: %s", clazz.getName());
        }
    }
}
