/*
 * Builds Swing formatter factories for number fields whose stored value is a fraction but whose
 * text may be shown as plain numbers, percents or base points. Each factory pairs a display
 * formatter with an edit formatter. The display formatter multiplies the stored value by a factor
 * before formatting and divides by it after parsing. The edit formatter does the same scaling from
 * the DoubleFormat flags, uses a precision argument of 16, and filters typed or pasted text down
 * to digits, minus signs and dots. Example: stored 0.0015 with base points shows as 15, and typing
 * 15 stores 0.0015.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.DocumentFilter;
import javax.swing.text.NumberFormatter;

/**
 * this class is responsible to render double correctly in decimal fields. <br/>
 * Doubles can be displayed as plain numbers, percents or base points.
 */
public class DoubleFormatterFactory {
    /**
     * Factors are BigDecimal so the display and edit scaling in valueToString is exact decimal
     * arithmetic. For example, 0.07 times 100 gives exactly 7.00.
     */
    private static final BigDecimal BASE_POINT_FACTOR = new BigDecimal(10000);
    private static final BigDecimal PERCENT_FACTOR = new BigDecimal(100);
    private static final BigDecimal NO_FACTOR = new BigDecimal(1);

    // ****************************************************************************************************************
    // ** S T A T I C   M E T H O D S                                                                                 **
    // ****************************************************************************************************************

    public static DefaultFormatterFactory createFormatterFactory(AbstractDecimalField field) {
        DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory();
        // Unlike the DoubleFormat overload, this always builds the plain decimal format, even for
        // percent formats, so percent scaling here comes only from the factor.
        DecimalFormat format = DoubleUtils.createDecimalFormat(field.getDoubleDisplayFormat().getPrecision());
        // Passing true makes a percent field scale by 100 here.
        BigDecimal factor = getFactorOfFormat(field.getDoubleDisplayFormat(), true);
        // The value class comes from the metamodel field, so parsed values are converted to the
        // field's own type.
        formatterFactory.setDisplayFormatter(new DisplayNumberFormatter(format, factor, field.getValueClass()));
        formatterFactory.setEditFormatter(new EditNumberFormatter(field.getDoubleDisplayFormat(), field.getValueClass()));
        return formatterFactory;
    }

    public static DefaultFormatterFactory createFormatterFactory(DoubleFormat doubleFormat) {
        return createFormatterFactory(doubleFormat, true);
    }

    /**
     * When isWellTypedInField is false, a percent format gets factor 1. Its displayed number then
     * depends only on the percent format built below, while the edit formatter still scales by
     * 100.
     */
    public static DefaultFormatterFactory createFormatterFactory(DoubleFormat doubleFormat, boolean isWellTypedInField) {
        DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory();
        BigDecimal factor = getFactorOfFormat(doubleFormat, isWellTypedInField);
        DecimalFormat format;
        if (doubleFormat.isPercent()) {
            format = DoubleUtils.createPercentFormat(doubleFormat.getPrecision());
        } else {
            format = DoubleUtils.createDecimalFormat(doubleFormat.getPrecision());
        }
        formatterFactory.setDisplayFormatter(new DisplayNumberFormatter(format, factor, Double.class));
        formatterFactory.setEditFormatter(new EditNumberFormatter(doubleFormat, Double.class));
        return formatterFactory;
    }

    /**
     * The display side never scales (NO_FACTOR), but the edit formatter still multiplies and
     * divides according to the percent and base point flags.
     */
    public static DefaultFormatterFactory createFormatterFactoryToDisplayDouble(DoubleFormat doubleFormat) {
        DecimalFormat format = DoubleUtils.createdisplayDoubleFormat(doubleFormat.getPrecision());
        DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory();
        formatterFactory.setDisplayFormatter(new DisplayNumberFormatter(format, NO_FACTOR, Double.class));
        formatterFactory.setEditFormatter(new EditNumberFormatter(doubleFormat, Double.class));
        return formatterFactory;
    }

    /**
     * Percent is tested before base point, so a format reporting both gets 100, or 1 when not well
     * typed. A format with neither flag gets 1.
     */
    private static BigDecimal getFactorOfFormat(DoubleFormat doubleFormat, boolean isWellTypedInField) {
        BigDecimal factor = NO_FACTOR;
        if (doubleFormat.isPercent()) {
            if (isWellTypedInField)
                factor = PERCENT_FACTOR;
        } else if (doubleFormat.isBasePoint()) {
            factor = BASE_POINT_FACTOR;
        }
        return factor;
    }

