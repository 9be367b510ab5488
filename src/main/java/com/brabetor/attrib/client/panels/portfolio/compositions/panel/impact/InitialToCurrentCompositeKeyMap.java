/*
 * Maps each tracked object's first key to the key it carries now, and keeps the object and its
 * share ids as they were when tracking began. Three parallel lists hold this, and the same index
 * links the first key, the latest key and the snapshot. insert adds an entry only for an unseen
 * first key. update rewrites only the current key, so the index keeps its link to the first key
 * and snapshot. getInitialMo looks entries up by current key and getCurrentKey by initial key.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.impact;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InitialToCurrentCompositeKeyMap {

    /**
     * The three lists stay aligned by index, so any add or removal must touch all of them
     * together.
     */
    List<Key> initialKeys = new ArrayList<>();
    List<Key> currentKeys = new ArrayList<>();
    List<CompositionDetails> initialMos = new ArrayList<>();

    public boolean containsKey(Key moKey) {
        return (containsInitialKey(moKey) || containsCurrentKey(moKey));
    }

    /**
     * Returns false and changes nothing when the object's key is already a tracked initial key; a
     * key present only among current keys is not checked here.
     */
    public boolean insert(ManagedObject initialMo, Set<Integer> initialShareIds, Key newKey) {
        Key initialMoKey = initialMo.getKey();
        if (containsInitialKey(initialMoKey)) {
            return false;
        }
        initialKeys.add(initialMoKey);
        currentKeys.add(newKey);
        // The snapshot is stored as cloneBuilder().getMo() of the given object rather than the
        // object itself.
        initialMos.add(new CompositionDetails(initialMo.cloneBuilder().getMo(), initialShareIds));
        return true;
    }

    public boolean update(Key oldKey, Key newestKey) {
        if (!containsCurrentKey(oldKey)) {
            return false;
        }
        // indexOf finds only the first match, so if two entries share the same current key only
        // the first one is moved to the newest key.
        int indexOfOldKey = currentKeys.indexOf(oldKey);
        currentKeys.set(indexOfOldKey, newestKey);
        return true;
    }

    public CompositionDetails getInitialMo(Key currentKey) {
        int indexOfNewKey = currentKeys.indexOf(currentKey);
        // A key that was replaced by a later update is no longer a current key, so it returns null
        // here even though it was once tracked.
        if (indexOfNewKey == -1) {
            return null;
        }
        return initialMos.get(indexOfNewKey);
    }

    /**
     * Returns the latest key of a tracked initial key, or the given key itself when it is not one.
     */
    public Key getCurrentKey(Key initialKey) {
        int indexOfInitialKey = initialKeys.indexOf(initialKey);
        return (indexOfInitialKey == -1 ? initialKey : currentKeys.get(indexOfInitialKey));
    }

    public boolean containsInitialKey(Key initialKey) {
        return initialKeys.contains(initialKey);
    }

    public boolean containsCurrentKey(Key currentKey) {
        return currentKeys.contains(currentKey);
    }

    static class CompositionDetails {
        private final ManagedObject compositionMo;
        private final Set<Integer> shareIds;

        CompositionDetails(ManagedObject compositionMo, Set<Integer> shareIds) {
            this.compositionMo = compositionMo;
            // A null set becomes an empty set, so callers can compare share ids without a null
            // check.
            this.shareIds = (shareIds == null ? new HashSet<>() : shareIds);
        }

        public ManagedObject getCompositionMo() {
            return compositionMo;
        }

        public Set<Integer> getShareIds() {
            return shareIds;
        }
    }
}
