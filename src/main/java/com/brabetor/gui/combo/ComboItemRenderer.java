package com.brabetor.gui.combo;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the {@link Item}s of a combo by their title.
 */
public class ComboItemRenderer extends DefaultListCellRenderer {

    /**
     * An entry of a combo, shown by its title. Subclasses carry what the entry stands for.
     */
    public static class Item {
        private final String title;

        public Item(final String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                                                  final boolean isSelected, final boolean cellHasFocus) {
        final Object text = value instanceof Item ? ((Item) value).getTitle() : value;
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
