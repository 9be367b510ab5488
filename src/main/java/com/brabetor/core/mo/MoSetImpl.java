/*
 * Keeps an in-memory working copy of managed objects, with one DeltaMo per object type and key
 * holding its baseline and any pending create, update or delete. When a ReadOnlyMoSet is
 * registered for a type, most read methods pass queries for that type to it instead. Edits run
 * through runEdition, which wraps the outermost edit in startEdit/endEdit calls and fires the
 * per-type listeners unless they are paused. visitChanges reports pending changes to a
 * ChangeSetVisitor in separate deletion, creation and update passes, and rebase then makes them
 * the new baseline. Create, Update and Delete records carried by ChangesImpl let rebase(Changes)
 * replay another set's extracted changes onto this one.
 */
package com.brabetor.core.mo;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.message.ObjectTypeProvider;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.InvalidFieldValueException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.metamodel.utils.AbstractFieldValueSet;
import com.brabetor.core.metamodel.utils.ObjectTypeOrderComparator;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoRebaseListener;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoSetEditionScopeListener;
import com.brabetor.core.mo.listeners.MoSetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MapOfMaps;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MoSetImpl implements MoSet {
    /**
     * Holds DeltaMo entries by type, then by key, with types ordered by the given comparator.
     * Deleted entries stay here as deletion markers until rebase or cancel, which is why lookups
     * go through findMo when deleted objects must be hidden.
     */
    private final MapOfMaps<ObjectType, Key, DeltaMo> mapOfMaps = new MapOfMaps<>(new ObjectTypeOrderComparator());
    /**
     * Each listener map below is swapped for a fresh copy before it is changed, so a loop already
     * running over the old map is not disturbed.
     */
    private MultiValuesHashMap<ObjectType, MoSetListener> creationListeners = new MultiValuesHashMap<>();
    private MultiValuesHashMap<ObjectType, MoSetListener> updateListeners = new MultiValuesHashMap<>();
    private MultiValuesHashMap<ObjectType, MoSetListener> deletionListeners = new MultiValuesHashMap<>();
    private MultiValuesHashMap<ObjectType, MoSetListener> postDeletionListeners = new MultiValuesHashMap<>();
    private MultiValuesHashMap<ObjectType, MoSetListener> moResetListeners = new MultiValuesHashMap<>();

    private List<MoRebaseListener> moRebaseListeners = new ArrayList<>();

    private List<MoSetEditionScopeListener> editionScopeListeners = new ArrayList<>();

    /**
     * Returned by getCurrentLocale and replaced only through setLocale; it starts as the JVM
     * default locale.
     */
    private Locale localeForTranslation = Locale.getDefault();

    /**
     * True only while the outermost runEdition call runs; nested edits see it set and run without
     * firing extra scope events.
     */
    private boolean changeInProgress = false;

    /**
     * Checked by create, update, delete, runEdition, cancelInternal and reset(ObjectType[], ...);
     * replaceAll notifies reset listeners without checking it.
     */
    private boolean listenersPaused = false;

    /**
     * When set, visitChanges runs its deletion pass after the creation and update passes instead
     * of before them.
     */
    private boolean applyDeletionsAfterCreations = false;

    /**
     * A type with an entry here is answered by its ReadOnlyMoSet in contains, hasObjects, getAll,
     * find, getMo, findMo, apply and the isNew/isDeleted/isUpdated checks.
     */
    private final Map<ObjectType, ReadOnlyMoSet> delegatesByType = new HashMap<>();

    @Override
    public boolean contains(Key moKey) {
        ReadOnlyMoSet readOnlyMoSet = delegatesByType.get(moKey.getObjectType());
        if (readOnlyMoSet != null) {
            return readOnlyMoSet.contains(moKey);
        }
        // Going through findMo means a key that is only marked deleted counts as absent.
        return findMo(moKey) != null;
    }

    @Override
    public ObjectType[] getContainedTypes() {
        // Own types come first, then each delegate's types in turn; nothing removes duplicates, so
        // a type present in both places appears twice.
        List<ObjectType> types = new ArrayList<>(this.mapOfMaps.getKeys());
        for (ReadOnlyMoSet readOnlyMoSet : this.delegatesByType.values()) {
            types.addAll(Arrays.asList(readOnlyMoSet.getContainedTypes()));
        }
        return types.toArray(new ObjectType[types.size()]);
    }

    @Override
    public boolean hasObjects(ObjectType type) {
        ReadOnlyMoSet readOnlyMoSet = delegatesByType.get(type);
        if (readOnlyMoSet != null) {
            return readOnlyMoSet.hasObjects(type);
        }
        return !mapOfMaps.getObjects(type).isEmpty();
    }

    @Override
    public <T> boolean hasObjects(ObjectType type, Field<T> field, T value) {
        ReadOnlyMoSet readOnlyMoSet = delegatesByType.get(type);
        if (readOnlyMoSet != null) {
            return readOnlyMoSet.hasObjects(type, field, value);
        }
        for (DeltaMo deltaMo : mapOfMaps.getObjects(type)) {
            if (Utils.equals(deltaMo.get(field), value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasObjects(ObjectType type, MoFilter filter) {
        ReadOnlyMoSet readOnlyMoSet = delegatesByType.get(type);
        if (readOnlyMoSet != null) {
            return readOnlyMoSet.hasObjects(type, filter);
        }
        for (DeltaMo deltaMo : mapOfMaps.getObjects(type)) {
            if (filter.accept(deltaMo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ObjectType[] getChangedTypes() {
        List<ObjectType> result = new ArrayList<>();
        // Scans every entry and adds each changed type once, in the order it is first found, using
        // a list lookup for de-duplication.
        Collection<Map<Key, DeltaMo>> maps = mapOfMaps.getMaps();
        for (Map<Key, DeltaMo> moByKey : maps) {
            for (DeltaMo deltaMo : moByKey.values()) {
                if (deltaMo.hasChanged() && !result.contains(deltaMo.getObjectType())) {
                    result.add(deltaMo.getObjectType());
                }
            }
        }
        return result.toArray(new ObjectType[result.size()]);
    }

    @Override
    public MoList getAll(ObjectType type) {
        ReadOnlyMoSet readOnlyMoSet = delegatesByType.get(type);
        if (readOnlyMoSet != null) {
            return readOnlyMoSet.getAll(type);
        }
        MoList result = new MoList();
        // Collection goes through apply, so DeltaMo.process decides which entries reach the
        // functor.
        this.apply(type, result::add);
        return result;
    }

    @Override
    public MoList getAll(ObjectType type, MoFilter filter) {
        ReadOnlyMoSet readOnlyMoSet = delegatesByType.get(type);
        if (readOnlyMoSet != null) {
            return readOnlyMoSet.getAll(type, filter);
        }
        MoList result = new MoList();
        this.apply(type, mo -> {
            if (filter.accept(mo)) {
                result.add(mo);
            }
        });

        return result;
    }

    @Override
    public <T> MoList find(ObjectType type, Field<T> field, T value) {
        ReadOnlyMoSet readOnlyMoSet = delegatesByType.get(type);
        if (readOnlyMoSet != null) {
            return readOnlyMoSet.find(type, field, value);
        }
        MoList result = new MoList();
        this.apply(type, mo -> {
            if (Utils.equals(mo.get(field), value)) {
                result.add(mo);
            }
        });
        return result;
    }

    @Override
    public ManagedObject getMo(Key key) {
        ReadOnlyMoSet readOnlyMoSet = delegatesByType.get(key.getObjectType());
        if (readOnlyMoSet != null) {
            return readOnlyMoSet.getMo(key);
        }
        ManagedObject mo = findMo(key);
        if (mo == null) {
            // findMo returns null for both unknown and deleted keys, so both cases throw here.
            throw new InvalidCodeException(key + " not found");
        }
        return mo;
    }

    @Override
    public ManagedObject findMo(Key key) {
        ReadOnlyMoSet readOnlyMoSet = delegatesByType.get(key.getObjectType());
        if (readOnlyMoSet != null) {
            return readOnlyMoSet.findMo(key);
        }
        DeltaMo deltaMo = this.mapOfMaps.get(key.getObjectType(), key);
        // A deletion marker is hidden from callers even though it is still stored.
        if (deltaMo != null && !deltaMo.isDeleted()) {
            return deltaMo;
        }
        return null;
    }

    @Override
    public <T> T getInitialValue(Key key, Field<T> field) {
        // Reads the stored entry directly, so this works for deleted entries too and ignores
        // delegates.
        DeltaMo deltaMo = this.mapOfMaps.get(key.getObjectType(), key);
        if (deltaMo == null) {
            throw new InvalidCodeException(key + " not found");
        }
        return deltaMo.getInitialValue(field);
    }

    @Override
    public void apply(ObjectType type, MoFunctor functor) {
        ReadOnlyMoSet readOnlyMoSet = delegatesByType.get(type);
        if (readOnlyMoSet != null) {
            readOnlyMoSet.apply(type, functor);
            return;
        }
        // Returns early when the type has never been added, so callers such as getAll get an empty
        // MoList.
        if (!this.mapOfMaps.getKeys().contains(type)) {
            return;
        }

        for (DeltaMo deltaMo : mapOfMaps.getObjects(type)) {
            deltaMo.process(functor);
        }
    }

    @Override
    public ManagedObject create(final Key moKey) {
        runEdition(() -> {
            ObjectType type = moKey.getObjectType();

            // An existing entry, for example one marked deleted earlier, is revived through
            // fireCreate instead of being replaced, so it keeps its recorded history.
            DeltaMo deltaMo = mapOfMaps.get(type, moKey);

            if (deltaMo != null) {
                deltaMo.fireCreate();
            } else {
                deltaMo = new DeltaMo(moKey, DeltaMo.DeltaState.CREATED);
                mapOfMaps.add(type, moKey, deltaMo);
            }

            // Creation listeners run inside the edit scope; any edits they make join the same
            // scope instead of starting a new one.
            if (!listenersPaused) {
                for (MoSetListener moSetListener : creationListeners.get(type)) {
                    ((MoCreationListener) moSetListener).moCreated(deltaMo);
                }
            }
        });
        // Reads the object back after the edit finishes; getMo throws if the entry is missing or
        // still marked deleted at that point.
        return getMo(moKey);
    }

    @Override
    public void delete(final Key moKey) {
        runEdition(() -> {
            // Pre-deletion listeners run before the entry's state changes, so they can still read
            // the object through findMo.
            if (!listenersPaused) {
                for (MoSetListener moSetListener : deletionListeners.get(moKey.getObjectType())) {
                    ((MoDeletionListener) moSetListener).moDeleted(moKey);
                }
            }
            DeltaMo deltaMo = mapOfMaps.get(moKey.getObjectType(), moKey);
            if (deltaMo != null) {
                // When fireDelete returns true, the entry is dropped from the map entirely rather
                // than kept as a deletion marker.
                if (deltaMo.fireDelete()) {
                    mapOfMaps.remove(moKey.getObjectType(), moKey);
                }
            } else {
                // A key never seen before is recorded as a DELETED marker, so the deletion is
                // still reported by visitChanges.
                deltaMo = new DeltaMo(moKey, DeltaMo.DeltaState.DELETED);
                mapOfMaps.add(moKey.getObjectType(), moKey, deltaMo);
            }
            // Post-deletion listeners run after the entry has been marked or removed.
            if (!listenersPaused) {
                for (MoSetListener moSetListener : postDeletionListeners.get(moKey.getObjectType())) {
                    ((MoDeletionListener) moSetListener).moDeleted(moKey);
                }
            }
        });
    }

    @Override
    public void addRebaseListener(MoRebaseListener listener) {
        synchronized (this) {
            // Copy-on-write, like removal: the list being iterated by rebaseOccured stays intact.
            moRebaseListeners = new ArrayList<>(moRebaseListeners);
            moRebaseListeners.add(listener);
        }
    }

    @Override
    public void removeRebaseListener(MoRebaseListener listener) {
        synchronized (this) {
            // Copy-on-write under the same lock as addRebaseListener, so rebaseOccured's loop over
            // the previous list is unaffected.
            moRebaseListeners = new ArrayList<>(moRebaseListeners);
            moRebaseListeners.remove(listener);
        }
    }

    @Override
    public void removeEditionScopeListener(MoSetEditionScopeListener listener) {
        synchronized (this) {
            // Copy-on-write, as in addEditionScopeListener, so a runEdition loop over the previous
            // list runs to completion.
            editionScopeListeners = new ArrayList<>(editionScopeListeners);
            editionScopeListeners.remove(listener);
        }
    }

    /**
     * Pauses the listeners so that many operations can be applied on the mo set.
     * Changes made while the listeners are paused are not notified.
     */
    @Override
    public void pauseListeners() {
        listenersPaused = true;
    }

    /**
     * Setting the flag for listeners to work again. Pending changes are NOT notified.
     */
    @Override
    public void resumeListeners() {
        listenersPaused = false;
    }

    @Override
    public void addResetChangeListener(ObjectType type, MoResetListener listener) {
        // Copy-then-add on the reset listener map; unlike the update listener path, this one does
        // not lock.
        moResetListeners = new MultiValuesHashMap<>(moResetListeners);
        moResetListeners.add(type, listener);
    }

    @Override
    public void addCreationChangeListener(ObjectType type, MoCreationListener listener) {
        creationListeners = new MultiValuesHashMap<>(creationListeners);
        creationListeners.add(type, listener);
    }

    @Override
    public void addUpdateChangeListener(ObjectType type, MoUpdateListener listener) {
        synchronized (this) {
            // Done under the lock that update also takes when copying the listener list.
            updateListeners = new MultiValuesHashMap<>(updateListeners);
            updateListeners.add(type, listener);
        }
    }

    @Override
    public void addDeletionChangeListener(ObjectType type, MoDeletionListener listener) {
        deletionListeners = new MultiValuesHashMap<>(deletionListeners);
        deletionListeners.add(type, listener);
    }

    @Override
    public void addPostDeletionChangeListener(ObjectType type, MoDeletionListener listener) {
        postDeletionListeners = new MultiValuesHashMap<>(postDeletionListeners);
        postDeletionListeners.add(type, listener);
    }

    @Override
    public void removeChangeListener(ObjectType type, MoSetListener listener) {
        synchronized (this) {
            updateListeners = new MultiValuesHashMap<>(updateListeners);
            deletionListeners = new MultiValuesHashMap<>(deletionListeners);
            postDeletionListeners = new MultiValuesHashMap<>(postDeletionListeners);
            creationListeners = new MultiValuesHashMap<>(creationListeners);
            moResetListeners = new MultiValuesHashMap<>(moResetListeners);

            deletionListeners.remove(type, listener);
            postDeletionListeners.remove(type, listener);
            updateListeners.remove(type, listener);
            creationListeners.remove(type, listener);
            moResetListeners.remove(type, listener);
        }
    }

    @Override
    public void update(final Key moKey, final Field field, final Object value) throws InvalidFieldValueException {
        ObjectType objectType = moKey.getObjectType();

        // Looks up the stored entry directly, so an entry marked deleted is not rejected here, and
        // delegated types are not consulted.
        DeltaMo deltaMo = mapOfMaps.get(objectType, moKey);
        if (deltaMo == null) {
            throw new InvalidCodeException(moKey + " not found");
        }
        // Setting a field to its current value returns at once, with no edit scope and no listener
        // calls.
        if (Utils.equals(deltaMo.get(field), value)) {
            return;
        }

        runEdition(() -> {
            try {
                // A value of the wrong class is turned into an InvalidCodeException whose message
                // is formatted in English, using a repository built from only the failing field's
                // object type.
                field.checkValueClass(value);
            } catch (InvalidFieldValueException e) {
                final ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init()
                        .add(e.getField().getObjectType())
                        .getRepository();

                final MessageParamStringifier messageParamStringifier = ClientSideMessageParamStringifier.get(this, null, new ObjectTypeProviderImpl(repository), Locale.ENGLISH);
                final String localizedMessage = e.getErrorMessage().format(messageParamStringifier);
                throw new InvalidCodeException("Error for field '" + e.getField() + "' of " + moKey + ": " + localizedMessage);
            }

            // The value is recorded before listeners run, so they read the new value through
            // deltaMo.
            deltaMo.fireUpdate(field, value);

            if (!listenersPaused) {
                List<MoSetListener> copy;

                // The list is copied under the lock because addUpdateChangeListener and
                // removeChangeListener replace updateListeners under the same lock; listeners then
                // run outside it.
                synchronized (this) {
                    copy = new ArrayList<>(updateListeners.get(objectType));
                }

                for (MoSetListener moSetListener : copy) {
                    ((MoUpdateListener) moSetListener).moUpdated(deltaMo, field, value);
                }
            }
        });
    }

    /**
     * One-way switch: no method here clears the flag again.
     */
    public void applyDeletionsAfterCreations() {
        applyDeletionsAfterCreations = true;
    }

    /**
     * Resolves object type names against a single repository so the message stringifier in update
     * can format the field error.
     */
    private static class ObjectTypeProviderImpl implements ObjectTypeProvider {
        private final ObjectTypesRepository repository;

        private ObjectTypeProviderImpl(ObjectTypesRepository repository) {
            this.repository = repository;
        }

        @Override
        public ObjectType getObjectType(String name) {
            return this.repository.getObjectType(name);
        }
    }

    /**
     * Gives one edit scope per outermost change. For example, if an update listener calls create,
     * the outer update sets changeInProgress, the inner create runs directly, and scope listeners
     * see one startEdit and one endEdit. The pause flag is read again before endEdit, so changing
     * it during the edit decides whether endEdit is sent.
     */
    private void runEdition(Functor functor) {
        if (changeInProgress) {
            functor.run();
        } else {

            try {
                changeInProgress = true;
                if (!listenersPaused) {
                    for (MoSetEditionScopeListener listener : editionScopeListeners) {
                        listener.startEdit();
                    }
                }
                functor.run();
            } finally {
                changeInProgress = false;
                if (!listenersPaused) {
                    for (MoSetEditionScopeListener listener : editionScopeListeners) {
                        listener.endEdit();
                    }
                }
            }
        }
    }

    @Override
    public void addEditionScopeListener(MoSetEditionScopeListener listener) {
        synchronized (this) {
            editionScopeListeners = new ArrayList<>(editionScopeListeners);
            editionScopeListeners.add(listener);
        }
    }

    /**
     * You should only visit changes in a single threaded context.
     */
    @Override
    public void visitChanges(ChangeSetVisitor changeSetVisitor) throws Exception {
        // Pass order: deletions by default, then creations sorted by key, then updates. For
        // example, with types A and B each holding a deleted, created and updated entry, the
        // visitor gets deletes (B's before A's), then A's and B's creates, then A's and B's
        // updates.
        if (!applyDeletionsAfterCreations) {
            this.visit(new DeleteChangeSetDeltaNodeStateVisitor(changeSetVisitor), true, false);
        }
        this.visit(new CreateChangeSetDeltaNodeStateVisitor(changeSetVisitor), false, true);
        this.visit(new UpdateChangeSetDeltaNodeStateVisitor(changeSetVisitor), false, false);
        if (applyDeletionsAfterCreations) {
            this.visit(new DeleteChangeSetDeltaNodeStateVisitor(changeSetVisitor), true, false);
        }
    }

    @Override
    public void safeVisitChanges(ChangeSetVisitor changeSetVisitor) {
        // Wraps visitChanges and rethrows any checked or unchecked exception as an
        // InvalidCodeException.
        try {
            visitChanges(changeSetVisitor);
        } catch (Exception e) {
            throw new InvalidCodeException(e);
        }
    }

    @Override
    public void cancelAllChanges(Key moKey) {
        // Cancels the changes of one key only; the empty set excludes no types.
        cancelInternal(Collections.<ObjectType>emptySet(), moKey);
    }

    @Override
    public void cancelAllChanges() {
        cancelAllChanges(Collections.<ObjectType>emptySet());
        containsChanges();
    }

    @Override
    public void cancelAllChanges(Set<ObjectType> excludedTypes) {
        cancelInternal(excludedTypes, null);
    }

    private void cancelInternal(Set<ObjectType> excludedTypes, Key key) {
        // A null key means every key; otherwise entries with any other key are skipped.
        Set<ObjectType> changedTypes = new HashSet<>();
        Collection<Map<Key, DeltaMo>> maps = mapOfMaps.getMaps();
        for (Map<Key, DeltaMo> mosByObjectType : maps) {
            List<DeltaMo> toBeRemoved = new ArrayList<>();
            for (DeltaMo deltaMo : mosByObjectType.values()) {
                if (excludedTypes.contains(deltaMo.getObjectType())) {
                    continue;
                }
                if (key != null && !deltaMo.getKey().equals(key)) {
                    continue;
                }
                if (deltaMo.hasChanged()) {
                    changedTypes.add(deltaMo.getObjectType());
                    // An entry that is new has no baseline to go back to, so it is removed, while
                    // other changed entries revert through cancelChanges.
                    if (deltaMo.isNew()) {
                        toBeRemoved.add(deltaMo);
                    } else {
                        deltaMo.cancelChanges();
                    }
                }
            }
            // Removal is deferred until the values loop ends, because removing from the map while
            // iterating its values would break the iteration.
            for (DeltaMo deltaMo : toBeRemoved) {
                mosByObjectType.remove(deltaMo.getKey());
            }
        }
        if (!listenersPaused) {
            // Every registered reset listener is notified, not only those for the changed types,
            // and this happens even when nothing changed.
            Set<MoSetListener> interestedListeners = new HashSet<>();
            interestedListeners.addAll(moResetListeners.values());
            notifyMoReset(changedTypes, interestedListeners);
        }
    }

    @Override
    public void visitChangesAndRebase(ChangeSetVisitor changeSetVisitor) throws Exception {
        // If visitChanges throws, rebase is skipped and the pending changes remain.
        visitChanges(changeSetVisitor);
        rebase();
    }

    /**
     * Rebases every delta mo, removes those whose rebase returns false
     * and notifies the rebase listeners.
     */
    @Override
    public void rebase() {
        Collection<Map<Key, DeltaMo>> maps = this.mapOfMaps.getMaps();
        for (Map<Key, DeltaMo> mosByObjectType : maps) {
            // An entry whose rebase returns false is dropped from its type map; rebase listeners
            // are told once after all types are done.
            mosByObjectType.values().removeIf(deltaMo -> !deltaMo.rebase());
        }
        rebaseOccured();
    }

    @Override
    public void rebase(Key key) {
        DeltaMo deltaMo = mapOfMaps.get(key.getObjectType(), key);
        // The key must be present: a missing entry makes deltaMo null and the rebase call fails.
        if (!deltaMo.rebase()) {
            mapOfMaps.remove(key.getObjectType(), key);
        }
    }

    @Override
    public void rebase(Changes changes) {
        final ChangesImpl changesImpl = (ChangesImpl) changes;
        // Returns at once when the changes were extracted from this same set, so a set never
        // replays its own changes.
        if (this == changesImpl.extractor.getMoSet()) {
            return;
        }

        Iterator iterator = changesImpl.extractor.getChanges();
        while (iterator.hasNext()) {
            Change change = (Change) iterator.next();
            // The filter sees the object as it currently stands in the source set, or null if it
            // is absent or deleted there.
            ManagedObject initialMo = changesImpl.extractor.getMoSet().findMo(change.getKey());

            if (changesImpl.getFilter().shouldPropagate(change.getKey(), initialMo)) {
                change.apply(this);
            }
        }
        rebaseOccured();
    }

    /**
     * Pairs a DeltaExtractor with a propagation filter. Each key query walks the extractor's
     * changes again and lets every change add its own key only to the matching kind and type.
     */
    static class ChangesImpl implements Changes {
        private final MoChangesListener.ChangesFilter filter;
        private final DeltaExtractor extractor;

        ChangesImpl(MoChangesListener.ChangesFilter filter, DeltaExtractor extractor) {
            this.filter = filter;
            this.extractor = extractor;
        }

        private MoChangesListener.ChangesFilter getFilter() {
            return filter;
        }

        @Override
        public Collection<Key> getCreationKeys(ObjectType objectType) {
            List<Key> results = new ArrayList<>();

            final Iterator iterator = extractor.getChanges();
            while (iterator.hasNext()) {
                Change change = (Change) iterator.next();
                change.collectCreations(results, objectType);
            }
            return results;
        }

        @Override
        public Collection<Key> getUpdateKeys(ObjectType objectType) {
            List<Key> results = new ArrayList<>();

            final Iterator iterator = extractor.getChanges();
            while (iterator.hasNext()) {
                Change change = (Change) iterator.next();
                change.collectUpdates(results, objectType);
            }
            return results;
        }

        @Override
        public Collection<Key> getDeleteKeys(ObjectType objectType) {
            List<Key> results = new ArrayList<>();

            final Iterator iterator = extractor.getChanges();
            while (iterator.hasNext()) {
                Change change = (Change) iterator.next();
                change.collectDeletes(results, objectType);
            }
            return results;
        }
    }


    /**
     * One replayable change; apply pushes it into a target set, and the collect methods each add
     * the key only for their own change kind.
     */
    interface Change {
        void apply(MoSetImpl moSet);

        Key getKey();

        void collectCreations(List<Key> results, ObjectType objectType);

        void collectUpdates(List<Key> results, ObjectType objectType);

        void collectDeletes(List<Key> results, ObjectType objectType);
    }

    /**
     * Extends Update so it also records field values; a created key is reported only as a
     * creation, never as an update.
     */
    static class Create extends Update {
        Create(Key moKey) {
            super(moKey);
        }

        @Override
        public void apply(MoSetImpl moSet) {
            // Creating first gives the inherited Update.apply an entry to update and then rebase.
            moSet.create(moKey);
            super.apply(moSet);
        }

        @Override
        public void collectCreations(List<Key> results, ObjectType objectType) {
            if (moKey.getObjectType().equals(objectType)) {
                results.add(moKey);
            }
        }

        @Override
        public void collectUpdates(List<Key> results, ObjectType objectType) {
            // nothing
        }
    }

    static class Delete implements Change {
        private final Key moKey;

        Delete(Key moKey) {
            this.moKey = moKey;
        }

        @Override
        public void apply(MoSetImpl moSet) {
            // The entry is captured before delete because findMo returns null once it is marked
            // deleted.
            DeltaMo deltaMo = (DeltaMo) moSet.findMo(moKey);
            moSet.delete(moKey);

            // Rebasing the deletion right away keeps it from showing as pending in the target;
            // when rebase returns false, the entry is removed through the type's object
            // collection.
            if (deltaMo != null && !deltaMo.rebase()) {
                moSet.mapOfMaps.getObjects(deltaMo.getObjectType()).remove(deltaMo);
            }
        }

        @Override
        public Key getKey() {
            return moKey;
        }

        @Override
        public void collectCreations(List<Key> results, ObjectType objectType) {
            // nothing
        }

        @Override
        public void collectUpdates(List<Key> results, ObjectType objectType) {
            // nothing
        }

        @Override
        public void collectDeletes(List<Key> results, ObjectType objectType) {
            if (moKey.getObjectType().equals(objectType)) {
                results.add(moKey);
            }
        }
    }

    /**
     * Collects new field values through processField and replays them on apply; only the latest
     * value per field is kept, and old values are ignored.
     */
    static class Update implements Change, FieldValueFunctor {
        final Key moKey;

        private final Map<Field, Object> values = new HashMap<>();

        Update(Key moKey) {
            this.moKey = moKey;
        }

        @Override
        public void apply(MoSetImpl moSet) {
            // The HashMap gives no fixed field order, and fields whose value already matches are
            // skipped by update.
            for (Map.Entry<Field, Object> entry : values.entrySet()) {
                moSet.update(moKey, entry.getKey(), entry.getValue());
            }
            ((DeltaMo) moSet.findMo(moKey)).rebase();
        }

        @Override
        public Key getKey() {
            return moKey;
        }

        @Override
        public void collectCreations(List<Key> results, ObjectType objectType) {
            // nothing
        }

        @Override
        public void collectUpdates(List<Key> results, ObjectType objectType) {
            if (moKey.getObjectType().equals(objectType)) {
                results.add(moKey);
            }
        }

        @Override
        public void collectDeletes(List<Key> results, ObjectType objectType) {
            // nothing
        }

        /**
         * Called once per changed field by whatever walks the source entry's fields; a second call
         * for the same field replaces the earlier value.
         */
        @Override
        public void processField(Field field, Object value, Object oldValue) throws Exception {
            values.put(field, value);
        }
    }

    /**
     * @param reverseOrder : visits all mos in the reverse order of the set
     * @param sortByKey : visits the mos of each type sorted by key
     */
    private void visit(DeltaMo.DeltaNodeStateVisitor deltaNodeStateVisitor, boolean reverseOrder, boolean sortByKey) throws Exception {
        // The type maps are walked in the order getMaps returns them.
        Collection<Map<Key, DeltaMo>> maps = mapOfMaps.getMaps();

        List<DeltaMo> reversedMoOrder = new ArrayList<>();

        for (Map<Key, DeltaMo> mosByObjectType : maps) {
            Collection<DeltaMo> deltaMos;
            if (sortByKey) {
                // Copying into a TreeMap sorts by the Key natural order, so Key must be Comparable
                // for the creation pass.
                deltaMos = new TreeMap<>(mosByObjectType).values();
            } else {
                deltaMos = mosByObjectType.values();
            }
            for (DeltaMo deltaMo : deltaMos) {
                // In reverse mode every entry is collected first and visited afterwards from last
                // to first, which reverses both the type order and the order within each type. For
                // example, a1, a2, b1 are visited as b1, a2, a1.
                if (reverseOrder) {
                    reversedMoOrder.add(deltaMo);
                } else {
                    deltaMo.visit(deltaNodeStateVisitor);
                }
            }
        }

        if (reverseOrder) {
            final ListIterator<DeltaMo> iterator = reversedMoOrder.listIterator(reversedMoOrder.size());

            while (iterator.hasPrevious()) {
                DeltaMo deltaMo = iterator.previous();
                deltaMo.visit(deltaNodeStateVisitor);
            }
        }

    }

    @Override
    public void safeVisitChangesAndRebase(ChangeSetVisitor changeSetVisitor) {
        try {
            visitChangesAndRebase(changeSetVisitor);
        } catch (Exception e) {
            throw new InvalidCodeException(e);
        }
    }

    @Override
    public boolean containsChanges(ObjectType... excludedObjectTypes) {
        Set<ObjectType> objectTypesToExclude = new HashSet<>();
        // A null varargs array is treated as excluding nothing.
        if (excludedObjectTypes != null) {
            objectTypesToExclude.addAll(Arrays.asList(excludedObjectTypes));
        }
        Collection<Map<Key, DeltaMo>> maps = this.mapOfMaps.getMaps();
        for (Map<Key, DeltaMo> mosByObjectType : maps) {
            for (DeltaMo deltaMo : mosByObjectType.values()) {
                // Stops at the first changed entry whose type is not excluded.
                if (deltaMo.hasChanged() && !objectTypesToExclude.contains(deltaMo.getObjectType())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void replaceAll(List<ManagedObject> mos) {
        Set<ObjectType> changedTypes = new HashSet<>();
        // Types held before the clear are included too, so listeners learn about types that are
        // now empty.
        changedTypes.addAll(this.mapOfMaps.getKeys());
        for (ManagedObject mo : mos) {
            changedTypes.add(mo.getObjectType());
        }

        // Pending changes are discarded without notice; the given objects then become unchanged
        // baselines through add.
        this.mapOfMaps.clear();

        this.addAll(mos);

        // All reset listeners are notified regardless of the pause flag.
        Set<MoSetListener> interestedListeners = new HashSet<>();
        interestedListeners.addAll(moResetListeners.values());

        notifyMoReset(changedTypes, interestedListeners);
    }

    @Override
    public void reset(ObjectType[] objectTypes, Collection<ManagedObject> mos) {
        Set<MoSetListener> interestedListeners = new HashSet<>();
        // For each type, its entries are cleared and then refilled from the matching objects;
        // objects of types not in the array are ignored.
        for (ObjectType objectType : objectTypes) {
            mapOfMaps.removeAll(objectType);
            for (ManagedObject mo : mos) {
                if (mo.getObjectType().equals(objectType)) {
                    this.add(mo);
                }
            }
            // Only listeners registered for the reset types are collected, and the HashSet keeps a
            // listener registered for several of them from being called twice.
            interestedListeners.addAll(moResetListeners.get(objectType));
        }
        if (!listenersPaused) {
            notifyMoReset(Arrays.asList(objectTypes), interestedListeners);
        }
    }

    @Override
    public void reset(ObjectType objectType, Collection<ManagedObject> mos) {
        reset(new ObjectType[]{objectType}, mos);
    }

    @Override
    public boolean isNew(Key key) {
        ReadOnlyMoSet readOnlyMoSet = delegatesByType.get(key.getObjectType());
        if (readOnlyMoSet != null) {
            return readOnlyMoSet.isNew(key);
        }

        // Through findMo, so a key marked deleted is never reported as new.
        DeltaMo mo = (DeltaMo) findMo(key);
        return mo != null && mo.isNew();
    }

    @Override
    public boolean isDeleted(Key key) {
        ReadOnlyMoSet readOnlyMoSet = delegatesByType.get(key.getObjectType());
        if (readOnlyMoSet != null) {
            return readOnlyMoSet.isDeleted(key);
        }

        // Reads the map directly, because findMo would hide the deleted entry this check needs.
        DeltaMo mo = mapOfMaps.get(key.getObjectType(), key);
        return mo != null && mo.isDeleted();
    }

    @Override
    public boolean isUpdated(Key key) {
        ReadOnlyMoSet readOnlyMoSet = delegatesByType.get(key.getObjectType());
        if (readOnlyMoSet != null) {
            return readOnlyMoSet.isUpdated(key);
        }

        DeltaMo mo = (DeltaMo) findMo(key);
        return mo != null && mo.isUpdated();
    }

    @Override
    public boolean isUpdated(Key key, Field field) {
        ReadOnlyMoSet readOnlyMoSet = delegatesByType.get(key.getObjectType());
        if (readOnlyMoSet != null) {
            return readOnlyMoSet.isUpdated(key, field);
        }

        DeltaMo mo = (DeltaMo) findMo(key);
        boolean updated = mo != null && mo.isUpdated();

        // The field is checked only when the whole entry reports an update.
        return updated && mo.hasAttributeChange(field);
    }

    @Override
    public void clean() {
        // Drops every entry without notifying any listener; delegates stay registered.
        mapOfMaps.clear();
    }

    /**
     * Iterates the list reference held at entry; adds and removes replace the list instead of
     * changing it, so the loop is unaffected.
     */
    void rebaseOccured() {
        for (MoRebaseListener moRebaseListener : moRebaseListeners) {
            moRebaseListener.moSetRebase();
        }
    }

    /**
     * Each listener is cast to MoResetListener, so only reset listeners may be passed in.
     */
    private void notifyMoReset(Collection<ObjectType> changedTypes, Collection<MoSetListener> interestedListeners) {
        for (MoSetListener moResetListener : interestedListeners) {
            ((MoResetListener) moResetListener).moSetReset(changedTypes);
        }

    }

    void addAll(Collection<? extends ManagedObject> mos) {
        for (ManagedObject next : mos) {
            this.add(next);
        }
    }

    /**
     * Wraps the object as an unchanged baseline DeltaMo under its own type and key.
     */
    private void add(ManagedObject mo) {
        Key key = mo.getKey();
        this.mapOfMaps.add(mo.getObjectType(), key, new DeltaMo(key, mo));
    }

    @Override
    public Locale getCurrentLocale() {
        return localeForTranslation;
    }

    void setLocale(Locale locale) {
        this.localeForTranslation = locale;
    }

    /**
     * Reports only deleted entries, as key-only deletes.
     */
    private static class DeleteChangeSetDeltaNodeStateVisitor implements DeltaMo.DeltaNodeStateVisitor {
        private final ChangeSetVisitor changeSetVisitor;

        private DeleteChangeSetDeltaNodeStateVisitor(ChangeSetVisitor changeSetVisitor) {
            this.changeSetVisitor = changeSetVisitor;
        }

        @Override
        public void visitUnchanged(DeltaMo deltaMo) {
            // add nothing
        }

        @Override
        public void visitUpdated(DeltaMo deltaMo) {
            // add nothing
        }

        @Override
        public void visitDeleted(DeltaMo deltaMo) throws Exception {
            changeSetVisitor.visitDelete(deltaMo.getKey());

        }

        @Override
        public void visitCreated(DeltaMo deltaMo) {
            // add nothing
        }
    }

    /**
     * Reports only updated entries, with a field set that reads the entry when it is applied.
     */
    private static class UpdateChangeSetDeltaNodeStateVisitor implements DeltaMo.DeltaNodeStateVisitor {
        private final ChangeSetVisitor changeSetVisitor;

        private UpdateChangeSetDeltaNodeStateVisitor(ChangeSetVisitor changeSetVisitor) {
            this.changeSetVisitor = changeSetVisitor;
        }

        @Override
        public void visitUnchanged(DeltaMo deltaMo) {
            // add nothing
        }

        @Override
        public void visitUpdated(final DeltaMo deltaMo) throws Exception {
            final int changesCount = deltaMo.getAttributesChangesCount();

            // An entry in the updated state but with zero attribute changes is not reported.
            if (changesCount == 0) {
                return;
            }

            // The anonymous set reads deltaMo only when applyOnFields is called, so nothing is
            // copied ahead of time.
            changeSetVisitor.visitUpdate(deltaMo.getKey(), new AbstractFieldValueSet() {
                @Override
                public void applyOnFields(FieldValueFunctor functor) {
                    deltaMo.safeApplyOnFields(functor);
                }
            }, changesCount);
        }

        @Override
        public void visitDeleted(DeltaMo deltaMo) {
            // add nothing
        }

        @Override
        public void visitCreated(DeltaMo deltaMo) {
            // add nothing
        }
    }

    /**
     * Reports only created entries, passing their field values and change count; unlike the update
     * pass, a count of zero is still reported.
     */
    private static class CreateChangeSetDeltaNodeStateVisitor implements DeltaMo.DeltaNodeStateVisitor {
        private final ChangeSetVisitor changeSetVisitor;

        private CreateChangeSetDeltaNodeStateVisitor(ChangeSetVisitor changeSetVisitor) {
            this.changeSetVisitor = changeSetVisitor;
        }

        @Override
        public void visitUnchanged(DeltaMo deltaMo) {
            // add nothing
        }

        @Override
        public void visitUpdated(DeltaMo deltaMo) {
            // add nothing
        }

        @Override
        public void visitDeleted(DeltaMo deltaMo) {
            // add nothing
        }

        @Override
        public void visitCreated(final DeltaMo deltaMo) throws Exception {
            changeSetVisitor.visitCreate(deltaMo.getKey(), new AbstractFieldValueSet() {
                @Override
                public void applyOnFields(FieldValueFunctor functor) {
                    deltaMo.safeApplyOnFields(functor);
                }
            }, deltaMo.getAttributesChangesCount());
        }
    }

    /**
     * Edit body for runEdition; run declares no checked exceptions, so edits must wrap them, as
     * update does with InvalidFieldValueException.
     */
    private static interface Functor {
        void run();
    }

    /**
     * After registration, reads for this type go to the delegate, while edits such as create,
     * update and delete still act on this set's own map.
     */
    void addDelegate(ObjectType objectType, ReadOnlyMoSet readOnlyMoSet) {
        this.delegatesByType.put(objectType, readOnlyMoSet);
    }
}
