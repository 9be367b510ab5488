/*
 * Builds Swing components that describe the server connection. The main one is a grid of bold
 * labels and borderless pale-yellow text fields for the user, server URL and database; two
 * standalone labels with an error icon report a lost connection and an expired session.
 * ServerInformationProvider lets the panel take its three values from any source, and the Impl
 * copies them from a BOneContext when it is constructed. The public createServerInformationPanel
 * reads the values, sizes each field to its text through createTextField, and passes everything to
 * the private overload, which lays out the rows.
 */
package com.brabetor.attrib.client;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.BOneContext;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Builds a {@link JPanel} containing server details
 */
public class ServerInfoPanelBuilder {
    public interface ServerInformationProvider {
        String getDataBaseName();
        String getUsername();
        String getServerURL();
    }

    /** Created from a given context, {@link BOneContext} */
    public static class ServerInformationProviderImpl implements ServerInformationProvider {
        /**
         * The values are copied once in the constructor, so later changes to the context are not
         * reflected here or in toString.
         */
        private final String dataBaseName;
        private final String username;
        private final String serverURL;

        public ServerInformationProviderImpl(BOneContext bOneContext) {
            this.dataBaseName = bOneContext.getDataBaseName();
            this.username = bOneContext.getUserName();
            this.serverURL = bOneContext.getServerURL();
        }

        @Override
        public String getDataBaseName() {
            return dataBaseName;
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public String getServerURL() {
            return serverURL;
        }

        @Override
        public String toString() {
            // Produces, for example, "user - url - <db>"; the angle brackets match the database
            // field shown in the panel.
            return username + " - " + serverURL + " - <" + dataBaseName + ">";
        }
    }

    /**
     * Creates the panel
     * @param serverInformationProvider server details provider
     * @return panel
     */
    public static JPanel createServerInformationPanel(ServerInformationProvider serverInformationProvider) {
        String baseName = serverInformationProvider.getDataBaseName();

        String userText = "<html><b>" + GUIResource.getGuiString("message.statusBar.user") + "</b>: </html>";
        String username = serverInformationProvider.getUsername();
        JTextField userTextField = createTextField(username);
        userTextField.setName("userTextField");

        String serverUrlText = "<html><b>" + GUIResource.getGuiString("message.statusBar.server") + "</b>: </html>";
        String serverURL = serverInformationProvider.getServerURL();
        JTextField serverUrlTextField = createTextField(serverURL);
        serverUrlTextField.setName("serverUrlTextField");

        String databaseText = "<html><b>" + GUIResource.getGuiString("message.statusBar.database") + "</b>: </html>";
        String databaseName = "<" + baseName + ">";
        JTextField databaseTextField = createTextField(databaseName);
        databaseTextField.setName("databaseTextField");

        return createServerInformationPanel(userText, userTextField, serverUrlText, serverUrlTextField, databaseText,
                databaseTextField);
    }

    /**
     * Gets the label used to display lost connection infos
     * @return {@link JLabel}
     */
    public static JLabel createServerLostConnectionLabel() {
        String msg = "<html><b>" + GUIResource.getGuiString("server.connection.lost") + "</b></html>";
        ImageIcon exitIcon = IconsResource.getImageIcon("error.icon16");
        JLabel contentComponent = new JLabel(msg);
        contentComponent.setIcon(exitIcon);
        return contentComponent;
    }

    /**
     * Gets the label used to display lost session infos
     * @return {@link JLabel}
     */
    public static JLabel createLostSessionLabel() {
        String msg = "<html><b>" + GUIResource.getGuiString("session.expired") + "</b><br>" + ATRResource.getString("msg.session.userNoMoreValid") + "</html>";
        JLabel contentComponent = new JLabel(msg);
        contentComponent.setIcon(IconsResource.getImageIcon("error.icon16"));
        return contentComponent;
    }

    /**
     * The preferred width is the text's pixel width in the field's own font plus 15, so text 100
     * pixels wide gives 115. The height is kept from the field's default preferred size.
     */
    private static JTextField createTextField(String text) {
        JTextField jTextField = new JTextField(text);
        int textWidth = (jTextField.getFontMetrics(jTextField.getFont()).stringWidth(text) + 15);
        Dimension size = new Dimension(textWidth, (int) jTextField.getPreferredSize().getHeight());
        jTextField.setPreferredSize(size);
        jTextField.setBorder(BorderFactory.createEmptyBorder());
        jTextField.setBackground(new Color(255, 255, 215));
        return jTextField;
    }

    private static JPanel createServerInformationPanel(String userText, JTextField userTextField,
                                                       String serverText, JTextField serverTextField, String databaseText, JTextField databaseTextField) {
        // Preferred sizes are captured before the fields go into the grid and set back after the
        // panel is built, so each field keeps the text-fitted width from createTextField.
        Dimension userTextFieldPreferredSize = userTextField.getPreferredSize();
        Dimension serverTextFieldPreferredSize = serverTextField.getPreferredSize();
        Dimension databaseTextFieldPreferredSize = databaseTextField.getPreferredSize();

        // Labels get 5 pixels on the left and 2 on the right; fields get 5 on the right, which
        // separates one row's pairs from the panel edge.
        Insets labelInsets = new Insets(0, 5, 0, 2);
        Insets textFieldInsets = new Insets(0, 0, 0, 5);
        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
                .add(new JLabel(userText), labelInsets)
                .add(userTextField, textFieldInsets)
                .newRow()
                .add(new JLabel(serverText), labelInsets)
                .add(serverTextField, textFieldInsets)
                .newRow()
                ;
        // A null text leaves out the database row. The public overload always passes a
        // concatenated, non-null string, so that path always adds it.
        if (databaseText != null) {
            guiGridPanelBuilder.add(new JLabel(databaseText), labelInsets)
                    .add(databaseTextField, textFieldInsets)
                    .newRow();
        }
        JPanel toolTipPanel = guiGridPanelBuilder.getPanel();

        userTextField.setPreferredSize(userTextFieldPreferredSize);
        serverTextField.setPreferredSize(serverTextFieldPreferredSize);
        databaseTextField.setPreferredSize(databaseTextFieldPreferredSize);

        // With no border and no opaque background, the panel takes on the look of the container it
        // is placed in.
        toolTipPanel.setBorder(null);
        toolTipPanel.setOpaque(false);
        return toolTipPanel;
    }
}
