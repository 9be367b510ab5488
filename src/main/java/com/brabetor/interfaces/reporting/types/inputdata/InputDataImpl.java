/*
 * Holds report input as in-memory lists of column names, user column names and rows, which callers
 * can fill through the returned lists. Rows can be walked two ways: next and hasNext share one
 * cursor kept in the object, while each iterator call gets its own cursor starting at row zero, so
 * neither way of walking moves the other.
 */
package com.brabetor.interfaces.reporting.types.inputdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InputDataImpl implements InputData, Serializable {

    protected List<String> columnNames = new ArrayList<String>();
    protected List<String> userColumnsName = new ArrayList<String>();

    protected List<InputRowData> inputRows = new ArrayList<InputRowData>();

    /**
     * Cursor used only by next and hasNext; nothing resets it, so once every row has been read
     * hasNext stays false.
     */
    private int currentRow = 0;

    public int getRowCount() {
        return inputRows.size();
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public List<InputRowData> getInputRows() {
        return inputRows;
    }

    public List<String> getUserColumnsName() {
        return userColumnsName;
    }

    public InputRowData next() {
        if (currentRow >= inputRows.size()) {
            throw new RuntimeException("No more row.");
        }
        return inputRows.get(currentRow++);
    }

    public boolean hasNext() {
        return currentRow < inputRows.size();
    }

    public Iterator<? extends InputRowData> iterator() {
        // Reads inputRows by index on each step, so rows appended after the iterator is created
        // are still visited.
        return new Iterator<InputRowData>() {
            private int currentIteratorRow = 0;

            public void remove() {
                throw new UnsupportedOperationException();
            }

            public boolean hasNext() {
                return currentIteratorRow < inputRows.size();
            }

            public InputRowData next() {
                if (currentIteratorRow >= inputRows.size()) {
                    throw new RuntimeException("No more row.");
                }
                return inputRows.get(currentIteratorRow++);
            }
        };
    }
}
