package com.brabetor.attrib.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.URL;

import org.junit.Test;

/**
 * The start options as BOneApplication declares and reads them, with the command lines the
 * launchers (NativeBOneApplication, AWSEnvironmentSelector) give it.
 */
public class CmdLineParserTest {

	private final CmdLineParser parser = new CmdLineParser();
	private final CmdLineParser.Option urlOpt = parser.addUrlOption('u', "url");
	private final CmdLineParser.Option timeZone = parser.addStringOption('z', "timezone");
	private final CmdLineParser.Option clientType = parser.addStringOption('c', "clientType");
	private final CmdLineParser.Option ssoAutologinToken = parser.addStringOption('t', "ssoAutologinToken");
	private final CmdLineParser.Option dev = parser.addStringOption('d', "dev");
	private final CmdLineParser.Option login = parser.addStringOption('l', "login");

	@Test
	public void readsTheLaunchersCommandLines() throws Exception {
		parser.parse(new String[] {"-u", "http://localhost:8080/attribclient/", "-z", "Europe/Paris",
				"-c", "COMPOSITE", "--ssoAutologinToken", "empty"});
		assertEquals("http://localhost:8080/attribclient/", String.valueOf(parser.getOptionValue(urlOpt)));
		assertEquals("Europe/Paris", parser.getOptionValue(timeZone));
		assertEquals("COMPOSITE", parser.getOptionValue(clientType));
		assertEquals("empty", parser.getOptionValue(ssoAutologinToken));
		assertNull(parser.getOptionValue(dev));
		// (URLs are compared as text: URL.equals looks the host up)
		// the server address keeps protocol, host and port only
		assertEquals("http://localhost:8080", BOneApplication.getUrl(parser, urlOpt).toString());

		// a new parse forgets the last one; long form with '=', no port gives the protocol's
		parser.parse(new String[] {"--url=https://bone.example/attribclient/", "-d", "dev", "-l", "admin"});
		assertEquals("https://bone.example:443", BOneApplication.getUrl(parser, urlOpt).toString());
		assertEquals("dev", parser.getOptionValue(dev));
		assertEquals("admin", parser.getOptionValue(login));
		assertNull(parser.getOptionValue(timeZone));
	}

	@Test
	public void refusesWhatItCannotRead() {
		assertRefused("-u", "localhost:8080/attribclient/", "-z", "UTC"); // no protocol
		assertRefused("-u", "http://localhost:8080/attribclient/", "-x", "1");
		assertRefused("-u", "http://localhost:8080/attribclient/", "--ssoAutologinToken");
		// values read before the failure stay readable: BOneApplication carries on with them
		assertEquals("http", ((URL) parser.getOptionValue(urlOpt)).getProtocol());
	}

	private void assertRefused(String... args) {
		try {
			parser.parse(args);
			fail("accepted " + String.join(" ", args));
		} catch (CmdLineParser.OptionException expected) {
		}
	}
}
