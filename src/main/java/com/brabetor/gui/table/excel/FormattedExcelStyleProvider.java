/*
 * Builds the Apache POI cell styles that an Excel table export uses, all created on the one
 * workbook passed to the constructor. The constructor prepares the fixed styles up front: date,
 * one-decimal, four-decimal percent, the three header variants, and the two fonts for tree rows.
 * Styles for the first column are made lazily and cached by tree level and leaf flag. Number
 * formats for doubles are cached by format code, so repeated cells reuse the same workbook
 * entries. Every style and format comes from the same workbook, so a provider belongs to that
 * workbook alone.
 */
package com.brabetor.gui.table.excel;

import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.util.format.DateFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;

public class FormattedExcelStyleProvider {

    /**
     * A style created with no changes, so it carries the workbook's default formatting.
     */
    public final CellStyle defaultStyle;
    private final Workbook workbook;

    private final CellStyle headerCellStyle;
    private final CellStyle transposedHeaderCellStyle;
    private final CellStyle groupHeaderCellStyle;

    private final Font leafFont;
    private final Font notLeafFont;

    private final CellStyle dateStyle;
    private final CellStyle basePointStyle;
    private final CellStyle percentStyle;
    /**
     * Workbook format index for each decimal format code, such as "0.000", filled by
     * applyDoubleFormatStyle.
     */
    private final Map<String, Short> doubleFormatBycode = new HashMap<>();
    /**
     * First-column styles keyed by level * 2, plus 1 for a leaf; filled by applyDefaultCellStyle.
     */
    private final Map<Integer, CellStyle> hierarchyStyleByLevel = new HashMap<>();

    public FormattedExcelStyleProvider(Workbook workbook) {
        // Assigned first because the create methods called below read this field.
        this.workbook = workbook;
        this.defaultStyle = workbook.createCellStyle();

        // Each fixed style takes its data format index from the workbook's format table; getFormat
        // returns the index for the pattern and adds the pattern if it is absent.
        final short dateFormat = workbook.createDataFormat().getFormat(new DateFormat().getNonLocalizedPattern());
        dateStyle = workbook.createCellStyle();
        dateStyle.setDataFormat(dateFormat);

        final short basePointDataFormat = workbook.createDataFormat().getFormat("0.0");
        basePointStyle = workbook.createCellStyle();
        basePointStyle.setDataFormat(basePointDataFormat);

        final short percentFormat = workbook.createDataFormat().getFormat("0.0000%");
        percentStyle = workbook.createCellStyle();
        percentStyle.setDataFormat(percentFormat);

        transposedHeaderCellStyle = createTransposedHeaderCellStyle();
        groupHeaderCellStyle = createGroupHeaderCellStyle();
        headerCellStyle = createHeaderCellStyle();

        // Fonts for tree rows: leaves are plain and parent rows are bold italic; getFont picks one
        // when a hierarchy style is built.
        leafFont = workbook.createFont();
        leafFont.setItalic(false);
        leafFont.setBold(false);

        notLeafFont = workbook.createFont();
        notLeafFont.setItalic(true);
        notLeafFont.setBold(true);
    }

    /**
     * Creates a fresh style on every call, so it is reached only through the cache in
     * applyDefaultCellStyle, which builds each level and leaf pair once.
     */
    private CellStyle getCellStyleHierarchyMap(int level, boolean isLeaf) {
        final CellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setFont(getFont(isLeaf));
        cellStyle.setIndention(indentFromLevel(level));
        return cellStyle;
    }

    public CellStyle getHeaderCellStyle(boolean transposed) {
        if (transposed) {
            return transposedHeaderCellStyle;
        } else {
            return headerCellStyle;
        }
    }

    /**
     * When transposed, group headers and column headers share the left-aligned style; otherwise
     * group headers lack the thin bottom border that column headers have.
     */
    CellStyle getGroupHeaderCellStyle(boolean transposed) {
        if (transposed) {
            return transposedHeaderCellStyle;
        } else {
            return groupHeaderCellStyle;
        }
    }

