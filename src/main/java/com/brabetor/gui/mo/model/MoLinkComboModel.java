/*
 * Combo model that edits one link field of the selected source object. Its items are the
 * target-type objects that pass a combined filter, and the shown item is the target the source
 * currently links to. Picking an item writes that target's key into the link through moSet.update
 * and, if enabled, selects the target in the selection handler. When the link's object type
 * carries a ManageObjectKeyProvider, target lookup, key values and filtering go through that
 * provider instead of MoLinkUtils and MoUtils, and the content is reloaded on every source
 * selection.
 */
package com.brabetor.gui.mo.model;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManageObjectKeyProvider;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;

import java.util.List;

/**
 * Bridge between a Managed object and a ComboBox. It displays all Managed Object
 * associated to one Link and fires Updates.
 */
public class MoLinkComboModel extends AbstractMoComboModel implements MoUpdateListener {
	private final MoSelectionHandler selectionHandler;
	private final LinkField linkField;
	private final MoFilter moFilter;
	/**
	 * Adds a null item so the user can clear the link.
	 */
	private final boolean addNullValue;
	private final boolean propagateSelection;
	private final boolean resetContentOnSelection;
	/**
	 * Null unless the source type provides one; choosing between the two lookup paths depends on
	 * it.
	 */
	private final ManageObjectKeyProvider objectKeyProvider;

	public MoLinkComboModel(final LinkField linkField, final MoSet moSet, final MoDescriptionHandler descriptionHandler,
			final MoSelectionHandler selectionHandler, final MoFilter filter, final boolean addNullValue,
			final boolean resetContentOnSelection, final boolean propagateSelection) {
		// Display, tooltip and sort behaviour default to what the description handler defines for
		// the link's target type.
		this(linkField, moSet, descriptionHandler, selectionHandler, filter, addNullValue, resetContentOnSelection,
				propagateSelection, descriptionHandler.getStringifier(linkField.getTargetType()), descriptionHandler
						.getTooltipStringifier(linkField.getTargetType()), descriptionHandler
						.getComparableProvider(linkField.getTargetType()));
	}

	/* This constructor is used by MoLinkComboModelBuilder */
	protected MoLinkComboModel(final LinkField linkField, final MoSet moSet,
			final MoDescriptionHandler descriptionHandler, final MoSelectionHandler selectionHandler,
			final MoFilter filter, final boolean addNullValue, final boolean resetContentOnSelection,
			final boolean propagateSelection, final MoStringifier stringifier,
			final MoStringifier tooltipStringifier, final MoComparableProvider comparableProvider) {
		super(linkField.getObjectType(), moSet, stringifier, tooltipStringifier, selectionHandler, comparableProvider,
				descriptionHandler);
		this.linkField = linkField;
		this.objectKeyProvider = linkField.getObjectType().getAdditionalData(
				ManageObjectKeyProvider.ID);
		this.selectionHandler = selectionHandler;
		this.resetContentOnSelection = resetContentOnSelection;
		// The caller's filter is always wrapped, so a null filter is allowed.
		this.moFilter = new LinkComboFilter(filter, linkField);
		this.addNullValue = addNullValue;
		this.propagateSelection = propagateSelection;
		// The initial load runs while sourceMo is still null, so only the wrapped filter applies,
		// not a key-provider filter.
		addMosToModel(reloadMos());
		// Updates to both sides matter: the link value lives on the object type, while the
		// displayed texts come from the target type.
		moSet.addUpdateChangeListener(linkField.getObjectType(), this);
		moSet.addUpdateChangeListener(linkField.getTargetType(), this);
		moSet.addResetChangeListener(linkField.getObjectType(), this);
		moSet.addResetChangeListener(linkField.getTargetType(), this);
	}

	public void update() {
		addMosToModel(reloadMos());
		// setEnabled(true) reselects the current item and needs a registered SelectionUpdater.
		setEnabled(true);
		fireContentsChanged(this, 0, getSize() - 1);
	}

	@Override
	public void moSelected(final ManagedObject mo) {
		this.sourceMo = mo;
		// With a key provider, the list filter depends on the source object, so the content must
		// be rebuilt for each new source.
		if (this.resetContentOnSelection || (this.objectKeyProvider != null)) {
			addMosToModel(reloadMos());
			fireContentsChanged(this, 0, getSize());
		}
		updateDisplayedValue();
		setEnabled(mo != null);
	}

