/*
 * Lazily builds and hands out shared formatting objects: decimal symbols for the default locale, a
 * two-decimal number format, an integer format and a strict short date format. Each getter creates
 * its object on the first call and returns that same instance afterwards, so a change one caller
 * makes to it, such as the renderer setting symbols, is seen by every user.
 */
package com.brabetor.client.tablemodels.deprecated;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Classe contenant un certain nombre de constantes et getters statiques
 */
public class AttxConstants
{
    private static DecimalFormatSymbols dfSymbols = null;
    private static DecimalFormat decimalFormat = null;
    private static DecimalFormat integerFormat = null;
    private static DateFormat dateFormat = null;

    public static DecimalFormatSymbols getDfSymbols()
    {
        if (dfSymbols == null)
        {
            dfSymbols = new DecimalFormatSymbols();
        }

        return dfSymbols;
    }

    public static DecimalFormat getDecimalFormat()
    {
        // For example, 1234.5 formats as 1,234.50 where the locale groups digits with commas.
        if (decimalFormat == null)
        {
            // on met toujours 2 décimales
            decimalFormat = new DecimalFormat("#,##0.00;-#,##0.00");
        }

        return decimalFormat;
    }

    public static DecimalFormat getIntegerFormat()
    {
        if (integerFormat == null)
        {
            // For example, 12345 formats as 12,345, and any fraction is rounded away.
            integerFormat = new DecimalFormat("#,##0;-#,##0");
        }

        return integerFormat;
    }

    public static DateFormat getDateFormat()
    {
        if (dateFormat == null)
        {
            // format court, non permissif
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            // Makes parsing reject out-of-range fields, such as a 32nd day, instead of rolling
            // them over.
            dateFormat.setLenient(false);
        }

        return dateFormat;
    }
}
