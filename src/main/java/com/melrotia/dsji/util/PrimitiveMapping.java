/*
 * Resolves type names to classes: primitive keywords such as int or void map to either their
 * wrapper class or their primitive class, and every other name goes to Class.forName, which needs
 * a fully qualified name.
 */
package com.melrotia.dsji.util;

import com.google.common.collect.Maps;
import com.google.common.primitives.Primitives;

import java.util.Map;

public class PrimitiveMapping {
    private static final Map<String, Class<?>> objectMapping = Maps.newHashMap();
    private static final Map<String, Class<?>> primitiveMapping = Maps.newHashMap();

    static {
        add(Boolean.class);
        add(Byte.class);
        add(Character.class);
        add(Double.class);
        add(Float.class);
        add(Integer.class);
        add(Long.class);
        add(Short.class);
        add(Void.class);
    }

    private static void add(final Class<?> clazz) {
        // Keys are the primitive names, so Integer.class is stored under int in both maps.
        Class<?> prim = Primitives.unwrap(clazz);
        String name = prim.getSimpleName();
        objectMapping.put(name, clazz);
        primitiveMapping.put(name, prim);
    }

    public static Class<?> toObjectType(final String name)
            throws ClassNotFoundException {
        Class<?> clazz = objectMapping.get(name);
        if (clazz == null)
            return Class.forName(name);
        else
            return clazz;
    }

    public static Class<?> toPrimitiveType(final String name)
            throws ClassNotFoundException {
        Class<?> clazz = primitiveMapping.get(name);
        if (clazz == null)
            return Class.forName(name);
        else
            return clazz;
    }

    public static Class<?> lookupClass(final String name) {
        try {
            return toObjectType(name);
        }
        catch (ClassNotFoundException e) {
            // A name that is neither a primitive keyword nor a loadable class becomes an
            // InternalError, which is unchecked, instead of a checked exception.
            throw new InternalError("Unknown class " + name);
        }
    }


}
