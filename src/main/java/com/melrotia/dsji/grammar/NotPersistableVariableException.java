/*
 * Statement error for a variable that cannot be persisted, with its name passed through
 * Utils.quote in the message.
 */
package com.melrotia.dsji.grammar;

import com.melrotia.util.Utils;

public class NotPersistableVariableException
        extends DsjiStatementException {
	private static final long serialVersionUID = -5185480594482387097L;

	/**
	 * @param name of the non persitable variable
	 */
	public NotPersistableVariableException(String name) {
		super("Not persistable variable " + Utils.quote(name));
	}
}
