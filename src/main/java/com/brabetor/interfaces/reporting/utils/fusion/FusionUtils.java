package com.brabetor.interfaces.reporting.utils.fusion;

import com.brabetor.interfaces.reporting.types.inputdata.InputData;
import com.brabetor.interfaces.reporting.types.inputdata.InputRowData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides methods for the data-fusion feature
 */
public class FusionUtils {

    /**
     * Filters 'InputData' in order to avoid having multiple rows  within the same fusion ('fusionColumnNames' parameter)
     * @param inputData all input data of the report
     * @param fusionColumnNames column names that are used for the fusion
     * @return a 'FilteredInputDataStructure' object, which provides a list of the data to report on, and a refence of all the rows that
     * are 'fusionned' within the rows of the list
     */
    public static FilteredInputDataStructure filterInputData(InputData inputData, Collection<String> fusionColumnNames) {
        List<InputRowData> filteredInputRowDatas = new ArrayList<InputRowData>();
        Map<FusionValuesGroup, ArrayList<InputRowData>> inputRowDatasByFusionValuesGroup = new HashMap<FusionValuesGroup, ArrayList<InputRowData>>();

        // Iteration order decides which row represents each group: the first one met wins.
        for (Iterator iterator = inputData.iterator(); iterator.hasNext();) {
            InputRowData inputRowData = (InputRowData)iterator.next();

            // A fresh builder per row; reusing one would carry values over from earlier rows.
            FusionValuesGroupBuilder builder = FusionValuesGroupBuilder.init();
            // The column order from fusionColumnNames is kept in the key, so the same columns in
            // another order give different keys.
            for (String variableName : fusionColumnNames) {
                String value = inputRowData.getValue(variableName);
                // Null values are added as they are, so rows with nulls in the same columns still
                // group together.
                builder.add(value);
            }
            // Grouping depends on FusionValuesGroup's equals and hashCode over the collected
            // values.
            FusionValuesGroup fusionValuesGroup = builder.getFusionValuesGroup();

            //given the fusion value, sort input data by the fusion value
            if (!inputRowDatasByFusionValuesGroup.containsKey(fusionValuesGroup)) {
                ArrayList<InputRowData> inputRowDatas = new ArrayList<InputRowData>();
                inputRowDatas.add(inputRowData);
                inputRowDatasByFusionValuesGroup.put(fusionValuesGroup, inputRowDatas);
                // Only the first row of each group goes to the filtered list; later rows are
                // reachable only through the group map.
                filteredInputRowDatas.add(inputRowData);
            } else {
                List<InputRowData> inputRowDatas = inputRowDatasByFusionValuesGroup.get(fusionValuesGroup);
                inputRowDatas.add(inputRowData);
            }
        }

        //pass results in a dedicated 'FilteredInputDataStructure' object
        return new FilteredInputDataStructure(filteredInputRowDatas, inputRowDatasByFusionValuesGroup);
    }
}
