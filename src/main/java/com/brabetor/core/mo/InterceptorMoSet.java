/*
 * Wraps a MoSet and forwards each create, update, delete, query, change-visiting, rebase, reset
 * and locale call to it, so all object data and change tracking live in the wrapped set. The
 * wrapper's own state is three lists recording the listeners registered through it. Each add
 * method registers on the wrapped set first and then records the listener, and each remove method
 * unregisters it and then drops the record. Calling removeAllAddedListeners detaches everything
 * still recorded and empties the lists, which lets a caller undo all of its registrations without
 * tracking them itself.
 */
package com.brabetor.core.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.InvalidFieldValueException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoRebaseListener;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoSetEditionScopeListener;
import com.brabetor.core.mo.listeners.MoSetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.KeyPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Passes every call through to the wrapped set, and remembers the listeners added through it so
 * removeAllAddedListeners can detach them all at once.
 */
public class InterceptorMoSet implements MoSet {
    /**
     * Target of every call; the wrapper keeps no copy of any object or change, so queries always
     * reflect the wrapped set's current state.
     */
    private final MoSet moSet;
    /**
     * Change listeners of every kind go here as type/listener pairs, which removeChangeListener
     * expects.
     */
    private final List<KeyPair<ObjectType, MoSetListener>> listenersAdded = new ArrayList<>();
    /**
     * Rebase listeners are kept apart from the pairs because they have no object type and are
     * detached through removeRebaseListener, not removeChangeListener.
     */
    private final List<MoRebaseListener> rebaseListenersAdded = new ArrayList<>();
    /**
     * Edition-scope listeners are likewise untyped and detached through
     * removeEditionScopeListener.
     */
    private final List<MoSetEditionScopeListener> editionScopeListenersAdded = new ArrayList<>();

    public InterceptorMoSet(MoSet moSet) {
        this.moSet = moSet;
    }

    @Override
    public ManagedObject create(Key moKey) {
        return moSet.create(moKey);
    }

    @Override
    public void update(Key moKey, Field field, Object value) throws InvalidFieldValueException {
        moSet.update(moKey, field, value);
    }

    @Override
    public void delete(Key moKey) {
        moSet.delete(moKey);
    }

    @Override
    public void addResetChangeListener(ObjectType type, MoResetListener listener) {
        moSet.addResetChangeListener(type, listener);
        // Recording happens only after the wrapped set accepted the listener, so if that call
        // throws, nothing is recorded and removeAllAddedListeners never tries to detach a listener
        // that was never attached.
        listenersAdded.add(new KeyPair<>(type, listener));
    }

    @Override
    public void addRebaseListener(MoRebaseListener moRebaseListener) {
        moSet.addRebaseListener(moRebaseListener);
        // Same order as the typed adds: register, then record.
        rebaseListenersAdded.add(moRebaseListener);
    }

    @Override
    public void addEditionScopeListener(MoSetEditionScopeListener listener) {
        moSet.addEditionScopeListener(listener);
        editionScopeListenersAdded.add(listener);
    }

    @Override
    public void addCreationChangeListener(ObjectType type, MoCreationListener listener) {
        moSet.addCreationChangeListener(type, listener);
        // Creation, update, deletion, post-deletion and reset listeners all share one list, so one
        // listener added for two kinds on type A yields two equal pairs (A, listener).
        listenersAdded.add(new KeyPair<>(type, listener));
    }

    @Override
    public void addUpdateChangeListener(ObjectType type, MoUpdateListener listener) {
        moSet.addUpdateChangeListener(type, listener);
        listenersAdded.add(new KeyPair<>(type, listener));
    }

    @Override
    public void addDeletionChangeListener(ObjectType type, MoDeletionListener listener) {
        moSet.addDeletionChangeListener(type, listener);
        listenersAdded.add(new KeyPair<>(type, listener));
    }

    /**
     * Removal relies on KeyPair equality to find the recorded pair.
     */
    @Override
    public void removeChangeListener(ObjectType type, MoSetListener listener) {
        moSet.removeChangeListener(type, listener);
        // List.remove drops only the first equal pair and does nothing if none matches; in the
        // two-pair example above, one record of (A, listener) stays and removeAllAddedListeners
        // will call removeChangeListener for it once more.
        listenersAdded.remove(new KeyPair<>(type, listener));
    }

    @Override
    public void addPostDeletionChangeListener(ObjectType type, MoDeletionListener listener) {
        moSet.addPostDeletionChangeListener(type, listener);
        // Post-deletion listeners are recorded as ordinary pairs and so are detached with
        // removeChangeListener like the others.
        listenersAdded.add(new KeyPair<>(type, listener));
    }

    /**
     * Removes only the listeners added through this wrapper; listeners registered directly on the
     * wrapped set are left in place.
     */
    public void removeAllAddedListeners() {
        // Calls the wrapped set directly rather than this.removeChangeListener, because that
        // method removes from listenersAdded and would change the list while it is being iterated,
        // causing a ConcurrentModificationException.
        for (KeyPair<ObjectType, MoSetListener> keyPair : listenersAdded) {
            moSet.removeChangeListener(keyPair.getFirst(), keyPair.getSecond());
        }
        // Cleared only after every pair has been detached; a second call then finds empty lists
        // and does nothing.
        listenersAdded.clear();
        for (MoRebaseListener moRebaseListener : rebaseListenersAdded) {
            // Same direct call to the wrapped set, for the same iteration reason as the pair loop.
            moSet.removeRebaseListener(moRebaseListener);
        }
        rebaseListenersAdded.clear();
        for (MoSetEditionScopeListener moSetEditionScopeListener : editionScopeListenersAdded) {
            // Third list handled like the other two, detaching first and clearing after.
            moSet.removeEditionScopeListener(moSetEditionScopeListener);
        }
        editionScopeListenersAdded.clear();
    }

