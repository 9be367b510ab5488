/*
 * Supplies a per-row Style for managed-object tables, based on the date read from one DateField of
 * the row's object. Backgrounds alternate between two colours by week of year and are darkened on
 * weekend days, while text and selection colours come from a ColorComponentProvider. Each getStyle
 * call builds a new style object, and each of those creates its own JTable to set up that
 * provider.
 */
package com.brabetor.client.components.deprecated.table;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.ColorComponentProvider;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.border.Border;

@Deprecated
public class WeekTableRenderer implements RendererParameters {

    private final DateField dateField;

    public WeekTableRenderer(DateField dateField) {
        this.dateField = dateField;
    }

    @Override
    public Style getStyle(ManagedObject mo) {
        // The field's value is cast to Date, so the field must hold Date values.
        Date date = (Date) mo.get((Field) dateField);
        return new WeekStyle(date);
    }

    private static class WeekStyle implements Style {
        private static final Color SAND = new Color(245, 236, 193);
        private static final Color WHITE = new Color(254, 254, 254);
        private final Date date;

        private final ColorComponentProvider colorComponentProvider;

        public WeekStyle(Date date) {
            this.date = date;
            // The provider is initialised from a new, unused JTable rather than from the table
            // being rendered.
            this.colorComponentProvider = ColorComponentProvider.init(new JTable());
        }

        @Override
        public Color getForegroundColor(boolean selected) {
            if (selected) {
                return colorComponentProvider.getSelectedFgColor();
            } else {
                return colorComponentProvider.getDefaultFgColor();
            }
        }

        @Override
        public Color getBackgroundColor() {
            // Even week numbers give SAND and odd ones WHITE; a weekend day in week 14 gets
            // SAND.darker().
            Color color = DateUtils.getWeekInYear(date) % 2 == 0 ? SAND : WHITE;
            if(DateUtils.isWeekEndDay(date))
                color = color.darker();
            return color;
        }

        @Override
        public int getFontStyle() {
            return Font.PLAIN;
        }

        @Override
        public Color getSelectedBackgroundColor() {
            return colorComponentProvider.getSelectedBgColor();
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
