/*
 * Ranks the numeric types from byte through double, with Number at the top, giving each primitive
 * the same rank as its wrapper, and answers widening and numeric checks from that ranking. Any
 * class outside this list, including other Number subclasses, ranks -1 and counts as non-numeric.
 */
package com.melrotia.dsji.util;

import com.google.common.collect.Maps;

import java.util.Map;

public class NumericType {

    /**
     * Declaration order is the rank: Byte 0, Short 1, Integer 2, Long 3, Float 4, Double 5, Number
     * 6, so reordering the constants changes every comparison.
     */
    private enum TypeElement {
        ByteType(Byte.class, byte.class),
        ShortType(Short.class, short.class),
        IntegerType(Integer.class, int.class),
        LongType(Long.class, long.class),
        FloatType(Float.class, float.class),
        DoubleType(Double.class, double.class),
        NumberType(Number.class, Number.class);

        private final Class<?> wrapperClass;
        private final Class<?> primitiveClass;

        TypeElement(Class<?> wrapperClass, Class<?> primitiveClass) {
            this.wrapperClass = wrapperClass;
            this.primitiveClass = primitiveClass;
        }

        public Class<?> getWrapperClass() {
            return this.wrapperClass;
        }

        public Class<?> getPrimitiveClass() {
            return this.primitiveClass;
        }
    }

    private static final Map<Class<?>, TypeElement> typeMapping = Maps.newHashMap();

    static {
        for (TypeElement element : TypeElement.values()) {
            typeMapping.put(element.getWrapperClass(), element);
            typeMapping.put(element.getPrimitiveClass(), element);
        }
    }

    private static int getTypeRanking(Class<?> clazz) {
        TypeElement element = typeMapping.get(clazz);
        if (element == null)
            return -1;
        return element.ordinal();
    }

    public static boolean isCoercable(final Class<?> lhsClass, final Class<?> rhsClass) {
        int lhsRanking = getTypeRanking(lhsClass);
        int rhsRanking = getTypeRanking(rhsClass);
        // rhs fits lhs when it ranks no higher: Integer into long is true, double into int is
        // false, any listed type into Number is true, and an unlisted class on either side is
        // false.
        return rhsRanking != -1 && lhsRanking != -1 && rhsRanking <= lhsRanking;
    }

    public static Class getHighestRankingNumericArg(final Object... vals) {
        Class highestRankingNumericArg = Number.class;
        int highestRank = -1;
        for (Object obj : vals) {
            // Uses each value's runtime class, so the result is a wrapper class or Number; a null
            // argument throws NullPointerException, non-numeric values are skipped, and with no
            // numeric values Number is returned. For example (1, 2.5f) gives Float.
            Class clazz = obj.getClass();
            int rank = getTypeRanking(clazz);
            if (rank > highestRank) {
                highestRank = rank;
                highestRankingNumericArg = clazz;
            }
        }
        return highestRankingNumericArg;
    }

    public static boolean isDecimalNumeric(final Class<?> clazz) {
        return (clazz == Float.class ||
                clazz == float.class ||
                clazz == Double.class ||
                clazz == double.class);
    }

    public static boolean isNumber(final Class<?> clazz) {
        return (getTypeRanking(clazz) != -1);
    }

}
