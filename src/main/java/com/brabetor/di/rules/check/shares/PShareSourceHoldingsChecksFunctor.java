/*
 * Validates share-to-source-holding link records whose share is stored as a portfolio share: the
 * loaded-until date must not be before the share's initial NAV date, and the main-currency flag
 * must be 1. The share is always read from the database by its id and cached by key for the life
 * of the instance. check stores the mapped-fields provider before running the sub-checks, and each
 * sub-check runs only when the incoming record carries its field. The checks run in order, and the
 * first failure returns FATAL, so at most one message is logged for each record.
 */
package com.brabetor.di.rules.check.shares;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.check.utils.RulesCheckUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TPShareType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PShareSourceHoldingsChecksFunctor implements CheckRule.MoCheckerWithFieldsImpacted {

    /**
     * Caches the stored shares by key across calls. This class never clears it.
     */
    private final Map<Key, ManagedObject> shareMosInDatabase = new HashMap<>();
    private RulesCheckUtils.IsMappedProvider isMappedProvider;

    @Override
    public FunctionalError check(ManagedObject shareSourceHoldingMo, final RulesManager.RulesContext rulesContext, RulesCheckUtils.IsMappedProvider isMappedProvider) {
        // This must be set before the sub-checks run, because they read the provider from this
        // field.
        this.isMappedProvider = isMappedProvider;
        final Db db = rulesContext.getDb();
        final FollowupHandler followupHandler = rulesContext.getFollowupHandler();
        boolean isCorrect;
        try {
            // The share type is always taken from the stored share, so a link to a share that is
            // not yet stored throws ShareNotInDatabaseException and passes with NONE.
            if (!isSourceHoldingOfPShare(shareSourceHoldingMo, db)) {
                return FunctionalError.NONE;
            }
            // The date check runs first. If it fails, the main-currency check is not reached.
            isCorrect = checkSourceHoldingLoadedDate(followupHandler, shareSourceHoldingMo, db);
            if (!isCorrect) {
                return FunctionalError.FATAL;
            }
            isCorrect = checkSourceHoldingIsMainCurrency(followupHandler, shareSourceHoldingMo, db);
            if (!isCorrect) {
                return FunctionalError.FATAL;
            }
        } catch (RulesCheckUtils.ShareNotInDatabaseException e) {
            return FunctionalError.NONE;
        } catch (Exception e) {
            // Other failures are rethrown unchecked instead of becoming a result.
            throw new RuntimeException(e);
        }

        return FunctionalError.NONE;
    }

    private boolean isSourceHoldingOfPShare(final ManagedObject shareSourceHoldingMo, Db db) {
        final ManagedObject shareMo = getShareMoFromDatabase((Integer) shareSourceHoldingMo.get((Field) ShareSourceHoldingType.PORTF_SHARE_ID), db);
        // A stored share with a null or different type id is not a portfolio share, so its link is
        // not checked.
        return TPShareType.MO_PORTFOLIO_SHARE.getId().equals(shareMo.get((Field) PortfolioShareClassType.P_SHARE_TYPE_ID));
    }

    /**
     * Source holding 'loaded until' date must not be before the portfolio share initialNavDate.
     */
    private boolean checkSourceHoldingLoadedDate(final FollowupHandler logger, final ManagedObject shareSourceHoldingMo, Db db) {
        // When the record does not carry the loaded-until date, there is nothing to compare and
        // the check passes.
        if (!isMappedProvider.isMapped((Field) ShareSourceHoldingType.P_SHARE_SOURCE_LOADED_UNTIL)) {
            return true;
        }
        final ManagedObject shareMo = getShareMoFromDatabase((Integer) shareSourceHoldingMo.get((Field) ShareSourceHoldingType.PORTF_SHARE_ID), db);
        final Date initialNavDate = (Date) shareMo.get((Field) PortfolioShareClassType.PSH_INITIAL_NAV_DATE);
        final Date sourceHoldingLoadedUntil = (Date) shareSourceHoldingMo.get((Field) ShareSourceHoldingType.P_SHARE_SOURCE_LOADED_UNTIL);
        // A share without an initial NAV date skips the check. isBefore is strict: a loaded-until
        // date one day before the initial NAV date fails, while the same day passes.
        if (initialNavDate != null && DateUtils.isBefore(sourceHoldingLoadedUntil, initialNavDate)) {
            // The linked source holding is fetched only when an error must be reported, to supply
            // its code and name.
            final ManagedObject sourceMo = MoLinkUtils.findTargetMo(shareSourceHoldingMo, ShareSourceHoldingType.SOURCE_HOLDING_ID, db);
            logger.addMessage(null, Message.error("msg.sourceHolding.pShareSourceLoadedUntil.before.initialNavDate").
                set("SOURCE_CODE", (Serializable) sourceMo.get((Field) TSourceHoldingType.EXT_CODE)).
                set("SOURCE_NAME", (Serializable) sourceMo.get((Field) TSourceHoldingType.EXT_NAME)).
                set("SHARE_CODE", (Serializable) shareMo.get((Field) PortfolioShareClassType.PSH_CODE)).
                set("SHARE_NAME", (Serializable) shareMo.get((Field) PortfolioShareClassType.NAME)), null);
            return false;
        }
        return true;
    }

    private boolean checkSourceHoldingIsMainCurrency(final FollowupHandler logger, final ManagedObject shareSourceHoldingMo, Db db) {
        if (!isMappedProvider.isMapped((Field) ShareSourceHoldingType.IS_MAIN_CURRENCY)) {
            return true;
        }
        // The share is loaded only to name it in the message. The flag itself comes from the
        // incoming record.
        final ManagedObject shareMo = getShareMoFromDatabase((Integer) shareSourceHoldingMo.get((Field) ShareSourceHoldingType.PORTF_SHARE_ID), db);
        final Integer isMainCurrency = (Integer) shareSourceHoldingMo.get((Field) ShareSourceHoldingType.IS_MAIN_CURRENCY);
        // Only the value 1 is accepted. Any other flag value, such as 0, logs the error and fails.
        if (!IntegerUtils.equals(Integer.valueOf(1), isMainCurrency)) {
            logger.addMessage(null, Message.error("msg.sourceHolding.isMainCurrency.invalid").
                set("SHARE_CODE", (Serializable) shareMo.get((Field) PortfolioShareClassType.PSH_CODE)).
                set("SHARE_NAME", (Serializable) shareMo.get((Field) PortfolioShareClassType.NAME)), null);
            return false;
        }
        return true;
    }


    private ManagedObject getShareMoFromDatabase(final Integer shareId, final Db db) {
        // The key is built from the id so that it matches the key of the loaded record, which is
        // what the cache is filled with.
        Key shareKey = KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, shareId);
        if (shareMosInDatabase.containsKey(shareKey)) {
            return shareMosInDatabase.get(shareKey);
        } else {
            // Selects only the type, code, name and initial NAV date, the fields the checks and
            // messages read, and takes the first matching row.
            ManagedObject shareMo = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.getConstraintFromKey(shareKey))
                .select((Field) PortfolioShareClassType.P_SHARE_TYPE_ID)
                .select((Field) PortfolioShareClassType.PSH_CODE)
                .select((Field) PortfolioShareClassType.NAME)
                .select((Field) PortfolioShareClassType.PSH_INITIAL_NAV_DATE)
                .getQuery()
                .executeAsMoList()
                .getFirstOrNull();
            // A missing share is signalled with this exception, which check turns into a passing
            // NONE.
            if (shareMo == null) {
                throw new RulesCheckUtils.ShareNotInDatabaseException();
            }
            shareMosInDatabase.put(shareMo.getKey(), shareMo);
            return shareMo;
        }
    }
}
