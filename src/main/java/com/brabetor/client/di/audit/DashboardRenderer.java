/*
 * Two table renderers for the import dashboard. Each getStyle reads a row's values once and
 * returns an anonymous Style that holds the derived values. ColorStatusCountRenderer colours a
 * count cell green, red or orange by comparing the count in, less any excluded count, with the
 * count out. DataRendererParameters shows data rows in bold when they point to the selected audit
 * line, and greys out every other row.
 */
package com.brabetor.client.di.audit;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.metamodel.di.audit.DIAuditType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

class DashboardRenderer {
    // fonction de rendu en couleurs de couple de champs entiers ("en_succes", "total") affichés dans la jmotable du dashboard.
    static class ColorStatusCountRenderer implements RendererParameters {
        /**
         * Count read as the total in.
         */
        private final IntegerField inField;
        /**
         * Count read as the total out.
         */
        private final IntegerField outField;
        /**
         * Optional excluded count; it is null when the two-argument constructor is used.
         */
        private final IntegerField minusInField;

        ColorStatusCountRenderer(IntegerField inField, IntegerField outField) {
            this.inField = inField;
            this.outField = outField;
            minusInField = null;
        }

        ColorStatusCountRenderer(IntegerField inField, IntegerField minusInField, IntegerField outField) {
            this.inField = inField;
            this.minusInField = minusInField;
            this.outField = outField;
        }

        @Override
        public Style getStyle(ManagedObject mo) {
            Integer inCount = mo.get(inField);
            // Without an excluded field, nothing is treated as excluded.
            Integer minusInCount = minusInField != null ? (Integer) mo.get(minusInField) : Integer.valueOf(0);
            Integer outCount = mo.get(outField);
            final int input = IntegerUtils.getInt(inCount);
            final int excluded = IntegerUtils.getInt(minusInCount);
            // The count compared with the output is the total in less the excluded rows.
            final int in = input - excluded;
            final int out = IntegerUtils.getInt(outCount);
            return new Style() {
                @Override
                public Color getForegroundColor(boolean selected) {
                    // White text on selected rows, black otherwise.
                    if (selected) {
                        return Color.WHITE;
                    } else {
                        return Color.BLACK;
                    }
                }

                @Override
                public Color getBackgroundColor() {
                    // The tests run in order. Input 10 with 10 excluded is green. Input 0 with out
                    // 0 is red. Input 10 with 2 excluded and out 8 is green. Out 0 with in 8 is
                    // red. Out 5 with in 8 is orange.
                    if (input == excluded && excluded != 0) return ColorUtils.lighter(Color.GREEN, .4);
                    else if (out == 0 && in == 0) return ColorUtils.lighter(Color.RED, .4);
                    else if (in == out) return ColorUtils.lighter(Color.GREEN, .4);
                    else if (out == 0) return ColorUtils.lighter(Color.RED, .4);
                    else return ColorUtils.lighter(Color.ORANGE, .4);
                }

                @Override
                public int getFontStyle() {
                    return Font.PLAIN;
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

            };
        }
    }

    // JMoTable cell renderer that puts lines matching the selected audit line in bold and the other
    // data lines in grey.
    static class DataRendererParameters implements RendererParameters {
        private final MoSelectionHandler selectionHandler;
        /**
         * The field of a data row that holds the id of its audit line.
         */
        private final LongField formatedDataTypeKey;


        DataRendererParameters(MoSelectionHandler selectionHandler, LongField formatedDataTypeKey) {
            this.selectionHandler = selectionHandler;
            this.formatedDataTypeKey = formatedDataTypeKey;
        }

        @Override
        public Style getStyle(ManagedObject mo) {
            // Precondition: an audit line is selected, and its ID is not null, since equals is
            // called on it.
            ManagedObject auditMo = selectionHandler.getLastSelectedMo(DIAuditType.INSTANCE);
            // The test is done once per row, when getStyle is called. A change in selection shows
            // only when the row is styled again.
            final boolean isFormatedDataTypeKey = auditMo.get(DIAuditType.ID).equals(mo.get(formatedDataTypeKey));

            return new Style() {
                @Override
                public int getFontStyle() {
                    return isFormatedDataTypeKey ? Font.BOLD : Font.PLAIN;
                }

                @Override
                public Color getForegroundColor(boolean selected) {
                    // Matching rows return null for the text colour, while all other rows are
                    // forced to grey.
                    return isFormatedDataTypeKey ? null : Color.GRAY;
                }

                @Override
                public Color getBackgroundColor() {
                    return null;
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

            };

        }

    }


}
