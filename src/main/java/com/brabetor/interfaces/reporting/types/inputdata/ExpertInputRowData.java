/*
 * Wraps already-built column and value lists as one row, adding a translation map so a value can
 * be looked up under another name for its column.
 */
package com.brabetor.interfaces.reporting.types.inputdata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A class representing an InputRowData for the expert mode.
 */
public class ExpertInputRowData extends AbstractInputRowData {

    public ExpertInputRowData(List<String> columns, List<String> rows, Map translationMap) {

        rowValues = new ArrayList<String>();
        this.translationMap = translationMap;

        rowValues = rows;
        columnsName = columns;
    }
}
