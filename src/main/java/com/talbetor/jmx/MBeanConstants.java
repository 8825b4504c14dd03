/*
 * Holds the shared confirmation prompt constants: the field key and its help text.
 */
package com.talbetor.jmx;

public interface MBeanConstants {
    public final static String Confirmation = "confirmation";
    public final static String ConfirmHelp  = "Type \"yes\" to confirm action.";
}
