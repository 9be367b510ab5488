/*
 * Builds the default column layout for the index weighting table model and registers the same
 * object as an instance of that type and as its static default model. It adds eleven columns in
 * this order: the instrument code and name, the two dates, weight, price, accrued interest, the
 * two coefficients, and the currency and country ids. The code, name, currency and country columns
 * also appear in the instrument field mapping.
 */
package com.brabetor.tablemodel.data.indice;

import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

public class IndexWeightingTableInstances {

    public static void registerAllInitialInstances() {
        TableModelInstance allColInst = new TableModelInstance(12,"D\u00e9faut", "Default");
        allColInst.add(IndexWeightingTableType.INSTR_CODE);
        allColInst.add(IndexWeightingTableType.INSTR_NAME);
        allColInst.add(IndexWeightingTableType.IDXW_DATE);
        allColInst.add(IndexWeightingTableType.INST_QUOTE_DATE);
        allColInst.add(IndexWeightingTableType.INSTR_WEIGHT);
        allColInst.add(IndexWeightingTableType.PRICE);
        allColInst.add(IndexWeightingTableType.ACCRUED_INTEREST);
        allColInst.add(IndexWeightingTableType.COEF_CE);
        allColInst.add(IndexWeightingTableType.COEF_SPLIT_CE);
        allColInst.add(IndexWeightingTableType.CURRENCY_ID);
        allColInst.add(IndexWeightingTableType.COUNTRY_ID);
        TableModelInstanceType.addInstance(allColInst,IndexWeightingTableType.INSTANCE);
        TableModelInstanceUtils.registerStaticDefaultModel(allColInst,IndexWeightingTableType.INSTANCE);
    }
}
