/*
 * Reads and writes JVM system properties with typed defaults. Getters treat an empty value like an
 * absent one. The numeric getters log bad text and fall back to the default, and required getters
 * throw MissingRequiredPropertyException. List getters split comma- or space-separated text
 * through getStringList. The class can also copy the non-JVM properties into a Properties object
 * and pick the first existing directory from a list.
 */
package com.melrotia.util;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Properties;

public class PropertyUtils {
    private static final Logger logger = Logger.getLogger(PropertyUtils.class);

    /**
     * Keeps only the keys that isSystemName does not flag, which leaves -D options and values set
     * through setProperty.
     */
    public static Properties getCommandLineProperties() {
        final Properties properties = new Properties();

        for (Object keyobj : System.getProperties().keySet()) {
            final String key = (String) keyobj;
            if (!isSystemName(key))
                properties.setProperty(key, System.getProperties().getProperty(key));
        }

        return properties;
    }

    /**
     * Matches case-insensitively against the value or the default: with no property set,
     * compareProperty("mode", "Fast", "fast") is true.
     */
    public static boolean compareProperty(final String key, final String defaultValue, final String matchValue) {
        return getProperty(key, defaultValue).equalsIgnoreCase(matchValue);
    }

    public static void setProperty(final String key, final String value) {
        System.setProperty(key, value);
    }

    public static void setProperty(final String key, final boolean value) {
        // The overloads store the value as its text, so 8080 becomes "8080" and true becomes
        // "true".
        setProperty(key, "" + value);
    }

    public static void setProperty(final String key, final int value) {
        setProperty(key, "" + value);
    }

    public static void setProperty(final String key, final long value) {
        setProperty(key, "" + value);
    }

    /**
     * The value is always a String, so T must be String at the call site, or the assignment fails
     * with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getRequiredProperty(final String key) {
        final String prop = System.getProperty(key);
        if (!Strings.isNullOrEmpty(prop))
            return (T) prop;
        else
            throw new MissingRequiredPropertyException(key);
    }

    public static String getProperty(final String key) {
        final String prop = System.getProperty(key);
        if (!Strings.isNullOrEmpty(prop))
            return prop;
        else
            return null;
    }

    public static String getProperty(final String key, final String defaultValue) {
        final String prop = System.getProperty(key);
        if (!Strings.isNullOrEmpty(prop))
            return prop;
        else
            return defaultValue;
    }

    /**
     * "12" gives 12, while "12a" logs an error and yields defaultValue, as does an unset or empty
     * property.
     */
    public static int getProperty(final String key, final int defaultValue) {
        final String prop = System.getProperty(key);
        if (!Strings.isNullOrEmpty(prop)) {
            try {
                return new Integer(prop);
            }
            catch (NumberFormatException e) {
                logger.error("Bad property value: " + prop, e);
                return defaultValue;
            }
        }
        else {
            return defaultValue;
        }
    }

    public static long getProperty(final String key, final long defaultValue) {
        final String prop = System.getProperty(key);
        if (!Strings.isNullOrEmpty(prop)) {
            try {
                return new Long(prop);
            }
            catch (NumberFormatException e) {
                logger.error("Bad property value: " + prop, e);
                return defaultValue;
            }
        }
        else {
            return defaultValue;
        }
    }

    /**
     * Boolean.valueOf gives true only for "true" in any case; any other text gives false, not the
     * default.
     */
    public static boolean getProperty(final String key, final boolean defaultValue) {
        final String prop = System.getProperty(key);
        if (!Strings.isNullOrEmpty(prop)) {
            try {
                return Boolean.valueOf(prop);
            }
            catch (Exception e) {
                logger.error("Bad value: " + prop + " for property: " + key, e);
                return defaultValue;
            }
        }
        else {
            return defaultValue;
        }
    }

    public static List<String> getRequiredStringListProperty(final String propertyName) {
        return Lists.newArrayList(getStringList((String) getRequiredProperty(propertyName)));
    }

    /**
     * The fallback is a one-element list holding defaultVal as given, without splitting it.
     */
    public static List<String> getStringListProperty(final String propertyName, final String defaultVal) {
        final Iterable<String> val = getStringList(getProperty(propertyName));
        if (val != null)
            return Lists.newArrayList(val);
        else
            return Lists.newArrayList(defaultVal);
    }

    /**
     * An unset or blank property gives an empty list, not null.
     */
    public static List<String> getStringListProperty(final String propertyName) {
        final Iterable<String> val = getStringList(System.getProperty(propertyName));
        if (val != null)
            return Lists.newArrayList(val);
        else
            return Lists.newArrayList();
    }

    /**
     * Spaces become commas before the split, and empty pieces are dropped: "a, b  c" becomes
     * "a,,b,,c" and yields [a, b, c]. Null or blank input gives null, which the list getters above
     * turn into a list.
     */
    public static Iterable<String> getStringList(final String csvString) {
        if (csvString != null && csvString.trim().length() != 0) {
            final String splitChar = ",";
            String str = csvString.replaceAll(" ", ",");
            return Splitter.on(splitChar).trimResults().omitEmptyStrings().split(str);
        }
        else {
            return null;
        }
    }

    /**
     * Tests prefixes: "java.home" and "os.name" are flagged, while "app.port" is not;
     * "gopherProxySet" has no dot, so it also matches longer names.
     */
    public static boolean isSystemName(final String name) {
        final String[] systemPrefixes =
                {"java.", "sun.", "user.", "apple.", "catalina.", "tomcat.", "common.", "package.", "shared.", "server.", "mrj.",
                        "os.", "awt.", "file.", "line.", "gopherProxySet", "path."};

        for (String systemPrefix : systemPrefixes) {
            if (name.startsWith(systemPrefix))
                return true;
        }
        return false;
    }

    /**
     * Returns the first entry that Utils.directoryExists accepts and warns about each entry tried
     * before it; returns null when none match or the list is empty.
     */
    public static String checkLocations(final List<String> locs) {
        for (String loc : locs) {
            if (Utils.directoryExists(loc))
                return loc;
            else
                logger.warn("Could not find: " + loc);
        }
        return null;
    }
}
