/*
 * Builds a row from a managed object: for each position i it reads the field named by the i-th
 * ArrayColumnsHelper and pairs it with the i-th column name.
 */
package com.brabetor.interfaces.reporting.types.inputdata;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.reporting.input.ArrayColumnsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic standard input row data generator.
 */
public class StandardInputRowData extends AbstractInputRowData {

    private static final ArrayColumnsHelper[] HELPERS = ArrayColumnsHelper.helpers;

    public StandardInputRowData(ManagedObject standardInputValuesMo, List<String> columnsName) {

        rowValues = new ArrayList<String>();

        this.columnsName = columnsName;

        // Columns are matched by position, not by name, so columnsName must not be longer than
        // HELPERS.
        for (int i = 0; i < columnsName.size(); i++) {
            String value = standardInputValuesMo.get(HELPERS[i].getColumnValueField());
            rowValues.add(value);
        }
    }
}
