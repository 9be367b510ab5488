/*
 * Keeps managed objects in a list sorted by a comparator built from a comparable provider, a
 * description handler and an object set; the order is ascending unless stated otherwise. Objects
 * pass their type's filter (additional data under FILTER_KEY) before entering; null skips the
 * filter. Bulk additions append and then sort the whole list, while add uses binary search to
 * insert in place. Both add and getIndex(ManagedObject) are therefore correct only while the list
 * is sorted by the current comparator. Removal and getIndex(Key) scan the list by key.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.metamodel.metadescription.ObjectTypeType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SortedMoList {
    private final List<ManagedObject> list = new ArrayList<>();
    private final MoDescriptionHandler descriptionHandler;
    private Comparator comparator;

    public SortedMoList(ReadOnlyMoSet moSet, MoComparableProvider comparableProvider, MoDescriptionHandler descriptionHandler) {
        // Starts empty, sorted ascending.
        this(Collections.emptyList(), comparableProvider, descriptionHandler, moSet);
    }

    public SortedMoList(Collection<ManagedObject> mos, MoComparableProvider comparableProvider
            , MoDescriptionHandler descriptionHandler, ReadOnlyMoSet moSet) {
        // Filtering does not need the comparator, so objects are added before it exists and sorted
        // once it is built.
        addFilteredMos(mos);
        this.descriptionHandler = descriptionHandler;
        comparator = new MoComparator(new MoInternalComparator(comparableProvider, descriptionHandler, moSet, true));
        updateSorting();
    }

    public SortedMoList(Collection<ManagedObject> mos, MoComparableProvider comparableProvider
            , MoDescriptionHandler descriptionHandler, boolean ascending, ReadOnlyMoSet moSet) {
        addFilteredMos(mos);
        this.descriptionHandler = descriptionHandler;
        updateSorting(comparableProvider, ascending, moSet);
    }

    /**
     * Replaces the contents without filtering or sorting; the caller must pass objects already in
     * comparator order, or binary-search results become unreliable.
     */
    public void setSortedMos(List<ManagedObject> mos) {
        list.clear();
        list.addAll(mos);
    }

    public Iterator<ManagedObject> iterator() {
        return list.iterator();
    }

    public int add(ManagedObject mo) {
        // An object that compares equal to one already present is not added, and that object's
        // index is returned.
        int index = getIndex(mo);
        if (index >= 0)
            return index;
        // binarySearch returns -(insertionPoint) - 1 when the object is absent; for example -3
        // gives position 2. add(null) gets -1 and so inserts null at 0.
        final int position = index * -1 - 1;
        // If the type filter rejects the object, nothing is inserted, yet the position is still
        // returned.
        addFilterMo(mo, (mos, mo1) -> mos.add(position, mo1));
        return position;
    }

    public void addAll(List<ManagedObject> mos) {
        addFilteredMos(mos);
        updateSorting();
    }

    public int remove(Key moKey) {
        // Lookup is by key, not by comparator. The index of the removed entry is returned, or -1
        // when nothing matched.
        int index = getIndex(moKey);
        if (index >= 0)
            list.remove(index);
        return index;
    }

    public void clear() {
        list.clear();
    }

    public int size() {
        return list.size();
    }

    public boolean contains(ManagedObject managedObject) {
        return list.contains(managedObject);
    }

    public ManagedObject get(int index) {
        // Checks bounds first so a bad index always raises ArrayIndexOutOfBoundsException.
        if (index < 0 || index >= list.size())
            throw new ArrayIndexOutOfBoundsException(index);
        return list.get(index);
    }

    public ManagedObject[] get(int[] selectionIndices) {
        ManagedObject[] managedObjects = new ManagedObject[selectionIndices.length];
        for (int i = 0; i < managedObjects.length; i++) {
            managedObjects[i] = get(selectionIndices[i]);
        }
        return managedObjects;
    }

    public int getIndex(Key moKey) {
        int index = 0;
        for (ManagedObject mo : list) {
            if (mo != null) {
                if (Utils.equals(mo.getKey(), moKey))
                    return index;
            } else {
                // A null key matches a null entry, so nulls admitted through add can be found and
                // removed.
                if (moKey == null)
                    return index;
            }
            index++;
        }
        return -1;
    }

    public int getIndex(ManagedObject mo) {
        if (mo == null)
            return -1;
        // For an absent object this is a negative insertion code, not always -1; getSafeIndex
        // folds every such code to -1.
        return Collections.binarySearch(list, mo, comparator);
    }

    public int getSafeIndex(ManagedObject mo) {
        int index = getIndex(mo);
        if (index >= 0 && index < list.size())
            return index;
        return -1;
    }

    public int[] getSafeIndices(ManagedObject[] mos) {
        // A null array gives an empty array rather than an exception.
        if (mos == null)
            return new int[0];
        int[] indices = new int[mos.length];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = getSafeIndex(mos[i]);
        }
        return indices;
    }

    public void updateSorting(MoComparableProvider provider, boolean ascending, ReadOnlyMoSet moSet) {
        // Keeps the description handler from construction; only the provider, order and object set
        // change before the list is sorted again.
        comparator = new MoComparator(new MoInternalComparator(provider, descriptionHandler, moSet, ascending));
        updateSorting();
    }

    public void updateSorting() {
        list.sort(comparator);
    }

    private void addFilteredMos(Collection<ManagedObject> mos) {
        for (ManagedObject mo : mos)
            addFilterMo(mo, AddingFunctor.DEFAULT);
    }

    private void addFilterMo(ManagedObject mo, AddingFunctor functor) {
        // Null bypasses the filter lookup, which would otherwise call getObjectType on null.
        if (mo == null) {
            functor.add(list, mo);
            return;
        }
        MoFilter filter = mo.getObjectType().getAdditionalData(ObjectTypeType.FILTER_KEY);
        if (filter == null)
            functor.add(list, mo);
        else {
            if (filter.accept(mo))
                functor.add(list, mo);
        }
    }

    /**
     * Lets the filtering logic be shared between plain appending (DEFAULT) and the positional
     * insert used by add.
     */
    interface AddingFunctor {
        AddingFunctor DEFAULT = (mos, mo) -> mos.add(mo);

        void add(List<ManagedObject> mos, ManagedObject mo);
    }
}
