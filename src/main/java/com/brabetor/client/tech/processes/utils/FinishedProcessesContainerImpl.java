/*
 * Keeps one lazily created in-memory set of finished treatment executions. The set also holds each
 * execution's definitions, descriptions and the business entities it ran on, plus running counts
 * of root executions split into ok, warning and error. addNewFinishedProcess loads an execution
 * and, except for entity type id 54, the executions that share its root, running one batch of
 * queries per execution through the given MoAccess. Entity types are recorded as their queries are
 * built. updateFinishedProcessesMoSet copies every recorded type into a caller's set. remove
 * deletes an execution subtree with its descriptions, drops entities no remaining execution
 * references, then refreshes the status bar listener.
 */
package com.brabetor.client.tech.processes.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.workflow.WFGenericEntityType;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An implementation of {@link FinishedProcessesContainer}.
 */
public class FinishedProcessesContainerImpl implements FinishedProcessesContainer {
    /**
     * The list of treatment executions.
     */
    private final MoSetBuilder moSetBuilder = MoSetBuilder.init();

    /**
     * Every object type held in the builder's set. It starts with the four treatment types and
     * grows when an entity or link target type is first queried, and it supplies the type list for
     * copying out and for reset.
     */
    private final Set<ObjectType> loadedTypes = new HashSet<ObjectType>();

    /**
     * Only the entity and link target types added by the entity queries. deleteUnusedEntities
     * resets exactly these types, so treatment objects are never touched there.
     */
    private final Set<ObjectType> entityTypes = new HashSet<ObjectType>();

    /**
     * Raised in addNewFinishedProcess and lowered in remove, each time together with exactly one
     * of the three counters below. It therefore equals their sum as long as only added executions
     * are removed.
     */
    private int rootExecCount = 0;

    private int rootExecOkCount = 0;

    private int rootExecWarningCount = 0;

    private int rootExecErrorCount = 0;

    /**
     * Refreshed at the end of each remove, and it starts as the NULL instance so remove needs no
     * null check before setEventListener is called.
     */
    private UpdateStatusBarTooltip statusBarTooltip = UpdateStatusBarTooltip.NULL;

    /**
     * Private so the only instance is the one held by LazyHolder. It seeds loadedTypes with the
     * treatment types so they are copied and cleared even before any entity is loaded.
     */
    private FinishedProcessesContainerImpl() {
        loadedTypes.add(TreatmentExecType.INSTANCE);
        loadedTypes.add(TreatmentExecDescriptionType.INSTANCE);
        loadedTypes.add(TreatmentDefinitionType.INSTANCE);
        loadedTypes.add(TreatmentDefinitionLgType.INSTANCE);
    }

    /**
     * The holder class is initialised on the first call to getInstance, and class initialisation
     * builds INSTANCE only once even with concurrent first calls.
     */
    private static class LazyHolder {
        public static final FinishedProcessesContainerImpl INSTANCE = new FinishedProcessesContainerImpl();
    }

    public static FinishedProcessesContainer getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Synchronized with the adding path. It rebuilds moSetToUpdate from every loaded type, so types
     * added later by entity queries are included on the next call.
     */
    @Override
    public synchronized void updateFinishedProcessesMoSet(MoSet moSetToUpdate, MoAccess moAccess) {
        // Reading loadedTypes on each call picks up entity types first queried after an earlier
        // call.
        MoList tmp = new MoList();
        for (ObjectType type : loadedTypes) {
            tmp.addAll(moSetBuilder.getMoSet().getAll(type));
        }
        moSetToUpdate.reset(loadedTypes.toArray(new ObjectType[loadedTypes.size()]), tmp);
    }

    @Override
    public synchronized void addNewFinishedProcess(ManagedObject treatmentExecMo, MoAccess moAccess) {
        // Error is tested before warning and anything else counts as ok. For example, a root whose
        // status is neither an error id nor 1 raises rootExecCount and rootExecOkCount by one.
        if (isRoot(treatmentExecMo)) {
            rootExecCount++;
            if (isError(treatmentExecMo)) {
                rootExecErrorCount++;
            } else if (isWarning(treatmentExecMo)) {
                rootExecWarningCount++;
            } else {
                rootExecOkCount++;
            }
        }

        // For entity type id 54 only the execution and its related rows are loaded, and executions
        // sharing its root are not fetched.
        Integer entityTypeId = treatmentExecMo.get(TreatmentExecType.ENTITY_TYPE_ID);
        if (Integer.valueOf(54).equals(entityTypeId)) {
            addInternal(treatmentExecMo, moAccess);
            return;
        }

        addInternal(treatmentExecMo, moAccess);

        // Fetches executions whose root id is this execution's id, which can include the execution
        // itself when its root id equals its own id. Those with status id 9 are skipped.
        List<ManagedObject> childrenExecMos = getChildrenProcessMos(treatmentExecMo, moAccess);
        for (ManagedObject childrenExecMo : childrenExecMos) {
            Integer statusId = childrenExecMo.get(TreatmentExecType.STATUS_ID);
            if (Integer.valueOf(9).equals(statusId)) {
                continue;
            }
            addInternal(childrenExecMo, moAccess);
        }
    }

