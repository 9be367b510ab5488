/*
 * Holds the client endpoints derived from one base URL, plus an optional SSL keystore path. The
 * base comes either directly from a string through create, or from a JSON file through
 * createFromFile, whose paths are resolved by a PathResolver. Both factories wrap any failure in a
 * MessageException. The server configuration, SSO launch and token addresses are all built by
 * appending fixed suffixes to that base.
 */
package com.brabetor.attrib.client.app;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

public class ClientConfiguration {

    private final URL attribClientURL;
    private final URI serverConfigurationURI;
    private final URI initiateSSOPageURI;
    private final String sslKeyStorePath;

    /**
     * Builds a configuration without a keystore; a malformed URL or URI from the constructor
     * surfaces as the msg.415 error.
     */
    public static ClientConfiguration create(final String attribClientURL) {
        try {
            return new ClientConfiguration(attribClientURL, null);
        } catch (Exception e) {
            throw new MessageException(Message.error("msg.415"), e);
        }
    }

    /**
     * Resolves the file against the current working directory, or against the folder holding a
     * macOS .app bundle when run from inside one.
     */
    public static ClientConfiguration createFromFile(Path filePath) {
        return createFromFile(filePath, PathResolver.from(Path.of(".")));
    }

    public static ClientConfiguration createFromFile(Path filePath, PathResolver pathResolver) {
        try {
            final String fileContent;
            try (Stream<String> lines = Files.lines(pathResolver.resolve(filePath))) {
                // Lines are joined with no separator, so the JSON text is rebuilt without its line
                // breaks.
                fileContent = lines.collect(Collectors.joining());
            }
            final JSONObject jsonObject = new JSONObject(fileContent);
            // "attribclient-url" is required. "ssl-keystore-path" is optional and, when present,
            // is resolved against the same root as the file; when it is absent, getOrNull and
            // resolve both pass null through, and hasSslKeyStore then reports false.
            return new ClientConfiguration(
                    jsonObject.getString("attribclient-url"),
                    pathResolver.resolve(getOrNull(jsonObject, "ssl-keystore-path"))
            );
        } catch (Exception e) {
            // The error names the resolved file, so the message shows the absolute path that was
            // actually tried.
            throw new MessageException(Message.error("msg.file.invalid").set("FILE", pathResolver.resolve(filePath).toFile()),
                    e);
        }
    }

    private ClientConfiguration(final String attribClientURLasString,
                                final String sslKeyStorePath) throws Exception {
        this.attribClientURL = new URL(attribClientURLasString);
        this.serverConfigurationURI = new URI(attribClientURLasString + "/configuration.jsp");
        this.initiateSSOPageURI = new URI(attribClientURLasString + "/launch.jnlp");
        this.sslKeyStorePath = sslKeyStorePath;
    }

    public URL getAttribClientURL() {
        return attribClientURL;
    }

    public URI getServerLoginConfigurationURI() {
        return serverConfigurationURI;
    }

    public URI getInitiateSSOPage() {
        return initiateSSOPageURI;
    }

    /**
     * Example: initiator abc gives <base>/token/abc. A URISyntaxException is rethrown as
     * IllegalStateException, so callers need not declare it.
     */
    public URI getSsoTokenURIFor(final String initiatorId) {
        try {
            return new URI(this.attribClientURL + "/token/" + initiatorId);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSslKeyStorePath() {
        return sslKeyStorePath;
    }

    public boolean hasSslKeyStore() {
        return this.sslKeyStorePath != null;
    }

    private static String getOrNull(final JSONObject jsonObject, final String key) {
        if (jsonObject.has(key)) {
            return jsonObject.getString(key);
        } else {
            return null;
        }
    }
}