    @Override
    public void visitChanges(ChangeSetVisitor changeSetVisitor) throws Exception {
        moSet.visitChanges(changeSetVisitor);
    }

    @Override
    public void safeVisitChanges(ChangeSetVisitor changeSetVisitor) {
        moSet.safeVisitChanges(changeSetVisitor);
    }

    @Override
    public void visitChangesAndRebase(ChangeSetVisitor changeSetVisitor) throws Exception {
        moSet.visitChangesAndRebase(changeSetVisitor);
    }

    @Override
    public void safeVisitChangesAndRebase(ChangeSetVisitor changeSetVisitor) {
        moSet.safeVisitChangesAndRebase(changeSetVisitor);
    }

    @Override
    public void cancelAllChanges(Key moKey) {
        moSet.cancelAllChanges(moKey);
    }

    @Override
    public void cancelAllChanges() {
        moSet.cancelAllChanges();
    }

    @Override
    public void cancelAllChanges(Set<ObjectType> excludedTypes) {
        moSet.cancelAllChanges(excludedTypes);
    }

    @Override
    public void rebase() {
        moSet.rebase();
    }

    @Override
    public void rebase(Key key) {
        moSet.rebase(key);
    }

    @Override
    public void rebase(Changes changes) {
        moSet.rebase(changes);
    }

    @Override
    public boolean containsChanges(ObjectType... excludedObjectTypes) {
        return moSet.containsChanges(excludedObjectTypes);
    }

    @Override
    public ObjectType[] getChangedTypes() {
        return moSet.getChangedTypes();
    }

    @Override
    public void replaceAll(List<ManagedObject> mos) {
        moSet.replaceAll(mos);
    }

    @Override
    public void reset(ObjectType[] objectTypes, Collection<ManagedObject> mos) {
        moSet.reset(objectTypes, mos);
    }

    /**
     * Wraps the single type in an array and forwards to the array overload.
     */
    @Override
    public void reset(ObjectType objectType, Collection<ManagedObject> mos) {
        // Goes straight to the wrapped set's array overload with a one-element array, so
        // reset(type, mos) and reset(new ObjectType[]{type}, mos) reach the wrapped set
        // identically.
        moSet.reset(new ObjectType[]{objectType}, mos);
    }

    @Override
    public boolean isNew(Key key) {
        return moSet.isNew(key);
    }

    @Override
    public boolean isDeleted(Key key) {
        return moSet.isDeleted(key);
    }

    @Override
    public void clean() {
        moSet.clean();
    }

    @Override
    public <T> T getInitialValue(Key key, Field<T> field) {
        return moSet.getInitialValue(key, field);
    }

    /**
     * These removals also update the recorded lists, so removeAllAddedListeners will not remove
     * these listeners again.
     */
    @Override
    public void removeRebaseListener(MoRebaseListener listener) {
        moSet.removeRebaseListener(listener);
        // Removes only the first recorded occurrence; a listener added twice through this wrapper
        // keeps one record after a single removal.
        rebaseListenersAdded.remove(listener);
    }

    @Override
    public void removeEditionScopeListener(MoSetEditionScopeListener moSetEditionScopeListener) {
        moSet.removeEditionScopeListener(moSetEditionScopeListener);
        // Same rule for edition-scope listeners: one removal call drops one record.
        editionScopeListenersAdded.remove(moSetEditionScopeListener);
    }

    @Override
    public void pauseListeners() {
        // Pausing and resuming are only forwarded; the recorded lists are unchanged, so
        // removeAllAddedListeners still detaches the listeners recorded here whether or not they
        // are paused.
        moSet.pauseListeners();
    }

    @Override
    public void resumeListeners() {
        moSet.resumeListeners();
    }

    @Override
    public boolean isUpdated(Key key) {
        return moSet.isUpdated(key);
    }

    @Override
    public boolean isUpdated(Key key, Field field) {
        return moSet.isUpdated(key, field);
    }

    @Override
    public boolean contains(Key key) {
        return moSet.contains(key);
    }

    @Override
    public ObjectType[] getContainedTypes() {
        return moSet.getContainedTypes();
    }

    @Override
    public boolean hasObjects(ObjectType type) {
        return moSet.hasObjects(type);
    }

    @Override
    public <T> boolean hasObjects(ObjectType type, Field<T> field, T value) {
        return moSet.hasObjects(type, field, value);
    }

    @Override
    public boolean hasObjects(ObjectType type, MoFilter filter) {
        return moSet.hasObjects(type, filter);
    }

    @Override
    public MoList getAll(ObjectType type) {
        return moSet.getAll(type);
    }

    @Override
    public MoList getAll(ObjectType type, MoFilter filter) {
        return moSet.getAll(type, filter);
    }

    @Override
    public <T> MoList find(ObjectType type, Field<T> field, T value) {
        // No lookup cache sits here; each find runs on the wrapped set, so updates made through
        // this wrapper are visible to the next find.
        return moSet.find(type, field, value);
    }

    @Override
    public ManagedObject getMo(Key key) {
        return moSet.getMo(key);
    }

    @Override
    public ManagedObject findMo(Key key) {
        return moSet.findMo(key);
    }

    @Override
    public void apply(ObjectType type, MoFunctor functor) {
        moSet.apply(type, functor);
    }

    @Override
    public Locale getCurrentLocale() {
        return moSet.getCurrentLocale();
    }
}
