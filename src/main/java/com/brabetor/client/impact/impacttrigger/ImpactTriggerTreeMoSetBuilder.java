/*
 * Produces the MO set shown in the impact trigger tree, collapsing some trigger results into one
 * aggregate per reduced key. getMoSet copies every non-result MO and every result outside the
 * merge filter unchanged. It then groups the results inside the filter by entity type id, entity
 * id and result type id, and adds one new result MO per group. The caller's set is only read.
 */
package com.brabetor.client.impact.impacttrigger;

import com.brabetor.client.impact.impacttrigger.totalreturn.ImpactTriggerReducedKeyForTotalReturn;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ImpactTriggerTreeMoSetBuilder {

    private final MoSet moSet;

    private ImpactTriggerTreeMoSetBuilder(final MoSet moSet) {
        this.moSet = moSet;
    }

    public static ImpactTriggerTreeMoSetBuilder init(final MoSet moSet) {
        return new ImpactTriggerTreeMoSetBuilder(moSet);
    }

    public MoSet getMoSet() {
        // merge the impacts sharing the same reduced key into a single impact
        final MoFilter resultsToMergeFilter =
                new MoFieldExcludedFilter(ImpactTriggerResultType.RESULT_TYPE_ID, 13);
        // This filter and its NotFilter negation two lines down split the results, so each result
        // is either merged or copied as is, never both.
        final MoList resultToMergeMos = moSet.getAll(ImpactTriggerResultType.INSTANCE, resultsToMergeFilter);

        final MoSetBuilder moSetBuilder = MoSetBuilder.init()
                .addAll(MoSetUtils.getAllMos(moSet, new ObjectType[]{ImpactTriggerResultType.INSTANCE}))
                .addAll(moSet.getAll(ImpactTriggerResultType.INSTANCE, new NotFilter(resultsToMergeFilter)));
        // Keys already aggregated are skipped, so a group of n results yields one MO. This relies
        // on the key class's equals and hashCode.
        final Set<ImpactTriggerReducedKeyForTotalReturn> treatedImpacts = new HashSet<>();
        for (final ManagedObject resultToMergeMo : resultToMergeMos) {
            final ImpactTriggerReducedKeyForTotalReturn impactReducedKey = getTotalReturnReducedKey(resultToMergeMo);
            if (treatedImpacts.contains(impactReducedKey)) {
                continue;
            }
            // The group always contains at least the current MO, and each new key scans the whole
            // merge list once.
            final MoList filteredTotalReturnImpactMos = resultToMergeMos.filter(new TotalReturnReducedKeyFilter(impactReducedKey));
            // For example, one group whose begin dates are ordered 3, 1, 2 and whose calculation
            // dates are ordered 10, 30, 20 yields an aggregate with begin date 1 and calculation
            // date 30.
            final Date minModificationDate = filteredTotalReturnImpactMos.findMin(ImpactTriggerResultType.MODIFICATION_BEGIN_DATE);
            final Date maxCalculDate = filteredTotalReturnImpactMos.findMax(ImpactTriggerResultType.CALCUL_DATE);
            moSetBuilder.add(getAggregatedTotalReturnImpactMo(impactReducedKey, minModificationDate, maxCalculDate));
            treatedImpacts.add(impactReducedKey);
        }
        return moSetBuilder.getMoSet();
    }

    private static ImpactTriggerReducedKeyForTotalReturn getTotalReturnReducedKey(final ManagedObject totalReturnImpactMo) {
        return new ImpactTriggerReducedKeyForTotalReturn(
                totalReturnImpactMo.get(ImpactTriggerResultType.ENTITY_TYPE_ID),
                totalReturnImpactMo.get(ImpactTriggerResultType.ENTITY_ID),
                totalReturnImpactMo.get(ImpactTriggerResultType.RESULT_TYPE_ID));
    }

    private static ManagedObject getAggregatedTotalReturnImpactMo(final ImpactTriggerReducedKeyForTotalReturn impactReducedKeyForTotalReturn,
            final Date modificationDate, final Date calculDate) {
        // The aggregate carries only the reduced key fields, the two derived dates and the fixed
        // setting values -1 and 2. Trigger type and end date are not set, so group members that
        // differed in them can no longer be told apart.
        return ManagedObjectBuilder.init(ImpactTriggerResultType.INSTANCE)
                .set(ImpactTriggerResultType.ENTITY_TYPE_ID, impactReducedKeyForTotalReturn.getEntityTypeId())
                .set(ImpactTriggerResultType.ENTITY_ID, impactReducedKeyForTotalReturn.getEntityId())
                .set(ImpactTriggerResultType.RESULT_TYPE_ID, impactReducedKeyForTotalReturn.getResultTypeId())
                .set((Field) ImpactTriggerResultType.MODIFICATION_BEGIN_DATE, modificationDate)
                .set((Field) ImpactTriggerResultType.CALCUL_DATE, calculDate)
                .set(ImpactTriggerResultType.SETTING_ID, -1)
                .set(ImpactTriggerResultType.SETTING_TYPE_ID, 2)
                .getMo();
    }

    /**
     * Selects the results whose reduced key equals the given one, computed the same way as the
     * keys in getMoSet.
     */
    private static class TotalReturnReducedKeyFilter implements MoFilter {
        private final ImpactTriggerReducedKeyForTotalReturn impactReducedKey;

        private TotalReturnReducedKeyFilter(final ImpactTriggerReducedKeyForTotalReturn impactReducedKey) {
            this.impactReducedKey = impactReducedKey;
        }

        @Override
        public boolean accept(final ManagedObject impactResultMo) {
            return getTotalReturnReducedKey(impactResultMo).equals(impactReducedKey);
        }
    }

}
