/*
 * Keeps impact analysis dependency MOs and trigger result MOs consistent, and persists dependency
 * MOs. updateResultAndDependencies hands both lists from an MO set to the dependency updater,
 * which books new ids through MoAccessIdProvider, and then writes the updater's output back over
 * both types in the set. saveMosInDb turns a list of MOs into creations in a fresh set and applies
 * them through the MO access in a single call.
 */
package com.brabetor.client.impact.impacttrigger;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.interfaces.impact.types.ImpactAnalysisDependencyMosUpdater;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;
import com.brabetor.metamodel.impact.ImpactAnalysisDependencyType;

public class ImpactAnalysisTriggerDependencyUtils {
    static void updateResultAndDependencies(final MoSet moSet, final MoAccess moAccess) {
        final ImpactAnalysisDependencyMosUpdater dependencyMosUpdater = ImpactAnalysisDependencyMosUpdater.init(
                moSet.getAll(ImpactAnalysisDependencyType.INSTANCE),
                moSet.getAll(ImpactTriggerResultType.INSTANCE),
                new MoAccessIdProvider(moAccess));

        // Both types are reset from the same updater, so the dependencies and results in the set
        // come from one computation.
        moSet.reset(ImpactAnalysisDependencyType.INSTANCE, dependencyMosUpdater.getDependencyMos());
        moSet.reset(ImpactTriggerResultType.INSTANCE, dependencyMosUpdater.getResultMos());
    }

    static void saveMosInDb(final MoList mos,
                                    final MoAccess moAccess) {
        final MoSet impactAnalysisDependencyMoSet = MoSetBuilder.init().getMoSet();
        for (final ManagedObject impactAnalysisDependencyMo : mos) {
            final Key impactAnalysisDependencyMoKey = impactAnalysisDependencyMo.getKey();
            impactAnalysisDependencyMoSet.create(impactAnalysisDependencyMoKey);
            // Key fields are already set by create, so only the remaining fields are copied, and
            // each MO is recorded as a creation rather than an update.
            for (final Field field : ImpactAnalysisDependencyType.INSTANCE.getFieldsWithoutKeyFields()) {
                impactAnalysisDependencyMoSet.update(impactAnalysisDependencyMoKey, field,
                        impactAnalysisDependencyMo.get(field));
            }
        }
        moAccess.applyChanges(impactAnalysisDependencyMoSet, AuditCommentFunctor.DEFAULT);
    }

    public static class MoAccessIdProvider implements ImpactAnalysisDependencyMosUpdater.IdProvider {

        private final MoAccess moAccess;

        public MoAccessIdProvider(final MoAccess moAccess) {
            this.moAccess = moAccess;
        }

        @Override
        public int getNextId(final ObjectType objectType, final int idBookingCount) {
            return moAccess.getNextId(objectType, idBookingCount);
        }
    }
}
