/*
 * Static helpers used across the program: null-tolerant string formatting and comparison, quote
 * escaping, padding and truncation, wildcard-to-regex conversion, URL parameter encoding, Base64
 * text round trips of serialized objects, randomized sleeps, and named thread-pool factories. Most
 * methods are independent; several overloads only fill in a default and call a fuller version. The
 * shared mutable state is three static Random instances, one each for sleep delays,
 * getRandomNumber, and getRandomBoolean/getRandomPositiveInt. The custom equals and
 * equalsIgnoreCase feed isTrue and isFalse, and getClassDesc feeds getSimpleClassName.
 */
package com.melrotia.util;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.remote.JMXServiceURL;

import org.apache.commons.codec.binary.Base64;

public class Utils {

    private static final Logger    logger             = Logger.getLogger(Utils.class);
    /**
     * Used only by the randomized millisOfSleep and secondsOfSleep to pick a delay.
     */
    private static final Random    randomSleepSecs    = new Random();
    private static final Random    miscRandom     = new Random();
    /**
     * The US locale keeps month abbreviations and the AM/PM marker in English whatever the default
     * locale is.
     */
    public static final  SimpleDateFormat MDY_HMS_FORMAT = new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.US);
    public static final  SimpleDateFormat MDY_HM_FORMAT  = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US);
    public static final  SimpleDateFormat HM_FORMAT      = new SimpleDateFormat("h:mm a", Locale.US);
    /**
     * Returned by both encode overloads in place of a result when the UTF-8 charset name is
     * rejected.
     */
    public static final  String ENCODING_MSG             = "[Encoding problem].";
    public static final  String DECODING_MSG             = "[Decoding problem].";
    public static final  String VersionTest2             = "";

    public static String plural(final String str, final long cnt) {
        return plural(str, cnt, "s");
    }

    public static String plural(final String str, final long cnt, final String suffix) {
        // Any count other than exactly 1 takes the suffix, so 0 and negative counts are plural:
        // plural("file", 0) gives "files".
        return str == null ? "" : str + ((cnt != 1) ? suffix : "");
    }

    public static String quote(final String str) {
        return (str == null) ? "" : String.format("\"%s\"", str);
    }

    public static String squote(final String str) {
        return (str == null) ? "" : String.format("'%s'", str);
    }

    public static String braced(final String str) {
        return (str == null) ? "" : String.format("[%s]", str);
    }

    /**
     * Unlike quote, null becomes the bare word null rather than an empty string, and embedded
     * double quotes are backslash-escaped before wrapping.
     */
    public static String getStringArg(final String input) {
        if (input == null)
            return "null";
        else
            return quote(protectDoubleQuotes(input));
    }

    /**
     * Precomputed blank strings, where sp[n] holds n spaces for n from 0 to 20, so common indents
     * need no allocation.
     */
    private static final String[] sp = new String[21];

    static {
        sp[0] = "";
        sp[1] = " ";
        sp[2] = "  ";
        sp[3] = "   ";
        sp[4] = "    ";
        sp[5] = "     ";
        sp[6] = "      ";
        sp[7] = "       ";
        sp[8] = "        ";
        sp[9] = "         ";
        sp[10] = "          ";
        sp[11] = "           ";
        sp[12] = "            ";
        sp[13] = "             ";
        sp[14] = "              ";
        sp[15] = "               ";
        sp[16] = "                ";
        sp[17] = "                 ";
        sp[18] = "                  ";
        sp[19] = "                   ";
        sp[20] = "                    ";
    }

    public static String sp(final int indent) {
        // Indents of 21 or more fall through to a loop that builds the spaces on each call.
        if (indent < sp.length)
            return sp[indent];
        else {
            final StringBuilder sbuf = new StringBuilder();
            for (int i = 0; i < indent; i++)
                sbuf.append(" ");
            return sbuf.toString();
        }
    }

    public static boolean hasDefaultConstructor(Class<?> clazz) {
        try {
            // Only a public no-argument constructor counts; a private or protected one still
            // raises NoSuchMethodException.
            clazz.getConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public static boolean isValidString(final String val) {
        return ((val != null) && (val.trim().length() > 0));
    }

    private static Random randomVal = new Random();

    public static boolean getRandomBoolean() {
        return randomVal.nextBoolean();
    }

    public static String getFieldType(Class<?> clazz, String attribName) {
        try {
            // getDeclaredField sees only fields declared directly on this class, so inherited
            // fields report "Unknown".
            Field field = clazz.getDeclaredField(attribName);
            Class<?> fieldClass = field.getType();
            return fieldClass.getName();
        } catch (NoSuchFieldException e) {
            return "Unknown";
        }
    }

    public static URI asUrl(String url) throws MalformedURLException {
        try {
            return new URI(url);
        } catch (URISyntaxException e) {
            // The URISyntaxException is turned into the checked MalformedURLException that this
            // method declares.
            throw new MalformedURLException("Invalid URL: " + url);
        }
    }

    public static int getRandomPositiveInt(final int upper) {
        int val = 0;
        // Integer.MIN_VALUE is redrawn because Math.abs leaves it negative. Any other value folds
        // into 1..upper: with upper 6, -13 gives 13 % 6 + 1 = 2.
        do {
            val = randomVal.nextInt();
        } while (val == Integer.MIN_VALUE);
        return Math.abs(val) % upper + 1;
    }

    public static boolean isTrue(final String val) {
        // Matches "1", or "true"/"yes" in any case, through this class's null-tolerant
        // comparisons; isFalse is the mirror, and a value like "maybe" is neither true nor false.
        return equals(val, "1") || // NOTRANS
               equalsIgnoreCase(val, "true") || // NOTRANS
               equalsIgnoreCase(val, "yes"); // NOTRANS
    }

    public static boolean isFalse(final String val) {
        return equals(val, "0") || // NOTRANS
               equalsIgnoreCase(val, "false") || // NOTRANS
               equalsIgnoreCase(val, "no"); // NOTRANS
    }

    public static String escapeChars(final String val, final String escChars) {
        final StringBuilder retval = new StringBuilder("");
        for (int i = 0; i < val.length(); i++) {
            final char chr = val.charAt(i);
            // Each character found in escChars gets one backslash prepended; escapeChars("a.b",
            // ".") yields "a\.b".
            if (escChars.indexOf(chr) != -1)
                retval.append('\\');
            retval.append(chr);
        }
        return retval.toString();
    }

    public static String adjustLength(final String str, final int maxLength) {
        if (str == null)
            return str;
        else {
            final String text = str.trim();
            // The three-character ellipsis counts toward maxLength: "abcdefgh" with maxLength 6
            // becomes "abc...". A maxLength of zero or less only trims.
            if (maxLength > 0)
                if (text.length() > maxLength)
                    return text.substring(0, maxLength - 3) + "..."; // NOTRANS
            return text;

        }
    }

    public static boolean isNull(String text) {
        return (text == null);
    }

    public static boolean isZeroLength(String text) {
        return ((text != null) && (text.trim().length() == 0));
    }

    public static boolean equals(String val1, String val2) {
        // Null equals only null, while "" and whitespace-only strings all equal each other:
        // equals(" ", "") is true, equals(null, "") is false.
        return (!Strings.isNullOrEmpty(val1) && !Strings.isNullOrEmpty(val2) && val1.equals(val2)) ||
               (isZeroLength(val1) && isZeroLength(val2)) ||
               (isNull(val1) && isNull(val2));
    }

    public static boolean equalsIgnoreCase(String val1, String val2) {
        // Same null and blank rules as equals, with case ignored for non-empty values.
        return (!Strings.isNullOrEmpty(val1) && !Strings.isNullOrEmpty(val2) && val1.equalsIgnoreCase(val2)) ||
               (isZeroLength(val1) && isZeroLength(val2)) ||
               (isNull(val1) && isNull(val2)); // NOTRANS
    }

    public static long getElapsedSecs(long start) {
        final long now = System.currentTimeMillis();
        // Integer division truncates, so 1999 ms elapsed reports 1 second; start is epoch
        // milliseconds as from System.currentTimeMillis.
        return (now - start) / 1000;
    }

    public static long getElapsedMins(long start) {
        return getElapsedSecs(start) / 60;
    }

    public static String getCaller(Object caller, String method) {
        // Everything after the last dot is kept, so a nested class shows as Outer$Inner.method.
        final String className = caller.getClass().getName();
        final int lastDot = className.lastIndexOf('.');
        final String shortName = (lastDot >= 0) ? className.substring(lastDot + 1) : className;
        return shortName + "." + method;
    }

    public static Timestamp NOW() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static String constantWidth(String text, int width) {
        // The result is always exactly width characters: "ab" at width 4 becomes "ab  ", "abcdef"
        // becomes "abcd".
        if (text.length() < width)
            return Strings.padEnd(text, width, ' ');
        else if (text.length() > width)
            return text.substring(0, width);

        return text;
    }

    /**
     * Returns the method enclosing the class of the given object.
     *
     * @return "Class.method()" of the enclosing method, or "Unknown" if there is none.
     */
    public static String getCallee(Object object) {
        // Non-null only for local or anonymous classes declared inside a method; top-level and
        // member classes, and classes inside constructors or initializers, report "Unknown".
        final Method enclosingMethod = object.getClass().getEnclosingMethod();
        if (enclosingMethod == null)
            return "Unknown";
        else {
            final String clazz = enclosingMethod.getDeclaringClass().getSimpleName();
            final String method = enclosingMethod.getName();
            return clazz + "." + method + "()";
        }
    }

    public static CharSequence getNonNullString(CharSequence value) {
        return getNonNullString(value, "");
    }

    public static CharSequence getNonNullString(CharSequence value, String defaultValue) {
        return (value == null) ? defaultValue : value;
    }

    public static boolean isEqualToOne(String str, List<String> vals) {
        // Matching ignores case, and a null str matches only a null entry in vals.
        for (final String val : vals)
            if (str == null) {
                if (val == null)
                    return true;
            }
            else if (str.equalsIgnoreCase(val)) {
                return true;
            }

        return false;
    }

    public static boolean isEqualToOne(String str, String... vals) {
        return isEqualToOne(str, Lists.newArrayList(vals));
    }

    public static boolean hasMatch(final String str, final List<String> vals) {
        // Plain case-sensitive substring test: hasMatch("error.log", "log") is true.
        for (final String val : vals)
            if (str.contains(val))
                return true;

        return false;
    }

    public static boolean hasMatch(final String str, final String... vals) {
        return hasMatch(str, Lists.newArrayList(vals));
    }

    public static String firstCharacterToLowerCase(final String str) {
        // Input is trimmed first and only the first character is lowercased: " ABC" becomes "aBC";
        // null gives "".
        final String input = (str == null) ? "" : str.trim();
        final StringBuilder sbuf = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            final String c = "" + input.charAt(i);
            sbuf.append((i == 0) ? c.toLowerCase() : c);
        }
        return sbuf.toString();
    }

    public static String protectSingleQuotes(String text) {
        if (text == null)
            return null;

        if (text.contains("'")) {
            final StringBuilder strbuf = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                final char c = text.charAt(i);
                // Each single quote becomes backslash plus quote; text without quotes is returned
                // as the same object.
                if (c == '\'')
                    strbuf.append("\\'");
                else
                    strbuf.append(c);
            }
            return strbuf.toString();
        }
        else
            return text;
    }

    public static String protectDoubleQuotes(final String text) {
        if (text == null)
            return null;

        if (text.contains("\"")) {
            final StringBuilder strbuf = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                final char c = text.charAt(i);
                // Same as protectSingleQuotes but for double quotes, so a"b becomes a\"b.
                if (c == '"')
                    strbuf.append("\\\"");
                else
                    strbuf.append(c);
            }
            return strbuf.toString();
        }
        else
            return text;
    }

    public static boolean fileExists(final String fname) {
        return !Strings.isNullOrEmpty(fname) && new File(fname).exists();
    }

    public static boolean directoryExists(final String fname) {
        if (!Strings.isNullOrEmpty(fname)) {
            final File f = new File(fname);
            // A path to a regular file exists but is not a directory, so it yields false here
            // while fileExists yields true.
            return f.exists() && f.isDirectory();
        }
        else {
            return false;
        }
    }

    public static void secondsOfSleep(final CountDownLatch counter, final int secs) {
        try {
            // Waits up to secs seconds but returns early once the latch reaches zero, letting
            // another thread cut the pause short by counting down; an interrupt just ends the
            // wait.
            counter.await(secs, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Ignore
        }
    }

    public static int getRandomNumber() {
        return miscRandom.nextInt();
    }

    public static int getRandomNumber(final int upperBound) {
        return miscRandom.nextInt(upperBound);
    }

    public static void secondsOfSleep(int maxSecs) {
        secondsOfSleep(false, maxSecs);
    }

    public static void millisOfSleep(long millis) {
        millisOfSleep(false, millis);
    }

    public static long millisOfSleep(boolean random, long maxMillis) {
        // When random, the delay is uniform in 0 to maxMillis-1; otherwise it is exactly
        // maxMillis. The actual delay is returned so callers can log it.
        final long delay = random ? randomSleepSecs.nextInt((int) maxMillis) : maxMillis;
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early and is only logged; the returned value is still
            // the planned delay.
            logger.warn(e);
        }
        return delay;
    }

    public static long secondsOfSleep(boolean random, int maxSecs) {
        // Seconds are converted to milliseconds before drawing; the fixed case multiplies by 1000L
        // so it is done in long arithmetic.
        final long delay = random ? randomSleepSecs.nextInt(maxSecs * 1000) : maxSecs * 1000L;
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            logger.warn(e);
        }
        return delay;
    }

    public static String getExceptionStackTrace(final Exception e) {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The trace is written into an in-memory buffer and decoded back with the platform default
        // charset.
        final PrintStream ps = new PrintStream(buf);
        e.printStackTrace(ps);
        ps.flush();
        return buf.toString();
    }

    /**
     * Returns the StringBuilder itself rather than a String; every occurrence of each listed
     * character is dropped.
     */
    public static StringBuilder stripCharacters(String text, char[] badChars) {
        final String badStr = String.copyValueOf(badChars);
        final StringBuilder sbuf = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (badStr.indexOf(c) == -1)
                sbuf.append(c);
        }
        return sbuf;
    }

    public static String getDelimitedUrlArgs(List<String> strList) {
        final StringBuilder sbuf = new StringBuilder();
        boolean firstTime = true;
        for (String str : strList)
            if (!Strings.isNullOrEmpty(str)) {
                sbuf.append(firstTime ? "?" : "&");
                sbuf.append(str);
                firstTime = false;
            }
        return sbuf.toString();
    }

    public static String stringifyObject(Object val) {
        if (val == null)
            return null;

        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Uses Java serialization, so val and everything it references must be Serializable,
            // or an IOException is logged and null returned.
            final ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(val);
            oos.close();
            final byte[] b = baos.toByteArray();
            // Base64 turns the binary stream into ASCII text that can be stored or passed as a
            // string; destringifyObject reverses both steps.
            return new String(Base64.encodeBase64(b));
        } catch (UnsupportedEncodingException e) {
            logger.error("stringifyObject()", e);
        } catch (IOException e) {
            logger.error("stringifyObject()", e);
        }

        return null;
    }

    public static <T> T destringifyObject(String str) {
        if (str == null) {
            return null;
        }

        try {
            final byte[] b = Base64.decodeBase64(str.getBytes());
            final ByteArrayInputStream bais = new ByteArrayInputStream(b);
            final ObjectInputStream ois = new ObjectInputStream(bais);
            // The class of each stored object must be loadable here, or ClassNotFoundException is
            // logged and null returned.
            final Object retval = ois.readObject();
            ois.close();
            // Unchecked cast: a type mismatch surfaces as ClassCastException where the caller
            // assigns the result, not inside this method.
            return (T) retval;

        } catch (UnsupportedEncodingException e) {
            logger.error("destringifyObject()", e);
        } catch (IOException e) {
            logger.error("destringifyObject()", e);
        } catch (ClassNotFoundException e) {
            logger.error("destringifyObject()", e);
        }
        return null;
    }

    public static String capitalize(String s) {
        if (Strings.isNullOrEmpty(s))
            return "";
        else
            return s.substring(0, 1).toUpperCase() + s.substring(1, s.length());
    }

    public static int getMaxWidth(Collection<String> strs) {
        return getMaxWidth(strs, null);
    }

    public static int getMaxWidth(Collection<String> strs, Predicate<String> pred) {
        int maxlen = 0;
        // A null predicate counts every string; an empty collection, or none passing, gives 0.
        for (String str : strs)
            if ((pred == null) || pred.apply(str))
                if (str.length() > maxlen)
                    maxlen = str.length();

        return maxlen;
    }

    public static void checkNotNull(Object obj, String desc) {
        Preconditions.checkNotNull(obj, desc + " cannot be null."); // NOTRANS
    }

    public static void checkNotNullOrEmpty(String str, String desc) {
        // Failure raises IllegalArgumentException, whereas checkNotNull raises
        // NullPointerException.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(str), desc + " cannot be null or empty."); // NOTRANS
    }

    public static String stripNL(String str) {
        if (Strings.isNullOrEmpty(str))
            return str;

        // Only line feeds are replaced; a carriage return from a CRLF pair stays in the text.
        return str.replaceAll("\n", " ");
    }

    public static String stripSuffix(String s, String suffix) {
        if (s == null || suffix == null)
            return s;

        else if (s.endsWith(suffix))
            return s.substring(0, s.length() - suffix.length());
        else
            return s;
    }

    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "Unknown";
        }
    }

    public static JMXServiceURL getJmxServiceUrl(String hostname, int port) throws MalformedURLException, UnknownHostException {
        final String url = String.format("service:jmx:rmi://%s:%d/jndi/rmi://:%d/jmxrmi", hostname, port, port);
        return new JMXServiceURL(url);
    }

    public static List<String> getMatches(final String regex, final Collection<String> candidates) {
        return Lists.newArrayList(Iterables.filter(candidates, new Predicate<String>() {
            @Override
            public boolean apply(String candidate) {
                // String.matches requires the whole candidate to match, not just a substring.
                return candidate.matches(regex);
            }
        }));
    }

    public static String getWildcardAsRegex(String wildcard) {
        final StringBuilder sbuf = new StringBuilder();
        final char[] chars = wildcard.toCharArray();
        for (char c : chars) {
            switch (c) {
                case '\\':
                case '{':
                case '}':
                case '(':
                case ')':
                case '[':
                case ']':
                case '$':
                case '^':
                case '.':
                case '|':
                    // These regex metacharacters are escaped so they match themselves.
                    sbuf.append("\\");
                    sbuf.append(c);
                    break;
                // Shell-style wildcards: * matches any run of characters and ? exactly one.
                case '*':
                    sbuf.append(".*");
                    break;
                case '?':
                    sbuf.append(".");
                    break;
                default:
                    sbuf.append(c);
                    break;

            }
        }

        final String regex = sbuf.toString();
        // If nothing was translated the input is returned unanchored; otherwise anchors are added,
        // so "a*.log" becomes "^a.*\.log$".
        if (regex.equals(wildcard))
            return regex;
        else
            return String.format("^%s$", regex);
    }

    public static List<String> split(String str, String splitter) {
        // The separator is literal text, not a regex; pieces are trimmed and empty ones dropped,
        // so "a, ,b" split on "," gives [a, b].
        return Lists.newArrayList(Splitter
                                          .on(splitter)
                                          .omitEmptyStrings()
                                          .trimResults()
                                          .split(str));
    }

    public static String encode(String text) {
        if (Strings.isNullOrEmpty(text))
            return "";

        try {
            // Form encoding per URLEncoder: spaces become + and reserved characters become %XX, so
            // "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(text, Charsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            return ENCODING_MSG;
        }
    }

    public static String decode(String text) {
        if (Strings.isNullOrEmpty(text))
            return "";

        try {
            // Reverses encode: + decodes to a space and %XX sequences to UTF-8 characters.
            return URLDecoder.decode(text, Charsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            return DECODING_MSG;
        }
    }

    public static String encode(final String param, String text) {
        if (Strings.isNullOrEmpty(param) || Strings.isNullOrEmpty(text))
            return "";

        try {
            // Produces one name=value pair with only the value encoded: ("q", "a b") gives
            // "q=a+b"; an empty name or value yields "".
            return String.format("%s=%s", param, URLEncoder.encode(text, Charsets.UTF_8.name()));
        } catch (UnsupportedEncodingException e) {
            return ENCODING_MSG;
        }
    }

    public static String getClassDesc(final String classname) {
        try {
            // Class.forName loads and initializes the class, so its static initializers run on the
            // first lookup.
            final Class<?> clazz = Class.forName(classname);
            return clazz.getSimpleName();
        } catch (ClassNotFoundException e) {
            return classname;
        }
    }

    public static String getSimpleClassName(String className) {
        final String name = getClassDesc(className);
        // When the class cannot be loaded the full name comes back from getClassDesc, so the text
        // after the last dot is taken instead: "com.x.Foo" gives "Foo".
        return !name.contains(".") ? name : name.substring(name.lastIndexOf(".") + 1, name.length());
    }

    public static ExecutorService newCachedThreadPool(Class<?> clazz, String name) {
        // The thread factory receives a name built as the class's simple name, a space, then the
        // given name.
        return newCachedThreadPool(String.format("%s %s", clazz.getSimpleName(), name));
    }

    public static ExecutorService newCachedThreadPool(String name) {
        return Executors.newCachedThreadPool(new NamedThreadFactory(name));
    }

    public static ExecutorService newSingleThreadExecutor(Class<?> clazz, String name) {
        // A fixed pool of one thread, built through the same naming path as newFixedThreadPool.
        return Utils.newFixedThreadPool(1, clazz, name);
    }

    public static ExecutorService newFixedThreadPool(int poolSize, Class<?> clazz, String name) {
        return newFixedThreadPool(poolSize, String.format("%s %s", clazz.getSimpleName(), name));
    }

    public static ExecutorService newFixedThreadPool(int poolSize, String name) {
        return Executors.newFixedThreadPool(poolSize, new NamedThreadFactory(name));
    }

    public static ScheduledThreadPoolExecutor newScheduledThreadPool(int poolSize, String name) {
        return new ScheduledThreadPoolExecutor(poolSize, new NamedThreadFactory(name));
    }

    public static boolean isInCharArray(final char achar, final char[] chars) {
        for (final char c : chars)
            if (achar == c)
                return true;

        return false;
    }

    public static boolean validate(final String str, final char[] legalChars) {
        if (Strings.isNullOrEmpty(str))
            return true;

        final char[] chars = str.toCharArray();
        for (final char c : chars)
            if (!Character.isLetterOrDigit(c))
                if (!isInCharArray(c, legalChars))
                    return false;

        return true;
    }

    public static String reverse(final String source) {
        // Reverse a string
        final int len = source.length();
        final StringBuilder dest = new StringBuilder(len);
        // Walks chars from the end; a surrogate pair would come out with its two halves swapped.
        for (int i = len - 1; i >= 0; i--)
            dest.append(source.charAt(i));
        return dest.toString();
    }

    public static String replaceLast(String text, String target, String replacement) {
        // Reversing turns the last occurrence into the first, so replaceFirst can be used: "a.b.c"
        // with "." to "-" becomes "c.b.a", then "c-b.a", then "a.b-c".
        final String reversedText = reverse(text);
        final String reversedTarget = reverse(target);
        final String reversedReplacement = reverse(replacement);
        // Target and replacement are literal text, not regex syntax
        final String replaced = reversedText.replaceFirst(Pattern.quote(reversedTarget),
                                                          Matcher.quoteReplacement(reversedReplacement));
        return reverse(replaced);
    }
}
