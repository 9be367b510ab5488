/*
 * Filters impact result objects so that results whose setting type id equals 2 are kept once per
 * distinct combination of entity id, entity type id, result type id, calculation date and
 * modification begin date. Results with any other setting type pass unchanged. The filter
 * remembers every key it has accepted, so its answer depends on the order of calls. Reusing one
 * instance on a second pass rejects keys that were already seen in the first pass.
 */
package com.brabetor.client.impact.impacttrigger;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;


public class TotalReturnImpactResultFilter implements MoFilter {
    /**
     * Keys of setting-type-2 results accepted so far; it grows with each new key and nothing in
     * this class clears it.
     */
    private final Set<ImpactKey> impactKeys = new HashSet<>();

    TotalReturnImpactResultFilter() {
    }

    @Override
    public boolean accept(ManagedObject impactResultMo) {
        // results with setting type 2 are kept only once per key, all others pass
        if (IntegerUtils.equals(
            impactResultMo.get(ImpactTriggerResultType.SETTING_TYPE_ID),
            Integer.valueOf(2))
        ) {
            // HashSet.add returns false when an equal key is already present, so the first result
            // for a key is accepted and later ones are rejected. For example, two results sharing
            // all five key values give true and then false.
            return impactKeys.add(new ImpactKey(impactResultMo));
        }
        return true;
    }

    /**
     * Value key built from five fields of a result. equals and hashCode use the same five fields,
     * so equal keys hash alike, as HashSet requires.
     */
    private static class ImpactKey {
        private final Integer entityId;
        private final Integer entityTypeId;
        private final Integer resultTypeId;
        private final Date calculDate;
        private final Date modificationBeginDate;

        ImpactKey(ManagedObject resultImpactMo) {
            this.entityId = resultImpactMo.get(ImpactTriggerResultType.ENTITY_ID);
            this.entityTypeId = resultImpactMo.get(ImpactTriggerResultType.ENTITY_TYPE_ID);
            this.resultTypeId = resultImpactMo.get(ImpactTriggerResultType.RESULT_TYPE_ID);
            this.calculDate = resultImpactMo.get(ImpactTriggerResultType.CALCUL_DATE);
            this.modificationBeginDate = resultImpactMo.get(ImpactTriggerResultType.MODIFICATION_BEGIN_DATE);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (! (obj instanceof ImpactKey)) {
                return false;
            }
            ImpactKey otherKey = (ImpactKey) obj;
            return entityId.equals(otherKey.entityId) &&
                entityTypeId.equals(otherKey.entityTypeId) &&
                resultTypeId.equals(otherKey.resultTypeId) &&
                calculDate.equals(otherKey.calculDate) &&
                modificationBeginDate.equals(otherKey.modificationBeginDate);
        }

        @Override
        public int hashCode() {
            // Standard multiply-by-31 combination over the five fields, in the same order as
            // equals.
            int result = entityId.hashCode();
            result = 31 * result + entityTypeId.hashCode();
            result = 31 * result + resultTypeId.hashCode();
            result = 31 * result + calculDate.hashCode();
            result = 31 * result + modificationBeginDate.hashCode();
            return result;
        }
    }
}
