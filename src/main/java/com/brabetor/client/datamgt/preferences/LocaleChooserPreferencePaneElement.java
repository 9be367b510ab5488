/*
 * Preference page holding a locale combo box that is built with the application's current locale
 * preselected. apply compares the chosen locale with the current one by language and country. Only
 * when they differ does it store the choice in user preferences, switch LocaleManager, and show a
 * modal warning owned by the parent frame.
 */
package com.brabetor.client.datamgt.preferences;

import com.brabetor.LocaleManager;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LocaleChooserPreferencePaneElement extends JPanel implements PreferencePanelInfo {

    private GUILocaleComboBox cbLocale = null;
    private final Frame parent;

    public LocaleChooserPreferencePaneElement(Frame parent) {
        super(new BorderLayout());
        this.parent = parent;
        // Because the current locale is preselected, apply does nothing until the user picks a
        // different entry.
        cbLocale = new GUILocaleComboBox("fr:FR,en:US,en:GB", false, LocaleManager.getInstance().getCurrentLocal());
        JPanel mainPanel = GUIGridPanelBuilder.init()
                .add(GUIResource.getGuiString("panel.languages.label2"), cbLocale)
                .getFilledPanel(GUIResource.getGuiString("panel.languages.label1"));
        add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    public Icon getIcon() {
        return IconsResource.getImageIcon("earth32");
    }

    @Override
    public String getTitle() {
        return GUIResource.getGuiString("button.text.languages");
    }

    @Override
    public void apply() {
        Locale locale = cbLocale.getSelectedLocale();
        Locale appliLocale = LocaleManager.getInstance().getCurrentLocal();
        // The variant is ignored. For example, en_US current and en_US chosen returns early, while
        // en_GB against en_US differs in country and goes on to save.
        if (appliLocale.getLanguage().equals(locale.getLanguage())
                && appliLocale.getCountry().equals(locale.getCountry())) {
            // same locale
            return;
        }
        // The preference is stored before the live locale is switched.
        UserPreferencesManager.setGUILocale(locale);
        LocaleManager.getInstance().setCurrentLocal(locale);
        JOptionPane.showMessageDialog(parent, GUIResource.getGuiString("dialog.text.changeLangWarning.msg"),
                GUIResource.getGuiString("dialog.text.changeLangWarning.title"), JOptionPane.WARNING_MESSAGE);
    }
}
