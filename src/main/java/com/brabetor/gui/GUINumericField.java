package com.brabetor.gui;

import com.brabetor.LocaleManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Entity class for a numeric field. The field differenitiates also between
 * percentage, decimals and integers. Numeric fields also support min and
 * maximum values.
 * 
 */
public class GUINumericField extends GUIDataField {

    /**
     * Localemanager for formatting numbers per locale
     */
    private final LocaleManager localeManager = LocaleManager.getInstance();

    /**
     * Flag indicates the type of this numeric field
     * (1 = percent, 2 = integer, 3 = decimal)
     * 
     * @see LocaleManager
     */
    private int type;

    /**
     * Decimal digits. <code>0</code> for an integer value.
     */
    private int decimals = 2;

    /**
     * The actual value. Will always be a double value
     */
    private double value = Double.NaN;

    /**
     * Maximum value allowed for the value in this field
     */
    private double maxValue;

    /**
     * Minimum value for this field
     */
    private double minValue;

    /**
     * Flag indicates whether there is a max value for this field
     */
    private boolean hasmaxValue = false;

    /**
     * Flag indicates whether there is a min value for this field
     */
    private boolean hasminValue = false;

    /**
     * Flag indicates whether to use number Grouping for this field
     */
    private boolean grouping = true;

    /**
     * Minimum fraction digits for this field.
     */
    private final int minimumFractionDigits = 0;

    /**
     * Creates a new decimal numeric field. The default decimals are 2.
     */
    public GUINumericField() {
        // With no width argument the field is a decimal field (type 3) with the default of 2
        // decimals.
        this(0, 3);
    }

    /**
     * Creates a new numeric field of the specified type
     * 
     * @param type Type of this field
     */
    public GUINumericField(int type) {
        this(0, type);
    }

    /**
     * Creates a new numeric field with the given width and of the
     * specified type
     * 
     * @param width Width of this field in columns
     * @param type Type of this field
     */
    public GUINumericField(int width, int type) {
        super(width);
        // setType runs validateInput, so this constructor already checks the field's current text
        // against the new type.
        setType(type);
        setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    }

    /**
     * Sets the width of the field
     * 
     * @param value width in columns
     */
    public void setWidth(int value) {
        setColumns(value);
    }

    /**
     * Sets the type of this field <br>
     * One of:
     * <ul>
     * <li>1 (percent)</li>
     * <li>2 (integer)</li>
     * <li>3 (decimal)</li>
     * </ul>
     * Integer fields get 0 decimals, all others 2.
     * 
     * @param type
     */
    public void setType(int type) {
        this.type = type;
        // Only type 2 forces 0 decimals. Percent, decimal and any unknown type get 2, which
        // replaces any earlier setDecimals call.
        if (this.type == 2) {
            setDecimals(0);
        } else {
            setDecimals(2);
        }
        validateInput();
    }

    /**
     * Sets the decimals for this field. Only used for DECIMAL or PERCENT fields
     * 
     * @param decimals Number of decimal digits
     */
    public void setDecimals(int decimals) {
        // Negative counts are clamped to 0, so a decimals value of -1 formats like an integer
        // without the integer parsing.
        if (decimals < 0) {
            decimals = 0;
        }
        this.decimals = decimals;
    }

    /**
     * Set the maximum value for this numeric field. The value in this field
     * cannot be larger than the specified maximum
     * 
     * @param value
     */
    public void setMaxValue(double value) {
        // There is no way to clear a bound once it is set. Calling this again only replaces the
        // limit.
        maxValue = value;
        hasmaxValue = true;
    }

    /**
     * Sets the minimum value for this field. The value in this field cannot be
     * less than the minimum
     * 
     * @param value
     */
    public void setMinValue(double value) {
        minValue = value;
        hasminValue = true;
    }

    /**
     * Set the maximum value for this field
     * 
     * @param value
     */
    public void setMaxValue(int value) {
        setMaxValue((double) value);
    }

    /**
     * Sets the minimum value for the field. The value in this field cannot be
     * less than the minimum
     * 
     * @param value
     */
    public void setMinValue(int value) {
        setMinValue((double) value);
    }

    /**
     * Sets the grouping flag to the given value
     * 
     * @param grouping
     */
    public void setGrouping(boolean grouping) {
        this.grouping = grouping;
    }

    /**
     * Sets the value for this numeric field
     * 
     * @param value
     */
    public void setValue(Number value) {
        if (value != null) {
            setValue(value.doubleValue());
        } else {
            // A null Number clears the text but leaves the cached value unchanged until the next
            // getValue or checkInput.
            setText(null);
        }
    }

