/*
 * Builds a fresh database for a test and gives checkers a minimal rules context. create makes sure
 * the configuration file property is set and initializes JFig from it. It then publishes the
 * dictionary path from StandInSettings as a system property, and only after that binds and creates
 * a StandInDatabase under the given URL. rulesContext wraps an already open Db for checkers that
 * need nothing else.
 */
package com.brabetor.di;

import com.brabetor.bfw.config.BrabetorConfigLocator;
import com.brabetor.core.sql.Db;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.rules.RulesManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.igfay.jfig.JFig;

import standin.server.StandInDatabase;
import standin.server.StandInSettings;

/**
 * Test helper: the stand-in server's database, built with the shipped dictionary under an
 * in-memory URL, behind a configuration with no properties.
 */
public final class StandInTestDatabase {

	private StandInTestDatabase() {
	}

	public static void create(String url) throws Exception {
		// The property is written only when absent, so a value already set in the JVM is kept, and
		// every later call reuses the first temporary file.
		if (System.getProperty(BrabetorConfigLocator.FILENAME_PROPERTY) == null) {
			Path configuration = Files.createTempDirectory("di").resolve("configuration.xml");
			// The file holds a single empty properties section.
			Files.write(configuration, "<configuration><section name=\"properties\"/></configuration>".getBytes(StandardCharsets.UTF_8));
			System.setProperty(BrabetorConfigLocator.FILENAME_PROPERTY, configuration.toUri().toString());
		}
		// Runs on every call, after the property is settled, so each create initializes JFig from
		// the same configuration.
		JFig.initialize(new BrabetorConfigLocator(null));
		StandInSettings settings = new StandInSettings();
		// The dictionary setting is copied into a system property before the database is created,
		// so code that reads StandInSettings.DICTIONARY from the system finds it.
		System.setProperty(StandInSettings.DICTIONARY, settings.getDictionary());
		StandInDatabase database = new StandInDatabase(url);
		// bind runs before create, which receives the settings whose dictionary was just
		// published.
		database.bind();
		database.create(settings);
	}

	/** The context of a check run on its own, outside a load: the database alone. */
	public static RulesManager.RulesContext rulesContext(Db db) {
		return new RulesManager.RulesContext() {
			@Override
			public Db getDb() {
				return db;
			}

			@Override
			public FollowupHandler getFollowupHandler() {
				// Followups go to FollowupHandler.NULL rather than null, while the parameters and
				// the current line below are null; a checker given this context must not need
				// either of them.
				return FollowupHandler.NULL;
			}

			@Override
			public ParametersProvider getParametersProvider() {
				return null;
			}

			@Override
			public FormatedDataValueProvider getCurrentDISLine() {
				return null;
			}
		};
	}
}
