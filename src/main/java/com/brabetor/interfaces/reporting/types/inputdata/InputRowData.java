package com.brabetor.interfaces.reporting.types.inputdata;

import java.util.List;

public interface InputRowData {

    Integer getId();

    boolean containsColumn(String columnName);

    String getValue(String columnName);

    /**
     * Computes a parent row from the given children rows.
     */
    InputRowData computeParent(List<InputRowData> childrenInputRowDatas);
}
