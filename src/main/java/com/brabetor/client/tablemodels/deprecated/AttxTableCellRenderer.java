/*
 * Renders table cells as text: dates through a short date format, integers through a grouped
 * integer format, other numbers through a decimal format, and anything else through toString.
 * getTableCellRendererComponent sets the selection colors, the focus border and the font, hands
 * the text to setValue and then paints negative numbers red. The format objects are the shared
 * instances from AttxConstants.
 */
package com.brabetor.client.tablemodels.deprecated;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Permet de présenter les données de la table
 */
public class AttxTableCellRenderer extends DefaultTableCellRenderer
{
    private static final DateFormat DATE_FORMAT = AttxConstants.getDateFormat();
    private static final DecimalFormat DOUBLE_FORMAT = AttxConstants.getDecimalFormat();
    private static final DecimalFormat INTEGER_FORMAT = AttxConstants.getIntegerFormat();
    /**
     * Shared renderer built through the date constructor; it keeps the default two-decimal number
     * format.
     */
    public static final AttxTableCellRenderer DATE = new AttxTableCellRenderer(DATE_FORMAT);
    private DateFormat df = DATE_FORMAT;
    /**
     * Used for every Number that is not an Integer; the DecimalFormat constructor replaces it, and
     * otherwise it is the shared two-decimal format.
     */
    private DecimalFormat nf = DOUBLE_FORMAT;

    public AttxTableCellRenderer()
    {
        super();
    }

    public AttxTableCellRenderer(DecimalFormat nf)
    {
        this.nf = nf;
        // Applies the shared default-locale symbols to the format passed in.
        nf.setDecimalFormatSymbols(AttxConstants.getDfSymbols());
    }

    private AttxTableCellRenderer(DateFormat df)
    {
        this.df = df;
        // Here nf is still the shared two-decimal format, so the symbols are applied to that
        // shared instance.
        nf.setDecimalFormatSymbols(AttxConstants.getDfSymbols());
    }

    protected void setValue(Object value)
    {
        String s;

        if (value != null)
        {
            s = value.toString();
            setHorizontalAlignment(SwingConstants.LEFT);

            if (value instanceof Date)
            {
                setHorizontalAlignment(SwingConstants.CENTER);
                s = df.format(value);
            }

            // Checked after Date, so an Integer gets the integer format and any other Number, such
            // as a Double or a Long, gets nf; for example, 1234.5 shows as 1,234.50,
            // right-aligned.
            if (value instanceof Number)
            {
                if (value instanceof Integer)
                {
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    s = INTEGER_FORMAT.format(value);
                }
                else
                {
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    s = nf.format(value);
                }
            }
        }
        else
        {
            // A null value shows as empty text.
            setHorizontalAlignment(SwingConstants.LEFT);
            s = "";
        }

        setText(s);
    }

    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (isSelected)
        {
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        }
        else
        {
            super.setForeground(table.getForeground());
            super.setBackground(table.getBackground());
        }

        if (hasFocus)
        {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            // Focus colors replace the selection colors only on editable cells.
            if (table.isCellEditable(row, column))
            {
                super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                super.setBackground(UIManager.getColor("Table.focusCellBackground"));
            }
        }
        else
        {
            setBorder(noFocusBorder);
        }

        setValue(value);

        // Runs after setValue and the color logic, so red overrides both the normal and the
        // selection foreground; for example, -3 shows in red but 0 does not.
        if ((value instanceof Number) && ((Number) value).doubleValue() < 0)
        {
            this.setForeground(Color.red);
        }

        Font f = table.getFont();
        this.setFont(f);
        Color back = getBackground();
        // When the cell background matches an opaque table, the label stays transparent and the
        // table paints behind it; otherwise the label paints its own background.
        boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
        setOpaque(!colorMatch);

        return this;
    }
}
