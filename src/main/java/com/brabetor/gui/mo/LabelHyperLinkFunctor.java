/*
 * Defines how a field label behaves as a hyperlink: whether it is one, its colour and tooltip, and
 * what happens when it is pressed, including a press carrying an integer type id; isEnabled
 * applies to the functor as a whole.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.Field;

import java.awt.Color;

public interface LabelHyperLinkFunctor {
    Color HISTORY_COLOR = new Color(170, 0, 0);
    Color VERSION_COLOR = Color.DARK_GRAY;

    /**
     * Default for labels without a link: plain black text, no tooltip, presses that do nothing,
     * yet it still reports itself enabled.
     */
    LabelHyperLinkFunctor NULL = new LabelHyperLinkFunctor() {
        @Override
        public boolean requiredHyperLink(Field field) {
            return false;
        }

        @Override
        public Color getForegroundColor(Field field) {
            return Color.BLACK;
        }

        @Override
        public String getTooltip(Field field) {
            return null;
        }

        @Override
        public void processLinkPressed(Field field) {
        }

        @Override
        public void processFreeTypoLinkPressed(Field field, Integer typogenTypeId) {
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    };

    boolean requiredHyperLink(Field pField);

    Color getForegroundColor(Field pField);

    String getTooltip(Field pField);

    void processLinkPressed(Field pField);

    void processFreeTypoLinkPressed(Field pField, Integer pTypogenTypeId);

    boolean isEnabled();
}
