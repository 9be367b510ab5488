/*
 * Scans the changes pending in a MoSet and records three facts: whether a benchmark's name
 * changed, whether its code changed, and whether stored benchmark values must be deleted. It also
 * tracks the earliest date those changes reach. ChangeSetVisitor calls visitCreate, visitUpdate
 * and visitDelete, which only set flags to true and lower minDate. The getters return whatever has
 * been gathered from the callbacks so far. moSet supplies the created definitions and the initial
 * values of their periods.
 */
package com.brabetor.client.datamgt.benchmark.characs;

import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionPeriodType;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkRebalancingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;

import java.util.Date;

class MoSetChangesVisitor implements ChangeSetVisitor {
    private final MoSet moSet;
    private boolean benchmarkNameHasChanged = false;
    private boolean benchmarkCodeHasChanged = false;
    private boolean haveToDeleteBenchmarkValues = false;
    /**
     * Earliest begin date reached by the changes; it starts as null and is only reassigned through
     * DateUtils.minDate.
     */
    private Date minDate;

    MoSetChangesVisitor(MoSet moSet) {
        this.moSet = moSet;
    }

    @Override
    public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
        if (BenchmarkRebalancingType.INSTANCE.equals(moKey.getObjectType())) {
            minDate = DateUtils.minDate(minDate, moKey.getValue(BenchmarkRebalancingType.BEGIN_DATE));
            triggerHaveToDeleteBenchmarkValues();
        }
        // Creating a benchmark marks both the name and the code as changed, with no comparison
        // against earlier values.
        if (BenchmarkType.INSTANCE.equals(moKey.getObjectType())) {
            triggerBenchmarkNameHasChanged();
            triggerBenchmarkCodeHasChanged();
        }
        if (BenchmarkDefinitionType.INSTANCE.equals(moKey.getObjectType())) {
            // The created definition is read back from moSet, so it must be present there under
            // this key.
            Date definitionBeginDate = moSet.getMo(moKey).get(BenchmarkDefinitionType.BEGIN_DATE);
            // The period that now starts on this date may have started earlier before the changes.
            // Taking the smaller of the two dates covers the old span too; for example, a
            // definition beginning 1 March whose period began 1 January gives 1 January.
            Date initialPeriodBeginDate = getInitialPeriodBeginDate(definitionBeginDate);
            minDate = DateUtils.minDate(minDate, DateUtils.minDate(definitionBeginDate, initialPeriodBeginDate));
            triggerHaveToDeleteBenchmarkValues();
        }
    }

    @Override
    public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
        ObjectType objectType = moKey.getObjectType();
        if (BenchmarkRebalancingType.INSTANCE.equals(objectType)) {
            // The callback runs once per changed field. Any field other than END_DATE marks the
            // values for deletion from the rebalancing's begin date. A change to the end date
            // alone affects nothing, and repeated hits are harmless because min and flag setting
            // are idempotent.
            fieldValues.safeApplyOnFields((field, newValue, oldValue) -> {
                if (!BenchmarkRebalancingType.END_DATE.equals(field)) {
                    minDate = DateUtils.minDate(minDate, moKey.getValue(BenchmarkRebalancingType.BEGIN_DATE));
                    triggerHaveToDeleteBenchmarkValues();
                }
            });
        }
        // Only definitions and benchmarks continue past this point, and both go through the field
        // comparison loop below.
        if (!BenchmarkDefinitionType.INSTANCE.equals(objectType) && !BenchmarkType.INSTANCE.equals(objectType)) return;
        if (BenchmarkDefinitionType.INSTANCE.equals(objectType)) {
            fieldValues.safeApplyOnFields((field, newValue, oldValue) -> {
                if (!BenchmarkDefinitionType.END_DATE.equals(field)) {
                    minDate = DateUtils.minDate(minDate, moKey.getValue(BenchmarkDefinitionType.BEGIN_DATE));
                    triggerHaveToDeleteBenchmarkValues();
                }
            });
        }
        // Old and new values are compared, so a field rewritten with an equal value triggers
        // nothing. Name and code are compared as strings; currency, frequency, balance type and
        // portfolio only set the deletion flag, without touching minDate.
        fieldValues.safeApplyOnFields((field, newValue, oldValue) -> {
            if (BenchmarkType.BENCH_NAME.equals(field) && !StringUtils.equals((String) newValue, (String) oldValue))
                triggerBenchmarkNameHasChanged();
            if (BenchmarkType.BENCH_CODE.equals(field) && !StringUtils.equals((String) newValue, (String) oldValue))
                triggerBenchmarkCodeHasChanged();
            if ((BenchmarkType.CURRENCY_ID.equals(field) ||
                    BenchmarkType.FREQUENCY_ID.equals(field) ||
                    BenchmarkType.BALANCE_TYPE_ID.equals(field) ||
                    BenchmarkType.PORTFOLIO_ID.equals(field)) && !Utils.equals(newValue, oldValue))
                triggerHaveToDeleteBenchmarkValues();
        });
    }


    @Override
    public void visitDelete(Key moKey) throws Exception {
        // Deleting a rebalancing moves minDate back to its begin date. Deleting a definition only
        // sets the deletion flag.
        if (BenchmarkRebalancingType.INSTANCE.equals(moKey.getObjectType())) {
            minDate = DateUtils.minDate(minDate, moKey.getValue(BenchmarkRebalancingType.BEGIN_DATE));
            triggerHaveToDeleteBenchmarkValues();
        }
        if (BenchmarkDefinitionType.INSTANCE.equals(moKey.getObjectType())) {
            triggerHaveToDeleteBenchmarkValues();
        }
    }

    public Date getMinDate() {
        return minDate;
    }

    boolean benchmarkNameHasChanged() {
        return benchmarkNameHasChanged;
    }

    boolean benchmarkCodeHasChanged() {
        return benchmarkCodeHasChanged;
    }

    boolean haveToDeleteBenchmarkValues() {
        return haveToDeleteBenchmarkValues;
    }

    // Begin date that the period starting on the definition's begin date had before the current changes
    private Date getInitialPeriodBeginDate(Date definitionBeginDate) {
        // Picks the first period whose current begin date equals the definition's begin date.
        // getInitialValue then reads what that period's begin date was before the pending changes.
        ManagedObject periodMo = moSet.getAll(BenchmarkDefinitionPeriodType.INSTANCE,
                new MoFieldFilter(BenchmarkDefinitionPeriodType.BEGIN_DATE, definitionBeginDate)).getFirstOrNull();
        return moSet.getInitialValue(periodMo.getKey(), BenchmarkDefinitionPeriodType.BEGIN_DATE);
    }


    private void triggerBenchmarkNameHasChanged() {
        benchmarkNameHasChanged = true;
    }

    private void triggerBenchmarkCodeHasChanged() {
        benchmarkCodeHasChanged = true;
    }

    private void triggerHaveToDeleteBenchmarkValues() {
        haveToDeleteBenchmarkValues = true;
    }
}
