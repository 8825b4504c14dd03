package com.melrotia.dsji.grammar;

import com.melrotia.polydsl.grammar.StatementException;

/**
 * Common base for statement errors raised by the Dsji grammar, carrying only a message.
 */
public class DsjiStatementException
        extends StatementException {
	private static final long serialVersionUID = 2417389663284225463L;

	/**
	 * @param message the message to display with the exception 
	 */
	public DsjiStatementException(String message) {
		super(message);
	}
}
