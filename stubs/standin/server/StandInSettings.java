/*
 * Stand-in of the application server (the client's host, which is not part of this code): its settings.
 */
package standin.server;

import com.brabetor.di.dictionaries.DictionaryLocatorFromFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.TimeZone;

/**
 * The settings of the stand-in server. A value is taken from the system property of the same name,
 * else from the settings file (system property {@code standin.settings}, by default
 * {@code standin.properties} in the working directory, read when present), else the default.
 */
public class StandInSettings {
	public static final String PORT = "standin.port";
	public static final String HOST = "standin.host";
	public static final String CLIENT_TYPE = "standin.clientType";
	public static final String USE_SSO = "standin.useSSO";
	public static final String TIME_ZONE_ID = "standin.timeZoneId";
	public static final String DB_URL = "standin.db.url";
	public static final String USER_LOGIN = "standin.user.login";
	public static final String USER_PASSWORD = "standin.user.password";
	public static final String PUBLIC_VERSION = "standin.publicVersion";
	/** The data import dictionary (a URL), the setting that DictionaryLocatorFromFile reads. */
	public static final String DICTIONARY = DictionaryLocatorFromFile.DICO_FILE_NAME;
	/** The dictionary shipped with the data import engine (com.brabetor.di). */
	public static final String SHIPPED_DICTIONARY = "/com/brabetor/di/dictionaries/dictionary.xml";
	/**
	 * {@code standin.reports} (reports): the folder of the report documents, a sub-folder per template
	 * type (BIRT, VRS, BO_REPOSITORY, BO_FULL_CLIENT) holding the documents, in sub-folders named by
	 * their categories.
	 */
	public static final String REPORTS = "standin.reports";

	private final Properties file = new Properties();

	public StandInSettings() {
		Path path = Paths.get(System.getProperty("standin.settings", "standin.properties"));
		if (Files.isRegularFile(path)) {
			try (InputStream in = new FileInputStream(path.toFile())) {
				file.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("Unable to read the settings file " + path, e);
			}
		}
	}

	public String get(String key, String defaultValue) {
		return System.getProperty(key, file.getProperty(key, defaultValue));
	}

	public int getPort() {
		return Integer.parseInt(get(PORT, "8480"));
	}

	public String getHost() {
		return get(HOST, "localhost");
	}

	public String getClientType() {
		return get(CLIENT_TYPE, "STANDARD");
	}

	public boolean isUseSSO() {
		return Boolean.parseBoolean(get(USE_SSO, "false"));
	}

	public String getTimeZoneId() {
		return get(TIME_ZONE_ID, TimeZone.getDefault().getID());
	}

	public String getDbUrl() {
		return get(DB_URL, "jdbc:hsqldb:mem:standin");
	}

	public String getUserLogin() {
		return get(USER_LOGIN, "standin");
	}

	public String getUserPassword() {
		return get(USER_PASSWORD, "standin");
	}

	/**
	 * The server properties (section "properties" of the server's configuration, read by BOneProperties):
	 * the entries of the settings file whose key starts with "com.brabetor.".
	 */
	public Properties getServerProperties() {
		Properties serverProperties = new Properties();
		for (String key : file.stringPropertyNames()) {
			if (key.startsWith("com.brabetor.")) {
				serverProperties.setProperty(key, file.getProperty(key));
			}
		}
		return serverProperties;
	}

	public String getReportsFolder() {
		return get(REPORTS, "reports");
	}

	/**
	 * The data import dictionary: the one the setting names, else the shipped one.
	 */
	public String getDictionary() {
		return get(DICTIONARY, String.valueOf(StandInSettings.class.getResource(SHIPPED_DICTIONARY)));
	}

	/**
	 * The public version the server gives, when set; else the server gives the version of this build.
	 */
	public String getPublicVersion() {
		return get(PUBLIC_VERSION, null);
	}
}
