/*
 * Makes a composite result's portfolio return and one of its specific returns fill each other in
 * when one is missing. The net return is paired when IS_NET_RETURN equals 1, and the gross return
 * for any other value. Both missing or both present leaves the row unchanged.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.gips.GipsCompositeResultType;

public class CompositeResultReturnsRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor {

    @Override
    public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
        if (moOperation.getObjectType().equals(GipsCompositeResultType.INSTANCE)) {
            ManagedObject compositeResultMo = moOperation.get();
            Double ptfReturn = compositeResultMo.get(GipsCompositeResultType.PTF_RETURN);
            Integer isNetReturn = compositeResultMo.get(GipsCompositeResultType.IS_NET_RETURN);
            // Example: IS_NET_RETURN 1, PTF_RETURN null, PTF_NET_RETURN 0.05 gives PTF_RETURN
            // 0.05.
            if (IntegerUtils.equals(1, isNetReturn)) {
                Double ptfNetReturn = compositeResultMo.get(GipsCompositeResultType.PTF_NET_RETURN);
                // The two checks exclude each other, so at most one field is written.
                if (ptfReturn == null && ptfNetReturn != null) {
                    moOperation.set(GipsCompositeResultType.PTF_RETURN, ptfNetReturn);
                }
                if (ptfReturn != null && ptfNetReturn == null) {
                    moOperation.set(GipsCompositeResultType.PTF_NET_RETURN, ptfReturn);
                }
            } else {
                // Same pairing against the gross return.
                Double ptfGrossReturn = compositeResultMo.get(GipsCompositeResultType.PTF_GROSS_RETURN);
                if (ptfReturn == null && ptfGrossReturn != null) {
                    moOperation.set(GipsCompositeResultType.PTF_RETURN, ptfGrossReturn);
                }
                if (ptfReturn != null && ptfGrossReturn == null) {
                    moOperation.set(GipsCompositeResultType.PTF_GROSS_RETURN, ptfReturn);
                }
            }
        }
        // Always returns the NULL provider, since this rule only edits fields in place.
        return ModificationMoOperationRule.LoadOperationProvider.NULL;
    }

    @Override
    public void close(FollowupHandler followupHandler, Db db) {
        // do nothing
    }

}