    // ****************************************************************************************************************
    // ** P R I V A T E   S T A T I C   I N N E R   C L A S S                                                         **
    // ****************************************************************************************************************

    private static class DisplayNumberFormatter extends NumberFormatter {

        /**
         * Used to multiply in valueToString and to divide in stringToValue, so a round trip
         * returns the stored unit.
         */
        private final BigDecimal factor;

        private DisplayNumberFormatter(DecimalFormat format, BigDecimal factor, Class valueClass) {
            super(format);
            this.factor = factor;
            setValueClass(valueClass);
            // Each valid edit is committed at once, so getValue follows the text while typing.
            setCommitsOnValidEdit(true);
        }

        public String valueToString(Object value) throws ParseException {
            Object valueInUnit = value;
            if (valueInUnit != null) {
                // The value goes through toString into BigDecimal, so it must print as a decimal
                // literal. Otherwise the BigDecimal constructor throws NumberFormatException.
                BigDecimal tmp = new BigDecimal(valueInUnit.toString());
                valueInUnit = tmp.multiply(factor);
            }
            return super.valueToString(valueInUnit);
        }

        public Object stringToValue(String text) throws ParseException {
            // Empty text maps to null, clearing the value instead of raising a ParseException.
            if (StringUtils.isEmptyString(text))
                return null;
            Object value = super.stringToValue(text);
            // Only Double results are scaled back; values parsed to any other class are returned
            // unchanged. Example: "15" with factor 10000 gives 0.0015.
            if (value instanceof Double) {
                // This division is plain double arithmetic, unlike the BigDecimal multiply, so the
                // result can carry binary rounding.
                value = ((Double)value).doubleValue() / factor.doubleValue();
            }
            return value;
        }
    }

    private static class EditNumberFormatter extends NumberFormatter {

        private final DoubleFormat doubleFormat;

        private EditNumberFormatter(DoubleFormat doubleFormat, Class valueClass) {
            // Precision argument 16 instead of the field's display precision, so editing shows
            // more digits than the display formatter.
            super(DoubleUtils.createDecimalFormat(16));
            this.doubleFormat = doubleFormat;
            setCommitsOnValidEdit(true);
            this.setValueClass(valueClass);
        }

        public String valueToString(Object value) throws ParseException {
            if (value != null) {
                BigDecimal tmp = new BigDecimal(value.toString());
                // Base point is tested before percent here, the reverse of getFactorOfFormat.
                // Percent scaling here ignores isWellTypedInField.
                if (doubleFormat.isBasePoint()) {
                    value = tmp.multiply(BASE_POINT_FACTOR);
                } else if (doubleFormat.isPercent()) {
                    value = tmp.multiply(PERCENT_FACTOR);
                }
            }
            return super.valueToString(value);
        }

        public Object stringToValue(String text) throws ParseException {
            if (StringUtils.isEmptyString(text))
                return null;
            Object value = super.stringToValue(text);
            // The cast assumes the parent parsed a Double, which the Double value class gives.
            // Example with percent: "25" becomes 0.25.
            if (doubleFormat.isBasePoint()) {
                Double tmp = (Double)value;
                value = tmp == null ? null : tmp.doubleValue() / BASE_POINT_FACTOR.doubleValue();
            } else if (doubleFormat.isPercent()) {
                Double tmp = (Double)value;
                value = tmp == null ? null : tmp.doubleValue() / PERCENT_FACTOR.doubleValue();
            }
            return value;
        }

        @Override
        protected DocumentFilter getDocumentFilter() {
            // The parent filter is kept so its own checks still run after the characters are
            // stripped.
            final DocumentFilter parent = super.getDocumentFilter();
            return new DocumentFilter() {
                @Override
                public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                    parent.remove(fb, offset, length);
                }

                public void replace(FilterBypass fb, int offset, int length,
                                    String text, AttributeSet attrs) throws BadLocationException {
                    // Removes every character except minus, digits and dot before passing text on.
                    // For example, pasting "1,234.5%" inserts "1234.5".
                    parent.replace(fb, offset, length, text.replaceAll("[^-0-9.]", ""), attrs);
                }
            };
        }
    }
}
