/*
 * Checked IOException thrown by launchers, carrying only a message.
 */
package com.talbetor.launcher;

import java.io.IOException;

public class LauncherException extends IOException {

	private static final long serialVersionUID = 4287943841115868903L;

	public LauncherException(final String s) {
		super(s);
	}
}