    /**
     * A single query on EXEC_ROOT_ID, so for a root it returns every execution below it, not only
     * direct children.
     */
    private List<ManagedObject> getChildrenProcessMos(ManagedObject treatmentExecMo, MoAccess moAccess) {
        return moAccess.runQueries(new MoQuery[] { moAccess.startQuery(TreatmentExecType.INSTANCE,
                Constraints.equal(TreatmentExecType.EXEC_ROOT_ID, treatmentExecMo.get(TreatmentExecType.ID)))
                .selectAll(), });

    }

    /**
     * Adds the execution, then runs one batch of five queries: definition, translated definition
     * (both by the definition id), descriptions, the entity it ran on, and that entity's link
     * target. Either entity query may be MoQuery.NULL, and building them records new types before
     * the batch runs.
     */
    private void addInternal(ManagedObject treatmentExecMo, MoAccess moAccess) {
        moSetBuilder.add(treatmentExecMo);
        moSetBuilder.addAll(moAccess.runQueries(new MoQuery[] {
                moAccess.startQuery(
                        TreatmentDefinitionType.INSTANCE,
                        Constraints.equal(TreatmentDefinitionType.ID, treatmentExecMo
                                .get(TreatmentExecType.TREATMENT_DEF_ID))).selectAll(),
                moAccess.startQuery(
                        TreatmentDefinitionLgType.INSTANCE,
                        Constraints.equal(TreatmentDefinitionLgType.ID, treatmentExecMo
                                .get(TreatmentExecType.TREATMENT_DEF_ID))).selectAll(),
                moAccess.startQuery(
                        TreatmentExecDescriptionType.INSTANCE,
                        Constraints.equal(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, treatmentExecMo
                                .get(TreatmentExecType.ID))).selectAll(),
                getEntityQuery(treatmentExecMo, moAccess), getEntityOtherQuery(treatmentExecMo, moAccess), }));
    }

    /**
     * Removes each root execution currently in the set through remove, so counters, descendants,
     * descriptions and unused entities are handled as for a single removal.
     */
    @Override
    public void removeAll() {
        MoList mos = moSetBuilder.getMoSet().getAll(TreatmentExecType.INSTANCE, treatmentExecMo -> {
            Long rootId = treatmentExecMo.get(TreatmentExecType.EXEC_ROOT_ID);
            Long id = treatmentExecMo.get(TreatmentExecType.ID);
            return rootId == null || Utils.equals(rootId, id);
        });
        for (ManagedObject mo : mos) {
            remove(mo);
        }
    }

    /**
     * Uses the same root test and error-before-warning order as addNewFinishedProcess, so removing
     * an added execution lowers exactly the counters it raised. The listener is refreshed only
     * after deletion and entity pruning.
     */
    @Override
    public synchronized void remove(ManagedObject treatmentExecMo) {
        if (isRoot(treatmentExecMo)) {
            rootExecCount--;
            if (isError(treatmentExecMo)) {
                rootExecErrorCount--;
            } else if (isWarning(treatmentExecMo)) {
                rootExecWarningCount--;
            } else {
                rootExecOkCount--;
            }
        }

        deleteInternal(treatmentExecMo);
        deleteUnusedEntities();
        statusBarTooltip.refresh(false);
    }

    /**
     * True when the status id is among the ids TStatusType reports as error statuses.
     */
    private boolean isError(ManagedObject treatmentExecMo) {
        return TStatusType.getErrorStatusIds().contains(treatmentExecMo.get(TreatmentExecType.STATUS_ID));
    }

    /**
     * Matches only status id 1, and a null status gives false.
     */
    private boolean isWarning(ManagedObject treatmentExecMo) {
        return Integer.valueOf(1).equals(treatmentExecMo.get(TreatmentExecType.STATUS_ID));
    }

