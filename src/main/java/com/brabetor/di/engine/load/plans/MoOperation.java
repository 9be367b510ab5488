/*
 * Builds one object for a planification key, together with the plan set that will write it.
 * Callers set field values on the builder and then take create or update as deferred
 * DrimLoadOperation steps that act on the plans when processed. Validity records whether the
 * object is to be loaded, ignored or treated as an error. It starts as OK and only ignoreMo and
 * errorMo change it.
 */
package com.brabetor.di.engine.load.plans;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.FollowupHandler;

import java.util.List;
import java.util.Set;

public class MoOperation {
    public enum Validity {
        OK, IGNORE, ERROR
    }

    private final ManagedObjectBuilder managedObjectBuilder;
    private final DatabaseQueriesPlans plan;
    private final List<Dictionary.StreamField> impactedStreamFields;
    private Validity isValidMo = Validity.OK;

    public MoOperation(PlanificationKey planifKey, DatabaseQueriesPlans plan) {
        this.plan = plan;
        impactedStreamFields = planifKey.getImpactedStreamFields();
        managedObjectBuilder = ManagedObjectBuilder.init(planifKey.getObjectType());
    }

    public void set(Field field, Object value) {
        managedObjectBuilder.set(field, value);
    }

    public ManagedObject get() {
        return managedObjectBuilder.getMo();
    }

    public ObjectType getObjectType() {
        return managedObjectBuilder.getObjectType();
    }

    public void setConstantValue(Field targetedDrimField) {
        plan.setConstantValue(targetedDrimField, managedObjectBuilder);
    }

    public Set<Field> getUpdatedFields() {
        return plan.getUpdatedFields();
    }

    public Set<Field> getCreatedFields() {
        return plan.getCreatedFields();
    }

    public ManagedObject alreadyExist(Key searchedKey) {
        return plan.alreadyExist(searchedKey);
    }

    public DrimLoadOperation create(FollowupHandler followupHandler) {
        // With no plan set, creation becomes a step that does nothing.
        if (plan == null) {
            return DrimLoadOperation.NOP;
        }

        // The object is read from the builder when the step runs, not when it is returned, so
        // values set in between are included.
        return () -> {
            ManagedObject toBeCreatedMo = get();
            plan.createMo(toBeCreatedMo);
            followupHandler.entryCreated(toBeCreatedMo.getObjectType());
            // The handler's record of fields filled from metamodel default values is cleared after
            // each object, so it does not carry over to the next one.
            followupHandler.getDefaultValueHandler().clearMetaModelDefaultValueUsedFields();
        };
    }

    public DrimLoadOperation update(FollowupHandler followupHandler) {
        if (plan == null || !plan.hasUpdater()) {
            return DrimLoadOperation.NOP;
        }

        return () -> {
            ManagedObject toBeUpdatedMo = get();
            // The database copy is looked up by the built object's key when the step runs, first
            // in the cache and then through the search plan.
            ManagedObject moInBase = alreadyExist(toBeUpdatedMo.getKey());
            plan.updateMo(managedObjectBuilder, moInBase, followupHandler);
            followupHandler.entryUpdated(toBeUpdatedMo.getObjectType());
            followupHandler.getDefaultValueHandler().clearMetaModelDefaultValueUsedFields();
        };
    }

    public DrimLoadOperation requestApplyAll() {
        // The returned step flushes the whole plan set, which is shared by every MoOperation made
        // for the same planification key, not just this object.
        return plan::applyAll;
    }

    public List<Dictionary.StreamField> getImpactedStreamFields() {
        return impactedStreamFields;
    }

    public void handleNullValuesAndManualChanges(ManagedObject moInBase) {
        plan.handleNullValuesAndManualChanges(moInBase, managedObjectBuilder);
    }

    public void ignoreMo() {
        this.isValidMo = Validity.IGNORE;
    }

    public void errorMo() {
        this.isValidMo = Validity.ERROR;
    }

    public Validity isValidMo() {
        return this.isValidMo;
    }
}
