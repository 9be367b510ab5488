/*
 * Chooses a table-cell style from a managed object's alive flag: a null object, a missing flag or
 * the alive ID keeps Style.NULL, while any other flag value gets the grey italic
 * InactiveTransactionStyle.
 */
package com.brabetor.attrib.client.panels.revaluation.graphic;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.metamodel.typology.internaltypology.TAliveType;
import com.brabetor.tablemodel.data.transaction.TransactionType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

public class AliveFlagRenderer implements RendererParameters {

    @Override
    public Style getStyle(final ManagedObject alertMo) {
        if (alertMo == null) {
            return Style.NULL;
        } else {
            final Integer aliveFlag = alertMo.get(TransactionType.ALIVE_FLAG);
            // A missing flag is treated like the alive ID, so only objects that carry some other
            // flag value are shown as inactive.
            return aliveFlag == null || TAliveType.ALIVE_MO.getId().equals(aliveFlag) ? Style.NULL : new InactiveTransactionStyle();
        }
    }

    /**
     * Grey italic text; null colours and border mean the table's defaults are kept for those
     * parts.
     */
    private static class InactiveTransactionStyle implements Style {

        @Override
        public Color getForegroundColor(final boolean isSelected) {
            // The same grey is returned whether or not the row is selected, so inactive rows stay
            // grey under selection.
            return Color.GRAY;
        }

        @Override
        public Color getBackgroundColor() {
            return null;
        }

        @Override
        public int getFontStyle() {
            return Font.ITALIC;
        }

        @Override
        public Color getSelectedBackgroundColor() {
            return null;
        }

        @Override
        public Border getCellSelectionBorder() {
            return null;
        }

        @Override
        public boolean isFullyFilled() {
            return true;
        }
    }
}
