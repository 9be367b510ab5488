/*
 * List model over all objects of one type that pass a filter, kept sorted and in step with the
 * MoSet. Creations insert and select the new row, deletions remove the row and select a neighbour,
 * updates re-sort and restore the selection, and resets rebuild the list and reselect by key.
 * Selection flows both ways: handler events drive the SelectionUpdater, and setSelectedItem pushes
 * a user choice back to the handler. applyFilter keeps an unfiltered copy on its first run so
 * later passes can refilter from it; update discards that copy.
 */
package com.brabetor.gui.mo.model;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.SortedMoList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Bridge between Managed Object and a ListBox (or ComboBox). It displays all
 * Managed Object of the specified type and fires Updates when objects of that
 * type are modified.
 */
public class MoListModel extends AbstractListModel implements MoCreationListener,
        MoUpdateListener,
        MoDeletionListener,
        MoResetListener,
        MoSelectionListener {
    private static final boolean NULL_NOT_ALLOWED = false;
    private SortedMoList mos;
    private final SelectionUpdater updater;
    private final MoSelectionHandler selectionHandler;
    private final ObjectType objectType;
    private final MoSet moSet;
    private final MoComparableProvider comparableProvider;
    private final MoDescriptionHandler descriptionHandler;
    private final MoFilter moFilter;
    private final boolean allowNullValue;
    /**
     * Null until applyFilter runs; then holds every non-null object, and insert and delete keep it
     * in step.
     */
    private List<ManagedObject> fullMos;

    public MoListModel(final MoSet moSet, final ObjectType type, final MoComparableProvider comparableProvider,
            final MoFilter filter, final MoSelectionHandler selectionHandler, final SelectionUpdater updater,
            final MoDescriptionHandler descriptionHandler) {
        this(moSet, type, comparableProvider, descriptionHandler, filter, NULL_NOT_ALLOWED, selectionHandler, updater);
    }

    public MoListModel(final MoSet moSet, final ObjectType type, final MoComparableProvider comparableProvider,
            final MoDescriptionHandler descriptionHandler, final MoFilter filter, final boolean allowNullValue,
            final MoSelectionHandler selectionHandler, final SelectionUpdater updater) {
        this.moSet = moSet;
        this.comparableProvider = comparableProvider;
        this.descriptionHandler = descriptionHandler;
        this.moFilter = filter;
        this.objectType = type;
        this.updater = updater;
        this.selectionHandler = selectionHandler;
        this.allowNullValue = allowNullValue;
        // The selection listener is added before the first load, while the data listeners are
        // added only after it.
        selectionHandler.addListener(type, this);
        this.update();
        moSet.addUpdateChangeListener(type, this);
        moSet.addCreationChangeListener(type, this);
        moSet.addDeletionChangeListener(type, this);
        moSet.addResetChangeListener(type, this);
    }

    /**
     * Reset current model content
     */
    public void update() {
        // The unfiltered copy is dropped because the reload replaces all content.
        if (null != this.fullMos) {
            this.fullMos.clear();
            this.fullMos = null;
        }
        List<ManagedObject> mos = this.moSet
                .getAll(this.objectType, this.moFilter);
        if (this.allowNullValue) {
            mos.add(null);
        }
        // Built from the fresh list, unlike applyFilter, which creates an empty list and assigns
        // its rows afterwards.
        this.mos = new SortedMoList(mos, this.comparableProvider,
                this.descriptionHandler, this.moSet);
        fireContentsChanged(this, 0, getSize());
    }

    /**
     * Filter Managed Object in the model with the model filter.
     */
    public void applyFilter() {
        final List<ManagedObject> mosList = new ArrayList<ManagedObject>();
        // The first pass copies the current rows, skipping the null placeholder, so the single
        // null added below is not duplicated by later passes.
        if (null == this.fullMos) {
            this.fullMos = new ArrayList<ManagedObject>();
            final Iterator iterator = this.mos.iterator();
            while (iterator.hasNext()) {
                final ManagedObject managedObject = (ManagedObject) iterator.next();
                if (null == managedObject) {
                    continue;
                }
                this.fullMos.add(managedObject);
                // Each row is tested against moFilter as it is at this call.
                if (this.moFilter.accept(managedObject)) {
                    mosList.add(managedObject);
                }
            }
        } else {
            for (final ManagedObject managedObject : this.fullMos) {
                if (this.moFilter.accept(managedObject)) {
                    mosList.add(managedObject);
                }
            }
        }
        if (this.allowNullValue) {
            mosList.add(null);
        }
        this.mos = new SortedMoList(this.moSet, this.comparableProvider, this.descriptionHandler);
        this.mos.setSortedMos(mosList);
        fireContentsChanged(this, 0, getSize());
    }

    @Override
    public void moCreated(final ManagedObject mo) {
        // The returned position is the new row's place in sort order, and the new row becomes the
        // selection.
        final int index = insert(mo);
        this.updater.setSelectedIndex(index);
    }

    @Override
    public void moUpdated(final ManagedObject mo, final Field field, final Object oldValue) {
        // The selection is read before re-sorting because row indices shift; it is then restored
        // by object, not by index.
        final ManagedObject lastSelectedMo = this.selectionHandler.getLastSelectedMo(this.objectType);
        this.mos.updateSorting();
        this.updater.setSelectedIndex(this.mos.getSafeIndex(lastSelectedMo));
        fireContentsChanged(this, 0, getSize());
    }

    @Override
    public void moDeleted(final Key moKey) {
        delete(moKey);
    }

    @Override
    public void moSetReset(final Collection modifiedTypes) {
        // Keys are captured before update because the reload replaces the objects; after the
        // reload each key is looked up again, and keys no longer found are dropped.
        final List<Key> keys = getSelectedKeys();
        update();
        final List<ManagedObject> mosSelected = findSelectedMos(keys);
        // forceSelect is called only when at least one previously selected object survived the
        // reset.
        if (!mosSelected.isEmpty()) {
            final ManagedObject[] selectedMos = mosSelected
                    .toArray(new ManagedObject[mosSelected.size()]);
            this.selectionHandler.forceSelect(selectedMos);
        }
    }

    private List<ManagedObject> findSelectedMos(final List<Key> keys) {
        final List<ManagedObject> mosSelected = new ArrayList<ManagedObject>();
        for (final Key key : keys) {
            final ManagedObject mo = this.moSet.findMo(key);
            if (null != mo) {
                mosSelected.add(mo);
            }
        }
        return mosSelected;
    }

    private List<Key> getSelectedKeys() {
        final ManagedObject[] lastSelectedMos = this.selectionHandler.getLastSelectedMos(this.objectType);
        final List<Key> keys = new ArrayList<Key>();
        // The handler may return null when nothing was selected, which yields an empty key list.
        if (null != lastSelectedMos) {
            for (final ManagedObject lastSelectedMo : lastSelectedMos) {
                if (null != lastSelectedMo) {
                    final Key key = lastSelectedMo.getKey();
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    @Override
    public void moSelected(final ManagedObject mo) {
        // A null selection clears the view without looking anything up in the list.
        if (null == mo) {
            this.updater.clearSelection();
            return;
        }
        this.updater.setSelectedIndex(this.mos.getSafeIndex(mo));
    }

    @Override
    public void mosSelected(final ManagedObject[] mos) {
        this.updater.setSelectedIndices(this.mos.getSafeIndices(mos));
    }

    /**
     * Add new item in mos
     * 
     * @param mo
     * @return insert index
     */
    public int insert(final ManagedObject mo) {
        // The new object is also appended to the unfiltered copy without testing the filter, so a
        // later applyFilter decides whether it stays visible.
        final int index = this.mos.add(mo);
        if (null != this.fullMos) {
            this.fullMos.add(mo);
        }
        fireIntervalAdded(this, index, index);
        return index;
    }

    // utility methods using AbstractListModel API

    /**
     * Remove one MO
     * 
     * @param moKey
     */
    public void delete(final Key moKey) {
        // Removes every entry with the key, even when the object is not in the visible list.
        if (null != this.fullMos) {
            final Iterator<ManagedObject> fullIterator = this.fullMos.iterator();
            while (fullIterator.hasNext()) {
                final ManagedObject fullMo = fullIterator.next();
                if (null != fullMo && moKey.equals(fullMo.getKey())) {
                    fullIterator.remove();
                }
            }
        }
        final int index = this.mos.remove(moKey);
        // A negative index means the key was not shown, so neither an event nor a selection change
        // follows.
        if (index < 0) {
            return;
        }
        fireIntervalRemoved(this, index, index);
        // Removing row 3 selects row 2; removing row 0 selects the new row 0, if any rows remain.
        if (index > 0) {
            this.updater.setSelectedIndex(index - 1);
        } else {
            if (getSize() > 0) {
                this.updater.setSelectedIndex(0);
            }
        }
    }

    @Override
    public int getSize() {
        return this.mos.size();
    }

    @Override
    public Object getElementAt(final int index) {
        if (index < 0) {
            return null;
        }
        return this.mos.get(index);
    }

    public void setSelectedItem(final Object item) {
        // Non-ManagedObject items throw ClassCastException; null clears the selection for this
        // model's type.
        final ManagedObject selectedItem = (ManagedObject) item;
        if (null != selectedItem) {
            this.selectionHandler.select(selectedItem);
        } else {
            this.selectionHandler.clearSelection(this.objectType);
        }
    }

    /**
     * Find index for a key
     * 
     * @param key
     * @return index of the managed object in list
     */
    public int getIndex(final Key key) {
        // Delegates to the sorted list, so the index refers to the currently visible, filtered
        // rows.
        return this.mos.getIndex(key);
    }

    public MoSet getMoSet() {
        return this.moSet;
    }
}
