/*
 * Applies the same composite date rules as the single-row fee association checker, but only when
 * cancel-and-replace is active, and to a group of staged lines. The base class is set up to group
 * lines by share code and fee category code and to report on the begin date column.
 * checkScopedLines reads a group in begin-date order and resolves the composite from the share
 * code. It tests the earliest line, then each line in turn. A failing test stores its message in a
 * field and returns false. logErrorOrWarning reports that stored message, so it depends on a
 * failing checkScopedLines call having run first.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.generics.MultipleLinesConsistencyChecker;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TFeeCategoryType;

import java.util.Arrays;
import java.util.Date;

public class CompositeFeeAssocCheckerWithCancelAndReplace extends MultipleLinesConsistencyChecker {

    /**
     * Same shared status as in the single-row checker, but with the opposite effect: checks run
     * only while it is active.
     */
    private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;

    /**
     * Object type of the staged stream that the dictionary gives for this stream's name. The four
     * fields below are its columns, looked up by column name once, at construction.
     */
    private final ObjectType formatedDataType;

    private final Field shareCodeField;

    private final Field categoryCodeField;

    private final Field beginDateField;

    private final Field feeCodeField;

    /**
     * Set by the most recent failing checkScopedLines call and held until logErrorOrWarning
     * reports it; a passing call does not clear it.
     */
    private Message message;

    public CompositeFeeAssocCheckerWithCancelAndReplace(RuleKey ruleKey, Dictionary dictionary, Dictionary.Stream stream, CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus) {

        this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;
        formatedDataType = dictionary.getObjectType(stream.getName());
        shareCodeField = formatedDataType.getFieldForColumn("SHARE_CODE");
        categoryCodeField = formatedDataType.getFieldForColumn("FEE_CATEGORY_CODE");
        beginDateField = formatedDataType.getFieldForColumn("BEGIN_DATE");
        feeCodeField = formatedDataType.getFieldForColumn("FEE_CODE");

        // Lines with the same share code and fee category code form one scope, and findings are
        // reported against the begin date column.
        init(ruleKey, beginDateField.getColumnName(), formatedDataType, Arrays.asList(shareCodeField, categoryCodeField));


    }

    @Override
    protected boolean checkScopedLines(Constraint scopedLinesConstraint, FollowupHandler followupHandler, RulesManager.RulesContext rulesContext, Db db) {

        // checking only when cancel and replace is activated
        if (cancelAndReplaceRuleStatus.isActivated()) {
            // Ordering by begin date makes the first line the earliest association in the scope;
            // the first and last tests rely on that.
            MoList disFeeAssocMos = db
                    .getQueryBuilder(formatedDataType, scopedLinesConstraint)
                    .orderBy(beginDateField)
                    .selectAll()
                    .getQuery().executeAsMoList();
            ManagedObject firstFeeAssocMo = disFeeAssocMos.getFirstOrNull();
            String categoryCode = (String) firstFeeAssocMo.get(categoryCodeField);

            // Every line in the scope has the same share code, so one composite lookup through the
            // first line serves the whole group.
            ManagedObject compositeMo = getCompositeMo(firstFeeAssocMo, db);
            if (compositeMo == null) {
                return true;
            }
            Date compositeStartDate = compositeMo.get(GipsCompositeType.START_DATE);
            Date firstFeeAssocBeginDate = (Date) firstFeeAssocMo.get(beginDateField);


            // check if first association date not after composite start date
            if (DateUtils.isBefore(compositeStartDate, firstFeeAssocBeginDate)) {
                message = Message.warning("msg.di.gips.firstFeeAssocDateIsAfterCompositeStartDate").set("CATEGORY_NAME", getFeeCategoryName(categoryCode, db));
                return false;

            }

            Date compositeEndDate = compositeMo.get(GipsCompositeType.END_DATE);

            // The end-date and fee-creation tests run for each line and stop at the first line
            // that fails.
            for (ManagedObject feeAssocMo : disFeeAssocMos) {
                // check if assoc date not after composite end date
                Date feeAssocBeginDate = (Date) feeAssocMo.get(beginDateField);

                if (compositeEndDate != null && DateUtils.isAfter(feeAssocBeginDate, compositeEndDate)) {
                    message = Message.warning("msg.di.gips.feeAssocDateIsAfterCompositeEndDate").set("CATEGORY_NAME", getFeeCategoryName(categoryCode, db))
                            .set("DATE", feeAssocBeginDate);
                    return false;
                }
                // check fee association dates not before fee creation start date
                Date feeCreationDate = getFirstFeeEffectiveDate(db, (String) feeAssocMo.get(feeCodeField));
                if (DateUtils.isBefore(feeAssocBeginDate, feeCreationDate)) {
                    message = Message.error("msg.di.gips.feeAssocDateIsBeforeFeeCreationDate").set("CATEGORY_NAME", getFeeCategoryName(categoryCode, db))
                            .set("START_DATE", feeAssocBeginDate)
                            .set("FEE_CREATION_DATE", feeCreationDate);
                    return false;
                }

            }

            // check fee association dates not before the composite start date
            if (DateUtils.isAfter(compositeStartDate, firstFeeAssocBeginDate)) {
                followupHandler.addMessage(this.columnNameToCheck, Message.warning("msg.di.gips.feeAssocDateIsBeforeCompositeStartDate").set("CATEGORY_NAME", getFeeCategoryName(categoryCode, db))
                        .set("DATE", firstFeeAssocBeginDate), null);
            }
        }


        return true;
    }

    @Override
    protected void logErrorOrWarning(FormatedDataValueProvider currentDISLine, boolean stopOnError, FollowupHandler followupHandler) {

        // Reports the message stored by the last failing checkScopedLines call; the current line
        // and stopOnError are not used.
        followupHandler.addMessage(this.columnNameToCheck, message, null);
    }


    /**
     * Works in two steps: find the share class by PSH_CODE to get its PORTF_ID, then find the
     * composite whose ID equals that portfolio ID. It returns null when either step finds nothing,
     * and the caller then passes the scope unchecked.
     */
    private ManagedObject getCompositeMo(ManagedObject firstFeeAssocMo, Db db) {
        ManagedObject portfolioShareMo = db
                .getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.PSH_CODE, firstFeeAssocMo.get(shareCodeField)))
                .selectAll()
                .getQuery().executeAsMoList().getFirstOrNull();
        if (portfolioShareMo == null) {
            return null;
        }

        return db
                .getQueryBuilder(GipsCompositeType.INSTANCE, Constraints.equal(GipsCompositeType.ID, portfolioShareMo.get(PortfolioShareClassType.PORTF_ID)))
                .selectAll()
                .getQuery().executeAsMoList().getFirstOrNull();
    }

    /**
     * Matches the category by its external code, because the staged lines hold codes rather than
     * IDs.
     */
    private String getFeeCategoryName(String feeCategoryCode, Db db) {

        ManagedObject feeCategoryMo = db
                .getQueryBuilder(TFeeCategoryType.INSTANCE, Constraints.equal(TFeeCategoryType.EXT_CODE, feeCategoryCode))
                .select(TFeeCategoryType.EXT_NAME)
                .getQuery()
                .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        return feeCategoryMo.get(TFeeCategoryType.EXT_NAME);
    }

    /**
     * Minimum FEE_DATE among the versions of the fee with this code, joined from FEE_ID to the
     * fee's ID.
     */
    private Date getFirstFeeEffectiveDate(Db db, String feeCode) {

        MoList feeVersionMos = db
                .getQueryBuilder(FeeVersionType.INSTANCE, Constraints.and(Constraints.equal(FeeType.CODE, feeCode), Constraints.equal(FeeVersionType.FEE_ID, FeeType.ID)))
                .select(FeeVersionType.FEE_DATE)
                .getQuery()
                .executeAsMoList();

        return feeVersionMos.findMin(FeeVersionType.FEE_DATE);
    }
}
