/*
 * Starts the client in native mode. It reads the local configuration, sets up SSL, fetches the
 * server login settings, and runs a browser SSO login when the server asks for one. It then
 * launches BOneApplication with the resulting URL, time zone, client type and token. The steps run
 * strictly in that order, each depending on the previous one's result, and any exception is shown
 * in an error dialog before the JVM exits with status -1.
 */
package com.brabetor.attrib.client.app;

import com.brabetor.attrib.client.BOneApplication;
import com.brabetor.attrib.client.splashscreen.BOneSplashFrame;
import com.brabetor.framework.baas.authentication.ServerLoginConfiguration;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIResource;

import java.nio.file.Paths;

import javax.swing.UIManager;

public class NativeBOneApplication {

    public static void main(String[] args) {
        // The client logs to b-one.log in the user's home directory (read by Tools / View gui log...).
        System.setProperty("log4j.configuration", "b-one-log4j.properties");
        // Catches every Exception from start-up, including configuration, HTTP and SSO failures.
        try {
            run(args);
        } catch (Exception exception) {
            GUIDialog.showDialog(null, exception, GUIResource.getGuiString("error"),
                    UIManager.getIcon("OptionPane.errorIcon"));
            System.exit(-1);
        }
    }

    private static void run(final String[] args) throws Exception {

        BOneSplashFrame.init();

        // bone-config.json is a relative path; PathResolver resolves it against the working
        // directory, or against the folder next to a macOS .app bundle.
        final InitializationPhase init =
                InitializationPhase.init()
                        .readLocalConfiguration(args, Paths.get("bone-config.json"))
                        .initSslLayer()
                        .getLoginConfigurationFromServer();

        final ServerLoginConfiguration serverLoginConfiguration = init.getServerLoginConfiguration();
        final ClientConfiguration clientConfiguration           = init.getClientConfiguration();
        // "empty" is sent as the token when the server does not use SSO, so the
        // --ssoAutologinToken option always has a value.
        String token = "empty";
        if (serverLoginConfiguration.isUseSSO()) {
            // Blocks until the SSO polling returns a token or fails; a failure propagates up to
            // main's error dialog.
            SSOPhase sso = SSOPhase.init(clientConfiguration)
                    .openBrowserToStartAuthenticationPhase()
                    .waitForAuthenticationResponse();
            token = sso.getSsoAuthenticationToken();
        }
        startBOneGUI(serverLoginConfiguration, clientConfiguration, token);
    }

    private static void startBOneGUI(final ServerLoginConfiguration serverLoginConfiguration,
                                     final ClientConfiguration clientConfiguration,
                                     final String token) {
        // These JAXP properties select the Xerces parser factories for any SAXParserFactory or
        // DocumentBuilderFactory lookup made afterwards, so they are set before BOneApplication
        // starts.
        System.setProperty("javax.xml.parsers.SAXParserFactory",
                "org.apache.xerces.jaxp.SAXParserFactoryImpl");
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
                "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
        clientConfiguration.getAttribClientURL();
        final String[] parameters = new String[]{
                "-u", clientConfiguration.getAttribClientURL().toString(),
                "-z", serverLoginConfiguration.getTimeZoneId(),
                "-c", serverLoginConfiguration.getClientType(),
                "--ssoAutologinToken", token
        };
        BOneApplication.main(parameters);
    }

}
