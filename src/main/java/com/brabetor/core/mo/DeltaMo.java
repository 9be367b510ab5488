/*
 * Tracks one object's pending change on top of its stored version: a state, the stored object if
 * any, and an array of changed values indexed by field position. Reads prefer a changed value,
 * then the stored object, then the key for key fields. The fire methods move the state, rebase
 * folds changes into a new stored object, and cancelChanges drops them. The state also picks which
 * DeltaNodeStateVisitor method visit calls.
 */
package com.brabetor.core.mo;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.AbstractManagedObject;

class DeltaMo extends AbstractManagedObject {

    interface VisitDeltaState {
        void visit(DeltaNodeStateVisitor deltaNodeStateVisitor, DeltaMo deltaMo) throws Exception;
    }

    /**
     * Each state carries its matching visitor method, so visit dispatches without a switch.
     */
    enum DeltaState {
        UNCHANGED(DeltaNodeStateVisitor::visitUnchanged),
        UPDATED(DeltaNodeStateVisitor::visitUpdated),
        DELETED(DeltaNodeStateVisitor::visitDeleted),
        CREATED(DeltaNodeStateVisitor::visitCreated);
        private final VisitDeltaState state;

        DeltaState(VisitDeltaState state) {
            this.state = state;
        }

        void visit(DeltaNodeStateVisitor deltaNodeStateVisitor, DeltaMo deltaMo) throws Exception {
            state.visit(deltaNodeStateVisitor, deltaMo);
        }
    }

    interface DeltaNodeStateVisitor {
        void visitUnchanged(DeltaMo node) throws Exception;

        void visitUpdated(DeltaMo node) throws Exception;

        void visitDeleted(DeltaMo node) throws Exception;

        void visitCreated(DeltaMo node) throws Exception;
    }

    /**
     * Marks an untouched slot, so a field explicitly changed to null can be told apart from one
     * never changed.
     */
    private static final Object UNSET_VALUE = new Object();
    private ManagedObject mo;
    private DeltaState deltaState;
    private Object[] attributeChanges;
    private final Key moKey;

    /**
     * For an object with no stored version: key fields come from the key and other fields start at
     * their defaults.
     */
    DeltaMo(Key moKey, DeltaState deltaState) {
        this.deltaState = deltaState;
        this.moKey = moKey;
        applyDefaultValues();
    }

    DeltaMo(Key moKey, ManagedObject mo) {
        this.deltaState = DeltaState.UNCHANGED;
        this.moKey = moKey;
        this.mo = mo;
    }

    @Override
    public ObjectType getObjectType() {
        return moKey.getObjectType();
    }

    @Override
    public Key getKey() {
        return moKey;
    }

    @Override
    protected Object getUnchecked(Field field) {
        // A deleted object reads as null in every field, whatever its stored or changed values.
        if (deltaState == DeltaState.DELETED) {
            return null;
        }

        // Example: after fireUpdate(f, null) the slot at f's position holds null, not the
        // sentinel, so null is returned instead of the stored value.
        if (hasAttributeChange(field)) {
            return attributeChanges[field.getPos()];
        }

        if (mo != null) {
            return mo.get(field);
        }

        // Key fields are never held in the change array, since fireUpdate rejects them and
        // defaults skip them.
        if (moKey.getObjectType().getKeyFields().contains(field)) {
            return moKey.getValue(field);
        }

        return null;
    }

    public boolean hasAttributeChange(Field field) {
        return attributeChanges != null
                && attributeChanges[field.getPos()] != UNSET_VALUE;
    }

    public void process(MoFunctor functor) {
        if (deltaState != DeltaState.DELETED) {
            functor.accept(this);
        }
    }

    /**
     * Only a deleted object may be created again; it becomes UPDATED rather than CREATED, and
     * defaults are written over the change array, keeping earlier changes to fields that have no
     * default.
     */
    public void fireCreate() {
        if (deltaState != DeltaState.DELETED) {
            throw new InvalidCodeException(moKey + " already exists");
        }
        this.deltaState = DeltaState.UPDATED;
        applyDefaultValues();
    }

