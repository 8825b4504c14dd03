/*
 * Checked exception whose message is the user name passed in.
 */
package com.melrotia.polydsl.xmpp;

public class UnknownUserException
    extends Exception {
    private static final long serialVersionUID = 3640380572515959997L;


    public UnknownUserException(final String userName) {
        super(userName);

    }

}
