/*
 * Each run reads six key fields from the incoming result, builds one constraint over them, and
 * deletes at most one earlier matching result. The two deleters and their value operands are built
 * lazily on the first match and then reused across runs by changing only the operand values. The
 * commit functor closes and clears them, so the first match after a commit builds them again.
 */
package com.brabetor.di.rules.modification.assetallocation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.Deleter;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.load.LoadFunctor;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportIndicatorResultType;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;

import java.util.Date;
import java.util.Set;

/**
 * Replaces an earlier asset allocation result that has the same portfolio, end date,
 * configuration, setting, group and instrument by deleting it together with its indicator results.
 */
public class AssetAllocationResultCancelAndReplaceRuleFunctor implements LoadFunctor.LoadFunctorWithUpdatedFields {

    /**
     * Each deleter is paired with the operand below it: the operand sits inside the deleter's
     * constraint, so its value must be set before delete() to pick the target rows.
     */
    private Deleter indicatorResultDeleter;
    private Deleter resultDeleter;
    private ValueOperand indicatorResultIdOperand;
    private ValueOperand resultIdOperand;

    @Override
    public void run(ManagedObject newMo, Set<Field> updatedFields, RulesManager.RulesContext rulesContext) {
        Db db = rulesContext.getDb();

        Integer portfolioId = newMo.get(AssetAllocationReportResultType.PORTF_ID);
        Date endDate = newMo.get(AssetAllocationReportResultType.END_DATE);
        Integer configId = newMo.get(AssetAllocationReportResultType.PORTF_CONFIG_ID);
        Integer settingId = newMo.get(AssetAllocationReportResultType.REPORT_COMPONENT_SETTING_ID);
        Integer groupId = newMo.get(AssetAllocationReportResultType.USER_DEFINED_GROUP_ID);
        Integer instrumentId = newMo.get(AssetAllocationReportResultType.INSTRUMENT_ID);

        // The notEqual on ID keeps the incoming result from ever matching itself. Without it, a
        // result that is already stored would be deleted as its own duplicate.
        Constraint resultExistConstraint = Constraints.and(
                Constraints.equal(AssetAllocationReportResultType.PORTF_ID, portfolioId),
                Constraints.equal(AssetAllocationReportResultType.END_DATE, endDate),
                Constraints.equal(AssetAllocationReportResultType.PORTF_CONFIG_ID, configId),
                Constraints.equal(AssetAllocationReportResultType.REPORT_COMPONENT_SETTING_ID, settingId),
                Constraints.equal(AssetAllocationReportResultType.USER_DEFINED_GROUP_ID, groupId),
                Constraints.equal(AssetAllocationReportResultType.INSTRUMENT_ID, instrumentId),
                Constraints.notEqual(AssetAllocationReportResultType.ID, newMo.get(AssetAllocationReportResultType.ID))
        );

        // Only the first matching result is deleted; further duplicates, if any, are left in
        // place.
        ManagedObject existingResultMo = db.getQueryBuilder(AssetAllocationReportResultType.INSTANCE, resultExistConstraint)
                .getQuery()
                .executeAsMoList()
                .getFirstOrNull();

        // Indicator results are deleted before their parent result so no child row refers to a
        // removed result.
        if (existingResultMo != null) {
            // Init indicator results Deleter
            if (indicatorResultDeleter == null) {
                // The operand is created once and captured in the deleter's equality constraint.
                // Later runs only change its value instead of building a new delete statement.
                indicatorResultIdOperand = new ValueOperand(AssetAllocationReportIndicatorResultType.REP_ASSET_ALLOC_RESULT_ID);

                indicatorResultDeleter = db.getDeleteBuilder(
                        AssetAllocationReportIndicatorResultType.INSTANCE,
                        Constraints.equal(indicatorResultIdOperand)
                ).getNotAutoCloseDeleter();
            }

            // The id comes from the matched earlier result, not from newMo. For example, if newMo
            // has id 42 and an earlier result with id 17 shares all six keys, the operand is set
            // to 17. This deletes the indicator rows whose REP_ASSET_ALLOC_RESULT_ID is 17, and
            // then result 17 itself.
            Long resultId = existingResultMo.get(AssetAllocationReportResultType.ID);
            indicatorResultIdOperand.setValue(resultId);
            indicatorResultDeleter.delete();

            // Init result Deleter
            if (resultDeleter == null) {
                resultIdOperand = new ValueOperand(AssetAllocationReportResultType.ID);

                resultDeleter = db.getDeleteBuilder(
                        AssetAllocationReportResultType.INSTANCE,
                        Constraints.equal(resultIdOperand)
                ).getNotAutoCloseDeleter();
            }

            // The same id found above is reused here, so both deletes always target the same
            // earlier result.
            resultIdOperand.setValue(resultId);
            resultDeleter.delete();
        }
    }

    /**
     * On commit the deleters are closed and cleared so the next transaction builds new ones
     * against its own connection.
     */
    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        // Both deleters are created only after a match, so the null checks cover a transaction in
        // which no earlier result was found.
        return (followupHandler) -> {
            if (indicatorResultDeleter != null) {
                indicatorResultDeleter.close();
                indicatorResultDeleter = null;
            }

            if (resultDeleter != null) {
                resultDeleter.close();
                resultDeleter = null;
            }
        };
    }
}
