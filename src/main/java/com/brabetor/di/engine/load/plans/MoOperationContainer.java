/*
 * Builds and owns the plan sets for every object type touched by one line context's stream fields,
 * with a single DILoadMoCache shared by all of them. The constructor orders the types by table
 * dependencies and derives planification keys. There is one key per type and stream field wherever
 * a key field is targeted more than once, plus a null-field key for each remaining type. It then
 * prepares a factory per key and stores the resulting plans by type. getMoOperations wraps a
 * type's plans for one object, applyAll flushes them in dependency order and then adjusts the
 * cache, and close closes every plan.
 */
package com.brabetor.di.engine.load.plans;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.dispatching.CurrentLineContext;
import com.brabetor.di.engine.load.utils.TableDependenciesHelper;
import com.brabetor.di.engine.load.utils.TargetedDrimKeyFieldsHelper;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.misc.ATTRParamType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MoOperationContainer {
    /**
     * For each object type, its plan sets keyed by planification key. Only the constructor fills
     * this map.
     */
    private final Map<ObjectType, Plans> plansByType = new HashMap<>();
    private final List<ObjectType> impactedDrimObjectTypes;
    /**
     * Every factory and plan set built here receives this one instance, so all of them read and
     * write the same cached objects.
     */
    private final DILoadMoCache cacheManager = new DILoadMoCache();

    public MoOperationContainer(CurrentLineContext currentLineContext, Dictionary.StreamField[] impactedStreamFields, FormatedDataValueProvider formatedDataValueProvider) {
        Dictionary.Stream stream = currentLineContext.getStream();
        Db db = currentLineContext.getOptimizedDb();
        RulesManager rulesManager = currentLineContext.getRulesManager();
        // applyAll walks the types in the order computed here.
        impactedDrimObjectTypes = TableDependenciesHelper.getImpactedTablesOrderedByDependencies(impactedStreamFields);
        List<PlanificationKey> planificationKeys = initPlanificationKeys(impactedStreamFields);
        // The parameter reports whether the dependency is disabled, so it is negated. With no
        // parameter row the dependency ends up disabled.
        boolean isWorkflowDependencyEnabled = !loadIsWorkflowDependencyDisabled(db);
        for (PlanificationKey planificationKey : planificationKeys) {
            ObjectType objectType = planificationKey.getObjectType();
            // Each key gets its own factory, and cancel-and-replace is looked up per type in the
            // rules manager.
            boolean cancelAndReplace = rulesManager.hasRule(new RuleKey(objectType, "cancel.and.replace"));
            DatabaseQueriesPlansFactory databaseQueriesPlansFactory =
                    new DatabaseQueriesPlansFactory(currentLineContext, objectType, cacheManager, formatedDataValueProvider, cancelAndReplace, isWorkflowDependencyEnabled);

            // The key's own stream field, when it has one, is prepared first and is listed first
            // among its impacted fields.
            Dictionary.StreamField streamField = planificationKey.getStreamField();
            if (streamField != null) {
                databaseQueriesPlansFactory.preparePlan(streamField);
                planificationKey.addImpactedStreamField(streamField);
            }
            // Example: type T has keys (T,A) and (T,B), and the fields are A, B and C. Key (T,A)
            // prepares A and then C. B is skipped because (T,B) owns it, and A is not prepared a
            // second time because (T,A) owns it.
            for (Dictionary.StreamField impactedStreamField : impactedStreamFields) {
                if (toBeImpacted(planificationKeys, impactedStreamField, objectType)) {
                    databaseQueriesPlansFactory.preparePlan(impactedStreamField);
                    planificationKey.addImpactedStreamField(impactedStreamField);
                }
            }
            // The Plans holder for a type is created the first time one of its keys is reached.
            Plans plans = plansByType.get(objectType);
            if (plans == null) {
                plans = new Plans();
                plansByType.put(objectType, plans);
            }
            // Auto-increment applies when the stream asks for it and the type is either the
            // stream's main type or that type's extended type.
            boolean useAutoIncrementedId = stream.isAutoIncrementId() && objectType.equals(stream.getMainDrimType());
            ObjectType extendedType = ExtendedModel.getExtendedType(stream.getMainDrimType());
            if (objectType.equals(extendedType) && stream.isAutoIncrementId()) {
                useAutoIncrementedId = true;
            }
            // The keys in the list are distinct under equals, so no key replaces another key's
            // plan set here.
            plans.add(planificationKey, databaseQueriesPlansFactory.create(useAutoIncrementedId));
        }
    }

    public List<ObjectType> getImpactedDrimObjectTypes() {
        return impactedDrimObjectTypes;
    }

    /**
     * Each call makes new MoOperation objects, each with a fresh builder, over the same stored
     * plan sets. Their order follows HashMap iteration.
     */
    public MoOperation[] getMoOperations(ObjectType objectType) {
        Plans plans = plansByType.get(objectType);
        List<MoOperation> moOperations = new ArrayList<>();
        for (Map.Entry<PlanificationKey, DatabaseQueriesPlans> entry : plans.getPlanByPlanifKey().entrySet()) {
            PlanificationKey planifKey = entry.getKey();
            DatabaseQueriesPlans databaseQueriesPlans = entry.getValue();
            moOperations.add(new MoOperation(planifKey, databaseQueriesPlans));
        }

        return moOperations.toArray(new MoOperation[0]);
    }

    public void adjustCacheSinceObjectsAreNowInDatabase() {
        cacheManager.adjustCacheSinceObjectsAreNowInDatabase();
    }

    public void applyAll() {
        // Types are flushed in dependency order, and within one type the plan sets go in map
        // iteration order.
        for (ObjectType impactedDrimObjectType : impactedDrimObjectTypes) {
            Plans plans = plansByType.get(impactedDrimObjectType);
            for (DatabaseQueriesPlans databaseQueriesPlans : plans.getPlanByPlanifKey().values()) {
                databaseQueriesPlans.applyAll();
            }
        }
        // The cache is adjusted only once every plan set has been applied.
        adjustCacheSinceObjectsAreNowInDatabase();
    }

    public void close() {
        for (Plans plans : plansByType.values()) {
            for (DatabaseQueriesPlans databaseQueriesPlans : plans.getPlanByPlanifKey().values()) {
                databaseQueriesPlans.close();
            }
        }
    }

    private static class Plans {
        private final Map<PlanificationKey, DatabaseQueriesPlans> plansByPlanifKeys = new HashMap<>();

        private Map<PlanificationKey, DatabaseQueriesPlans> getPlanByPlanifKey() {
            return plansByPlanifKeys;
        }

        private void add(PlanificationKey planificationKey, DatabaseQueriesPlans databaseQueriesPlans) {
            plansByPlanifKeys.put(planificationKey, databaseQueriesPlans);
        }
    }

    /**
     * Returns false when some key of the given type is already built around this stream field, so
     * that field is not prepared again under another key of the same type.
     */
    private boolean toBeImpacted(List<PlanificationKey> planificationKeys, Dictionary.StreamField impactedStreamField, ObjectType type) {
        for (PlanificationKey planificationKey : planificationKeys) {
            if (planificationKey.getObjectType().equals(type) && impactedStreamField.equals(planificationKey.getStreamField())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Groups candidate keys by the key field they target, and only fields targeted by more than
     * one (type, stream field) pair produce keys. Example: if stream fields A and B both target
     * key field K of type T, K maps to (T,A) and (T,B) and both become keys. A key field targeted
     * by a single pair produces no key.
     */
    private List<PlanificationKey> initPlanificationKeys(Dictionary.StreamField[] impactedStreamFields) {
        MultiValuesHashMap<Field, PlanificationKey> alreadyFoundKeyFields = new MultiValuesHashMap<>();
        for (ObjectType drimObjectType : impactedDrimObjectTypes) {
            for (Dictionary.StreamField impactedStreamField : impactedStreamFields) {
                Set<Field> targetedDrimFields = TargetedDrimKeyFieldsHelper.getAllTargetedKeyFields(impactedStreamField, drimObjectType);
                for (Field targetedDrimField : targetedDrimFields) {
                    alreadyFoundKeyFields.add(targetedDrimField, new PlanificationKey(drimObjectType, impactedStreamField));
                }
            }
        }
        List<PlanificationKey> planificationKeys = new ArrayList<>();
        for (Map.Entry<Field, List<PlanificationKey>> entry : alreadyFoundKeyFields.entries()) {
            List<PlanificationKey> planifKeys = entry.getValue();
            if (planifKeys.size() > 1) {
                for (PlanificationKey planifKey : planifKeys) {
                    // contains relies on PlanificationKey.equals, so a pair reached through
                    // several key fields is added only once.
                    if (!planificationKeys.contains(planifKey)) {
                        planificationKeys.add(planifKey);
                    }
                }
            }
        }
        completeWithOtherObjectTypes(this.impactedDrimObjectTypes, planificationKeys);
        return planificationKeys;
    }

    private void completeWithOtherObjectTypes(List<ObjectType> impactedDrimObjectTypes, List<PlanificationKey> planificationKeys) {
        // The copy is there so removing types does not change the container's ordered list. A type
        // with several keys loses one occurrence per key, and any type left over gets a single key
        // with a null stream field.
        List<ObjectType> objectTypes = new ArrayList<>(impactedDrimObjectTypes);
        for (PlanificationKey planificationKey : planificationKeys) {
            objectTypes.remove(planificationKey.getObjectType());
        }
        for (ObjectType objectType : objectTypes) {
            planificationKeys.add(new PlanificationKey(objectType, null));
        }
    }

    /**
     * Reads the parameter row named by MO_DISABLE_WORKFLOW_DEPENDENCY. With no such row it returns
     * true. Otherwise the first row's value is converted by BooleanUtils with true as the given
     * default.
     */
    private boolean loadIsWorkflowDependencyDisabled(Db db) {
        MoList paramMos = db.getQueryBuilder(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_DISABLE_WORKFLOW_DEPENDENCY.getParamName()))
                .selectAll().getQuery().executeAsMoList();
        if (paramMos.isNotEmpty()) {
            ManagedObject paramMo = paramMos.get(0);
            String value = paramMo.get(ATTRParamType.ATTR_VALUE);
            return BooleanUtils.getBooleanValue(value, true);
        } else {
            return true;
        }
    }
}
