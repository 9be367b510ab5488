/*
 * Keeps, for each object type, the last selected array of managed objects and notifies the
 * listeners registered for that type. Each public select variant goes through the private select,
 * which validates with checks (not null, not empty, one single type), skips a selection identical
 * to the stored one unless forced, stores it, and only then notifies. One object goes to
 * moSelected and several go to mosSelected. clearSelection drops the stored entry and notifies
 * with null. runWithoutSelectionListener raises a pause flag; while it is up, select neither
 * stores nor notifies, but clearSelection still drops the stored entry.
 */
package com.brabetor.gui.mo.model;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Functor;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

public class MoSelectionHandler {
    private final static Log LOG = LogFactory.getLog(MoSelectionHandler.class);

    private static final boolean NOT_FORCE = false;
    private static final boolean FORCE = true;

    private final MultiValuesHashMap<ObjectType, MoSelectionListener> selectionListeners = new MultiValuesHashMap<>();

    /**
     * Holds the very array passed in, so passing the same array again matches by reference in
     * sameSelection.
     */
    private final Map<ObjectType, ManagedObject[]> lastSelectedMos = new HashMap<>();
    private boolean pauseListener = false;

    public void addListener(ObjectType type, MoSelectionListener listener) {
        selectionListeners.add(type, listener);
    }

    public void removeListener(ObjectType type, MoSelectionListener listener) {
        selectionListeners.remove(type, listener);
    }

