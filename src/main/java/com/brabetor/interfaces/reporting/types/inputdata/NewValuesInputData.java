/*
 * Adapts a NewValuesDataStructure into report input by turning each row of its value matrix into a
 * NewValuesInputRowData that uses the structure's column names. Rows are built once at
 * construction; next and hasNext walk one shared iterator, while iterator returns a fresh one over
 * the same list on each call. The same column list serves as both column names and user column
 * names.
 */
package com.brabetor.interfaces.reporting.types.inputdata;

import com.brabetor.interfaces.reporting.types.NewValuesDataStructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class NewValuesInputData implements InputData {

    private final List<NewValuesInputRowData> rows = new ArrayList<NewValuesInputRowData>();
    private final List<String> columns;
    private final NewValuesDataStructure newValuesDataStructure;
    private final Iterator<NewValuesInputRowData> rowsIterator;

    public NewValuesInputData(NewValuesDataStructure newValuesDataStructure) {
        this.newValuesDataStructure = newValuesDataStructure;
        this.columns = Arrays.asList(newValuesDataStructure.getColumns());
        // rows is filled here, before rowsIterator is made, because an ArrayList iterator fails
        // once its list changes.
        init();
        rowsIterator = rows.iterator();
    }

    private void init() {
        rows.clear();
        String[][] values = newValuesDataStructure.getValues();
        for (String[] row : values) {
            rows.add(new NewValuesInputRowData(newValuesDataStructure.getColumns(), row));
        }
    }

    public int getColumnCount() {
        return columns.size();
    }

    public int getRowCount() {
        return rows.size();
    }

    public List<String> getColumnNames() {
        return columns;
    }

    public InputRowData next() {
        return rowsIterator.next();
    }

    public boolean hasNext() {
        return rowsIterator.hasNext();
    }

    public Iterator<? extends InputRowData> iterator() {
        return rows.iterator();
    }

    public List<String> getUserColumnsName() {
        return columns;
    }
}
