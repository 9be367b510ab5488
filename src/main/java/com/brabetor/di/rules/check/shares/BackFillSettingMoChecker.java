/*
 * Validates one share backfill setting by loading its target and backfill shares and checking them
 * in three groups: identity and initial NAV dates, then the source-holding perimeter, then the
 * allowed range of the start date. The identity check and the initial NAV check return FATAL at
 * once, because every later step relies on two distinct shares with known initial dates. After
 * that, each failed check is reported through the followup handler and sets a shared hasError
 * flag, so all remaining problems are reported before the single FATAL result. Nothing is kept
 * between calls: each check queries the database again.
 */
package com.brabetor.di.rules.check.shares;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareBackfillSettingType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.io.Serializable;
import java.util.Date;

public class BackFillSettingMoChecker implements CheckRule.SimpleMoChecker {
    @Override
    public FunctionalError check(ManagedObject shareBackfillSettingMo, RulesManager.RulesContext rulesContext) {
        Db db = rulesContext.getDb();
        FollowupHandler logger = rulesContext.getFollowupHandler();

        // Both ids come from the setting record and are resolved into share records that carry
        // only the code, name, initial NAV date and closing date.
        Integer targetShareId = (Integer) shareBackfillSettingMo.get((Field) ShareBackfillSettingType.TARGET_SHARE_ID);
        Integer backfillShareId = (Integer) shareBackfillSettingMo.get((Field) ShareBackfillSettingType.BACKFILL_SHARE_ID);
        ManagedObject targetShareMo = loadShareMo(db, targetShareId);
        ManagedObject backfillShareMo = loadShareMo(db, backfillShareId);

        // Coherence
        // identical share
        String targetShareCode = (String) targetShareMo.get((Field) PortfolioShareClassType.PSH_CODE);
        String targetShareName = (String) targetShareMo.get((Field) PortfolioShareClassType.NAME);
        // Keys are compared rather than ids so the result follows the loaded records. A setting
        // that backfills a share from itself is rejected before any other check runs.
        if (((Object) targetShareMo.getKey()).equals(backfillShareMo.getKey())) {
            logMessage(logger, Message.error("msg.backfill.share.equals.target.share").set("SHARE_NAME", targetShareName).set("SHARE_CODE", targetShareCode));
            return FunctionalError.FATAL;
        }

        // The flag gathers failures so that a missing date on the target share and a missing date
        // on the backfill share are both reported in the same pass.
        boolean hasError = false;

        // Initial nav date is mandatory
        Date targetInitialNavDate = (Date) targetShareMo.get((Field) PortfolioShareClassType.PSH_INITIAL_NAV_DATE);
        if (targetInitialNavDate == null) {
            logMessage(logger, Message.error("msg.share.must.have.initial.nav.date").set("SHARE_NAME", targetShareName).set("SHARE_CODE", targetShareCode));
            hasError = true;
        }

        String backfillShareCode = (String) backfillShareMo.get((Field) PortfolioShareClassType.PSH_CODE);
        String backfillShareName = (String) backfillShareMo.get((Field) PortfolioShareClassType.NAME);
        Date sourceShareIntialNavDate = (Date) backfillShareMo.get((Field) PortfolioShareClassType.PSH_INITIAL_NAV_DATE);
        if (sourceShareIntialNavDate == null) {
            logMessage(logger, Message.error("msg.share.must.have.initial.nav.date").set("SHARE_NAME", backfillShareName).set("SHARE_CODE", backfillShareCode));
            hasError = true;
        }

        // The range checks below fall back to these initial NAV dates when no main source holding
        // is found, so they must not be null there.
        if (hasError) {
            // stop checking if initial nav date cannot be found
            return FunctionalError.FATAL;
        }

        // Perimeter
        // check target source holding is in target share
        Integer targetSourceId = (Integer) shareBackfillSettingMo.get((Field) ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID);
        // A missing link is logged only as a warning, but it still sets hasError, so the method
        // ends with FATAL anyway. hasShareSourceHolding accepts the undefined source without
        // querying.
        if (!hasShareSourceHolding(db, targetShareId, targetSourceId)) {
            ManagedObject sourceMo = loadSourceMo(db, targetSourceId);
            logMessage(logger, Message.warning("msg.backfill.missing.source").set("SHARE_NAME", targetShareName).set("SHARE_CODE", targetShareCode)
                    .set("SOURCE_NAME", (Serializable) sourceMo.get((Field) TSourceHoldingType.EXT_CODE)));
            hasError = true;
        }
        // check source holding is in backfill
        Integer backfillSourceId = (Integer) shareBackfillSettingMo.get((Field) ShareBackfillSettingType.BACKFILL_SOURCE_HOLDING_ID);
        // This is the same perimeter check, done on the backfill side with the backfill share and
        // its own source holding.
        if (!hasShareSourceHolding(db, backfillShareId, backfillSourceId)) {
            ManagedObject sourceMo = loadSourceMo(db, backfillSourceId);
            logMessage(logger, Message.warning("msg.backfill.missing.source").set("SHARE_NAME", backfillShareName).set("SHARE_CODE", backfillShareCode)
                    .set("SOURCE_NAME", (Serializable) sourceMo.get((Field) TSourceHoldingType.EXT_CODE)));
            hasError = true;
        }

        // The setting's start date is compared against a window: it must be on or after the
        // backfill start and strictly before the target start.
        Date newDate = (Date) shareBackfillSettingMo.get((Field) ShareBackfillSettingType.START_DATE);
        // Range
        // new date before target share initial nav
        ManagedObject targetSourceHoldingMo = ShareSourceHoldingType.getMainSourceHoldingMo(targetSourceId, targetShareId, db);
        // The target start is the initial NAV date unless a main source holding exists for this
        // source and share, in which case that holding's START_DATE replaces it.
        Date targetStartDate = targetInitialNavDate;
        if (targetSourceHoldingMo != null) {
            targetStartDate = (Date) targetSourceHoldingMo.get((Field) ShareSourceHoldingType.START_DATE);
        }
        // Equal dates are rejected because the check uses isAfterOrEquals. For example, if the
        // target holding starts on day D, a start date of D fails and D minus one day passes.
        if (DateUtils.isAfterOrEquals(newDate, targetStartDate)) {
            ManagedObject sourceMo = loadSourceMo(db, targetSourceId);
            logMessage(logger, Message.error("msg.backfill.must.be.before.target.initial.nav").set("SOURCE_NAME", (Serializable) sourceMo.get((Field) TSourceHoldingType.EXT_CODE))
                    .set("SHARE_NAME", targetShareName).set("SHARE_CODE", targetShareCode).set("DATE", targetStartDate));
            hasError = true;
        }

        // new date after source share initial nav
        ManagedObject backfillSourceHoldingMo = ShareSourceHoldingType.getMainSourceHoldingMo(backfillSourceId, backfillShareId, db);
        // The backfill start follows the same fallback as the target side: the initial NAV date,
        // replaced by the main source holding's START_DATE when there is one.
        Date backfillStartDate = sourceShareIntialNavDate;
        if (backfillSourceHoldingMo != null) {
            backfillStartDate = (Date) backfillSourceHoldingMo.get((Field) ShareSourceHoldingType.START_DATE);
        }
        // isBefore is strict, so a start date equal to the backfill start is accepted. Only a
        // start date that comes earlier is rejected.
        if (DateUtils.isBefore(newDate, backfillStartDate)) {
            ManagedObject sourceMo = loadSourceMo(db, backfillSourceId);
            logMessage(logger, Message.error("msg.backfill.must.be.after.source.initial.nav").set("SOURCE_NAME", (Serializable) sourceMo.get((Field) TSourceHoldingType.EXT_CODE))
                    .set("SHARE_NAME", backfillShareName).set("SHARE_CODE", backfillShareCode).set("DATE", backfillStartDate));
            hasError = true;
        }
        // new date before source share closing date
        Date backfillShareClosingDate = (Date) backfillShareMo.get((Field) PortfolioShareClassType.PSH_CLOSING_DATE);
        // A backfill share without a closing date skips this check. A start date on the closing
        // day itself is rejected.
        if (backfillShareClosingDate != null && DateUtils.isAfterOrEquals(newDate, backfillShareClosingDate)) {
            ManagedObject sourceMo = loadSourceMo(db, backfillSourceId);
            logMessage(logger, Message.error("msg.backfill.must.be.before.source.closing").set("SOURCE_NAME", (Serializable) sourceMo.get((Field) TSourceHoldingType.EXT_CODE))
                    .set("SHARE_NAME", backfillShareName).set("SHARE_CODE", backfillShareCode).set("DATE", backfillShareClosingDate));
            hasError = true;
        }

        // Any earlier warning or range error turns into a single FATAL result here, after every
        // message has been logged.
        if (hasError) {
            return FunctionalError.FATAL;
        }
        return FunctionalError.NONE;
    }

