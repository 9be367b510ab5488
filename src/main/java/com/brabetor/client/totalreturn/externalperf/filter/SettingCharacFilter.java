/*
 * Builds a combo of MOs of a link field's target type, optionally narrowed by a MoFilter, and
 * filters setting objects by that choice. The combo's selection goes into a private
 * MoSelectionHandler. acceptSettingMo follows each setting's link to its target and compares ids
 * with the last selected MO. Registered SelectionListeners hear every selection, and the refresh
 * functor runs only when the selection actually changes.
 */
package com.brabetor.client.totalreturn.externalperf.filter;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class SettingCharacFilter implements ComponentFilter<JMoComboBox> {

	private final JMoComboBox selectionComboBox;
	private final MoSelectionHandler localSelectionHandler;
	private final ObjectType targetType;
	private final LinkField settingField;
	private final MoSet moSet;
	/**
	 * When false, setEnabledForShareFilter leaves the combo's enabled state alone.
	 */
	private final boolean isShareFilterOnly;
	/**
	 * Id field of the target type, used both as the combo's key field and for comparison in
	 * acceptSettingMo.
	 */
	private final Field keyField;

	private final List<SelectionListener> selectionListeners = new ArrayList<>();


	SettingCharacFilter(
			final LinkField settingField,
			final MoSet moSet,
			final MoDescriptionHandler descriptionHandler,
			final RefreshFunctor refreshFunctor,
			final boolean isShareFilterOnly) {
		// Defaults the combo contents to MoFilter.ALL.
		this(settingField, moSet, descriptionHandler, refreshFunctor, MoFilter.ALL, isShareFilterOnly);
	}

	SettingCharacFilter(
			final LinkField settingField,
			final MoSet moSet,
			final MoDescriptionHandler descriptionHandler,
			final RefreshFunctor refreshFunctor,
			final MoFilter filter,
			final boolean isShareFilterOnly) {
		this.settingField = settingField;
		this.moSet = moSet;
		this.isShareFilterOnly = isShareFilterOnly;
		this.localSelectionHandler = new MoSelectionHandler();
		this.targetType = settingField.getTargetType();
		this.keyField = this.targetType.getIdField();
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler, false);
		this.selectionComboBox = editorFactory.getSelectionComboBox(keyField ,
				filter,
				true,
				new SelectionChange.Default(targetType, localSelectionHandler) {
					@Override
					public void selected(final ManagedObject selectedMo) {
						// The previous selection is read before super.selected is called, so the
						// comparison is against the selection held before this event.
						final boolean sameSelection = Objects.equals(
								SettingCharacFilter.this.localSelectionHandler.getLastSelectedMo(SettingCharacFilter.this.targetType),
								selectedMo);
						super.selected(selectedMo);
						// Listeners are notified on every event, even when the same MO or null is
						// selected again, and before the refresh functor.
						for (final SelectionListener selectionListener : SettingCharacFilter.this.selectionListeners) {
							selectionListener.selected(selectedMo);
						}

						// Picking the already-selected MO again notifies listeners but skips the
						// refresh.
						if (!sameSelection) {
							refreshFunctor.refresh();
						}
					}
				});
		this.selectionComboBox.setName(MoGuiUtils.getFieldFullName(settingField));
	}

	@Override
	public void clear() {
		this.selectionComboBox.setSelectedItem(null);
		this.selectionComboBox.repaint();
	}

	@Override
	public boolean acceptSettingMo(final ManagedObject settingMo) {
		// Reads the selection handler, not the combo item.
		final ManagedObject selectedMo = localSelectionHandler.getLastSelectedMo(targetType);

		if (selectedMo == null) {
			// Without filter, all mo are supported
			return true;
		}
		// Resolves the setting's link to its target MO in moSet, then compares the key field of
		// both. For example, a selected target with id 3 accepts only settings linking to id 3.
		final ManagedObject targetMo = MoLinkUtils.findTargetMo(settingMo, this.settingField, this.moSet);
		return MoUtils.fieldIsEquals(this.keyField, selectedMo, targetMo);
	}

	@Override
	public JMoComboBox getComponent() {
		return this.selectionComboBox;
	}

	@Override
	public void refresh() {
		this.selectionComboBox.refresh();
	}

	@Override
	public boolean isFilterEnabled() {
		return selectionComboBox.getSelectedItem() != null;
	}

	@Override
	public void setEnabledForShareFilter(final boolean isEnabled) {
		// Only filters built with isShareFilterOnly true react.
		if (this.isShareFilterOnly) {
			this.selectionComboBox.setEnabled(isEnabled);
		}
	}

	/**
	 * Listeners run inside the combo's selection handling, in the order they were added.
	 */
	void addSelectionListener(final SelectionListener selectionListener) {
		this.selectionListeners.add(selectionListener);
	}

	interface SelectionListener {

		void selected(ManagedObject selectedMo);
	}

}
