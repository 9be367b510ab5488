/*
 * Builds the fixed set of inspection checks. getList returns a new mutable list holding one fresh
 * instance of each of five check classes.
 */
package com.brabetor.checks;

import com.brabetor.checks.benchmark.BenchmarkWeightingCheck;
import com.brabetor.checks.functions.assetallocation.SettingSlotPositionUnicityCheck;
import com.brabetor.checks.functions.assetallocation.SettingSlotValuesCheck;
import com.brabetor.checks.indices.IndexWeightingCheck;
import com.brabetor.checks.instrument.InstrCategoryTypeCheck;
import com.brabetor.core.mo.checks.MoCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class BrabetorChecksRepository.
 */
public class BrabetorChecksRepository {

    /**
     * Gets the list.
     * 
     * @return the list
     */
    public static List<MoCheck> getList() {
        List<MoCheck> checkList = new ArrayList<MoCheck>();

        // Each call creates new check objects, so two returned lists never share instances, and
        // the order of these adds is the order of the list.
        checkList.add(new SettingSlotValuesCheck());
        checkList.add(new SettingSlotPositionUnicityCheck());
        checkList.add(new InstrCategoryTypeCheck());
        checkList.add(new IndexWeightingCheck());
        checkList.add(new BenchmarkWeightingCheck());

        return checkList;
    }
}
