/*
 * Lets a developer pick a target environment in a Swing window and then launches BOneApplication
 * against it. main fetches namespace names over HTTP through getAwsNamespaces, puts a localhost
 * entry first, preselects the choice remembered in user Preferences, and wires one connect action
 * to both the combo box and the button. That action saves the choice under LAST_AWS_ENV, closes
 * the window and starts the client on a new thread. The client receives the original arguments,
 * plus the environment URL from toEnvironmentURL and, when the checkbox is ticked, fixed login
 * options.
 */
package com.brabetor.attrib.client.app;

import com.brabetor.attrib.client.BOneApplication;
import com.brabetor.attrib.client.splashscreen.BOneSplashFrame;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIResource;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;

public class AWSEnvironmentSelector {

    /**
     * Preferences key holding the last connected environment name; the connect action writes it
     * and selectLastSelectedEnvironment reads it back on the next run.
     */
    public static final String LAST_AWS_ENV = "LAST_AWS_ENV";
    /**
     * Padded with spaces and '=' so it cannot equal a fetched name, since getAwsNamespaces only
     * accepts lowercase letters, digits and hyphens; toEnvironmentURL compares against it to
     * choose the local URL.
     */
    public static final String LOCALHOST_ENV = "  == localhost ==  ";

    public static void main(String[] args) {
        BOneSplashFrame.init();
        JFrame frame = new JFrame("Select your AWS environment");
        final List<String> awsNamespaces = getAwsNamespaces();
        // Index 0 puts localhost at the top of the list; this relies on getAwsNamespaces returning
        // a mutable ArrayList.
        awsNamespaces.add(0, LOCALHOST_ENV);
        JComboBox<String> environmentGUI = new JComboBox<>(awsNamespaces.toArray(new String[0]));
        JCheckBox automaticLoginCheck = new JCheckBox("Automatic login");
        JButton connectButton = new JButton("Connect");
        // Called before the connect action is attached, so restoring the previous choice does not
        // itself trigger a connection.
        selectLastSelectedEnvironment(environmentGUI);
        automaticLoginCheck.setSelected(true);
        // Runs for both a combo selection and a Connect click. The choice is saved before the
        // window is disposed, and the client is started on a fresh thread so the event dispatch
        // thread is not held while the application starts up.
        final ActionListener connectAction = e -> {
            final String selectedItem = (String) environmentGUI.getSelectedItem();
            // Guards against an empty selection, for instance when no choice was stored and the
            // selection was cleared.
            if (selectedItem == null) {
                return;
            }
            getPreferences().put(LAST_AWS_ENV, selectedItem);
            frame.dispose();
            new Thread(() -> startBOne(toEnvironmentURL(selectedItem),
                    automaticLoginCheck,
                    args)).start();
        };
        // A combo box fires its action listeners when a selection is made, so picking an entry
        // connects at once without pressing Connect.
        environmentGUI.addActionListener(connectAction);
        connectButton.addActionListener(connectAction);
        frame.getContentPane().add(new JLabel(IconsResource.getImageIcon("b-one.160")), BorderLayout.NORTH);
        frame.getContentPane().add(inPanel(new JScrollPane(environmentGUI), automaticLoginCheck), BorderLayout.CENTER);
        frame.getContentPane().add(inPanel(connectButton), BorderLayout.SOUTH);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    private static String toEnvironmentURL(final String environmentId) {
        if (LOCALHOST_ENV.equals(environmentId)) {
            return "http://localhost:8080/attribclient/";
        }
        return "http://" + environmentId
                + ".dev-cluster.example/attribclient/";
    }

    private static void startBOne(final String environmentURL, final JCheckBox automaticLoginCheck,
                                  final String[] args) {
        // The arguments are copied into an ArrayList because Arrays.asList is fixed-size and
        // cannot be appended to; the caller's options come first, followed by -u and the URL.
        final List<String> arguments = new ArrayList<>(Arrays.asList(args));
        arguments.add("-u");
        arguments.add(environmentURL);
        // When the checkbox is ticked, three fixed option pairs (-d, -l and -p) are appended after
        // the -u pair.
        if (automaticLoginCheck.isSelected()) {
            arguments.add("-d");
            arguments.add("dev");
            arguments.add("-l");
            arguments.add("admin");
            arguments.add("-p");
            arguments.add("CHANGE_ME");
        }
        BOneApplication.main(arguments.toArray(new String[0]));
    }

    /**
     * With nothing stored, null is passed and the selection is cleared; a stored name that is no
     * longer in the list is ignored, because the combo box is not editable.
     */
    private static void selectLastSelectedEnvironment(final JComboBox<String> environmentGUI) {
        final Preferences prefs = getPreferences();
        environmentGUI.setSelectedItem(prefs.get(LAST_AWS_ENV, null));
    }

    /**
     * Both reads and writes go through this per-user node for the class's package, so the
     * remembered environment persists across runs for the same user.
     */
    private static Preferences getPreferences() {
        return Preferences.userNodeForPackage(AWSEnvironmentSelector.class);
    }

    /**
     * Fetches the dashboard's namespace listing and scans the raw text with a regex for
     * "name":"..." values instead of parsing the JSON. Any IOException, including the one raised
     * for a non-200 status, shows an error dialog and exits the JVM with status -1.
     */
    public static List<String> getAwsNamespaces() {
        try {
            try (final CloseableHttpClient httpClient = HttpClients.createDefault()) {
                final HttpGet httpGet =
                        new HttpGet("http://dashboard.dev-cluster.example/api//kubernetes/proxy/namespaces");
                try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
                    final int httpErrorCode = response.getStatusLine().getStatusCode();
                    if (httpErrorCode != 200) {
                        throw new IOException("Unable to list AWS environment (HTTP Error code : " + httpErrorCode + ") ");
                    }
                    final String namespacesList =
                            EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                    final List<String> allMatches = new ArrayList<>();
                    final Matcher matcher = Pattern.compile("\"name\":\"([a-z0-9-]+)\"")
                            .matcher(namespacesList);
                    while (matcher.find()) {
                        String namespaceName = matcher.group(1);
                        // Only keep the namespaces that host a deployable environment
                        if (namespaceName.startsWith("cid-bon-") || namespaceName.startsWith("bone-test-")
                                || namespaceName.startsWith("bone-") && namespaceName.contains("920")) {
                            // Because && binds tighter than ||, the "bone-" prefix only counts
                            // when the name also contains "920": "cid-bon-x", "bone-test-y" and
                            // "bone-920a" are kept, while "bone-dev" is dropped.
                            allMatches.add(namespaceName);
                        }
                    }
                    // Natural String order makes the list below localhost alphabetical; an empty
                    // listing leaves only the localhost entry.
                    allMatches.sort(String::compareTo);
                    return allMatches;
                }
            }
        } catch (IOException exception) {
            GUIDialog.showDialog(null, exception, GUIResource.getGuiString("error"), UIManager.getIcon("OptionPane" +
                    ".errorIcon"));
            System.exit(-1);
        }
        // Reached only if System.exit returns. Java still requires the method to end in a return
        // or throw, because the exit call is an ordinary method call.
        throw new IllegalStateException();
    }

    /**
     * A plain JPanel uses FlowLayout, so the component keeps its preferred size and is centred
     * instead of stretched.
     */
    private static @NotNull JPanel inPanel(JComponent component) {
        final JPanel panel = new JPanel();
        panel.add(component);
        return panel;
    }

    /**
     * Places the first component above the second in a BorderLayout panel; here the environment
     * list sits above the checkbox.
     */
    private static @NotNull JPanel inPanel(JComponent center, JComponent south) {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(center, BorderLayout.CENTER);
        panel.add(south, BorderLayout.SOUTH);
        return panel;
    }
}
