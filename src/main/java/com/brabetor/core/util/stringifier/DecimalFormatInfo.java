/*
 * Builds one DecimalFormat for a decimal field and uses it to render Double or Float values: each
 * value is multiplied by a factor, passed to DoubleUtils.round with the precision, then formatted.
 * The two constructors differ only in where the precision comes from, an explicit argument or the
 * field itself. Percent and basis-point fields give up two and four of those digits to the display
 * scaling. The grouping separator defaults to a space, while the decimal separator keeps the
 * format's own unless one is given.
 */
package com.brabetor.core.util.stringifier;

import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

class DecimalFormatInfo {
    private final DecimalFormat format;
    private final int precision;
    private final int factor;

    DecimalFormatInfo(AbstractDecimalField field, String decimalSeparator,
                      String groupingSeparator, boolean constantPrecision,
                      Integer precisionParam) {
        // The argument is unboxed, so it must not be null.
        precision = precisionParam;
        if (field.isPercent()) {
            // A % pattern makes DecimalFormat multiply by 100, so with precision 4 the value
            // 0.1235 shows two fraction digits, as 12.35% with a point as decimal separator.
            format = createDecimalFormat("#,##0.0%", precision - 2, constantPrecision);
            factor = 1;
        }
        else if (field.isBasePoint()) {
            // The factor of 10000 turns 0.0123 into 123, shown with at most precision minus 4
            // fraction digits.
            format = createDecimalFormat("#,##0.0", precision - 4, constantPrecision);
            factor = 10000;
        }
        else {
            format = createDecimalFormat("#,##0.0", precision, constantPrecision);
            factor = 1;
        }

        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        if (!StringUtils.isEmptyString(decimalSeparator)) {
            // Only the first character of the given separator is used.
            symbols.setDecimalSeparator(decimalSeparator.charAt(0));
            format.setDecimalFormatSymbols(symbols);
        }
        format.setGroupingUsed(true);
        if (!StringUtils.isEmptyString(groupingSeparator)) {
            symbols.setGroupingSeparator(groupingSeparator.charAt(0));
        } else {
            // valeur par défaut
            symbols.setGroupingSeparator(' ');
        }
        format.setDecimalFormatSymbols(symbols);
    }

    DecimalFormatInfo(AbstractDecimalField field, String decimalSeparator,
                      String groupingSeparator, boolean constantPrecision) {
        precision = field.getPrecision();
        if (field.isPercent()) {
            format = createDecimalFormat("#,##0.0%", precision - 2, constantPrecision);
            factor = 1;
        }
        else if (field.isBasePoint()) {
            format = createDecimalFormat("#,##0.0", precision - 4, constantPrecision);
            factor = 10000;
        }
        else {
            format = createDecimalFormat("#,##0.0", precision, constantPrecision);
            factor = 1;
        }

        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        if (!StringUtils.isEmptyString(decimalSeparator)) {
            symbols.setDecimalSeparator(decimalSeparator.charAt(0));
            format.setDecimalFormatSymbols(symbols);
        }
        format.setGroupingUsed(true);
        if (!StringUtils.isEmptyString(groupingSeparator)) {
            symbols.setGroupingSeparator(groupingSeparator.charAt(0));
        } else {
            // valeur par défaut
            symbols.setGroupingSeparator(' ');
        }
        format.setDecimalFormatSymbols(symbols);
    }

    String toString(Double value) {
        return format.format(getValue(value));
    }
    
    String toNonLocalizedPattern() {
        return format.toPattern();
    }

    
    String toString(Float value) {
        return format.format(getValue(value));
    }
    
    private double getValue(Double value) {
        return DoubleUtils.round(value * factor, precision);
    }
    
    private double getValue(Float value) {
        return DoubleUtils.round(value * factor, precision);
    }
    
    /**
     * With constantPrecision every allowed fraction digit is printed, padded with zeros; otherwise
     * the minimum is one digit, and at most precision digits show in both cases.
     */
    private DecimalFormat createDecimalFormat(String format, int precision, boolean constantPrecision) {
        DecimalFormat decimalFormat = new DecimalFormat(format);
        if (constantPrecision) {
            decimalFormat.setMinimumFractionDigits(precision);
        }
        else {
            //garde quand même la propriété pour l'affichage du séparateur décimal
            decimalFormat.setMinimumFractionDigits(1);
        }
        decimalFormat.setMaximumFractionDigits(precision);
        return decimalFormat;
    }

}
