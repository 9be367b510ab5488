package com.brabetor.di.engine;

import com.brabetor.di.formats.Format;
import com.brabetor.di.formats.xml.FormatAndSource;

/**
 * This interface defines an object capable to launch the additionnal Data Import DB process for a given DI.
 *
 * This allow to not force one specific type of process (like a treatment) to be launched for the DI. Since all process types may be used.
 */
public interface DIAdditionnalProcessLauncher {

	/**
	 * No-op launcher: every stage hook of the engine can call launch unconditionally, and nothing
	 * runs and nothing is thrown.
	 */
	public static final DIAdditionnalProcessLauncher NULL = (additionnalProcess, sessionId, formatAndSource) -> {
		// do nothing
	};

	/**
	 * This method will launch the Additionnal DB Process
	 *
	 * @param additionnalProcess
	 *            The process to launch for the DI
	 * @param sessionId
	 *            The identifier of the current DI session
	 * @param formatAndSource
	 *            The current format and source representation
	 * @throws AlreadyLoggedException
	 *             Indicates that an exception happened during the treatment, but it has been logged correctly
	 */
	public void launch(Format.AdditionnalProcess additionnalProcess, Integer sessionId, FormatAndSource formatAndSource)
		throws AlreadyLoggedException;
}
