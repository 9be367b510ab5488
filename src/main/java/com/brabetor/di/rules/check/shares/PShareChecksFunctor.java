/*
 * Rejects a share record typed as a portfolio share when another share of the same portfolio
 * already has share type id 1. Fields that the incoming record does not carry (are not mapped) are
 * read from the stored share, which is cached by key for the life of the instance. check stores
 * the mapped-fields provider in a field before calling the helpers, because getValue and
 * checkPShareUnicity read it from there. A stored share that cannot be found, or a record that is
 * not a portfolio share, passes with NONE.
 */
package com.brabetor.di.rules.check.shares;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.sql.select.Query;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.check.utils.RulesCheckUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPShareType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class PShareChecksFunctor implements CheckRule.MoCheckerWithFieldsImpacted {

    /**
     * Holds the portfolios already reported. A later share from the same portfolio passes, so the
     * error is logged and FATAL is returned only once per portfolio for each instance.
     */
    private final HashSet<Integer> alreadyCheckedPortfolios = new HashSet<>();
    /**
     * Caches stored shares by key across calls. Entries are never removed by this class.
     */
    private final Map<Key, ManagedObject> shareMosInDatabase = new HashMap<>();
    private RulesCheckUtils.IsMappedProvider isMappedProvider;

    @Override
    public FunctionalError check(ManagedObject shareMo, final RulesManager.RulesContext rulesContext, RulesCheckUtils.IsMappedProvider isMappedProvider) {
        // This must be set before isPShare runs, since getValue depends on it.
        this.isMappedProvider = isMappedProvider;
        final Db db = rulesContext.getDb();
        final FollowupHandler followupHandler = rulesContext.getFollowupHandler();
        boolean isCorrect;
        try {
            // Shares of any other type skip the check entirely.
            if (!isPShare(shareMo, db)) {
                return FunctionalError.NONE;
            }
            isCorrect = checkPShareUnicity(db, followupHandler, shareMo);
            if (!isCorrect) {
                return FunctionalError.FATAL;
            }
        } catch (RulesCheckUtils.ShareNotInDatabaseException e) {
            return FunctionalError.NONE;
        } catch (Exception e) {
            // Any other failure is rethrown wrapped and unchecked instead of being turned into a
            // result.
            throw new RuntimeException(e);
        }

        return FunctionalError.NONE;
    }

    /**
     * only one portfolio share per portfolio
     */
    private boolean checkPShareUnicity(final Db db, final FollowupHandler logger, ManagedObject shareMo) {
        // When the incoming record does not carry the share type, the uniqueness check is skipped
        // and the record passes.
        if (!isMappedProvider.isMapped((Field) PortfolioShareClassType.P_SHARE_TYPE_ID)) {
            return true;
        }
        Integer portfId = getValue(shareMo, (Field<Integer>) PortfolioShareClassType.PORTF_ID, db);
        // Counts the other shares of the same portfolio that have share type id 1. The notEqual on
        // this share's own id stops a stored share from counting itself when it is loaded again.
        AggregateQuery.AggregateValue<Integer>[] values = db.getAggregateBuilder(PortfolioShareClassType.INSTANCE, Constraints.and(new Constraint[]{
                Constraints.notEqual((Field) PortfolioShareClassType.PORTF_SHARE_ID, (Integer) shareMo.get((Field) PortfolioShareClassType.PORTF_SHARE_ID)),
                Constraints.equal((Field) PortfolioShareClassType.P_SHARE_TYPE_ID, Integer.valueOf(1)),
                Constraints.equal((Field) PortfolioShareClassType.PORTF_ID, portfId)})).getCountQuery().getValues();

        // A count of 1 or more means another such share already exists. A null or empty count
        // result passes.
        if (values != null && values.length > 0 && values[0].getValue() != null && values[0].getValue().intValue() >= 1) {
            // Only the first conflicting share of each portfolio loads the portfolio's code and
            // name, logs the error and fails.
            if (!alreadyCheckedPortfolios.contains(portfId)) {
                alreadyCheckedPortfolios.add(portfId);
                final ManagedObject portfMo = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal((Field) PortfolioType.ID, portfId))
                        .select((Field) PortfolioType.NAME)
                        .select((Field) PortfolioType.CODE)
                        .getQuery()
                        .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
                logger.addMessage(null, Message.error("msg.portfolio.tooManyPShare").set("PTF_CODE", (Serializable) portfMo.get((Field) PortfolioType.CODE)).set("PTF_NAME", (Serializable) portfMo.get((Field) PortfolioType.NAME)), null);
                return false;
            }
        }
        return true;
    }

    private boolean isPShare(final ManagedObject mo, final Db db) {
        // The type comes from the incoming record if mapped, otherwise from the stored share. A
        // null type does not match and so counts as not a portfolio share.
        Integer pShareTypeId = getValue(mo, (Field<Integer>) PortfolioShareClassType.P_SHARE_TYPE_ID, db);
        return TPShareType.MO_PORTFOLIO_SHARE.getId().equals(pShareTypeId);
    }

    private ManagedObject getShareMoFromDatabase(final ManagedObject mo, final Db db) {
        // The cache is checked first, so each stored share is queried at most once per instance.
        if (shareMosInDatabase.containsKey(mo.getKey())) {
            return shareMosInDatabase.get(mo.getKey());
        } else {
            // Only the columns that the helpers might read are selected, and the first matching
            // row is taken.
            ManagedObject shareMo = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.getConstraintFromKey(mo.getKey()))
                .select((Field) PortfolioShareClassType.PORTF_ID)
                .select((Field) PortfolioShareClassType.P_SHARE_TYPE_ID)
                .select((Field) PortfolioShareClassType.NAME)
                .select((Field) PortfolioShareClassType.PSH_CODE)
                .select((Field) PortfolioShareClassType.PSH_INITIAL_NAV_DATE)
                .select((Field) PortfolioShareClassType.CURRENCY_ID)
                .select((Field) PortfolioShareClassType.CURRENCY_VALUATION_POINT_ID)
                .getQuery()
                .executeAsMoList()
                .getFirstOrNull();
            if (shareMo == null) {
                throw new RulesCheckUtils.ShareNotInDatabaseException();
            }
            // The result is stored under the key of the loaded record, which lets the next lookup
            // with the same key hit the cache.
            shareMosInDatabase.put(shareMo.getKey(), shareMo);
            return shareMo;
        }
    }

    private <T extends Object> T getValue(final ManagedObject mo, final Field<T> field, Db db) {

        // Mapped fields always come from the incoming record, even when a stored copy exists.
        if (isMappedProvider.isMapped(field)) {
            return mo.get(field);
        }

        final ManagedObject shareMoFromDatabase = getShareMoFromDatabase(mo, db);
        return shareMoFromDatabase.get(field);

    }

}
