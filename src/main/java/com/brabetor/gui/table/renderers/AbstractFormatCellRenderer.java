package com.brabetor.gui.table.renderers;

import com.brabetor.core.util.format.Format;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Class AbstractFormatCellRenderer
 * 
 * 
 */
public abstract class AbstractFormatCellRenderer extends DefaultTableCellRenderer {

    /**
     * Shared by every cell this renderer paints, so setFractionDigits changes all of them at once.
     */
    private final Format format;

    /**
     * Constructor AbstractFormatCellRenderer
     * 
     */
    protected AbstractFormatCellRenderer(Format format) {
        this.format = format;
        setHorizontalAlignment(RIGHT);
    }

    /**
     * 
     * @param fractionDigits
     */
    public void setFractionDigits(int fractionDigits) {
        // Max and min are set to the same value, so every number shows exactly that many fraction
        // digits.
        format.setMaximumFractionDigits(fractionDigits);
        format.setMinimumFractionDigits(fractionDigits);
    }

    /**
     * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
     */
    @Override
    protected void setValue(Object value) {
        setText(convertValue(value));
    }

    /**
     * Formats the value, or returns an empty string if it is null or cannot be formatted.
     * 
     * @param value
     * @return
     */
    private String convertValue(Object value) {
        if (value == null) {
            return "";
        }
        // A value the format rejects renders as an empty cell instead of failing the paint.
        try {
            return format.format(value);
        } catch (Exception ignored) {
            return "";
        }
    }

}