    /**
     * Works depth first. Each child found by EXEC_FATHER_ID is deleted with its own subtree before
     * the execution itself, and every deleted execution takes its descriptions with it. For a root
     * whose id equals its root id, any execution still carrying that root id is removed too, for
     * example one whose father is not in the set.
     */
    private void deleteInternal(ManagedObject treatmentExecMo) {
        MoList childrenMos = moSetBuilder.getMoSet().getAll(
                TreatmentExecType.INSTANCE,
                new MoFieldFilter(TreatmentExecType.EXEC_FATHER_ID, treatmentExecMo.get(TreatmentExecType.ID)));
        for (ManagedObject childrenMo : childrenMos) {
            deleteInternal(childrenMo);
        }
        deleteAssociatedTreatmentExecDesc(treatmentExecMo);
        moSetBuilder.getMoSet().delete(treatmentExecMo.getKey());
        Long execId = treatmentExecMo.get(TreatmentExecType.ID);
        // A null id skips this sweep, so executions are never matched by a null root id.
        if (execId != null && Utils.equals(treatmentExecMo.get(TreatmentExecType.EXEC_ROOT_ID), execId)) {
            MoList remainingMos = moSetBuilder.getMoSet().getAll(TreatmentExecType.INSTANCE,
                    new MoFieldFilter(TreatmentExecType.EXEC_ROOT_ID, execId));
            for (ManagedObject remainingMo : remainingMos) {
                deleteAssociatedTreatmentExecDesc(remainingMo);
                moSetBuilder.getMoSet().delete(remainingMo.getKey());
            }
        }
    }

    /**
     * For example, root id 7 with id 7 is a root, root id 7 with id 12 is not, and a null root id
     * is always a root.
     */
    private boolean isRoot(ManagedObject treatmentExecMo) {
        Long rootId = treatmentExecMo.get(TreatmentExecType.EXEC_ROOT_ID);
        Long execId = treatmentExecMo.get(TreatmentExecType.ID);
        return rootId == null || Utils.equals(rootId, execId);
    }

    /**
     * Rebuilds the entity part of the set from what remaining executions still reference. All
     * objects of the entityTypes types are replaced by the collected list, so an entity nobody
     * points to any more is dropped.
     */
    private void deleteUnusedEntities() {
        MoList treatmentExecMos = moSetBuilder.getMoSet().getAll(TreatmentExecType.INSTANCE);
        MoList collectedMos = new MoList();
        for (ManagedObject treatmentExecMo : treatmentExecMos) {
            collectRequiredEntities(treatmentExecMo, collectedMos);
        }
        moSetBuilder.getMoSet().reset(entityTypes.toArray(new ObjectType[entityTypes.size()]), collectedMos);
    }

    /**
     * Applies the checks of getEntityQuery: nothing is kept for a missing type id or entity id, an
     * unknown type, or the generic workflow entity type. An entity not in the set is skipped, and
     * its link target is kept only for types with no naming field whose stringifier is a
     * MoLinkStringifier.
     */
    private void collectRequiredEntities(ManagedObject treatmentExecMo, MoList collector) {
        Integer entityTypeId = treatmentExecMo.get(TreatmentExecType.ENTITY_TYPE_ID);
        if (entityTypeId == null) {
            return;
        }
        Integer entityId = treatmentExecMo.get(TreatmentExecType.EXEC_ENTITY_ID);
        if (entityId == null) {
            return;
        }
        ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        if (objectType == null) {
            return;
        }
        if (objectType.equals(WFGenericEntityType.INSTANCE)) { // Entity generique
            return;
        }

        // Built the same way as the key getEntityQuery uses to test whether an entity is already
        // loaded.
        Key key = KeyBuilder.createSingle(objectType, entityId);
        ManagedObject entityMo = moSetBuilder.getMoSet().findMo(key);
        if (entityMo == null) {
            return;
        }
        collector.add(entityMo);

        StringField field = TypeStringifiers.getNamingField(objectType);
        if (field != null) {
            return;
        }
        MoStringifier moStringifier = TypeStringifiers.getStringifier(objectType);
        if (moStringifier != null && moStringifier instanceof MoLinkStringifier) {
            MoLinkStringifier moLinkStringifier = (MoLinkStringifier) moStringifier;
            LinkField linkField = moLinkStringifier.getLinkField();
            ObjectType targetType = linkField.getTargetType();
            key = KeyBuilder.createSingle(targetType, entityMo.get(linkField));
            ManagedObject otherMo = moSetBuilder.getMoSet().findMo(key);
            if (otherMo == null) {
                return;
            }
            collector.add(otherMo);
        }
    }

