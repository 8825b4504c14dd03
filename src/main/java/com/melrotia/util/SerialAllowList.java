package com.melrotia.util;

import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.regex.Pattern;

import org.jboss.netty.handler.codec.serialization.ClassResolver;

/**
 * The classes that a peer may send: JDK values, collections and exceptions, JMX types and this
 * library's and TalbeTor's own classes. Any other class is refused before it is loaded. It serves
 * Netty's ObjectDecoder as its resolver and Mina's serialization codec as its class loader; both
 * fall back to the default lookup on ClassNotFoundException, so a refusal is a SecurityException.
 */
public final class SerialAllowList
        extends ClassLoader
        implements ClassResolver {

    public static final SerialAllowList INSTANCE = new SerialAllowList();

    /**
     * Milton's package holds the nonce validity that the WebDAV server asks about; the JDK's JMX
     * connector hands the client proxy its notification buffer's query.
     */
    private static final Set<String> PACKAGES = ImmutableSet.of("java.lang", "java.util", "java.util.concurrent",
                                                                "java.util.concurrent.atomic",
                                                                "java.util.concurrent.locks", "java.math",
                                                                "java.sql", "java.io", "java.net", "java.rmi",
                                                                "io.milton.http.http11.auth",
                                                                "com.sun.jmx.remote.internal");

    private static final Set<String> PREFIXES = ImmutableSet.of("javax.management.", "com.melrotia.", "com.talbetor.");

    private static final Pattern ARRAY_OF_CLASS = Pattern.compile("^\\[+L(.*);$");

    private SerialAllowList() {
        super(SerialAllowList.class.getClassLoader());
    }

    /**
     * An array is allowed when its element class is; primitive arrays always are.
     */
    public static boolean isAllowed(final String className) {
        final String name = ARRAY_OF_CLASS.matcher(className).replaceFirst("$1");
        if (name.startsWith("["))
            return true;
        final int dot = name.lastIndexOf('.');
        if (dot != -1 && PACKAGES.contains(name.substring(0, dot)))
            return true;
        for (final String prefix : PREFIXES)
            if (name.startsWith(prefix))
                return true;
        return false;
    }

    private static void check(final String className) {
        if (!isAllowed(className))
            throw new SecurityException("Class not allowed from a peer: " + className);
    }

    @Override
    protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
        check(name);
        return super.loadClass(name, resolve);
    }

    public Class<?> resolve(final String className) throws ClassNotFoundException {
        check(className);
        return Class.forName(className, false, getParent());
    }
}
