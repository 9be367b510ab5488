/*
 * Turns dependency objects that carry provisional ids into new objects with real ids from an
 * IdProvider, and rewrites the impact id of trigger result objects to match. getDependencyMos
 * sorts the provisional dependency ids and maps them onto consecutive ids starting at the
 * provider's value. It stores that map in fakeToActualIdsMap, then pairs impact ids in sorted
 * order with the real ids of the level 0 dependencies. The nested batch creator copies each
 * dependency through shared accessors and stamps one status date and a to-be-run status on it.
 * getResultMos reuses the stored map, so getDependencyMos has to run first.
 */
package com.brabetor.interfaces.impact.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoCreateBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.impact.ImpactAnalysisDependencyType;
import com.brabetor.metamodel.impact.TImpactStatusType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ImpactAnalysisDependencyMosUpdater {
    private final MoList dependencyMos;
    private final MoList resultMos;
    private final IdProvider idProvider;
    /**
     * Stays null until getFakeToActualIds runs inside getDependencyMos, and is replaced on every
     * such call; getFakeToActualImpactIds reads it from both getters.
     */
    private Map<Integer, Integer> fakeToActualIdsMap;
    /**
     * Reads the clock on each call; setDateProvider can replace it, for instance with one
     * returning a fixed date.
     */
    private DateProvider dateProvider = DateProvider.NULL;

    public interface DateProvider {
        Date getNow();

        public static final DateProvider NULL = new DateProvider() {
            @Override
            public Date getNow() {
                return new Date();
            }
        };
    }

    private ImpactAnalysisDependencyMosUpdater(MoList dependencyMos, MoList resultMos, IdProvider idProvider) {
        this.dependencyMos = dependencyMos;
        this.resultMos = resultMos;
        this.idProvider = idProvider;
    }

    public static ImpactAnalysisDependencyMosUpdater init(MoList dependencyMos, MoList resultMos, IdProvider idProvider) {
        return new ImpactAnalysisDependencyMosUpdater(dependencyMos, resultMos, idProvider);
    }

    /**
     * Returns this so it chains after init; the provider is read when getDependencyMos builds its
     * batch creator, so set it before that call.
     */
    public ImpactAnalysisDependencyMosUpdater setDateProvider(DateProvider dateProvider) {
        this.dateProvider = dateProvider;
        return this;
    }

    /**
     * Each call asks the IdProvider for a fresh run of ids, so two calls give different real ids
     * and getResultMos follows the latest one. The impact map reads the id map, and Java evaluates
     * constructor arguments left to right, which builds the id map first.
     */
    public MoList getDependencyMos() {
        ImpactAnalysisDependencyBatchCreator dependencyBatchCreator = new ImpactAnalysisDependencyBatchCreator(
                getFakeToActualIds(dependencyMos.getUniqueValues(ImpactAnalysisDependencyType.ID), idProvider),
                getFakeToActualImpactIds(dependencyMos.getUniqueValues(ImpactAnalysisDependencyType.IMPACT_ID)),
                dateProvider);
        for (ManagedObject dependencyMo : dependencyMos) {
            dependencyBatchCreator.insert(dependencyMo);
        }
        return dependencyBatchCreator.getActualDependencyMos();
    }

    public MoList getResultMos() {
        // Built from the same input as in getDependencyMos, so it matches the dependency rows
        // while fakeToActualIdsMap still holds that call's ids.
        Map<Integer, Integer> fakeToActualIds = getFakeToActualImpactIds(dependencyMos.getUniqueValues(ImpactAnalysisDependencyType.IMPACT_ID));
        MoList resultMos = new MoList();
        for (ManagedObject resultMo : this.resultMos) {
            // Only IMPACT_ID changes; a result whose impact id has no pair in the map gets null
            // there.
            resultMos.add(resultMo.cloneBuilder().set(ImpactTriggerResultType.IMPACT_ID, fakeToActualIds.get(resultMo.get(ImpactTriggerResultType.IMPACT_ID))).getMo());
        }
        return resultMos;
    }

    // Pairs the sorted impact ids with the actual ids of the sorted root (level 0) dependencies.
    private Map<Integer, Integer> getFakeToActualImpactIds(Set<Integer> generatedImpactIds) {
        // Only ENTITY_LEVEL 0 rows take part; sorting makes the k-th smallest root id pair with
        // the k-th smallest impact id.
        List<Integer> rootDependencyIds = new ArrayList<Integer>(dependencyMos.filter(ImpactAnalysisDependencyType.ENTITY_LEVEL, 0).getUniqueValues(ImpactAnalysisDependencyType.ID));
        Collections.sort(rootDependencyIds);

        List<Integer> impactIds = new ArrayList<Integer>(generatedImpactIds);
        Collections.sort(impactIds);

        Map<Integer, Integer> fakeToActualImpactIds = new HashMap<Integer, Integer>(dependencyMos.size());
        // Pairing stops at the shorter list, so surplus impact ids or roots get no entry. Example:
        // impact ids {-20, -10} and root ids {-3, -1}, with -3 mapped to 100 and -1 to 102, give
        // -20 to 100 and -10 to 102.
        for (int i = 0; i < IntegerUtils.getMin(rootDependencyIds.size(), impactIds.size()); i++) {
            fakeToActualImpactIds.put(impactIds.get(i), fakeToActualIdsMap.get(rootDependencyIds.get(i)));
        }
        return fakeToActualImpactIds;
    }

    private Map<Integer, Integer> getFakeToActualIds(Set<Integer> generatedIds, IdProvider idProvider) {
        Set<Integer> sortedGeneratedIds = new TreeSet<Integer>(generatedIds);
        // The set size is passed as the count of ids wanted, and the result is used as the first
        // of a consecutive run: ids {-1, -3, -2} with a returned 100 give -3 to 100, -2 to 101 and
        // -1 to 102.
        int nextId = idProvider.getNextId(ImpactAnalysisDependencyType.INSTANCE, sortedGeneratedIds.size());
        Map<Integer, Integer> fakeToActualIds = new HashMap<Integer, Integer>();
        for (Integer fakeId : sortedGeneratedIds) {
            fakeToActualIds.put(fakeId, nextId++);
        }
        fakeToActualIdsMap = fakeToActualIds;
        return fakeToActualIdsMap;
    }

    /**
     * Holds one mutable accessor per copied column, bound once in the constructor; each insert
     * refills them all and then creates one row, so inserts must not interleave.
     */
    private static class ImpactAnalysisDependencyBatchCreator {
        private final UpdatableGenericAccessor<Integer> idAccessor = new UpdatableGenericAccessor<Integer>();
        private final UpdatableGenericAccessor<Integer> impactIdAccessor = new UpdatableGenericAccessor<Integer>();
        private final UpdatableGenericAccessor<Integer> parentEntityTypeAccessor = new UpdatableGenericAccessor<Integer>();
        private final UpdatableGenericAccessor<Integer> parentEntityAccessor = new UpdatableGenericAccessor<Integer>();
        private final UpdatableGenericAccessor<Integer> entityTypeAccessor = new UpdatableGenericAccessor<Integer>();
        private final UpdatableGenericAccessor<Integer> entityAccessor = new UpdatableGenericAccessor<Integer>();
        private final UpdatableGenericAccessor<Integer> entityLevelAccessor = new UpdatableGenericAccessor<Integer>();
        private final UpdatableGenericAccessor<Integer> refEntityTypeAccessor = new UpdatableGenericAccessor<Integer>();
        private final UpdatableGenericAccessor<Integer> refEntityAccessor = new UpdatableGenericAccessor<Integer>();
        private final UpdatableGenericAccessor<Date> fromDateAccessor = new UpdatableGenericAccessor<Date>();
        private final UpdatableGenericAccessor<Date> toDateAccessor = new UpdatableGenericAccessor<Date>();
        private final UpdatableGenericAccessor<Integer> triggerTypeAccessor = new UpdatableGenericAccessor<Integer>();

        private final BatchCreator actualDependencyMosBatchCreator;
        private final MoCreateBuilder actualDependencyMosCreateBuilder;
        private final Map<Integer, Integer> fakeToActualIds;
        private final Map<Integer, Integer> fakeToActualImpactIds;

        private ImpactAnalysisDependencyBatchCreator(Map<Integer, Integer> fakeToActualIds, Map<Integer, Integer> fakeToActualImpactIds, DateProvider dateProvider) {
            this.fakeToActualIds = fakeToActualIds;
            this.fakeToActualImpactIds = fakeToActualImpactIds;
            actualDependencyMosCreateBuilder = new MoCreateBuilder(ImpactAnalysisDependencyType.INSTANCE);
            // Read once, so every row of the batch gets the same STATUS_DATE and CREATION_DATE.
            Date now = dateProvider.getNow();
            actualDependencyMosBatchCreator = actualDependencyMosCreateBuilder
                    .insert(ImpactAnalysisDependencyType.STATUS_ID, TImpactStatusType.RESULT_RESOLUTION_TO_BE_RUN)
                    .insert(ImpactAnalysisDependencyType.STATUS_DATE, now)
                    .insert(ImpactAnalysisDependencyType.CREATION_DATE, now)
                    .insertWithAccessor(ImpactAnalysisDependencyType.ID, idAccessor)
                    .insertWithAccessor(ImpactAnalysisDependencyType.IMPACT_ID, impactIdAccessor)
                    .insertWithAccessor(ImpactAnalysisDependencyType.PARENT_ENTITY_TYPE_ID, parentEntityTypeAccessor)
                    .insertWithAccessor(ImpactAnalysisDependencyType.PARENT_ENTITY_ID, parentEntityAccessor)
                    .insertWithAccessor(ImpactAnalysisDependencyType.ENTITY_TYPE_ID, entityTypeAccessor)
                    .insertWithAccessor(ImpactAnalysisDependencyType.ENTITY_ID, entityAccessor)
                    .insertWithAccessor(ImpactAnalysisDependencyType.ENTITY_LEVEL, entityLevelAccessor)
                    .insertWithAccessor(ImpactAnalysisDependencyType.REF_ENTITY_TYPE_ID, refEntityTypeAccessor)
                    .insertWithAccessor(ImpactAnalysisDependencyType.REF_ENTITY_ID, refEntityAccessor)
                    .insertWithAccessor(ImpactAnalysisDependencyType.FROM_CHANGE_DATE, fromDateAccessor)
                    .insertWithAccessor(ImpactAnalysisDependencyType.TO_CHANGE_DATE, toDateAccessor)
                    .insertWithAccessor(ImpactAnalysisDependencyType.TRIGGER_TYPE_ID, triggerTypeAccessor)
                    .getBatchCreator();
        }

        private void insert(ManagedObject dependencyMo) {
            // ID and IMPACT_ID are translated through the two maps, and an id missing from a map
            // yields null; every other column is copied as it is.
            idAccessor.setValue(fakeToActualIds.get(dependencyMo.get(ImpactAnalysisDependencyType.ID)));
            impactIdAccessor.setValue(fakeToActualImpactIds.get(dependencyMo.get(ImpactAnalysisDependencyType.IMPACT_ID)));
            parentEntityTypeAccessor.setValue(dependencyMo.get(ImpactAnalysisDependencyType.PARENT_ENTITY_TYPE_ID));
            parentEntityAccessor.setValue(dependencyMo.get(ImpactAnalysisDependencyType.PARENT_ENTITY_ID));
            entityTypeAccessor.setValue(dependencyMo.get(ImpactAnalysisDependencyType.ENTITY_TYPE_ID));
            entityAccessor.setValue(dependencyMo.get(ImpactAnalysisDependencyType.ENTITY_ID));
            entityLevelAccessor.setValue(dependencyMo.get(ImpactAnalysisDependencyType.ENTITY_LEVEL));
            refEntityTypeAccessor.setValue(dependencyMo.get(ImpactAnalysisDependencyType.REF_ENTITY_TYPE_ID));
            refEntityAccessor.setValue(dependencyMo.get(ImpactAnalysisDependencyType.REF_ENTITY_ID));
            fromDateAccessor.setValue(dependencyMo.get(ImpactAnalysisDependencyType.FROM_CHANGE_DATE));
            toDateAccessor.setValue(dependencyMo.get(ImpactAnalysisDependencyType.TO_CHANGE_DATE));
            triggerTypeAccessor.setValue(dependencyMo.get(ImpactAnalysisDependencyType.TRIGGER_TYPE_ID));
            // Called only after every accessor is set, so the new row takes this object's values
            // and not the previous one's.
            actualDependencyMosBatchCreator.create();
        }

        private MoList getActualDependencyMos() {
            MoList actualDependencyMos = new MoList();
            for (ManagedObjectBuilder actualDependencyMoBuilder : actualDependencyMosCreateBuilder.getMoBuilders()) {
                actualDependencyMos.add(actualDependencyMoBuilder.getMo());
            }
            return actualDependencyMos;
        }
    }

    /**
     * Called with the number of ids needed as eagerness; the result is taken as the first of that
     * many consecutive ids.
     */
    public interface IdProvider {
        int getNextId(ObjectType objectType, int eagerness);
    }
}