    /**
     * Called for each execution before it is deleted, so no description stays behind without its
     * execution.
     */
    private void deleteAssociatedTreatmentExecDesc(ManagedObject treatmentExecMo) {
        MoList treatmentExecDescMos = moSetBuilder.getMoSet().getAll(
                TreatmentExecDescriptionType.INSTANCE,
                new MoFieldFilter(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, treatmentExecMo
                        .get(TreatmentExecType.ID)));
        for (ManagedObject execDescMo : treatmentExecDescMos) {
            moSetBuilder.getMoSet().delete(execDescMo.getKey());
        }
    }

    @Override
    public int getRootProcessCount() {
        return rootExecCount;
    }

    @Override
    public int getRootExecOkCount() {
        return rootExecOkCount;
    }

    @Override
    public int getRootExecWarningCount() {
        return rootExecWarningCount;
    }

    @Override
    public int getRootExecErrorCount() {
        return rootExecErrorCount;
    }

    /**
     * Empties every loaded type in the builder's set, entity types included, and zeroes the
     * counters. loadedTypes and entityTypes keep their entries.
     */
    @Override
    public void reset() {
        moSetBuilder.getMoSet().reset(loadedTypes.toArray(new ObjectType[loadedTypes.size()]), Collections.emptyList());
        rootExecCount = 0;
        rootExecOkCount = 0;
        rootExecWarningCount = 0;
        rootExecErrorCount = 0;
    }

    @Override
    public void setEventListener(UpdateStatusBarTooltip statusBarTooltip) {
        this.statusBarTooltip = statusBarTooltip;
    }

    /**
     * Returns MoQuery.NULL when the execution names no entity, the type id maps to no object type,
     * the type is the generic workflow entity, or the entity is already in the set. An entity
     * loaded for an earlier execution is therefore not fetched again. Otherwise it records the
     * type in both sets and queries the entity by its id field.
     */
    private MoQuery getEntityQuery(ManagedObject treatmentExecMo, MoAccess moAccess) {

        Integer entityTypeId = treatmentExecMo.get(TreatmentExecType.ENTITY_TYPE_ID);
        if (entityTypeId == null) {
            return MoQuery.NULL;
        }
        Integer entityId = treatmentExecMo.get(TreatmentExecType.EXEC_ENTITY_ID);
        if (entityId == null) {
            return MoQuery.NULL;
        }
        ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        if (objectType == null) {
            return MoQuery.NULL;
        }
        if (objectType.equals(WFGenericEntityType.INSTANCE)) { // Entity generique
            return MoQuery.NULL;
        }
        Field idField = objectType.getIdField();
        Key key = KeyBuilder.createSingle(objectType, entityId);
        if (moSetBuilder.getMoSet().contains(key)) {
            return MoQuery.NULL;
        }
        loadedTypes.add(objectType);
        entityTypes.add(objectType);
        return moAccess.startQuery(objectType, Constraints.equal(idField, entityId)).selectAll();
    }

    /**
     * Only for entity types without a naming field whose stringifier is a MoLinkStringifier. It
     * queries the link's target type, constraining the target's single key against the link field
     * and the entity's id field against the execution's entity id. It does not check the generic
     * workflow type or objects already loaded, and it records the target type in both sets.
     */
    private MoQuery getEntityOtherQuery(ManagedObject treatmentExecMo, MoAccess moAccess) {

        Integer entityTypeId = treatmentExecMo.get(TreatmentExecType.ENTITY_TYPE_ID);
        if (entityTypeId == null) {
            return MoQuery.NULL;
        }
        Integer entityId = treatmentExecMo.get(TreatmentExecType.EXEC_ENTITY_ID);
        if (entityId == null) {
            return MoQuery.NULL;
        }
        ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        if (objectType == null) {
            return MoQuery.NULL;
        }
        StringField field = TypeStringifiers.getNamingField(objectType);
        if (field != null) {
            return MoQuery.NULL;
        }
        MoStringifier moStringifier = TypeStringifiers.getStringifier(objectType);
        if (moStringifier != null && moStringifier instanceof MoLinkStringifier) {
            MoLinkStringifier moLinkStringifier = (MoLinkStringifier) moStringifier;
            LinkField linkField = moLinkStringifier.getLinkField();
            ObjectType targetType = linkField.getTargetType();
            Field keyField2 = targetType.getSingleKey();
            Field idField = objectType.getIdField();

            loadedTypes.add(targetType);
            entityTypes.add(targetType);
            return moAccess.startQuery(
                    targetType,
                    Constraints.and(Constraints.equal(keyField2, linkField), Constraints.equal(idField, entityId)))
                    .selectAll();
        }
        return MoQuery.NULL;
    }

}
