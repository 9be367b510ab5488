package com.brabetor.interfaces.reporting.types.inputdata;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractInputRowData implements InputRowData, Serializable {

    protected List<String> rowValues;
    protected List<String> columnsName;
    /**
     * Empty unless a subclass assigns a map; keys are caller-side names and values are the column
     * names stored in columnsName.
     */
    protected Map translationMap = Collections.EMPTY_MAP;

    private final Integer id;

    /**
     * Shared by every instance in the JVM; only read and incremented through the synchronized
     * getNextId.
     */
    private static int lastId = 0;

    protected AbstractInputRowData() {
        id = getNextId();
    }

    /**
     * Looks the value up by position: the index of the translated name in columnsName selects the
     * entry of rowValues, so both lists must be aligned. Returns null if the column is absent.
     */
    public String getValue(String columnName) {
        if (columnName == null) {
            throw new RuntimeException("columnName is null.");
        }

        // translate the input columnName
        if (translationMap.containsKey(columnName)) {
            columnName = (String) translationMap.get(columnName);
        }

        int index = 0;
        for (String tmpColumnName : columnsName) {
            if (columnName.equals(tmpColumnName)) {
                return rowValues.get(index);
            }
            index++;
        }

        return null;
    }

    public Integer getId() {
        return id;
    }

    public boolean containsColumn(String columnName) {
        if (columnName == null) {
            return false;
        }

        // translate the input columnName
        if (translationMap.containsKey(columnName)) {
            columnName = (String) translationMap.get(columnName);
        }

        return columnsName.contains(columnName);
    }

    /**
     * Synchronized so concurrent constructors never get the same id; ids start at 0 and increase
     * by one.
     */
    private static synchronized Integer getNextId() {
        return lastId++;
    }

    public InputRowData computeParent(List<InputRowData> childrenInputRowDatas) {
        return new ParentInputRowData(childrenInputRowDatas);
    }

    /**
     * A parent InputRowData is made from all its children for which all values match.
     */
    private class ParentInputRowData implements InputRowData {

        private final Collection<InputRowData> childrenInputRowDatas;

        public ParentInputRowData(Collection<InputRowData> childrenInputRowDatas) {
            this.childrenInputRowDatas = childrenInputRowDatas;
        }

        public String getValue(String columnName) {
            if (!containsColumn(columnName)) {
                return null;
            } else {
                // Reads from the enclosing row, not the children. That row's value may differ from
                // the children's common value.
                return AbstractInputRowData.this.getValue(columnName);
            }
        }

        public Integer getId() {
            return AbstractInputRowData.this.getId();
        }

        /**
         * Example: children with values "A", "A" give true; "A", "B" give false. An empty children
         * collection also gives false, since the set stays empty.
         */
        public boolean containsColumn(String columnName) {

            Set<String> values = new HashSet<String>();

            // Null child values are added too, so children that are all null still count as one
            // common value.
            for (InputRowData childRowData : childrenInputRowDatas) {

                // A column can be computed for the parent only if it is present for all children
                // and all the values are the same.
                if (!childRowData.containsColumn(columnName)) {

                    // If the column is not present in one of the children,
                    // then it is not present in the parent
                    return false;

                } else {
                    String value = childRowData.getValue(columnName);
                    values.add(value);
                }
            }

            return values.size() == 1;
        }

        /**
         * Returns this whatever list is passed, so a parent is never rebuilt from new children.
         */
        public InputRowData computeParent(List<InputRowData> childrenInputRowDatas) {

            // A parent of a parent is himself
            return this;
        }
    }
}
