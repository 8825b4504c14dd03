/*
 * An update step that may fail with StatementException, plus a separate notification callback.
 */
package com.talbetor.util;

import com.melrotia.polydsl.grammar.StatementException;

public interface UpdateAction {
	void update()
	    throws StatementException;

	void notification();
}
