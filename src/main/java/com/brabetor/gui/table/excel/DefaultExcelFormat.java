/*
 * Supplies the formats used for Excel output: a fresh date format, and a percent number format
 * built with '.' as the decimal separator and no minimum fraction digits. Each call builds new
 * format objects, so one caller's changes never reach another's.
 */
package com.brabetor.gui.table.excel;

import com.brabetor.core.util.format.DateFormat;
import com.brabetor.core.util.format.NumberFormat;
import com.brabetor.core.util.format.PercentFormat;

/**
 * Default implementation of excel format.
 */
public class DefaultExcelFormat implements ExcelFormat
{

    /* (non-Javadoc)
     * @see com.brabetor.gui.table.excel.ExcelFormat#getDateFormat()
     */
    public DateFormat getDateFormat() {
        return new com.brabetor.core.util.format.DateFormat();
    }

    private char getExcelDecimalSeparator()
    {
        return '.';
    }

    /* (non-Javadoc)
     * @see com.brabetor.gui.table.excel.ExcelFormat#getExcelDecimalFormat()
     */
    public NumberFormat getExcelDecimalFormat()
    {
        PercentFormat percentFormat = new PercentFormat(getExcelDecimalSeparator());
        percentFormat.setMinimumFractionDigits(0);
        return percentFormat;
    }
}