    /**
     * Sets the value to the field
     * 
     * @param value
     */
    public synchronized void setValue(double value) {
        String str;
        this.value = value;
        if (type == 1) {
            str = localeManager.formatPercentage(value, decimals,
                minimumFractionDigits, grouping);
        } else if (type == 2) {
            // Integer fields truncate toward zero before formatting, so 2.9 shows as 2 and -2.9
            // shows as -2.
            str = localeManager.formatInteger((long) value, grouping);
        } else if (type == 3) {
            str = localeManager.formatDecimal(value, decimals,
                minimumFractionDigits, grouping);
        } else {
            str = localeManager.formatDecimal(value, decimals,
                minimumFractionDigits, grouping);
        }
        // NaN means "no value" and always shows as empty text, whatever the formatter returned for
        // it.
        if (Double.isNaN(value)) {
            str = "";
        }
        setText(str);
    }

    /**
     * Convenience method to set a integer value to this numeric field
     * 
     * @param value
     */
    public void setValue(int value) {
        setValue((double) value);
    }

    /**
     * Convenience method to set a float value to this numeric field
     * 
     * @param value
     */
    public void setValue(float value) {
        setValue((double) value);
    }

    /**
     * Method to query the type of this numeric field
     * 
     * @return The type of this field
     * @see LocaleManager
     */
    public int getType() {
        return type;
    }

    /**
     * Tests whether there has to be user input for this field. This overrides
     * the superclass method to take the empty string as <code>Double.NaN</code>.
     * 
     * @return <code>true</code> if user input is required, <code>false</code>
     *         otherwise.
     */
    @Override
    public boolean isInputRequired() {
        // Empty text resets the cached value to NaN before the superclass decides whether input is
        // still required.
        if (getText().isEmpty()) {
            value = Double.NaN;
        }
        return super.isInputRequired();
    }

    /**
     * The current value
     * 
     * @return the value of this numeric field
     */
    public synchronized double getValue() {
        // getValue parses the text on every call instead of returning the cached value. Its side
        // effect is to set invalid on parse failure or a bound violation, but it never clears
        // invalid.
        String str = getText().trim();
        try {
            if (type == 1) {
                value = localeManager.parsePercentage(str);
            } else if (type == 2) {
                value = localeManager.parseInteger(str);
            } else if (type == 3) {
                value = localeManager.parseDecimal(str);
            } else {
                value = localeManager.parseDecimal(str);
            }
            // The bounds are inclusive: a value equal to minValue or maxValue stays valid. A NaN
            // result passes both checks because comparisons with NaN are false.
            if (hasminValue) {
                if (value < minValue) {
                    invalid = true;
                }
            }
            if (hasmaxValue) {
                if (value > maxValue) {
                    invalid = true;
                }
            }
        } catch (ParseException ex) {
            // After a parse failure the previously cached value is returned. checkInput replaces
            // it with NaN through actionOnInvalid.
            invalid = true;
        }
        return value;
    }

    @Override
    protected void actionOnInvalid(boolean invalid) {
        if (invalid) {
            // An invalid field always reports NaN afterwards, so callers cannot read an
            // out-of-range or unparsed number.
            value = Double.NaN;
        }
        super.actionOnInvalid(invalid);
    }

    /**
     * Checks the data in this field. The datafield is invalid if:
     * <ul>
     * <li>The input value does not parse to a valid number.</li>
     * <li>Max value is set and the value is bigger than the max value.</li>
     * <li>Min value is set and the value is smaller than the min value.</li>
     * </ul>
     * 
     * @return true on valid input, false otherwise	
     */
    @Override
    protected boolean checkInput() {
        // invalid must be reset before getValue, which only ever sets it to true.
        invalid = false;
        double d = getValue();
        if (!invalid) {
            // Reformatting valid input normalises the text, for example adding grouping or
            // rounding to the decimal count. Invalid text is left as typed so the user can correct
            // it.
            setValue(d);
        }
        actionOnInvalid(invalid);
        return !invalid;
    }

    /**
     * Overrides the default model.
     * Produces new DecimalSeparatorDocument
     */
    @Override
    protected Document createDefaultModel() {
        return new DecimalSeparatorDocument();
    }

    /**
     * Document that replaces a typed '.' with the locale's decimal separator
     */
    class DecimalSeparatorDocument extends PlainDocument {
        @Override
        public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {
            if (str == null)
                return;
            char[] f_str = str.toCharArray();
            // The decimal separator comes from the locale manager's current format at each insert,
            // so a locale change takes effect on the next keystroke.
            DecimalFormat df = (DecimalFormat) localeManager.getDecimalFormat();
            DecimalFormatSymbols dfs = (DecimalFormatSymbols) df
                .getDecimalFormatSymbols().clone();
            for (int i = 0; i < f_str.length; i++) {
                // Only '.' is mapped. A typed ',' passes through unchanged even where it is the
                // grouping character.
                if (f_str[i] == '.')
                    if (f_str[i] != dfs.getDecimalSeparator())
                        f_str[i] = dfs.getDecimalSeparator();
            }
            super.insertString(offs, new String(f_str), a);
            return;
        }
    }
}
