/*
 * Validates a fee association against the GIPS composite that owns its portfolio share, and only
 * when cancel-and-replace is not active. The share is resolved to a composite, and the earliest
 * stored begin date for the same share and fee category is merged with the incoming begin date.
 * The dates are then tested in a fixed order: the composite start, then the composite end, then
 * the first fee version date. The first failing test logs a message under BEGIN_DATE and returns
 * BY_PASS. A begin date before the composite start only adds a warning.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFeeCategoryType;

import java.util.Date;

public class CompositeFeeAssocChecker implements CheckRule.SimpleMoChecker {

    /**
     * Read at each check call, so the same instance switches behaviour when the status changes;
     * the cancel-and-replace checker in this package runs only when it is active.
     */
    private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;

    public CompositeFeeAssocChecker(CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus) {

        this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;
    }

    @Override
    public FunctionalError check(ManagedObject feeAssocMo, RulesManager.RulesContext rulesContext) {

        // no checking when cancel and replace is activated
        if (cancelAndReplaceRuleStatus.isActivated()) {
            return FunctionalError.NONE;
        }
        Db db = rulesContext.getDb();

        FollowupHandler logger = rulesContext.getFollowupHandler();

        Integer portfShareId = feeAssocMo.get(FeeAssocType.PORTF_SHARE_ID);
        // A share that belongs to no composite is outside these rules, so the check ends with
        // NONE.
        ManagedObject compositeMo = getCompositeMo(portfShareId, db);
        if (compositeMo == null) {
            return FunctionalError.NONE;
        }
        Date feeAssocBeginDate = feeAssocMo.get(FeeAssocType.BEGIN_DATE);
        Integer feeCategoryId = feeAssocMo.get(FeeAssocType.FEE_CATEGORY_ID);
        // Covers only stored rows, so minDate below folds in the incoming date: stored rows at T3
        // and T5 with an incoming T1 give T1, and an incoming T4 keeps T3.
        Date firstAssocBeginDate = getFirstAssocBeginDate(portfShareId, feeCategoryId, db);
        Date compositeStartDate = compositeMo.get(GipsCompositeType.START_DATE);
        Date compositeEndDate = compositeMo.get(GipsCompositeType.END_DATE);

        firstAssocBeginDate = DateUtils.minDate(firstAssocBeginDate, feeAssocBeginDate);
        String feeCategoryName = getFeeCategoryName(feeCategoryId, db);
        // check if first association date not after composite start date
        if (DateUtils.isBefore(compositeStartDate, firstAssocBeginDate)) {
            logger.addMessage("BEGIN_DATE", Message.error("msg.di.gips.firstFeeAssocDateIsAfterCompositeStartDate").set("CATEGORY_NAME", feeCategoryName), null);
            return FunctionalError.BY_PASS;
        }

        // check if assoc date not after composite end date
        if (compositeEndDate != null && DateUtils.isAfter(feeAssocBeginDate, compositeEndDate)) {
            logger.addMessage("BEGIN_DATE", Message.warning("msg.di.gips.feeAssocDateIsAfterCompositeEndDate").set("CATEGORY_NAME", feeCategoryName)
                    .set("DATE", feeAssocBeginDate), null);
            return FunctionalError.BY_PASS;
        }
        // check fee association dates not before fee creation start date
        Date feeCreationDate = getFirstFeeEffectiveDate(db, feeAssocMo.get(FeeAssocType.FEE_ID));
        if (DateUtils.isBefore(feeAssocBeginDate, feeCreationDate)) {
            logger.addMessage("BEGIN_DATE", Message.error("msg.di.gips.feeAssocDateIsBeforeFeeCreationDate").set("CATEGORY_NAME", feeCategoryName)
                    .set("START_DATE", feeAssocBeginDate)
                    .set("FEE_CREATION_DATE", feeCreationDate), null);
            return FunctionalError.BY_PASS;
        }
        // check fee association dates not before the composite start date
        if (DateUtils.isBefore(feeAssocBeginDate, compositeStartDate)) {
            logger.addMessage("BEGIN_DATE", Message.warning("msg.di.gips.feeAssocDateIsBeforeCompositeStartDate").set("CATEGORY_NAME", feeCategoryName)
                    .set("DATE", feeAssocBeginDate), null);
        }

        return FunctionalError.NONE;
    }


    /**
     * Minimum BEGIN_DATE over the stored associations that match both the share and the category.
     */
    private Date getFirstAssocBeginDate(Integer portfShareId, Integer feeCategoryId, Db db) {

        return db
                .getQueryBuilder(FeeAssocType.INSTANCE, Constraints.and(Constraints.equal(FeeAssocType.PORTF_SHARE_ID, portfShareId), Constraints.equal(FeeAssocType.FEE_CATEGORY_ID, feeCategoryId)))
                .select(FeeAssocType.BEGIN_DATE)
                .getQuery()
                .executeAsMoList().findMin(FeeAssocType.BEGIN_DATE);
    }

    /**
     * Reads the single category row for this ID and returns its external name for use in message
     * text.
     */
    private String getFeeCategoryName(Integer feeCategoryId, Db db) {

        ManagedObject feeCategoryMo = db
                .getQueryBuilder(TFeeCategoryType.INSTANCE, Constraints.equal(TFeeCategoryType.ID, feeCategoryId))
                .select(TFeeCategoryType.EXT_NAME)
                .getQuery()
                .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        return feeCategoryMo.get(TFeeCategoryType.EXT_NAME);
    }


    /**
     * Joins share class to portfolio and portfolio to composite, matching composite ID to
     * portfolio ID. Only the start and end dates are selected, and it returns null when no
     * composite matches.
     */
    private ManagedObject getCompositeMo(Integer shareId, Db db) {

        return db
                .getQueryBuilder(GipsCompositeType.INSTANCE, Constraints.and(
                        Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID),
                        Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, shareId),
                        Constraints.equal(GipsCompositeType.ID, PortfolioType.ID)
                ))
                .select(GipsCompositeType.START_DATE)
                .select(GipsCompositeType.END_DATE)
                .getQuery()
                .executeAsMoList().getFirstOrNull();
    }

    /**
     * Minimum FEE_DATE over all versions of the fee.
     */
    private Date getFirstFeeEffectiveDate(Db db, Integer feeId) {

        MoList feeVersionMos = db
                .getQueryBuilder(FeeVersionType.INSTANCE, Constraints.equal(FeeVersionType.FEE_ID, feeId))
                .select(FeeVersionType.FEE_DATE)
                .getQuery()
                .executeAsMoList();

        return feeVersionMos.findMin(FeeVersionType.FEE_DATE);
    }


}
