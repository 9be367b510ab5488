/*
 * Starts the desktop client by parsing command-line options, applying an optional server time zone
 * to the JVM, reducing the server URL to protocol, host and port, and picking a client type.
 * Optional developer login values are stored in system properties. It then runs the launcher's
 * chained initialisation steps and hands the resulting context to the application. Option parse
 * errors are only logged, so startup continues with whatever values were read. Any failure in the
 * launcher chain or the application init shows a dialog and exits with status -1.
 */
package com.brabetor.attrib.client;

import com.brabetor.attrib.client.splashscreen.BOneSplashFrame;
import com.brabetor.client.application.BOneType;
import com.brabetor.client.dialogs.ExceptionDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BOneApplication {

	// Logger init
	private static final Log log = LogFactory.getLog(BOneApplication.class);

	public static void main(final String[] args) {

		// Empty arguments are only logged; startup carries on, and the url lookup further down
		// then yields null on a null option value.
		if (args.length == 0)
			log.error("Missing Arguments");

		final CmdLineParser parser = new CmdLineParser();

		final CmdLineParser.Option urlOpt = parser.addUrlOption('u', "url");
		final CmdLineParser.Option timeZone = parser.addStringOption('z', "timezone");
		final CmdLineParser.Option clientType = parser.addStringOption('c', "clientType");
		final CmdLineParser.Option ssoAutologinToken = parser.addStringOption('t', "ssoAutologinToken");
		final CmdLineParser.Option clientOption = parser.addStringOption('n', "client");
		final CmdLineParser.Option login = parser.addStringOption('l', "login");
		final CmdLineParser.Option pwd = parser.addStringOption('p', "pwd");
		final CmdLineParser.Option dev = parser.addStringOption('d', "dev");

		BOneSplashFrame.init();

		try {
			// A parse failure is only logged, and startup goes on with the option values read
			// below.
			parser.parse(args);
		} catch (final CmdLineParser.OptionException e) {
			log.error(e.getMessage(), e);
		}

		final String serverTimeZoneId = getServerTimeZoneId(parser, timeZone);
		final URL url = getUrl(parser, urlOpt);
		final BOneType boneType = getBoneType(parser, clientType);

		log.info("Server URL= " + url);
		log.info("Server TimeZone Id= " + serverTimeZoneId);
		log.info("Client Type= " + boneType);
		log.info("javax.xml.parsers.SAXParserFactory= " + System.getProperties().getProperty("javax.xml.parsers.SAXParserFactory"));
		log.info("javax.xml.parsers.DocumentBuilderFactory= " + System.getProperties().getProperty("javax.xml.parsers.DocumentBuilderFactory"));

		final String token = (String) parser.getOptionValue(ssoAutologinToken);
		final String clientName = (String) parser.getOptionValue(clientOption);

		// The developer settings become system properties before the launcher chain starts.
		initForDevVersion(dev, parser, login, pwd, clientName);
		try {
			// String.valueOf turns a null url into the text "null" instead of throwing, so a
			// missing or malformed url still reaches the launcher.
			final String serverURL = String.valueOf(url);
			// Any Throwable from these chained steps, or from the application init below, is shown
			// in a dialog and the JVM exits with -1.
			final BOneContextImpl bOneContext = BOneLauncher.init(serverURL).initVersionManager().initGui(boneType)
					.processAuthentification(token).initAdministrationService().initServices().initMetamodel()
					.loadTypologies().loadInstrumentCache().initialiseInjectionRepositories().forceUTF8Font()
					.checkVersions().end();

			DataAttribApplicationImpl.create(bOneContext).init();
		} catch (final Throwable e) {
			ExceptionDialog.showException(e);
			System.exit(-1);
		}
	}


	/**
	 * Returns the raw option value, null when the option is absent. When present, it sets the
	 * user.timezone property and the default zone from it. TimeZone.getTimeZone falls back to GMT
	 * for an ID it does not recognise.
	 */
	private static String getServerTimeZoneId(final CmdLineParser parser, final CmdLineParser.Option timeZone) {
		// Setting the timeZone
		final String serverTimeZoneId = (String) parser.getOptionValue(timeZone);
		// timezone handling
		if (serverTimeZoneId != null) {
			System.setProperty("user.timezone", serverTimeZoneId);
			TimeZone.setDefault(TimeZone.getTimeZone(System.getProperty("user.timezone")));
		}
		return serverTimeZoneId;
	}


	private static BOneType getBoneType(final CmdLineParser parser, final CmdLineParser.Option clientType) {
		final String clientTypeString = (String) parser.getOptionValue(clientType);
		// Only the exact, case-sensitive text COMPOSITE selects the composite type; null or any
		// other value gives the standard type.
		if ("COMPOSITE".equals(clientTypeString))
			return BOneType.gipsAlone();
		else
			return BOneType.standard();
	}


	static URL getUrl(final CmdLineParser parser, final CmdLineParser.Option urlOpt) {
		final URL url;

		final URL attribClientUrl = (URL) parser.getOptionValue(urlOpt);
		if (attribClientUrl == null) {
			log.error("Missing url option");
			return null;
		}
		final String protocol = attribClientUrl.getProtocol();
		final String host = attribClientUrl.getHost();
		// getPort gives -1 when the URL names no port, so the protocol default is used instead,
		// such as 80 for http.
		final int port = (attribClientUrl.getPort() == -1) ? attribClientUrl.getDefaultPort() : attribClientUrl.getPort();

		try {
			url = new URL(protocol + "://" + host + ":" + port);
		} catch (final MalformedURLException e) {
			log.error("Malformed URL:" + protocol + "://" + host + ":" + port, e);
			return null;
		}
		return url;
	}


	/**
	 * Dans le cas d'une version de développement, on ajoute un login et un mot
	 * de passe par défaut (non demandé a l'authentification)
	 */
	private static void initForDevVersion(final CmdLineParser.Option dev, final CmdLineParser parser,
			final CmdLineParser.Option login, final CmdLineParser.Option pwd, final String client) {
		final String loginValue;
		final String password;
		// Any value of the dev option turns dev mode on; its content is never checked.
		if (parser.getOptionValue(dev) == null)
			return;

		loginValue = (String) parser.getOptionValue(login);
		password = (String) parser.getOptionValue(pwd);

		System.setProperty("dev.version", "true");
		// Login, password and client name are each set only when given, so a property that is not
		// given keeps any value it already had.
		if (loginValue != null)
			System.setProperty("dev.version.login", loginValue);
		if (password != null)
			System.setProperty("dev.version.password", password);
		if (client != null)
			System.setProperty("dev.version.clientName", client);

	}
}
