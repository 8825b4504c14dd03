/*
 * Base for launchers that build a user session from a GenericOptions subtype and connect it once.
 * It supplies command-line option factories that write straight into the options object, plus a
 * version option that prints and exits. connect passes the options and server URL to the
 * subclass's init, which must set the user session, and then connects that session; disconnect
 * tears it down. Both methods lock on the connected flag.
 */
package com.talbetor.launcher;

import com.talbetor.bridge.client.UserSession;
import com.talbetor.util.TalbeTorVersionInfo;
import com.melrotia.polydsl.util.args.CommandLineOption;
import com.melrotia.util.Utils;

import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public abstract class GenericLauncher<T extends GenericOptions> {

	protected static final String version = TalbeTorVersionInfo.getVersion();
	protected static final PrintWriter console = new PrintWriter(System.out);

	/**
	 * When parsed, prints the version to standard output and ends the process with status 1.
	 */
	public static final CommandLineOption VersionOption = new CommandLineOption(new String[] { "--version", "-v" }, false, 0, false, new CommandLineOption.Action() {
		public void invoke(String... args) {
			console.printf("Version: %s\n", version);
			console.flush();
			System.exit(1);
		}
	});

	/**
	 * Each factory binds to one options instance, and its action stores the first argument there
	 * when the option is parsed. The prop and file options append to a list, while the others
	 * overwrite a single value.
	 */
	protected static CommandLineOption newPropertyOption(final GenericOptions options) {
		return new CommandLineOption(new String[] { "--prop", "-pr" }, false, 1, false, new CommandLineOption.Action() {
			public void invoke(String... args) {
				options.getPropFileList().add(args[0]);
			}
		});
	}

	protected static CommandLineOption newUserNameOption(final GenericOptions options) {
		return new CommandLineOption(new String[] { "--username", "-u" }, false, 1, true, new CommandLineOption.Action() {
			public void invoke(String... args) {
				options.setUserName(args[0]);
			}
		});
	}

	protected static CommandLineOption newPasswordOption(final GenericOptions options) {
		return new CommandLineOption(new String[] { "--password", "-p" }, false, 1, true, new CommandLineOption.Action() {
			public void invoke(String... args) {
				options.setPassword(args[0]);
			}
		});
	}

	protected static CommandLineOption newServerOption(final GenericOptions options) {
		return new CommandLineOption(new String[] { "--server", "-s" }, false, 1, true, new CommandLineOption.Action() {
			public void invoke(String... args) {
				options.setServerUrl(args[0]);
			}
		});
	}

	protected static CommandLineOption newLoggingOption(final GenericOptions options) {
		return new CommandLineOption(new String[] { "--consolelogging", "-cl" }, false, 0, true, new CommandLineOption.Action() {
			public void invoke(String... args) {
				options.setConsoleLogging(true);
			}
		});
	}

	protected static CommandLineOption newNameOption(final GenericOptions options) {
		return new CommandLineOption(new String[] { "--name", "-n" }, false, 1, true, new CommandLineOption.Action() {
			public void invoke(String... args) {
				options.setAlternateHostName(args[0]);
			}
		});
	}

	protected static CommandLineOption newFileOption(final GenericOptions options) {
		return new CommandLineOption(new String[] { "--file", "-f" }, false, 1, false, new CommandLineOption.Action() {
			public void invoke(String... args) {
				options.getScriptFileList().add(args[0]);
			}
		});
	}

	/**
	 * established stays true after the first successful connect, even after disconnect, so a
	 * launcher connects at most once; connected tracks the current state.
	 */
	private final AtomicBoolean established = new AtomicBoolean(false);
	private final AtomicBoolean connected = new AtomicBoolean(false);
	private UserSession userSession = null;
	private final T options;

	protected GenericLauncher(final T options) {
		this.options = options;
	}

	public T getOptions() {
		return this.options;
	}

	protected UserSession getUserSession() {
		return this.userSession;
	}

	protected void setUserSession(final UserSession userSession) {
		this.userSession = userSession;
	}

	private AtomicBoolean getConnected() {
		return this.connected;
	}

	public boolean isConnected() {
		return this.getConnected().get();
	}

	private AtomicBoolean getEstablished() {
		return this.established;
	}

	/**
	 * Must call setUserSession before returning, because connect calls getUserSession().connect()
	 * right after it.
	 */
	protected abstract void init(T options, URI uri);

	/**
	 * Unless console logging is on, the root logger's stdout appender is removed before init,
	 * which keeps log output off the console. If init or the session's connect throws, neither
	 * flag is set, so connect can be tried again.
	 */
	public GenericLauncher connect() throws LauncherException, MalformedURLException {
		synchronized (this.getConnected()) {
			if (this.getEstablished().get())
				throw new LauncherException(String.format("%s already connected/disconnected.", this.getClass().getSimpleName()));
			if (this.isConnected())
				throw new LauncherException(String.format("%s already connected.", this.getClass().getSimpleName()));

			final T options = this.getOptions();

			if (!options.isConsoleLogging())
				Logger.getRootLogger().removeAppender("stdout");

			this.init(options, Utils.asUrl(options.getServerUrl()));
			this.getUserSession().connect();
			this.getConnected().set(true);
			this.getEstablished().set(true);
		}

		return this;
	}

	/**
	 * Does nothing when not connected. After a disconnect, connect throws because established is
	 * still true.
	 */
	public GenericLauncher disconnect() {
		synchronized (this.getConnected()) {
			if (this.isConnected()) {
				this.getUserSession().disconnect();
				this.getConnected().set(false);
			}
		}

		return this;
	}
}
