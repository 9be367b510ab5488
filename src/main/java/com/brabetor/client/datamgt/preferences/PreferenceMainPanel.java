/*
 * Lays out the preferences window body: a vertical toolbar on the left with one button per page,
 * and a card panel in the center. Each page is registered under its title three times: as a card,
 * in the elements list, and as a button that shows the card by that same title. Titles must
 * therefore be distinct and stable. apply runs each page's apply in registration order, then
 * writes the preferences file once.
 */
package com.brabetor.client.datamgt.preferences;

import com.brabetor.gui.GUIPreferences;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class PreferenceMainPanel extends JPanel {

    private final CardLayout cardLayout;
    private final JPanel cardPanel;
    /**
     * Order of this list is the order in which apply reaches the pages.
     */
    private final List<PreferencePanelInfo> elements = new ArrayList<>();

    public PreferenceMainPanel(Frame parentComponent) {
        super(new BorderLayout());
        JToolBar jToolBar = new JToolBar(JToolBar.VERTICAL);
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        LocaleChooserPreferencePaneElement localePreferencePanel = new LocaleChooserPreferencePaneElement(parentComponent);
        UserPreferencesPanel userPreferencesPanel = new UserPreferencesPanel();
        // The first card added, the locale page, is the one CardLayout shows until a button is
        // pressed.
        cardPanel.add(localePreferencePanel.getTitle(), localePreferencePanel);
        elements.add(localePreferencePanel);
        cardPanel.add(userPreferencesPanel.getTitle(), userPreferencesPanel);
        elements.add(userPreferencesPanel);
        jToolBar.add(new MenuButton(localePreferencePanel));
        jToolBar.add(new MenuButton(userPreferencesPanel));
        add(jToolBar, BorderLayout.WEST);
        add(cardPanel, BorderLayout.CENTER);
        JComponentUtils.resizeComponent(this, new Dimension(400, 400));
    }

    public void apply() {
        for (PreferencePanelInfo element : elements) {
            element.apply();
        }
        // Written once after every page has stored its values, so a single write carries all of
        // them.
        GUIPreferences.GUI_PREFS.writePreferencesFile();
    }


    /**
     * Inner, non-static class so its action can reach the enclosing panel's cardLayout and
     * cardPanel.
     */
    public class MenuButton extends JButton {

        public MenuButton(PreferencePanelInfo paneElement) {
            this.setIcon(paneElement.getIcon());
            this.setText(paneElement.getTitle());
            this.setBackground(Color.white);
            this.setVerticalTextPosition(SwingConstants.BOTTOM);
            this.setHorizontalTextPosition(SwingConstants.CENTER);
            this.setBorder(null);
            this.setRolloverEnabled(true);
            JComponentUtils.resizeComponent(this, new Dimension(70, 70));
            // getTitle is called again on click, so it must return the same string used as the
            // card name.
            this.addActionListener(e -> cardLayout.show(cardPanel, paneElement.getTitle()));
        }
    }
}