    private CellStyle createHeaderCellStyle() {
        final CellStyle cellStyle = workbook.createCellStyle();

        final Font font = workbook.createFont();
        font.setBold(true);
        cellStyle.setFont(font);

        // Column header: bold, centered, filled with indexed color 44, with a thin bottom border.
        cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyle.setFillForegroundColor((short) 44);
        cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyle.setBorderBottom(CellStyle.BORDER_THIN);

        return cellStyle;
    }

    private CellStyle createGroupHeaderCellStyle() {
        final CellStyle cellStyle = workbook.createCellStyle();

        final Font font = workbook.createFont();
        font.setBold(true);
        cellStyle.setFont(font);
        cellStyle.setAlignment(CellStyle.ALIGN_CENTER);

        cellStyle.setFillForegroundColor((short) 44);
        cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);

        return cellStyle;
    }

    /**
     * Transposed headers sit in the first file columns as row labels, so they are left aligned and
     * have no fill.
     */
    private CellStyle createTransposedHeaderCellStyle() {
        final CellStyle cellStyle = workbook.createCellStyle();

        final Font font = workbook.createFont();
        font.setBold(true);
        cellStyle.setFont(font);

        cellStyle.setAlignment(CellStyle.ALIGN_LEFT);

        return cellStyle;
    }

    /**
     * Only column index 0 gets the hierarchy style; any other column keeps the style passed in,
     * unchanged.
     */
    CellStyle applyDefaultCellStyle(CellStyle cellStyle, int columnIndex, int level, boolean isLeaf) {
        if (columnIndex == 0) {
            // Styles are cached by level and leaf flag, so leaf and non-leaf rows at the same
            // level each get their own style.
            final int key = level * 2 + (isLeaf ? 1 : 0);
            // For example, level 3 gives key 6 for a parent row and 7 for a leaf, which never
            // clash with level 4 (8 and 9).
            return hierarchyStyleByLevel.computeIfAbsent(key, k -> getCellStyleHierarchyMap(level, isLeaf));
        } else {
            return cellStyle;
        }
    }

    private Font getFont(boolean isLeaf) {
        if (isLeaf) {
            return leafFont;
        } else {
            return notLeafFont;
        }
    }

    /**
     * Two indent units per level after the first: levels 0 and 1 give 0, level 2 gives 2, and
     * level 3 gives 4.
     */
    private short indentFromLevel(int level) {
        int indent = level;
        if (level > 0) { // levels 0 and 1 share the same indent
            indent--;
        }
        return (new Integer(indent * 2)).shortValue();
    }

    CellStyle getPercentStyle() {
        return percentStyle;
    }

    public CellStyle getDateStyle() {
        return dateStyle;
    }

    CellStyle getBasePointStyle() {
        return basePointStyle;
    }

    /**
     * The precision is turned into a decimal pattern used as the format code, so precision 2 looks
     * up the format "0.00". The workbook format index is cached per code so repeated cells reuse it.
     */
    void applyDoubleFormatStyle(CellStyle cellStyle, DoubleFormat doubleFormat) {
        // Precision 0 leaves the pattern as "0", an integer format; the first step adds ".0" and
        // each further step adds one "0", so precision 3 gives "0.000".
        final StringBuilder pattern = new StringBuilder("0");
        for (int i = 0; i < doubleFormat.getPrecision(); i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        final String formatWithPrecision = pattern.toString();

        // The workbook is asked for a format only when the code is not yet cached.
        final Function<String, Short> mappingFunction = key -> workbook.createDataFormat().getFormat(key);
        final short format = doubleFormatBycode.computeIfAbsent(formatWithPrecision, mappingFunction);

        // The style passed in is changed in place, so every cell sharing that style object shows
        // this format.
        cellStyle.setDataFormat(format);
    }
}
