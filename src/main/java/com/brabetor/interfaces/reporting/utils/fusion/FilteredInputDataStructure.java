package com.brabetor.interfaces.reporting.utils.fusion;

import com.brabetor.interfaces.reporting.types.inputdata.InputRowData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Support class, used by Fusion feature
 */
public class FilteredInputDataStructure {

    /**
     * Rows in input order, one per distinct fusion key; each is the first row of its group.
     */
    private final List<InputRowData> filteredInputRowDatas;
    /**
     * Keyed by the id of each group's first row, so a filtered row's id finds its whole group.
     */
    private final Map<Integer, List<InputRowData>> inputRowDatasByFusionRowDataId;

    public FilteredInputDataStructure(List<InputRowData> filteredInputRowDatas, Map<FusionValuesGroup, ArrayList<InputRowData>> inputRowDatasByFusionValuesGroup) {

        this.filteredInputRowDatas = filteredInputRowDatas;

        //Transforms the information from 'inputRowDatasByFusionValuesGroup' into a 'Map<Integer, List<InputRowData>>'
        // Key is the id of a fusion representative row (1st element of a set of rows, for a set of fusion valuesgroup)
        // Value is the list of all the fusionned rows of a set of fusion valuesgroup
        inputRowDatasByFusionRowDataId = new HashMap<Integer, List<InputRowData>>();
        // Every group list holds at least one row, so get(0) below never fails on an empty list.
        Set<FusionValuesGroup> fusionValuesGroup = inputRowDatasByFusionValuesGroup.keySet();
        for (FusionValuesGroup valuesGroup : fusionValuesGroup) {
            List<InputRowData> inputRowDatas = inputRowDatasByFusionValuesGroup.get(valuesGroup);
            InputRowData first = inputRowDatas.get(0);
            // If two groups start with rows sharing one id, the later group replaces the earlier
            // one here.
            inputRowDatasByFusionRowDataId.put(first.getId(), inputRowDatas);
        }
    }

    /**
     * @return one filtered 'InputRowData' by 'FusionValuesGroup' key in 'inputRowDatasByFusionValuesGroup' constructor parameter
     */
    public List<InputRowData> getFilteredInputRowDatas() {
        // The list passed in is returned as is, not copied.
        return filteredInputRowDatas;
    }

    /**
     * @return all the 'InputRowData' stored under key with given 'fusionInputRowDataId'
     */
    public List<InputRowData> getInputRowDatas(Integer fusionInputRowDataId) {
        // Returns null for an id that is not the first row of some group.
        return inputRowDatasByFusionRowDataId.get(fusionInputRowDataId);
    }
}
