/*
 * Supplies the cell style for instrument data rows: the background is chosen from the row date's
 * week parity and whether it falls on a weekend, and the foreground turns blue when an overwrite
 * exists for the row and this renderer's column field. getStyle builds a new WeekStyle on each
 * call, with the date and the overwrite flag worked out up front. The one-argument constructor
 * leaves the field and set null, so for that renderer the overwrite flag is always false and only
 * the week shading applies.
 */
package com.brabetor.client.datamgt.instrument.instrData;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.ColorComponentProvider;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsOverwriteType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

import java.awt.Color;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * The even weeks of the same year are shown sand colored,
 * overwritten indicators are shown in blue
 */
class InstrDataWeekWithOverwriteRenderer implements RendererParameters{

    private final InstrDataKeyFields keyFields;
    /**
     * The indicator column this renderer belongs to; its indicator source is one of the four
     * overwrite match keys.
     */
    private final DoubleField field;
    private final MoSet moSet;

    InstrDataWeekWithOverwriteRenderer(InstrDataKeyFields keyFields, DoubleField field, MoSet moSet) {
        this.keyFields = keyFields;
        this.field = field;
        this.moSet = moSet;
    }

    /**
     * Gives week shading only, with no overwrite highlighting.
     */
    InstrDataWeekWithOverwriteRenderer(InstrDataKeyFields keyFields) {
        this.keyFields = keyFields;
        this.field = null;
        this.moSet = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.brabetor.gui.mo.table.renderers.RendererParameters#getStyle(com.brabetor
     * .core.mo.ManagedObject)
     */
    @Override
    public Style getStyle(ManagedObject mo) {
        // The date taken here is read by getBackgroundColor for the week and weekend tests.
        final Date date = mo.get(keyFields.getDate());
        return new WeekStyle(
                date,
                isIndicatorOverwritten(mo)
        );
    }

    private boolean isIndicatorOverwritten(ManagedObject mo) {
        boolean indicatorOverwritten = false;
        // Both are needed for the lookup; if either is null, the row counts as not overwritten.
        if (field != null && moSet != null) {
            // Matches on the same four keys as getSelectedOverwrite in InstrDataOverwriteActions,
            // but the indicator source comes from this renderer's fixed field rather than from the
            // selected column.
            final ManagedObject indicatorOverwriteMo = moSet.getAll(
                    InstrumentIndicatorsOverwriteType.INSTANCE,
                    new AndFilter(
                            new MoFieldFilter(InstrumentIndicatorsOverwriteType.INDICATOR_DATE, mo.get(keyFields.getDate())),
                            new MoFieldFilter(InstrumentIndicatorsOverwriteType.INSTR_ID, mo.get(keyFields.getInstrument())),
                            new MoFieldFilter(InstrumentIndicatorsOverwriteType.DATA_SOURCE_ID, mo.get(keyFields.getDataProvider())),
                            new MoFieldFilter(InstrumentIndicatorsOverwriteType.INDICATOR_SOURCE, TIndicatorTypeType.getIndicatorSource(field))
                    )
            ).getFirstOrNull();

            indicatorOverwritten = indicatorOverwriteMo != null;
        }
        return indicatorOverwritten;
    }

    /**
     * Holds only values fixed when it is built, so a style reflects the overwrite state at the
     * time getStyle was called.
     */
    private static class WeekStyle implements Style {

        private static final Color SAND = new Color(245, 236, 193);

        private static final Color WHITE = new Color(254, 254, 254);

        private final Date date;
        private final ColorComponentProvider colorComponentProvider;
        private final boolean isIndicatorOverwritten;

        WeekStyle(Date date, boolean isIndicatorOverwritten) {
            this.date = date;
            this.isIndicatorOverwritten = isIndicatorOverwritten;
            // Colors come from the defaults of a new JTable made for each style, not from the
            // table being rendered.
            this.colorComponentProvider = ColorComponentProvider.init(new JTable());
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.brabetor.gui.mo.table.renderers.Style#getForegroundColor(boolean)
         */
        @Override
        public Color getForegroundColor(boolean isSelected) {
            // Selection colors take precedence, so an overwritten cell is shown blue only while it
            // is not selected.
            if (isSelected) {
                return colorComponentProvider.getSelectedFgColor();
            } else {
                if (isIndicatorOverwritten) {
                    return Color.BLUE;
                }

                return colorComponentProvider.getDefaultFgColor();
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.brabetor.gui.mo.table.renderers.Style#getBackgroundColor()
         */
        @Override
        public Color getBackgroundColor() {
            // the even weeks of the same year are shown sand colored, weekend days darker
            final Color color = DateUtils.getWeekInYear(date) % 2 == 0 ? SAND : WHITE;
            // Week parity comes from DateUtils.getWeekInYear: a date in week 4 gets SAND and a
            // date in week 5 gets WHITE. A weekend day in week 4 gets SAND.darker().
            if (DateUtils.isWeekEndDay(date)) {
                return color.darker();
            }

            return color;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.brabetor.gui.mo.table.renderers.Style#getFontStyle()
         */
        @Override
        public int getFontStyle() {
            // 0 is the value of java.awt.Font.PLAIN.
            return 0;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.brabetor.gui.mo.table.renderers.Style#getSelectedBackgroundColor()
         */
        @Override
        public Color getSelectedBackgroundColor() {
            return colorComponentProvider.getSelectedBgColor();
        }

        /*
         * (non-Javadoc)
         *
         * @see com.brabetor.gui.mo.table.renderers.Style#getCellSelectionBorder()
         */
        @Override
        public Border getCellSelectionBorder() {
            // No separate border is drawn around a selected cell.
            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.brabetor.gui.mo.table.renderers.Style#isFullyFilled()
         */
        @Override
        public boolean isFullyFilled() {
            // Reports the cell as fully filled.
            return true;
        }
    }

}