    public void fireUpdate(Field field, Object value) {

        // Compared by identity against the key fields, so any key field is refused before the
        // state checks.
        for (Field keyField : getObjectType().getKeyFields()) {
            if (keyField == field) {
                throw new InvalidCodeException("Forbidden update - field '" +
                        field.getName() +
                        "' is part of the key of MO: " + moKey);
            }
        }

        if (deltaState == DeltaState.DELETED) {
            throw new InvalidCodeException("Not allowed to update deleted mo " + moKey + " ; attribute " + field + " value " + value);
        }
        if (deltaState == DeltaState.UNCHANGED) {
            this.deltaState = DeltaState.UPDATED;
        }
        initAttributeChange();
        attributeChanges[field.getPos()] = value;
    }

    /**
     * Returns true, without changing state, for an object created in this change set; any other
     * state becomes DELETED and false is returned.
     */
    public boolean fireDelete() {
        if (deltaState == DeltaState.CREATED) {
            return true;
        }
        this.deltaState = DeltaState.DELETED;
        return false;
    }

    @Override
    public void applyOnFields(FieldValueFunctor change) throws Exception {
        if (attributeChanges != null) {
            for (Field field : moKey.getObjectType().getFields()) {
                if (attributeChanges[field.getPos()] != UNSET_VALUE) {
                    // Passes each changed field with its new value and its value in the stored
                    // object, or null when there is none.
                    change.processField(field, attributeChanges[field.getPos()], getInitialValue(field));
                }
            }
        }
    }

    public void visit(DeltaNodeStateVisitor deltaNodeStateVisitor) throws Exception {
        deltaState.visit(deltaNodeStateVisitor, this);
    }

    public int getAttributesChangesCount() {
        int count = 0;
        if (attributeChanges == null) {
            return 0;
        }
        for (Object attributeChange : attributeChanges) {
            if (attributeChange != UNSET_VALUE) {
                count++;
            }
        }
        return count;
    }

    public boolean hasChanged() {
        return deltaState != DeltaState.UNCHANGED;
    }

    public boolean isDeleted() {
        return deltaState == DeltaState.DELETED;
    }

    /**
     * Returns false and leaves a deleted object as is; otherwise the change array is applied to a
     * builder from cloneBuilder, the result becomes the stored object, and the object is left
     * UNCHANGED with no pending changes.
     */
    public boolean rebase() {
        if (deltaState == DeltaState.DELETED) {
            return false;
        }
        if (deltaState == DeltaState.UNCHANGED) {
            return true;
        }
        deltaState = DeltaState.UNCHANGED;
        ManagedObjectBuilder builder = cloneBuilder();
        if (attributeChanges != null) {
            for (Field field : moKey.getObjectType().getFields()) {
                if (attributeChanges[field.getPos()] != UNSET_VALUE) {
                    builder.set(field, attributeChanges[field.getPos()]);
                }
            }
        }
        mo = builder.getMo();
        attributeChanges = null;

        return true;
    }

    private void applyDefaultValues() {
        initAttributeChange();
        for (Field field : moKey.getObjectType().getFieldsWithoutKeyFields()) {
            if (field.getDefaultValue() != null) {
                attributeChanges[field.getPos()] = field.getDefaultValue();
            }
        }
    }

    public boolean isNew() {
        return deltaState == DeltaState.CREATED;
    }

    public boolean isUpdated() {
        return deltaState == DeltaState.UPDATED;
    }

    public void cancelChanges() {
        // Also applies to a created object, which has no stored object and so then reads only its
        // key fields.
        attributeChanges = null;
        deltaState = DeltaState.UNCHANGED;
    }

    public <T> T getInitialValue(Field<T> field) {
        if (mo == null) {
            return null;
        }
        return mo.get(field);
    }

    /**
     * Allocates lazily and keeps an existing array, so earlier changes survive; every new slot
     * starts as the sentinel.
     */
    private void initAttributeChange() {
        if (attributeChanges != null){
            return;
        }
        attributeChanges = new Object[moKey.getObjectType().getFieldCount()];
        for (int i = 0; i < attributeChanges.length; i++) {
            attributeChanges[i] = UNSET_VALUE;
        }
    }
}