    /**
     * True when none of the given types has a stored selection; with no arguments it returns true.
     */
    public boolean checkNoSelection(ObjectType... type) {
        for (ObjectType objectType : type) {
            if (getLastSelectedMo(objectType) != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sums the lengths of the stored arrays; a type with nothing selected adds zero. Example: two
     * objects of A and none of B give 2.
     */
    public int getMosCounterSelectedFromType(ObjectType... enableObjectTypes) {
        int cptSelected = 0;
        for (ObjectType enableObjectType : enableObjectTypes) {
            ManagedObject[] selectedMos = getLastSelectedMos(enableObjectType);
            if (selectedMos != null) {
                cptSelected = cptSelected + selectedMos.length;
            }

        }

        return cptSelected;
    }

    public void removeAllListeners(ObjectType type) {
        selectionListeners.remove(type);
    }

    public void select(@NotNull ManagedObject mo) {
        select(new ManagedObject[]{mo}, NOT_FORCE);
    }

    /**
     * A null object means clear for the given type; otherwise the selection is forced, so
     * listeners hear it even if nothing changed.
     */
    public void forceSelectOrClear(ManagedObject mo, ObjectType objectType) {
        if (mo == null) {
            clearSelection(objectType);
        } else {
            select(new ManagedObject[]{mo}, FORCE);
        }
    }

    public void forceSelect(ManagedObject mo) {
        select(new ManagedObject[]{mo}, FORCE);
    }

    public void select(ManagedObject[] mos) {
        select(mos, NOT_FORCE);
    }

    public void forceSelect(ManagedObject[] mos) {
        select(mos, FORCE);
    }

    /**
     * With force set, listeners are notified even when the selection equals the stored one.
     */
    private void select(ManagedObject[] mos, boolean force) {
        // While paused, the call is dropped entirely: nothing is stored and no listener is called.
        if (pauseListener) {
            return;
        }

        // checks throws before any state is touched, so an invalid call leaves the stored
        // selection as it was.
        ObjectType type = checks(mos);
        ManagedObject[] lastSelection = lastSelectedMos.get(type);
        //If same selection (any instances of MoSelectionListener), do nothing.
        if (sameSelection(lastSelection, mos) && !force) {
            return;
        }

        //Do setup before the fire event. Some components when receive this event may
        // query the selection (some actions for example), so we must have the correct information
        lastSelectedMos.put(type, mos);
        // A one-element array is reported through moSelected; anything longer goes to mosSelected.
        if (mos.length == 1) {
            List<MoSelectionListener> listeners = selectionListeners.get(type);
            //In case of reentrance
            List<MoSelectionListener> copyForReentrance = new ArrayList<>(listeners);
            // Iterating the copy means listeners that a callback adds or removes only take part
            // from the next notification.
            for (MoSelectionListener listener : copyForReentrance) {
                listener.moSelected(mos[0]);
            }
        } else {
            List<MoSelectionListener> listeners = selectionListeners.get(type);
            //In case of reentrance
            List<MoSelectionListener> copyForReentrance = new ArrayList<>(listeners);
            for (MoSelectionListener listener : copyForReentrance) {
                listener.mosSelected(mos);
            }
        }
    }

    /**
     * The flag is reset in finally; exceptions from the functor are logged and not rethrown.
     */
    public void runWithoutSelectionListener(Functor functor) {
        pauseListener = true;
        try {
            functor.run();
        } catch (Exception e) {
            LOG.error("Error", e);
        } finally {
            pauseListener = false;
        }
    }

    /**
     * Returns the shared type of all elements. Example: [a of type A, b of type B] throws for
     * mixed types, and an empty array throws because type stays null.
     */
    private ObjectType checks(ManagedObject[] mos) {
        if (mos == null) {
            throw new IllegalArgumentException("Select a null ManagedObject is forbidden. Use clearSelection(ObjectType)");
        }
        ObjectType type = null;
        for (ManagedObject mo : mos) {
            if (mo == null) {
                throw new IllegalArgumentException("Select a null ManagedObject is forbidden. Use clearSelection(ObjectType)");
            } else {
                if (type == null) {
                    type = mo.getObjectType();
                } else if (!type.equals(mo.getObjectType())) {
                    throw new IllegalArgumentException("'Select multiple' elements of different type is forbidden.");
                }
            }
        }
        if (type == null) {
            throw new IllegalArgumentException("'Select multiple' with no elements");
        }
        return type;
    }

    /**
     * Two null arrays count as the same; exactly one null counts as different; arrays of different
     * lengths differ without further checks.
     */
    private boolean sameSelection(ManagedObject[] previousSelection, ManagedObject[] newSelection) {
        if (previousSelection == newSelection) {
            //Same reference
            return true;
        } else if (previousSelection == null || newSelection == null) {
            //One of them is null
            return false;
        } else {
            int length = previousSelection.length;
            if (newSelection.length != length) {
                return false;
            }

            return checkSameSelection(previousSelection, newSelection);
        }
    }

    /**
     * Compares as an unordered multiset by identity: each new element removes one identical
     * element from a copy of the previous array. Because the lengths are equal, an empty remainder
     * means the same selection. Example: previous [a,b] and new [b,a] remove b then a, leaving
     * none, so true; previous [a,a] and new [a,b] remove one a only, leaving [a], so false.
     */
    private boolean checkSameSelection(ManagedObject[] previousSelection, ManagedObject[] newSelection) {
        List<ManagedObject> previous = new ArrayList<>();
        previous.addAll(Arrays.asList(previousSelection));
        List<ManagedObject> selection = new ArrayList<>();
        selection.addAll(Arrays.asList(newSelection));
        for (ManagedObject o1 : selection) {
            int removed = -1;
            for (int i = 0; i < previous.size(); i++) {
                ManagedObject o2 = previous.get(i);
                if (o1 == null ? o2 == null : o1 == o2) {
                    removed = i;
                    break;
                }
            }
            if (removed != -1) {
                previous.remove(removed);
            }
        }
        return previous.isEmpty();
    }

    public void clearSelection(ObjectType type) {
        // The stored entry is removed even while paused; only the notification depends on the
        // flag.
        lastSelectedMos.remove(type);
        if (!pauseListener) {
            List<MoSelectionListener> listeners = selectionListeners.get(type);
            //In case of reentrance
            ArrayList<MoSelectionListener> copyForReentrance = new ArrayList<>(listeners);
            for (MoSelectionListener listener : copyForReentrance) {
                // A clear reaches listeners as moSelected(null), not through mosSelected.
                listener.moSelected(null);
            }
        }
    }

    public ManagedObject getLastSelectedMo(ObjectType type) {
        ManagedObject[] managedObjects = lastSelectedMos.get(type);
        if (managedObjects == null) {
            return null;
        } else {
            // The stored array is never empty because checks rejects empty input, so index 0
            // exists.
            return managedObjects[0];
        }
    }

    @org.jetbrains.annotations.Nullable
    public ManagedObject[] getLastSelectedMos(ObjectType type) {
        return lastSelectedMos.get(type);
    }

    /**
     * Drops the listeners for all types; stored selections are kept.
     */
    public void removeAllListeners() {
        selectionListeners.clear();
    }
}
