package com.brabetor.interfaces.reporting.types.inputdata;

import java.util.Iterator;
import java.util.List;

/**
 * Describes a tabular row source with a one-shot cursor (next/hasNext) and separate restartable
 * iterators.
 */
public interface InputData {

    int getColumnCount();

    int getRowCount();

    List<String> getColumnNames();

    /**
     * Fetches the next row of data from the result set.
     */
    InputRowData next();

    boolean hasNext();

    /**
     * Get an iterator over the rows of the results.
     * @return An iterator over the rows of the resultset.
     * <b>This must return a new iterator on each call, as it
     * is relatively safe to iterate twice over the input data set.</b>
     */
    Iterator<? extends InputRowData> iterator();

    List<String> getUserColumnsName();
}
