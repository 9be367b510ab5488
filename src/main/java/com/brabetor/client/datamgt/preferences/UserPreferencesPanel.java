/*
 * Preference page with three checkboxes for restoring frame positions, opened frames and table
 * models, a font chooser, and a warning label beneath. The constructor builds the layout first,
 * which creates and stores the checkbox and combo fields, then loads the checkbox states from
 * UserPreferencesManager. The font combo selects the saved font while it is being built. apply
 * writes the three checkbox states and the chosen font family back to UserPreferencesManager.
 */
package com.brabetor.client.datamgt.preferences;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.utils.FontUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

public class UserPreferencesPanel extends JPanel implements PreferencePanelInfo {

    /**
     * Cleared on every font selection change, then filled only if the newly selected font fails
     * the UTF-8 check.
     */
    private final AlertLabel alertLabel = new AlertLabel();
    private JCheckBox prefLocationCheckBox = null;
    private JCheckBox prefOpenFrameCheckBox = null;
    private JCheckBox prefTableModelCheckBox = null;
    private JCheckBox saveTheLastItemCheckBox = null;
    private JComboBox<FontItem> fontComboBox = null;

    public UserPreferencesPanel() {
        super(new BorderLayout());
        add(createLayout(), BorderLayout.CENTER);
        add(alertLabel, BorderLayout.SOUTH);
        // Must run after createLayout, since the checkbox fields are null until the layout creates
        // them.
        initializeCheckBoxState();
    }

    @Override
    public Icon getIcon() {
        return IconsResource.getImageIcon("assetAllocation");
    }

    @Override
    public String getTitle() {
        return GUIResource.getGuiString("message.statusBar.user");
    }

    @Override
    public void apply() {
        UserPreferencesManager.setRestorePositionFramesEnabled(prefLocationCheckBox.isSelected());
        UserPreferencesManager.setRestoreOpenedFramesEnabled(prefOpenFrameCheckBox.isSelected());
        UserPreferencesManager.setRestoreTableModelEnabled(prefTableModelCheckBox.isSelected());
        // The model always begins with the default entry, which is a FontItem and so takes the
        // else branch. The empty name is written only when the combo has no selection.
        FontItem font = (FontItem) fontComboBox.getSelectedItem();
        if (font == null) {
            UserPreferencesManager.setFontName("");
        } else {
            UserPreferencesManager.setFontName(font.getFamily());
        }
    }

    private JPanel createLayout() {
        // Each checkbox spans both columns of its own row. The font row pairs a label with the
        // combo.
        return GUIGridPanelBuilder
                .init()
                .add(createLocationCheckBox(), 2).newRow()
                .add(createOpenFrameCheckBox(), 2).newRow()
                .add(createTableModelCheckBox(), 2).newRow()
                .add(ATRResource.getString("font.ui"), createFontCombokBox()).newRow()
                .getFilledPanel(GUIResource.getGuiString("panel.preferences"));
    }

    private JComboBox<FontItem> createFontCombokBox() {
        String preferedFontName = UserPreferencesManager.retrieveFontName();
        Font[] allFonts = FontUtils.getAllFonts();
        DefaultComboBoxModel<FontItem> model = new DefaultComboBoxModel<>();
        // Default entry with no family. It is listed first, and DefaultComboBoxModel selects the
        // first element added, so it stays selected when no saved font matches.
        model.addElement(new FontItem());
        // Fonts are sorted by face name, then collapsed to one entry per family. For example,
        // faces "Arial" and "Arial Bold" of family "Arial" produce a single "Arial" entry, placed
        // where its first face falls in the sort.
        Arrays.sort(allFonts, Comparator.comparing(Font::getFontName));
        FontItem fontItemToSelect = null;
        Set<String> createdFontNames = new HashSet<>();
        for (Font font : allFonts) {
            String family = font.getFamily();
            if (!createdFontNames.contains(family)) {
                createdFontNames.add(family);
                FontItem fontItem = new FontItem(family);
                model.addElement(fontItem);
                // Remembers the entry matching the saved name. If the saved font is not installed,
                // nothing matches and the default stays selected.
                if (StringUtils.equals(family, preferedFontName)) {
                    fontItemToSelect = fontItem;
                }
            }
        }

        this.fontComboBox = new JComboBox<>(model);
        this.fontComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Draws each entry in its own font. The default entry has no font and keeps the
                // renderer's normal font.
                FontItem fontItem = (FontItem) value;
                Font font = fontItem.getFont();
                Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (font != null) {
                    component.setFont(font);
                }
                return component;
            }
        });

        // Item events fire for both deselection and selection, and each run re-reads the current
        // selection, so the label ends up reflecting the latest choice.
        this.fontComboBox.addItemListener(e -> {
            alertLabel.clear();
            FontItem fontItem = (FontItem) fontComboBox.getSelectedItem();
            Font font = fontItem.getFont();
            if (font != null && !FontUtils.isUTF8Compatible(fontItem.getFont())) {
                alertLabel.warning(ATRResource.getString("font.not.utf8.compatible"));
            }
        });

        // Selected after the listener is attached, so the UTF-8 check also runs for the saved font
        // when the page opens.
        if (fontItemToSelect != null) {
            this.fontComboBox.setSelectedItem(fontItemToSelect);
        }
        return fontComboBox;
    }

    private JCheckBox createLocationCheckBox() {
        prefLocationCheckBox = new JCheckBox(GUIResource.getGuiString("panel.preferences.cb1"));
        prefLocationCheckBox.setName("positionCheckBox");
        return prefLocationCheckBox;
    }


    private JCheckBox createOpenFrameCheckBox() {
        prefOpenFrameCheckBox = new JCheckBox(GUIResource.getGuiString("panel.preferences.cb2"));
        prefOpenFrameCheckBox.setName("openCheckBox");
        return prefOpenFrameCheckBox;
    }

    private JCheckBox createTableModelCheckBox() {
        prefTableModelCheckBox = new JCheckBox(GUIResource.getGuiString("panel.preferences.cb5"));
        prefTableModelCheckBox.setName("tableModelCheckbox");
        return prefTableModelCheckBox;
    }

    private void initializeCheckBoxState() {
        prefLocationCheckBox.setSelected(UserPreferencesManager.isRestorePositionFramesEnabled());
        prefOpenFrameCheckBox.setSelected(UserPreferencesManager.isRestoreOpenedFramesEnabled());
        prefTableModelCheckBox.setSelected(UserPreferencesManager.isRestoreTableModelEnabled());

    }

    /**
     * Combo entry. A null family marks the default entry, shown by a localized "default" text with
     * no font. Any other family carries a plain font used for the preview and the UTF-8 check.
     */
    private static class FontItem {
        private final String fontFamily;
        private final Font font;

        private FontItem() {
            this(null);
        }

        private FontItem(String fontFamily) {
            this.fontFamily = fontFamily;
            if (fontFamily == null) {
                this.font = null;
            } else {
                // Size 18 serves only the preview and the check. apply stores just the family
                // name.
                this.font = new Font(fontFamily, Font.PLAIN, 18);
            }

        }

        @Override
        public String toString() {
            if (fontFamily == null) {
                return ATRResource.getString("default");
            }
            return fontFamily;
        }

        public Font getFont() {
            return font;
        }

        public String getFamily() {
            return fontFamily;
        }
    }
}
