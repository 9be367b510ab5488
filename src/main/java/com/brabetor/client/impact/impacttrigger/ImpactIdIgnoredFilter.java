/*
 * Deduplicates impact trigger result MOs by the combination of entity, setting, result type,
 * trigger type and modification period. The filter keeps the keys it has seen in its own set, so
 * its answer depends on the history of calls: the same instance rejects any later MO whose key
 * matches one accepted earlier, and a new instance is needed to start afresh. Fields outside the
 * key, such as the calculation date, play no part, so two results that differ only there count as
 * one.
 */
package com.brabetor.client.impact.impacttrigger;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * This filter accepts only the first MO met for each
 * {@link ImpactKey}
 */
public class ImpactIdIgnoredFilter implements MoFilter {

    /**
     * Grows with every accepted MO and is never cleared.
     */
    private final Set<ImpactKey> impactKeys = new HashSet<ImpactKey>();

    public boolean accept(final ManagedObject impactTriggerResultTypeMo) {
        // Set.add returns false when an equal key is already present, so the first MO with a given
        // key is accepted and every later one is rejected.
        return impactKeys.add(new ImpactKey(impactTriggerResultTypeMo));
    }

    /**
     * Grouping key to identify an impact
     */
    private static class ImpactKey {

        /**
         * Boxed so that a missing field value can be held as null.
         */
        private final Integer entityId;
        private final Integer entityTypeId;

        private final Integer settingId;
        private final Integer settingTypeId;

        private final Integer resultTypeId;

        private final Integer triggerType;

        private final Date beginDate;
        private final Date endDate;

        /**
         * Each value is read once and cast. A null field value stays null and takes part in
         * comparison as such, while a value of another type would make the cast throw.
         */
        private ImpactKey(final ManagedObject impactTriggerResultTypeMo) {
            entityId = (Integer) impactTriggerResultTypeMo.get((Field) ImpactTriggerResultType.ENTITY_ID);
            entityTypeId = (Integer) impactTriggerResultTypeMo.get((Field) ImpactTriggerResultType.ENTITY_TYPE_ID);
            settingId = (Integer) impactTriggerResultTypeMo.get((Field) ImpactTriggerResultType.SETTING_ID);
            settingTypeId = (Integer) impactTriggerResultTypeMo.get((Field) ImpactTriggerResultType.SETTING_TYPE_ID);
            resultTypeId = (Integer) impactTriggerResultTypeMo.get((Field) ImpactTriggerResultType.RESULT_TYPE_ID);
            triggerType = (Integer) impactTriggerResultTypeMo.get((Field) ImpactTriggerResultType.TRIGGER_TYPE);
            beginDate = (Date) impactTriggerResultTypeMo.get((Field) ImpactTriggerResultType.MODIFICATION_BEGIN_DATE);
            endDate = (Date) impactTriggerResultTypeMo.get((Field) ImpactTriggerResultType.MODIFICATION_END_DATE);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ImpactKey)) {
                return false;
            }

            final ImpactKey impactKey = (ImpactKey) o;

            // Each field is compared null-safely: two nulls match, but a null and a value do not.
            if (beginDate != null ? !beginDate.equals(impactKey.beginDate) : impactKey.beginDate != null) {
                return false;
            }
            if (endDate != null ? !endDate.equals(impactKey.endDate) : impactKey.endDate != null) {
                return false;
            }
            if (entityId != null ? !entityId.equals(impactKey.entityId) : impactKey.entityId != null) {
                return false;
            }
            if (entityTypeId != null ? !entityTypeId.equals(impactKey.entityTypeId) : impactKey.entityTypeId != null) {
                return false;
            }
            if (resultTypeId != null ?
                    !resultTypeId.equals(impactKey.resultTypeId) :
                    impactKey.resultTypeId != null) {
                return false;
            }
            if (settingId != null ? !settingId.equals(impactKey.settingId) : impactKey.settingId != null) {
                return false;
            }
            if (settingTypeId != null ?
                    !settingTypeId.equals(impactKey.settingTypeId) :
                    impactKey.settingTypeId != null) {
                return false;
            }
            if (triggerType != null ?
                    !triggerType.equals(impactKey.triggerType) :
                    impactKey.triggerType != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same eight fields as equals with the usual multiply-by-31 scheme, with
            // nulls counting as 0, so equal keys hash alike as HashSet requires.
            int result = entityId != null ? entityId.hashCode() : 0;
            result = 31 * result + (entityTypeId != null ? entityTypeId.hashCode() : 0);
            result = 31 * result + (settingId != null ? settingId.hashCode() : 0);
            result = 31 * result + (settingTypeId != null ? settingTypeId.hashCode() : 0);
            result = 31 * result + (resultTypeId != null ? resultTypeId.hashCode() : 0);
            result = 31 * result + (triggerType != null ? triggerType.hashCode() : 0);
            result = 31 * result + (beginDate != null ? beginDate.hashCode() : 0);
            result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
            return result;
        }
    }

}
