/*
 * Statement error for a variable that is not defined, with its name passed through Utils.quote in
 * the message.
 */
package com.melrotia.dsji.grammar;

import com.melrotia.util.Utils;

public class UndefinedVariableException
        extends DsjiStatementException {
	private static final long serialVersionUID = 6632947616937124615L;

	/**
	 * @param name of the undefined variable
	 */
	public UndefinedVariableException(String name) {
		super("Undefined variable " + Utils.quote(name));
	}
}
