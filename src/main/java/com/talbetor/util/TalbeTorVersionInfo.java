package com.talbetor.util;

import com.melrotia.util.VersionAnnotation;

/**
 * The version of TalbeTor, read from the VersionAnnotation on package com.talbetor.
 */
public class TalbeTorVersionInfo {

    public static String getVersion() {
        try {
            // Package annotations live on the synthetic package-info class, which can only be
            // loaded by its binary name.
            final VersionAnnotation annotation =
                    Class.forName("com.talbetor.package-info").getAnnotation(VersionAnnotation.class);
            return String.format("%s (%s)", annotation.version(), annotation.date());
        }
        catch (ClassNotFoundException e) {
            // Without a package-info class the version reads as "unknown" rather than failing.
            return "unknown";
        }
    }
}
