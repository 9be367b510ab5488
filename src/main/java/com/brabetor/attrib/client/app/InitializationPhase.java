/*
 * Runs the client start-up steps as a chain on one object: readLocalConfiguration sets
 * clientConfiguration, initSslLayer uses it to set up the SSL layer, and
 * getLoginConfigurationFromServer fetches the server's login settings over HTTP into
 * serverLoginConfiguration. Each step returns this. The later steps depend on the first having
 * run, because they dereference clientConfiguration.
 */
package com.brabetor.attrib.client.app;

import com.brabetor.cxf.ClientSSL;
import com.brabetor.framework.baas.authentication.ServerLoginConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.stream.Collectors;

class InitializationPhase {

    private ClientConfiguration clientConfiguration;
    private ServerLoginConfiguration serverLoginConfiguration;

    public static InitializationPhase init() {
        return new InitializationPhase();
    }

    InitializationPhase readLocalConfiguration(final String[] args, final Path boneConfigFile) {
        // Exactly one argument is taken as the base URL; with no arguments or with several, the
        // JSON file is read instead.
        if (args.length == 1) {
            this.clientConfiguration = ClientConfiguration.create(args[0]);
        } else {
            this.clientConfiguration = ClientConfiguration.createFromFile(boneConfigFile);
        }
        return this;
    }

    /**
     * SSL is configured only when a keystore path was given; in the start-up chain this step runs
     * before the server fetch.
     */
    InitializationPhase initSslLayer() {
        if (clientConfiguration.hasSslKeyStore()) {
            ClientSSL.init(this.clientConfiguration.getSslKeyStorePath());
        }
        return this;
    }

    InitializationPhase getLoginConfigurationFromServer() throws IOException, NoSuchAlgorithmException {
        HttpCaller.http().get(this.clientConfiguration.getServerLoginConfigurationURI(),
                con -> {
                    // Calling getResponseCode sends the request; any status other than 200 aborts
                    // start-up with an IOException naming the URI.
                    int httpErrorCode = con.getResponseCode();
                    if (httpErrorCode != 200) {
                        throw new IOException("Unable to read configuration from Server (HTTP Error code : " + httpErrorCode + ")" +
                                " - " + this.clientConfiguration.getServerLoginConfigurationURI());
                    }
                    try (final InputStream inputStream = con.getInputStream()) {
                        // The body is decoded with the platform default charset, because no
                        // charset is passed to InputStreamReader, and its lines are rejoined with
                        // newlines before XML parsing.
                        final String xmlResponseBody =
                                new BufferedReader(new InputStreamReader(inputStream))
                                        .lines()
                                        .collect(Collectors.joining("\n"));
                        this.serverLoginConfiguration =
                                ServerLoginConfiguration.fromXml(xmlResponseBody);
                    }
                });
        return this;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    public ServerLoginConfiguration getServerLoginConfiguration() {
        return serverLoginConfiguration;
    }

}
