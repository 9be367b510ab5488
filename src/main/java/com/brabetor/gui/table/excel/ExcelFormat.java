package com.brabetor.gui.table.excel;

import com.brabetor.core.util.format.DateFormat;
import com.brabetor.core.util.format.NumberFormat;

/**
 * Excel format provider.
 */
public interface ExcelFormat
{
    /**
     * Gets the date format.
     * @return The date format.
     */
    public DateFormat getDateFormat();

    /**
     * Gets the decimal format.
     * @return The format to use.
     */
    public NumberFormat getExcelDecimalFormat();
}
