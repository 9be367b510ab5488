/*
 * Wraps the column and value arrays as lists matched by position; with no translation map set,
 * lookups use the column names exactly.
 */
package com.brabetor.interfaces.reporting.types.inputdata;

import java.util.Arrays;

public class NewValuesInputRowData extends AbstractInputRowData {

    public NewValuesInputRowData(String[] columnsName, String[] values) {
        this.columnsName = Arrays.asList(columnsName);
        rowValues = Arrays.asList(values);
    }
}
