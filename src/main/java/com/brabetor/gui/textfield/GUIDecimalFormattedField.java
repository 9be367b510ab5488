package com.brabetor.gui.textfield;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.Locale;

public class GUIDecimalFormattedField extends GUIFormattedField
{

    public GUIDecimalFormattedField(Style style)
    {
        // A null locale is replaced by the default locale in the base constructor.
        this(null, style);
    }

    /**
     * Constructor for a decimal field.
     * @param style
     */
    public GUIDecimalFormattedField(Locale locale, Style style)
    {
        super(locale, style);
        // NumberDocument reads getFormat(), so it must be installed after the style is set in
        // super.
        setDocument(new NumberDocument());
        setHorizontalAlignment(RIGHT);
    }

    /**
     * Default format for a decimal field. It is a localized instance of a percent format
     * for the percent style and of a number format otherwise.
     *
     * @return
     */
    @Override
    protected Format createDefaultFormat(Locale locale)
    {
        DecimalFormat newFormat;

        if (style == GUIFormattedField.Style.PERCENT) {
            // A percent instance parses "12,5 %" to 0.125, so the value holds the fraction, not
            // the percent number.
            newFormat = (DecimalFormat)DecimalFormat.getPercentInstance(locale);
            // Percent and plain numbers share the same fraction rules: up to four fraction digits,
            // none forced, and no trailing separator.
            newFormat.setDecimalSeparatorAlwaysShown(false);
            newFormat.setMinimumFractionDigits(0);
            newFormat.setMaximumFractionDigits(4);
        }
        else
        {
            newFormat = (DecimalFormat)DecimalFormat.getInstance(locale);
            newFormat.setDecimalSeparatorAlwaysShown(false);
            newFormat.setMinimumFractionDigits(0);
            newFormat.setMaximumFractionDigits(4);
        }

        return newFormat;
    }

    /**
     * Sets a double value. If NaN is set as value then NULL is set instead.
     * @param doubleValue The double that should be set as value of the formatted text
     */
    public void setDoubleValue(double doubleValue)
    {
        if(Double.isNaN(doubleValue))
            setValue(null);
        else
            setValue(doubleValue);
    }

    /**
     * Gets the value of the decimal within a double. If nothing is entered the value
     * NaN is returned.
     * @return The entered value as double. NaN if nothing is entered!
     */
    public double getDoubleValue()
    {
        Number valueAsNumber=((Number)getValue());

        // Empty input is stored as null, which is mapped to NaN for callers of the primitive
        // getter.
        if(valueAsNumber==null)
            return(Double.NaN);
        else
            return valueAsNumber .doubleValue();
    }

    public void setFloatValue(float floatValue)
    {
        if(Float.isNaN(floatValue))
            setValue(null);
        else
            setValue((double) floatValue);
    }

    /**
     * Gets the value of the decimal within a float. If nothing is entered the value
     * NaN is returned.
     * @return The entered value as float. NaN if nothing is entered!
     */
    public float getFloatValue()
    {
        Number valueAsNumber=((Number)getValue());

        if(valueAsNumber==null)
            return(Float.NaN);
        else
            return valueAsNumber .floatValue();
    }

    /**
     * Direct access for the format of this field. So you do not need to cast the getFormat()
     * method every time.
     * @return The current format
     */
    public DecimalFormat getDecimalFormat()
    {
        return (DecimalFormat)getFormat();
    }


    /**
     * For percent handling the % is added and parsed to have NumberFormat working.
     * @param text
     * @param format
     * @return
     * @throws ParseException
     */
    @Override
    protected Object parse(String text,Format format) throws ParseException
    {
        if ((text == null) || (text.isEmpty()))
            return null;

        if ((getFormat() != null)) {
            // special handling for percent. We add the percent-sign if missing, to make parsing working!
            if ((Style.PERCENT == style) && (text.indexOf(getDecimalFormat().getDecimalFormatSymbols().getPercent()) == -1))
                text = text + getDecimalFormat().getDecimalFormatSymbols().getPercent();

            // The given format is used, while the null check and the percent symbol come from the
            // field's own format.
            return format.parseObject(text);
        }
        else
        {
            return text;
        }
    }
}
