/*
 * Loads settings from a list of properties files and builds one shared, lazily created JavaMail
 * session. init takes the command-line properties, loads each file in list order, writes the
 * command-line values back into System properties, and copies mail-related System properties into
 * the shared mail settings. getMailSession builds the session from those settings on its first
 * call, so it should follow init. The mail settings and the session are static state shared by
 * every caller.
 */
package com.melrotia.polydsl.util.properties;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.util.PropertyUtils;
import com.melrotia.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

import org.apache.log4j.Logger;

public abstract class SystemProperties {
    private final static Logger     logger         = Logger.getLogger(SystemProperties.class);
    private final static Properties mailProperties = new Properties();
    private static       Session    session        = null;

    /**
     * Static-only holder: the private constructor keeps it from being instantiated or extended
     * from outside.
     */
    private SystemProperties() {
    }

    public static void init(final String propFile)
            throws InvalidPropertiesFile {
        init(Lists.newArrayList(propFile));
    }

    public static void init(final List<String> propFileList)
            throws InvalidPropertiesFile {
        // Taken before any file is loaded and written back into System properties afterwards, so
        // for a key set both ways the System property ends with the command-line value.
        final Properties originalProps = PropertyUtils.getCommandLineProperties();
        loadProperties(propFileList);
        applyCommandLineProperties(originalProps);
        // Runs last so the copied mail settings reflect the command-line values that have just
        // been reapplied.
        applyMailProperties();
    }

    public static Session getMailSession() {
        // Once built, the session is returned without locking. Otherwise the check is repeated
        // under the mailProperties lock, so concurrent first callers build it only once.
        if (session != null) {
            return session;
        }
        else {
            synchronized (mailProperties) {
                if (session == null) {
                    // Ensure the SMTP credentials are configured
                    final String user = (String) PropertyUtils.getRequiredProperty("mail.smtp.user");
                    final String password = (String) PropertyUtils.getRequiredProperty("mail.smtp.password");
                    session = Session.getDefaultInstance(mailProperties,
                            new Authenticator() {
                                protected PasswordAuthentication getPasswordAuthentication() {
                                    return new PasswordAuthentication(mailProperties.getProperty("mail.smtp.user"),
                                            mailProperties.getProperty("mail.smtp.password"));
                                }
                            });

                    // Read from System properties rather than the mail settings, and applied only
                    // when non-empty; any value other than "true" (case ignored) turns debugging
                    // off.
                    final String debug = System.getProperty("mail.debug");
                    if (!Strings.isNullOrEmpty(debug))
                        session.setDebug(debug.equalsIgnoreCase("true"));
                }

                return session;
            }
        }
    }

    private static void applyMailProperties() {
        for (final Object keyObject : System.getProperties().keySet()) {
            final String key = (String) keyObject;
            // Only keys starting with "mail." or "javax." are copied; earlier entries with the
            // same key are overwritten, and none are removed.
            if (key.startsWith("mail.") || key.startsWith("javax.")) {
                mailProperties.setProperty(key, System.getProperties().getProperty(key));
            }
        }
    }

    /**
     * Tries the name as given, then each CLASSPATH entry split on the path separator; the first
     * existing file wins and the rest are not read.
     */
    public static void loadPropertiesFileOnClasspath(final String fileName)
            throws InvalidPropertiesFile {

        try {
            if (loadPropertiesFile(fileName))
                return;

            final String classpath = System.getenv("CLASSPATH");
            if (!Strings.isNullOrEmpty(classpath)) {
                for (final String dir : Splitter.on(File.pathSeparator).split(classpath)) {
                    // Entries are joined with "/", so a CLASSPATH of "lib:conf" on Unix tries
                    // "lib/app.properties" and then "conf/app.properties".
                    if (loadPropertiesFile(dir + "/" + fileName))
                        return;
                }
            }
        }
        catch (final IOException e) {
            // An I/O failure on a file that exists ends the search at once, without trying later
            // entries.
            throw new InvalidPropertiesFile("Failed to load properties: %s %s", fileName, Utils.braced(e.getMessage()));
        }

        // Reached only when no candidate path exists.
        throw new InvalidPropertiesFile("Cannot find properties file: %s", fileName);
    }

    private static void loadProperties(final List<String> propFileList)
            throws InvalidPropertiesFile {
        // A null list loads nothing. Files load in list order, and the first one that fails aborts
        // init after the earlier files' keys have already been applied.
        if (propFileList != null) {
            for (final String propFile : propFileList)
                loadPropertiesFileOnClasspath(propFile);
        }
    }

    private static boolean loadPropertiesFile(final String fileName)
            throws IOException {

        // A missing file returns false, so the caller goes on to its next candidate path.
        if (!Utils.fileExists(fileName))
            return false;
        logger.info(String.format("Loading properties from: %s", fileName));

        final Properties properties = new Properties();

        FileInputStream in = null;
        try {
            in = new FileInputStream(fileName);
            properties.load(in);
        }
        finally {
            // The stream is closed even when load throws; a failure to close surfaces as an
            // IOException.
            if (in != null)
                in.close();
        }

        for (final Object keyObject : properties.keySet()) {
            final String key = (String) keyObject;
            // Keys that isSystemName flags are logged and skipped; every other key goes to
            // PropertyUtils.setProperty.
            if (PropertyUtils.isSystemName(key))
                logger.error("Illegal property name: " + key);
            else
                PropertyUtils.setProperty(key, properties.getProperty(key));
        }

        return true;
    }

    private static void applyCommandLineProperties(final Properties properties) {
        for (final Object keyObject : properties.keySet()) {
            final String key = (String) keyObject;
            if (key.startsWith("com.sun.")) {
                // com.sun. keys are skipped; the other keys are still reapplied.
                continue;
            }
            // Every other key in the given set overwrites the System property of the same name.
            System.getProperties().setProperty(key, properties.getProperty(key));
        }
    }
}
