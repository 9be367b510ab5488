/*
 * Supplies the table style for portfolio hierarchy composition rows so that rows valid at the
 * month chosen in the combo box stand out. Those rows are bold, and the others are plain and grey
 * unless selected. The returned Style calls isPresent on each request, so it follows later changes
 * to the combo box without being rebuilt.
 */
package com.brabetor.client.composites.gips.hierarchy;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;

import javax.swing.border.Border;

class CompositionRenderer implements RendererParameters {
    private final GUIMonthComboBox compositionDateComboBox;

    CompositionRenderer(GUIMonthComboBox compositionDateComboBox) {
        this.compositionDateComboBox = compositionDateComboBox;
    }

    @Override
    public Style getStyle(final ManagedObject compositionMo) {
        return new Style() {
            @Override
            public Border getCellSelectionBorder() {
                return null;
            }

            @Override
            public Color getBackgroundColor() {
                return null;
            }

            @Override
            public Color getForegroundColor(boolean selected) {
                // Selection takes precedence: a selected row is white whether present or not, and
                // a present unselected row gets null.
                if (selected) {
                    return Color.WHITE;
                }
                if (!isPresent(compositionMo)) {
                    return Color.GRAY;
                }
                return null;
            }

            @Override
            public int getFontStyle() {
                if (isPresent(compositionMo)) {
                    return Font.BOLD;
                }
                return Font.PLAIN;
            }

            @Override
            public Color getSelectedBackgroundColor() {
                return null;
            }

            @Override
            public boolean isFullyFilled() {
                return true;
            }
        };
    }

    /**
     * A row is present when the reference date is after BEGIN_DATE and, if END_DATE is set, before
     * it; with no END_DATE the row never ends. When no month is chosen, the current date is used.
     * Example: reference March, begin January and no end gives present; the same row ending in
     * February is not present.
     */
    private boolean isPresent(ManagedObject compositionMo) {
        Date date = compositionDateComboBox.getDate();
        if (date == null) {
            date = new Date();
        }
        return DateUtils.isAfter(date, compositionMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE))
                && (compositionMo.get(PortfolioHierarchyCompositionType.END_DATE) == null
                    || DateUtils.isBefore(date, compositionMo.get(PortfolioHierarchyCompositionType.END_DATE)));
    }
}
