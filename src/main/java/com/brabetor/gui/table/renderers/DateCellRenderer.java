/*
 * Right-aligned table cell renderer that turns Date values into text, using the DateFormat passed
 * in or, when that is null, the LocaleManager's date format.
 */
package com.brabetor.gui.table.renderers;

import com.brabetor.LocaleManager;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Class DateCellRenderer
 * 
 * 
 */
public class DateCellRenderer extends DefaultTableCellRenderer {

    private DateFormat dateFormat = null;

    /**
     * Constructor DateCellRenderer
     * 
     */
    public DateCellRenderer() {
        this(null);
    }

    /**
     * Constructor DateCellRenderer
     * 
     * @param dateFormat
     */
    public DateCellRenderer(DateFormat dateFormat) {
        // Null is allowed here and selects the LocaleManager format.
        this.dateFormat = dateFormat;
        setHorizontalAlignment(RIGHT);
    }

    /**
     * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object value) {
        if ((value != null) && (value instanceof Date)) {
        	Date date = (Date)value;
            // The shared format is looked up on each call rather than cached in the field.
            if (dateFormat == null) {
            	LocaleManager lm = LocaleManager.getInstance();
            	DateFormat df = lm.getDateFormat();
                value = df.format(date);
            } else {
                value = dateFormat.format(date);
            }
        }
        // Values that are not Dates, null included, reach the default renderer unchanged, which
        // shows their toString or blank for null.
        super.setValue(value);
    }

}
