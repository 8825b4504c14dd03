/*
 * Guards destructive actions by requiring an explicit confirmation word.
 */
package com.talbetor.util;

import com.melrotia.util.Utils;

import javax.management.OperationsException;

public class MBeanUtils {

    public static void verifyDeletion(final String confirmation) throws OperationsException {
        // Accepts "yes" in any letter case, such as "YES". Null or any other value throws
        // OperationsException.
        if (Utils.isValidString(confirmation) && confirmation.equalsIgnoreCase("yes"))
            return;

        throw new OperationsException(String.format("Confirm action with a %s value", Utils.quote("yes")));
    }

}
