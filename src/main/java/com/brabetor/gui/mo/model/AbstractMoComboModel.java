/*
 * Swing combo-box model that keeps managed objects in a sorted list and stays in step with two
 * sources. Selection events from the selection handler set the source object whose value the combo
 * shows. MoSet reset notifications rebuild the content. Subclasses decide three things: which
 * objects to list (reloadMos), which item to show for the current source (updateDisplayedValue),
 * and what happens when an item is picked (selectionChange). A SelectionUpdater must be registered
 * before any selection event reaches setEnabled; otherwise a RuntimeException is thrown.
 */
package com.brabetor.gui.mo.model;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.SortedMoList;

import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public abstract class AbstractMoComboModel extends AbstractListModel implements
	ComboBoxModel,
	MoSelectionListener,
	MoResetListener {

    private final MoStringifier stringifier;
    private final SortedMoList sortedMos;
    private SelectionUpdater updater;
    protected MoSet moSet;
    /**
     * The object selected elsewhere whose value this combo shows; null when nothing or several
     * objects are selected.
     */
    protected ManagedObject sourceMo = null;
    /**
     * Currently picked item, possibly null; cleared on reset when its type is among the modified
     * types.
     */
    protected ManagedObject selectedMo;
    /**
     * May be null; getTooltipStringifier then falls back to the display stringifier.
     */
    private MoStringifier tooltipStringifier;

    protected abstract void updateDisplayedValue();

    protected abstract List<ManagedObject> reloadMos();

    protected abstract void selectionChange();

    public AbstractMoComboModel(
	    final ObjectType sourceType,
	    final MoSet moSet,
	    final MoStringifier stringifier,
	    final MoStringifier tooltipStringifier,
	    final MoSelectionHandler selectionHandler,
	    final MoComparableProvider comparableProvider,
	    final MoDescriptionHandler descriptionHandler) {
	this.moSet = moSet;
	this.stringifier = stringifier;
	this.tooltipStringifier = tooltipStringifier;
	this.sortedMos = new SortedMoList(moSet, comparableProvider,
		descriptionHandler);
	// The selection handler is optional; without it the model reacts only to resets of the source
	// type.
	if (selectionHandler != null) {
	    selectionHandler.addListener(sourceType, this);
	}
	moSet.addResetChangeListener(sourceType, this);
    }

    /**
     * Serves several source types at once: display and tooltip texts are resolved per object type
     * through the description handler, and a null object gives an empty string.
     */
    AbstractMoComboModel(
	    final ObjectType[] sourceTypes,
	    final MoSet moSet,
	    final MoDescriptionHandler descriptionHandler,
	    final MoSelectionHandler selectionHandler) {
	this.moSet = moSet;
	this.tooltipStringifier = new MoStringifier() {
	    @Override
	    public String toString(
		    final ManagedObject mo,
		    final ReadOnlyMoSet moSet) {
		if (mo == null) {
		    return "";
		}
		return descriptionHandler.getTooltipStringifier(
			mo.getObjectType()).toString(mo, moSet);
	    }
	};
	this.stringifier = new MoStringifier() {
	    @Override
	    public String toString(
		    final ManagedObject mo,
		    final ReadOnlyMoSet moSet) {
		if (mo == null) {
		    return "";
		}
		return descriptionHandler.getStringifier(mo.getObjectType())
			.toString(mo, moSet);
	    }
	};
	// The sort order is derived from the delegating stringifier, so items are ordered by the same
	// text they display.
	this.sortedMos = new SortedMoList(moSet,
		descriptionHandler.getComparableProvider(this.stringifier),
		descriptionHandler);
	// The same listeners are registered for every source type, so a selection or reset of any of
	// them reaches this model.
	for (final ObjectType sourceType : sourceTypes) {
	    if (selectionHandler != null) {
		selectionHandler.addListener(sourceType, this);
	    }
	    moSet.addResetChangeListener(sourceType, this);
	}
    }

    public MoStringifier getStringifier() {
	return this.stringifier;
    }

    public MoStringifier getTooltipStringifier() {
	if (this.tooltipStringifier == null) {
	    return this.stringifier;
	}
	return this.tooltipStringifier;
    }

    /**
     * @return the associated MoSet
     */
    public MoSet getMoSet() {
	return this.moSet;
    }

    @Override
    public int getSize() {
	return this.sortedMos.size();
    }

    @Override
    public Object getElementAt(final int index) {
	// A negative index such as -1 yields null without touching the sorted list.
	if (index < 0) {
	    return null;
	}
	return this.sortedMos.get(index);
    }

    @Override
    public Object getSelectedItem() {
	return this.selectedMo;
    }

    @Override
    public void setSelectedItem(final Object item) {
	// Any item that is not a ManagedObject throws ClassCastException here; after the cast,
	// selectionChange lets the subclass react to every assignment, including ones made by the
	// model itself.
	this.selectedMo = (ManagedObject) item;
	selectionChange();
    }

    @Override
    public void moSelected(final ManagedObject mo) {
	this.sourceMo = mo;
	updateDisplayedValue();
	// The combo is enabled only while a single source object is selected.
	setEnabled(mo != null);
    }

    @Override
    public void mosSelected(final ManagedObject[] mos) {
	// Selecting several objects leaves no single source, so it is handled like clearing the
	// selection.
	moSelected(null);

    }

    @Override
    public void moSetReset(final Collection<ObjectType> modifiedTypes) {
	/*
	 * All mos may changed configuration, so delete potentially obsolete mos
	 * and rebuild it with new denominations
	 */
	for (final ObjectType objectType : modifiedTypes) {
	    // References to objects of a reset type may be stale, so they are dropped before the
	    // content is rebuilt.
	    if ((this.sourceMo != null)
		    && objectType.equals(this.sourceMo.getObjectType())) {
		this.sourceMo = null;
	    }
	    if ((this.selectedMo != null)
		    && objectType.equals(this.selectedMo.getObjectType())) {
		this.selectedMo = null;
	    }
	}
	clearModelContent();
	addMosToModel(reloadMos());
	fireContentsChanged(this, 0, getSize());
	// Runs after the rebuild so the displayed value is recomputed against fresh content and a
	// possibly null source.
	updateDisplayedValue();
    }

    public void registerSelectionUpdater(final SelectionUpdater updater) {
	this.updater = updater;
    }

    /**
     * By default, add the collection to the model. Can be overriden to change
     * the behaviour (like add a 'null' value)
     * 
     * @param mosList
     */
    protected void addMosToModel(final List<ManagedObject> mosList) {
	// Clears first, so each call replaces the content instead of appending to it.
	this.sortedMos.clear();
	this.sortedMos.addAll(mosList);
    }

    protected void clearModelContent() {
	this.sortedMos.clear();
    }

    protected void setEnabled(final boolean isEnabled) {
	// With items present and the model enabled, the index of selectedMo is pushed to the view; an
	// empty list or a disabled state clears the view selection instead.
	if ((this.sortedMos.size() != 0) && isEnabled) {
	    getUpdater().setSelectedIndex(this.sortedMos.getSafeIndex(this.selectedMo));
	} else {
	    getUpdater().clearSelection();
	}
    }

    /**
     * @param tooltipStringifier
     *            the tooltipStringifier to set
     */
    public void setTooltipStringifier(final MoStringifier tooltipStringifier) {
	this.tooltipStringifier = tooltipStringifier;
    }

    public boolean modelContains(final ManagedObject mo) {
	// getSafeIndex returns -1 when the object is not listed.
	return this.sortedMos.getSafeIndex(mo) != -1;
    }

    public ManagedObject getSourceMo() {
	return this.sourceMo;
    }

    private SelectionUpdater getUpdater() {
	if (this.updater == null) {
	    // Thrown lazily, on the first setEnabled call, instead of at construction.
	    throw new RuntimeException("A 'selection updater' must be " +
		    "registered for this model");
	}
	return this.updater;
    }
}
