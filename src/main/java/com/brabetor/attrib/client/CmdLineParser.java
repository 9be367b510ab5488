package com.brabetor.attrib.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Small command-line parser for the client start: options are declared with a short form
 * ({@code -u value}) and a long form ({@code --url value} or {@code --url=value}), then read back
 * after {@link #parse(String[])}. An option that was not given reads as null.
 */
public class CmdLineParser {

	private final Map<String, Option> options = new HashMap<String, Option>();
	private final Map<Option, Object> values = new HashMap<Option, Object>();

	/**
	 * A declared option; its value is converted from the command-line text by
	 * {@link #parseValue(String)}.
	 */
	public abstract static class Option {
		private final String shortForm;
		private final String longForm;

		protected Option(final char shortForm, final String longForm) {
			this.shortForm = String.valueOf(shortForm);
			this.longForm = longForm;
		}

		String shortForm() {
			return shortForm;
		}

		String longForm() {
			return longForm;
		}

		protected abstract Object parseValue(String arg) throws IllegalOptionValueException;
	}

	/** Option whose value is kept as given. */
	private static class StringOption extends Option {
		StringOption(final char shortForm, final String longForm) {
			super(shortForm, longForm);
		}

		@Override
		protected Object parseValue(final String arg) {
			return arg;
		}
	}

	/** Option whose value must be a well-formed URL. */
	private static class UrlOption extends Option {
		UrlOption(final char shortForm, final String longForm) {
			super(shortForm, longForm);
		}

		@Override
		protected Object parseValue(final String arg) throws IllegalOptionValueException {
			try {
				return new URL(arg);
			} catch (final MalformedURLException e) {
				throw new IllegalOptionValueException(this, arg);
			}
		}
	}

	/** Raised by {@link CmdLineParser#parse(String[])} when the command line cannot be read. */
	public abstract static class OptionException extends Exception {
		OptionException(final String msg) {
			super(msg);
		}
	}

	/** An option not declared on the parser. */
	static class UnknownOptionException extends OptionException {
		UnknownOptionException(final String optionName) {
			super("Unknown option '" + optionName + "'");
		}
	}

	/** An option given without its value. */
	static class MissingOptionValueException extends OptionException {
		MissingOptionValueException(final Option option) {
			super("Missing value for option '--" + option.longForm() + "'");
		}
	}

	/** An option given with a value that its type does not accept. */
	static class IllegalOptionValueException extends OptionException {
		IllegalOptionValueException(final Option option, final String value) {
			super("Illegal value '" + value + "' for option '--" + option.longForm() + "'");
		}
	}

	private Option addOption(final Option option) {
		options.put("-" + option.shortForm(), option);
		options.put("--" + option.longForm(), option);
		return option;
	}

	public final Option addStringOption(final char shortForm, final String longForm) {
		return addOption(new StringOption(shortForm, longForm));
	}

	public final Option addUrlOption(final char shortForm, final String longForm) {
		return addOption(new UrlOption(shortForm, longForm));
	}

	/**
	 * Reads the arguments; arguments that are no option are skipped. Values read before a failure
	 * stay readable.
	 */
	public final void parse(final String[] argv) throws OptionException {
		values.clear();
		int position = 0;
		while (position < argv.length) {
			String curArg = argv[position];
			if (curArg == null || !curArg.startsWith("-") || curArg.length() == 1) {
				position++;
				continue;
			}
			if ("--".equals(curArg)) {
				// everything after "--" is left to the caller
				break;
			}
			String valueArg = null;
			final int equalsPos = curArg.indexOf('=');
			if (curArg.startsWith("--") && equalsPos != -1) {
				valueArg = curArg.substring(equalsPos + 1);
				curArg = curArg.substring(0, equalsPos);
			}
			final Option option = options.get(curArg);
			if (option == null)
				throw new UnknownOptionException(curArg);
			if (valueArg == null) {
				position++;
				if (position >= argv.length)
					throw new MissingOptionValueException(option);
				valueArg = argv[position];
			}
			// A null value (e.g. no SSO token) leaves the option unset.
			values.put(option, (valueArg == null) ? null : option.parseValue(valueArg));
			position++;
		}
	}

	/** @return the parsed value of the option, or null when it was not given */
	public final Object getOptionValue(final Option option) {
		return values.get(option);
	}
}