    private void logMessage(FollowupHandler logger, Message message) {
        // The message is attached with null for the other two arguments.
        logger.addMessage(null, message, null);
    }

    private ManagedObject loadShareMo(Db db, Integer shareId) {
        // Only the four columns read by check are selected. Any other field of the returned record
        // is not loaded.
        return db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.equal((Field) PortfolioShareClassType.PORTF_SHARE_ID, shareId))
            .select((Field) PortfolioShareClassType.PSH_CODE)
            .select((Field) PortfolioShareClassType.NAME)
            .select((Field) PortfolioShareClassType.PSH_INITIAL_NAV_DATE)
            .select((Field) PortfolioShareClassType.PSH_CLOSING_DATE)
            .getQuery()
            .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
    }

    private ManagedObject loadSourceMo(Db db, Integer sourceId) {
        // The source record is loaded only when a message needs its EXT_CODE, so a setting that
        // passes every check never runs this query.
        return db.getQueryBuilder(TSourceHoldingType.INSTANCE, Constraints.equal((Field) TSourceHoldingType.ID, sourceId))
                .selectAll()
                .getQuery()
                .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
    }

    private boolean hasShareSourceHolding(final Db db, Integer shareId, Integer sourceId) {
        // The undefined source holding counts as always present, so no link row is required for
        // it.
        if (TSourceHoldingType.MO_UNDEFINED.getId().equals(sourceId)) {
            return true;
        }

        // The query filters on both the share and the source and groups by that pair. Any returned
        // row means at least one link exists.
        AggregateQuery.AggregateValue<Integer>[] values = db.getAggregateBuilder(ShareSourceHoldingType.INSTANCE, Constraints.and(
                Constraints.equal((Field) ShareSourceHoldingType.PORTF_SHARE_ID, shareId),
                Constraints.equal((Field) ShareSourceHoldingType.SOURCE_HOLDING_ID, sourceId)
        )).groupBy(new Field[]{(Field) ShareSourceHoldingType.PORTF_SHARE_ID, (Field) ShareSourceHoldingType.SOURCE_HOLDING_ID}).getDistinctQuery().getValues();

        // A null or empty result means the share has no link to that source.
        return (values != null && values.length != 0);
    }
}
