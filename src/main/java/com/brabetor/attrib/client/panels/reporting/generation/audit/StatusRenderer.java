/*
 * Picks the colour style for the status cell of an audit row. getStyle reads the row's status id
 * and compares it with three typology ids held in constants. It returns one of three shared
 * styles: red for exit on error, orange for deleted, and dark green for executed successfully. Any
 * other status, and a null row, get Style.NULL. The three nested styles differ only in foreground
 * colour. Each returns null for background, selected background and selection border, keeps a
 * plain font and reports itself as fully filled.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.typology.TStatusType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

/**
 * Colours the status cell according to the status of the audit.
 *
 */
class StatusRenderer implements RendererParameters {
    /**
     * Read once, when the class loads, from the status typology rows. getStyle compares the row's
     * status with these boxed ids using equals, so a null status matches none of them.
     */
    public static final Integer ERROR_ID = TStatusType.MO_EXIT_ON_ERROR.<Integer> get(TStatusType.ID);
    public static final Integer SUCCESS_ID = TStatusType.MO_EXECUTED_SUCCESSFULLY.<Integer> get(TStatusType.ID);
    public static final Integer RUNNING_ID = TStatusType.MO_RUNNING.<Integer> get(TStatusType.ID);
    public static final Integer CANCEL_ID = TStatusType.MO_DELETED.<Integer> get(TStatusType.ID);


    @Override
    public Style getStyle(ManagedObject mo) {
        // The null check is repeated in each branch. The order of tests is error, then deleted,
        // then success. A null row, or a status outside those three, falls through to Style.NULL.
        if ((mo != null) && ERROR_ID.equals(mo.get(RepAuditType.STATUS_ID))) {
            return ErrorStyle.ERROR;
        } else if ((mo != null) && CANCEL_ID.equals(mo.get(RepAuditType.STATUS_ID))) {
            return WarningStyle.WARNING;
        } else if ((mo != null) && SUCCESS_ID.equals(mo.get(RepAuditType.STATUS_ID))) {
            return SuccesStyle.SUCCES;
        }

        return Style.NULL;
    }

    /**
     * Style to display status error.
     *
     */
    private static class ErrorStyle implements Style {
        /**
         * One shared instance per style: the styles hold no state, so the same object serves every
         * cell.
         */
        static final ErrorStyle ERROR = new ErrorStyle();

        /*******************/
        /* Style interface */
        /*******************/
        /**
         * {@inheritDoc}
         */
        @Override
        public Color getForegroundColor(boolean selected) {
            // The selection flag is ignored, so the text stays red whether or not the row is
            // selected.
            return Color.RED;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Color getBackgroundColor() {
            // No background colour of its own is supplied here or in the other styles, so only the
            // foreground colour tells the three apart.
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getFontStyle() {
            return Font.PLAIN;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Color getSelectedBackgroundColor() {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Border getCellSelectionBorder() {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isFullyFilled() {
            return true;
        }
    }

    /**
     * Style to display status success.
     *
     */
    private static class SuccesStyle implements Style {
        static final SuccesStyle SUCCES = new SuccesStyle();

        /*******************/
        /* Style interface */
        /*******************/
        /**
         * {@inheritDoc}
         */
        @Override
        public Color getForegroundColor(boolean selected) {
            // Two darker steps deepen plain green, each scaling the components by 0.7 and
            // truncating. The green component goes 255 to 178 to 124.
            return Color.GREEN.darker().darker();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Color getBackgroundColor() {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getFontStyle() {
            return Font.PLAIN;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Color getSelectedBackgroundColor() {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Border getCellSelectionBorder() {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isFullyFilled() {
            return true;
        }
    }

    /**
     * Style to display status cancel.
     *
     */
    private static class WarningStyle implements Style {
        static final WarningStyle WARNING = new WarningStyle();

        /*******************/
        /* Style interface */
        /*******************/
        /**
         * {@inheritDoc}
         */
        @Override
        public Color getForegroundColor(boolean selected) {
            // Deleted audits are shown in orange; as in the other styles, selection does not
            // change the colour.
            return Color.ORANGE;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Color getBackgroundColor() {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getFontStyle() {
            return Font.PLAIN;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Color getSelectedBackgroundColor() {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Border getCellSelectionBorder() {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isFullyFilled() {
            return true;
        }
    }
}
