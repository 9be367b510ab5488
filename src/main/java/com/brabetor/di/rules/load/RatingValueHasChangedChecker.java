/*
 * Decides, for each incoming third-party rating row, whether to skip it because its rating value
 * matches the last known rating of the same third party. check bypasses the row with a warning
 * only when cancel-and-replace is off and ratingHasChanged returns false. The last known rating
 * comes first from an in-memory map filled by earlier rows seen by this checker, and otherwise
 * from the database. A new or changed rating is stored in the map, so later rows for the same
 * third party are compared against it.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.metamodel.thirdparty.ThirdPartyTypogenType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class RatingValueHasChangedChecker implements CheckRule.SimpleMoChecker {

    /**
     * Keyed by third-party id; an entry is used whatever its begin date, and entries last as long
     * as this checker.
     */
    private final Map<Integer, ManagedObject> lastThirdPartyRatingMoByThirdPartyId = new HashMap<>();
    private final CancelAndReplaceRuleStatus cancelAndReplaceRule;

    public RatingValueHasChangedChecker(CancelAndReplaceRuleStatus cancelAndReplaceRule) {
        this.cancelAndReplaceRule = cancelAndReplaceRule;
    }

    @Override
    public FunctionalError check(ManagedObject thirdPartyRatingMo, RulesManager.RulesContext rulesContext) {
        // When cancel-and-replace is active, ratingHasChanged is never called, so such rows do not
        // update the map.
        if (!cancelAndReplaceRule.isActivated() && !ratingHasChanged(thirdPartyRatingMo, rulesContext)) {
            rulesContext.getFollowupHandler().addMessage(null, Message.warning("msg.di.rating.bypass.creation.value.has.not.changed"), null);
            return FunctionalError.BY_PASS;
        } else {
            return FunctionalError.NONE;
        }
    }

    private boolean ratingHasChanged(ManagedObject thirdPartyRatingMo, RulesManager.RulesContext rulesContext) {
        ManagedObject lastThirdPartyRatingMo = getFromCache(thirdPartyRatingMo);
        if (lastThirdPartyRatingMo == null) {
            lastThirdPartyRatingMo = getFromDb(thirdPartyRatingMo, rulesContext);
        }
        // No earlier rating exists, so the row counts as a change and becomes the reference for
        // its third party.
        if (lastThirdPartyRatingMo == null) {
            Integer thirdPartyId = thirdPartyRatingMo.get(ThirdPartyTypogenType.THIRD_PARTY_ID);
            lastThirdPartyRatingMoByThirdPartyId.put(thirdPartyId, thirdPartyRatingMo);
            return true;
        } else {
            // Compares typology value ids. An unchanged rating that was found in the database is
            // not cached, so the next row for that third party queries the database again.
            if (IntegerUtils.notEquals(lastThirdPartyRatingMo.get(ThirdPartyTypogenType.TYPOGEN_VALUE_ID), thirdPartyRatingMo.get(ThirdPartyTypogenType.TYPOGEN_VALUE_ID))) {
                Integer thirdPartyId = thirdPartyRatingMo.get(ThirdPartyTypogenType.THIRD_PARTY_ID);
                lastThirdPartyRatingMoByThirdPartyId.put(thirdPartyId, thirdPartyRatingMo);
                return true;
            } else {
                return false;
            }
        }
    }

    @Nullable
    private ManagedObject getFromCache(ManagedObject thirdPartyRatingMo) {
        Integer thirdPartyId = thirdPartyRatingMo.get(ThirdPartyTypogenType.THIRD_PARTY_ID);
        return lastThirdPartyRatingMoByThirdPartyId.get(thirdPartyId);
    }

    private ManagedObject getFromDb(ManagedObject thirdPartyRatingMo, RulesManager.RulesContext rulesContext) {
        Db db = rulesContext.getDb();
        Constraint constraint = Constraints.and(
                Constraints.equal(ThirdPartyTypogenType.THIRD_PARTY_ID, thirdPartyRatingMo.get(ThirdPartyTypogenType.THIRD_PARTY_ID)),
                Constraints.strictlyLesserThan(ThirdPartyTypogenType.BEGIN_DATE, thirdPartyRatingMo.get(ThirdPartyTypogenType.BEGIN_DATE)));
        // Only ratings beginning strictly before the new one are read, in descending begin-date
        // order, and the first of these, the latest, is taken.
        return db.getQueryBuilder(ThirdPartyTypogenType.INSTANCE, constraint)
                .selectAll().orderByDesc(ThirdPartyTypogenType.BEGIN_DATE)
                .getQuery().executeAsMoList().getFirstOrNull();
    }
}