	@Override
	public void mosSelected(final ManagedObject[] mos) {
		moSelected(null);
	}

	@Override
	protected void updateDisplayedValue() {
		// Each branch goes through setSelectedItem and therefore selectionChange, which writes the
		// resolved key back to the source and may propagate the selection.
		if (this.sourceMo == null) {
			setSelectedItem(null);
		} else if (this.objectKeyProvider == null) {
			setSelectedItem(MoLinkUtils.findTargetMo(this.sourceMo, this.linkField, this.moSet));
		} else {
			setSelectedItem(this.moSet.findMo(this.objectKeyProvider.getTargetLinkKey(this.sourceMo, this.linkField)));
		}
		fireContentsChanged(this, 0, getSize());
	}

	@Override
	protected List<ManagedObject> reloadMos() {
		MoFilter filter = this.moFilter;
		// The key provider can narrow the targets according to the current source, wrapping the
		// base filter it is given.
		if ((this.sourceMo != null) && (this.objectKeyProvider != null)) {
			filter = this.objectKeyProvider.getFilter(this.sourceMo, this.linkField, this.moFilter);
		}
		final List<ManagedObject> mos = this.moSet.getAll(this.linkField.getTargetType(), filter);
		// The null item is added after filtering, so no filter ever removes it.
		if (this.addNullValue) {
			mos.add(null);
		}
		return mos;
	}

	@Override
	protected void selectionChange() {
		if (this.sourceMo == null) {
			return;
		}
		// A null key is written when nothing is picked, which clears the link.
		Integer key;
		if (this.objectKeyProvider == null) {
			key = (this.selectedMo == null ? null : MoUtils.getKey(this.selectedMo));
		} else {
			key = this.objectKeyProvider.getTargetKeyValue(this.selectedMo, this.linkField);
		}
		// Nothing is written while no source is selected, thanks to the early return above.
		this.moSet.update(this.sourceMo.getKey(), this.linkField, key);
		propagateSelection();
	}

	@Override
	public void moUpdated(final ManagedObject mo, final Field field, final Object oldValue) {
		// A change to this link on the current source object refreshes the display; a change to a
		// target reloads the list so the displayed texts stay current.
		if (field.equals(this.linkField) && MoUtils.equals(mo, this.sourceMo)) {
			updateDisplayedValue();
		} else if (mo.getObjectType().equals(this.linkField.getTargetType())) {
			addMosToModel(reloadMos());
			updateDisplayedValue();
		}
	}

	private void propagateSelection() {
		if (!this.propagateSelection) {
			return;
		}
		// A null pick clears the selection for the whole target type instead of selecting nothing.
		if (this.selectedMo == null) {
			this.selectionHandler.clearSelection(this.linkField.getTargetType());
		} else {
			this.selectionHandler.select(this.selectedMo);
		}
	}

	/**
	 * Prefers the tooltip stringifier defined for the target type and uses the given one only when
	 * the handler returns null.
	 */
	private static MoStringifier getTooltipStringifier(final LinkField lf, final MoDescriptionHandler descriptionHandler,
			final MoStringifier tooltipStringifier) {
		final MoStringifier customToolTipStringifier = descriptionHandler.getTooltipStringifier(lf.getTargetType());
		if (customToolTipStringifier != null) {
			return customToolTipStringifier;
		}
		return tooltipStringifier;
	}

	/**
	 * Accepts an object only if it passes both the caller's filter and any filter registered for
	 * the link field in LinkFieldFilters; a missing filter on either side becomes MoFilter.ALL.
	 */
	private static class LinkComboFilter implements MoFilter {

		private final MoFilter filterNotNull;
		private final MoFilter additionalFilter;

		/**
		 * @param notNullFilter
		 *            A filter to apply to the linked Managed objects.
		 */
		private LinkComboFilter(final MoFilter notNullFilter, final LinkField linkField) {
			if (notNullFilter == null) {
				this.filterNotNull = MoFilter.ALL;
			} else {
				this.filterNotNull = notNullFilter;
			}
			if (LinkFieldFilters.get(linkField) == null) {
				this.additionalFilter = MoFilter.ALL;
			} else {
				this.additionalFilter = LinkFieldFilters.get(linkField);
			}
		}

		@Override
		public boolean accept(final ManagedObject mo) {
			return this.filterNotNull.accept(mo) && this.additionalFilter.accept(mo);
		}

	}

}
