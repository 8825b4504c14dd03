/*
 * Statement error for a read-only variable, with its name passed through Utils.quote in the
 * message.
 */
package com.melrotia.dsji.grammar;

import com.melrotia.util.Utils;

public class ReadOnlyVariableException
        extends DsjiStatementException {
	private static final long serialVersionUID = -2814146101507293537L;

	/**
	 * @param name the read-only variable's name
	 */
	public ReadOnlyVariableException(String name) {
		super("Read-only variable " + Utils.quote(name));
	}
}
