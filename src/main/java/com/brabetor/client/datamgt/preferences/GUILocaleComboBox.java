package com.brabetor.client.datamgt.preferences;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box offering a fixed list of locales, given as comma-separated language:country pairs
 * (e.g. "fr:FR,en:US"). Each locale is shown by its name in its own language.
 */
class GUILocaleComboBox extends JComboBox {

    GUILocaleComboBox(String locales, boolean editable, Locale selectedLocale) {
        for (String languageAndCountry : locales.split(",")) {
            String[] parts = languageAndCountry.trim().split(":");
            addItem(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
        }
        setEditable(editable);
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof Locale) {
                    Locale locale = (Locale) value;
                    setText(locale.getDisplayName(locale));
                }
                return comp;
            }
        });
        setSelectedLocale(selectedLocale);
    }

    /**
     * Selects the offered locale with the same language and country; a locale not offered leaves
     * the selection unchanged.
     */
    private void setSelectedLocale(Locale locale) {
        if (locale == null) {
            return;
        }
        for (int i = 0; i < getItemCount(); i++) {
            Locale item = (Locale) getItemAt(i);
            if (item.getLanguage().equals(locale.getLanguage()) && item.getCountry().equals(locale.getCountry())) {
                setSelectedIndex(i);
                return;
            }
        }
    }

    Locale getSelectedLocale() {
        return (Locale) getSelectedItem();
    }
}
