package com.brabetor.gui.table.excel;

import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.util.DoubleUtils;

import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;

/**
 * Excel fields visitor.
 */
class ExcelCellFieldVisitor implements FieldVisitor
{
    /**
     * Writes one value into one POI cell; the field's type picks the cell type and style.
     */
    private final CellStyle cellStyle;
    private final Cell cell;
    private final Object rawValue;
    private final String value;
    private final FormattedExcelStyleProvider excelStyleProvider;

    ExcelCellFieldVisitor(final CellStyle cellStyle, final Cell cell, final Object rawValue, final String value, FormattedExcelStyleProvider excelStyleProvider)
    {
        this.cellStyle = cellStyle;
        this.cell = cell;
        this.rawValue = rawValue;
        this.value = value;
        this.excelStyleProvider = excelStyleProvider;
    }

    /**
     * Visites a date field.
     * @param field The field.
     * @throws Exception If the action fails.
     */
    public void visitDate(DateField field)
            throws Exception
    {
        // The date style is set even when the value is null, so empty date cells keep the format.
        cell.setCellStyle(excelStyleProvider.getDateStyle());
        if (rawValue != null)
        {
            cell.setCellValue((Date) rawValue);
        }
    }

    /**
     * Visits a float field.
     * @param field The field.
     * @throws Exception If the action fails.
     */
    public void visitFloat(FloatField field)
            throws Exception
    {
        if (this.rawValue != null)
        {
            cell.setCellType(Cell.CELL_TYPE_NUMERIC);
            cell.setCellValue(((Float) rawValue).doubleValue());
        }
    }

    /**
     * Visits a double field.
     * @param field The field.
     * @throws Exception If the action fails.
     */
    public void visitDouble(DoubleField field) throws Exception {
        // Style is chosen before the null check, so empty double cells still carry their format.
        Double doubleValue = (Double) rawValue;
        if (field.isPercent()) {
            cell.setCellStyle(excelStyleProvider.getPercentStyle());
        } else if (field.isBasePoint()) {
            cell.setCellStyle(excelStyleProvider.getBasePointStyle());
            // Base points: 1 equals 10,000, e.g. 0.0025 is written as 25.
            doubleValue = DoubleUtils.multiply(doubleValue, 10_000.);//basepoint -> there are 10000 basepoints in 1
        } else {
            // This changes the shared cellStyle passed in, not the cell's own style.
            this.excelStyleProvider.applyDoubleFormatStyle(cellStyle, field.getDoubleDisplayFormat());
        }

        if (rawValue != null) {
            this.cell.setCellType(Cell.CELL_TYPE_NUMERIC);
            if(doubleValue != null){
                this.cell.setCellValue(doubleValue);
            }
        }
    }

    /**
     * Visits a integer field.
     * @param field The field.
     * @throws Exception If the action fails.
     */
    public void visitInteger(IntegerField field)
            throws Exception
    {
        if (rawValue != null)
        {
            cell.setCellType(Cell.CELL_TYPE_NUMERIC);
            // Integer, short and long values become POI doubles; longs above 2^53 lose precision.
            cell.setCellValue(((Integer) rawValue).intValue());
        }
    }

    /**
     * Visits a short field.
     * @param field The field.
     * @throws Exception If the action fails.
     */
    public void visitShort(ShortField field)
            throws Exception
    {
        if (rawValue != null)
        {
            cell.setCellType(Cell.CELL_TYPE_NUMERIC);
            cell.setCellValue(((Short) rawValue).shortValue());
        }
    }

    /**
     * Visits a long field.
     * @param field The field.
     * @throws Exception If the action fails.
     */
    public void visitLong(LongField field)
            throws Exception
    {
        if (rawValue != null)
        {
            cell.setCellType(Cell.CELL_TYPE_NUMERIC);
            cell.setCellValue(((Long) rawValue).doubleValue());
        }
    }
    
    /**
     * Visits a boolean field.
     * @param field The field.
     * @throws Exception If the action fails.
     */
    public void visitBoolean(BooleanField field)
            throws Exception
    {
        cell.setCellType(Cell.CELL_TYPE_STRING);
        if (rawValue != null)
        {
            // Any value other than Boolean.TRUE, including FALSE, writes "No".
            cell.setCellValue(Boolean.valueOf(rawValue.equals(Boolean.TRUE)) ? "Yes" : "No");
        }
    }

    /**
     * Visits a string field.
     * @param field The field.
     * @throws Exception If the action fails.
     */
    public void visitString(StringField field)
            throws Exception
    {
        cell.setCellType(Cell.CELL_TYPE_STRING);
        if (this.rawValue != null)
        {
            // The formatted string is written, not rawValue; rawValue only decides whether the
            // cell is empty.
            cell.setCellValue(this.value);
        }
    }

    /**
     * Visit a link field; the cell gets its string value.
     *
     * @param field The field.
     * @throws Exception If the action fails.
     */
    public void visitLink(LinkField field) throws Exception {
        cell.setCellType(Cell.CELL_TYPE_STRING);
        if (this.rawValue != null)
        {
            cell.setCellValue(this.value);
        } 
    }
    
    /**
     * Visit a longlink field; the cell gets its raw long value as a number.
     *
     * @param field The field.
     * @throws Exception If the action fails.
     */
      public void visitLongLink(LongLinkField field) throws Exception {
    	 if (rawValue != null) {
             cell.setCellType(Cell.CELL_TYPE_NUMERIC);
             // Writes the raw id as a number, not the formatted link text used by visitLink.
             cell.setCellValue(((Long) rawValue).doubleValue());
         }
	}
}
