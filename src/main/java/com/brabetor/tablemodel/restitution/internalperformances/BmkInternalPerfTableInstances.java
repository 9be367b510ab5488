/*
 * Builds the default column layout for the benchmark internal performance table. It creates a
 * model instance named "Default", adds ten columns from BmkInternalPerfTableType, then records it
 * both as an instance of that type and as its static default model.
 */
package com.brabetor.tablemodel.restitution.internalperformances;

import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

public class BmkInternalPerfTableInstances {

  /**
   * Register all model instances
   */
  public static void registerAllInitialInstances() {

    // The first argument is kept as given, and both name arguments are "Default".
    TableModelInstance tableModelInstance = new TableModelInstance(4, "Default", "Default");

    // Only ten of the type's columns are listed; the others stay registered on the type but are
    // not part of this layout.
    tableModelInstance.add(BmkInternalPerfTableType.INSTR_ID);
    tableModelInstance.add(BmkInternalPerfTableType.BEGIN_DATE);
    tableModelInstance.add(BmkInternalPerfTableType.END_DATE);
    tableModelInstance.add(BmkInternalPerfTableType.PTF_WEIGHT);
    tableModelInstance.add(BmkInternalPerfTableType.PTF_PERF);
    tableModelInstance.add(BmkInternalPerfTableType.BMK_CONTRIB);
    tableModelInstance.add(BmkInternalPerfTableType.INSTR_PERF);
    tableModelInstance.add(BmkInternalPerfTableType.PERF_CURRENCY);
    tableModelInstance.add(BmkInternalPerfTableType.BMK_BMV);
    tableModelInstance.add(BmkInternalPerfTableType.BMK_EMV);

    // Adds the layout to the instances known for the table type.
    TableModelInstanceType.addInstance(tableModelInstance, BmkInternalPerfTableType.INSTANCE);
    // Also makes it the static default model for the same type.
    TableModelInstanceUtils.registerStaticDefaultModel(tableModelInstance, BmkInternalPerfTableType.INSTANCE);
  }

}
