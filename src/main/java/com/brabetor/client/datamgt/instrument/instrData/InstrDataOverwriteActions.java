/*
 * Builds the two table menu actions that create and delete an overwrite record for the indicator
 * value in the selected row and column of an instrument data table, and keeps their enabled state
 * in step with the selection. An overwrite is matched by the selected row's instrument, date and
 * data provider plus an indicator source derived from the selected column's double field. Creating
 * an overwrite copies its value into the row object and forces a reselect, and deleting one forces
 * a reselect too, so the selection listener registered by addListeners re-evaluates both actions.
 * setOverwriteButtonsStatus calls setEnabled on both actions, so addInsertOverwriteAction and
 * addRemoveOverwriteAction must have run before the selection or mouse listener fires.
 */
package com.brabetor.client.datamgt.instrument.instrData;

import com.brabetor.client.tablemodels.TableModelBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.utils.AddActionBuilder;
import com.brabetor.gui.mo.panel.utils.DefaultValuesProviderImpl;
import com.brabetor.gui.mo.panel.utils.RemoveActionBuilder;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsOverwriteType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Date;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/*
 * Resposible for creation and changing state of add and remove overwrite actions
 */
class InstrDataOverwriteActions {

	/**
	 * Supplies the row object type and its instrument, date and data provider fields, which are
	 * the keys used to match and prefill overwrites.
	 */
	private final InstrDataKeyFields keyFields;
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final AbstractInstrDataPanel abstractInstrDataPanel;
	private final InstrDataTableMouseListener instrDataTableMouseListener;
	private CustomAbstractAction addInstrumentIndicatorOverwriteAction;
	private CustomAbstractAction removeInstrumentIndicatorOverwriteAction;

	InstrDataOverwriteActions(InstrDataKeyFields keyFields, MoSet moSet, MoSelectionHandler selectionHandler, AbstractInstrDataPanel abstractInstrDataPanel) {
		this.keyFields = keyFields;
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.abstractInstrDataPanel = abstractInstrDataPanel;
		// Created once, so getInstrDataTableMouseListener always hands out the same instance.
		instrDataTableMouseListener = new InstrDataTableMouseListener();
	}

	/*
	Returns the overwrite mo matching the given indicator mo and the selected indicator column, or null if there is none
	 */
	ManagedObject getSelectedOverwrite(ManagedObject indicatorMo) {

		// The four filters are combined with AND; if several overwrites match, only the first one
		// the set returns is used.
		return moSet.getAll(
				InstrumentIndicatorsOverwriteType.INSTANCE,
				new AndFilter(
						new MoFieldFilter(InstrumentIndicatorsOverwriteType.INSTR_ID, indicatorMo.get(keyFields.getInstrument())),
						new MoFieldFilter(InstrumentIndicatorsOverwriteType.INDICATOR_DATE, indicatorMo.get(keyFields.getDate())),
						new MoFieldFilter(InstrumentIndicatorsOverwriteType.DATA_SOURCE_ID, indicatorMo.get(keyFields.getDataProvider())),
						new MoFieldFilter(InstrumentIndicatorsOverwriteType.INDICATOR_SOURCE, getSelectedIndicatorSource())
				)
		).getFirstOrNull();
	}

	/*
	 null when no overwritable indicator column is selected
	 */
	private String getSelectedIndicatorSource() {
		// Stays null when the selected column does not qualify, and that null is then used as the
		// indicator source filter value.
		String indicatorSource = null;
		DoubleField selectedField = getSelectedIndicatorField();
		if (selectedField!=null){
			indicatorSource = TIndicatorTypeType.getIndicatorSource(selectedField);
		}
		return indicatorSource;
	}

	/*
	Returns the double field of the selected table column if its name is part of one of the overwritten fields in the model, otherwise null.
	 */
	private DoubleField getSelectedIndicatorField() {
		// Reads the column afresh on every call, so the result follows the table's current column
		// selection, not a stored one.
		int selectedColumnIndex = abstractInstrDataPanel.getInstrDataTable().getSelectedColumn();
		Column selectedColumn = abstractInstrDataPanel.getInstrDataTable().getColumn(selectedColumnIndex);
		Stream<Field> stream = abstractInstrDataPanel.getOverwrittenFieldsInModel().stream();
		// The null checks come before any getName call, and column 0 is never treated as an
		// indicator. The name test is substring containment: a selected field named "Px" matches
		// an overwritten field named "PxClose".
		if (
				selectedColumn != null
						&& selectedColumnIndex != 0
						&& selectedColumn.getField() != null
						&& stream.anyMatch(field -> field.getName().contains(selectedColumn.getField().getName()))
						&& DoubleField.class.isInstance(selectedColumn.getField())
				) {
			return (DoubleField) selectedColumn.getField();
		}
		return null;
	}

	/*
	This method is used to get underlying indicator source field. It is based on the table column model sorting field of the given double field.
	 */
	static DoubleField getIndicatorField(Field modelField) {
		// Reads the column model accessor stored under COLUMN_MODEL_KEY and returns its sorting
		// field; a ClassCastException follows if that data is not an Accessor or the sorting field
		// is not a DoubleField. Any field that is not a DoubleField yields null.
		if (DoubleField.class.isInstance(modelField)) {
			return (DoubleField) ((TableModels.Accessor) modelField.getAdditionalData((TableModels.COLUMN_MODEL_KEY))).getSortingField();
		}
		return null;
	}

	void addInsertOverwriteAction(TableModelBuilder builder, MoSelectionHandler selectionHandler, MoAccess moAccess) {

		// The action is built only on the first call; later calls only add the same action to the
		// builder again, so their selectionHandler and moAccess arguments are ignored.
		if (addInstrumentIndicatorOverwriteAction == null) {
			// The dialog asks only for INDICATOR_VALUE, while the key fields are filled by the
			// default values provider from the current row and column.
			addInstrumentIndicatorOverwriteAction = AddActionBuilder.init(InstrumentIndicatorsOverwriteType.INSTANCE, moAccess, moSet, false, abstractInstrDataPanel)
					.withAdditionalInputFields(Collections.singletonList(InstrumentIndicatorsOverwriteType.INDICATOR_VALUE))
					.withDefaultValuesProvider(getDefaultValuesProvider())
					.withKeyLabel("button.add.overwrite")
					.withTitle("button.add.overwrite")
					.withSelectionHandler(selectionHandler)
					.withCustomDoubleFormatFunctor(
							() -> {
								// Lets the value in the dialog use the selected column's display
								// format; returns null when no qualifying column is selected.
								DoubleField selectedIndicatorField = getSelectedIndicatorField();
								if (selectedIndicatorField != null) {
									return selectedIndicatorField.getDoubleDisplayFormat();
								} else {
									return null;
								}
							}
					).withAfterCreationFunctor(
							(moSelectionHandler, moSet, key) -> {
								// Runs after the new overwrite is stored, so key identifies that
								// new overwrite in moSet.
								ManagedObject selectedIndicatorMo = moSelectionHandler.getLastSelectedMo(keyFields.getObjectType());

								if (selectedIndicatorMo != null) {
									DoubleField selectedIndicatorField = getSelectedIndicatorField();
									if (selectedIndicatorField != null) {
										// The row's indicator field is set to the overwrite value,
										// so the table shows the overwritten number without
										// reloading.
										final Double overwriteValue = moSet.getMo(key).get(InstrumentIndicatorsOverwriteType.INDICATOR_VALUE);
										// update the selected indicator with the overwrite value ...
										moSet.update(selectedIndicatorMo.getKey(),
												selectedIndicatorField,
												overwriteValue);

										// ... force update selection
										moSelectionHandler.forceSelect(selectedIndicatorMo);
									}
								}
							}
					).get();

			// Starts disabled; only setOverwriteButtonsStatus enables it.
			addInstrumentIndicatorOverwriteAction.setEnabled(false);
		}
		builder.addMenuItem(addInstrumentIndicatorOverwriteAction);
	}

	void addRemoveOverwriteAction(TableModelBuilder builder, MoSelectionHandler selectionHandler) {

		if (removeInstrumentIndicatorOverwriteAction == null) {

			// Built on the row object type, not the overwrite type, so the functor receives the
			// selected indicator row and deletes the overwrite matching it and the selected
			// column.
			removeInstrumentIndicatorOverwriteAction = RemoveActionBuilder.init(keyFields.getObjectType(), selectionHandler, moSet, false, abstractInstrDataPanel)
					.withCustomKeyLabel("button.remove.overwrite")
					.withCustomConfirmationMessage("delete.overwrite.confirmation")
					.withCustomMoFunctor(
							moObject -> {
								final ManagedObject mo = moObject;

								final ManagedObject overwriteMoToDelete = getSelectedOverwrite(mo);
								// Nothing is deleted and no reselect happens when no overwrite
								// matches.
								if (overwriteMoToDelete != null) {
									moSet.delete(overwriteMoToDelete.getKey());

									// forces new check of the selections
									selectionHandler.forceSelect(mo);
								}
							}
					)
					.getRemoveAction();

			// Starts disabled; only setOverwriteButtonsStatus enables it.
			removeInstrumentIndicatorOverwriteAction.setEnabled(false);
		}

		builder.addMenuItem(removeInstrumentIndicatorOverwriteAction);
	}

	void addListeners() {
		// The cast chooses the single-selection listener, so each row selection change
		// re-evaluates both actions with the newly selected row.
		selectionHandler.addListener(keyFields.getObjectType(), (MoSingleSelectionListener) this::setOverwriteButtonsStatus);
	}

	CustomAbstractAction getAddOverwriteAction() {
		return addInstrumentIndicatorOverwriteAction;
	}

	CustomAbstractAction getRemoveOverwriteAction() {
		return removeInstrumentIndicatorOverwriteAction;
	}

	InstrDataTableMouseListener getInstrDataTableMouseListener() {
		return instrDataTableMouseListener;
	}

	private static ManagedObject getSelectedIndicatorMo(MoSelectionHandler selectionHandler ,InstrDataKeyFields keyFields) {
		return selectionHandler.getLastSelectedMo(keyFields.getObjectType());
	}

	@NotNull
	private DefaultValuesProviderImpl getDefaultValuesProvider() {
		// Each supplier is evaluated on demand and reads the current selection, so the new
		// overwrite gets the keys of the last selected row and the selected column; the first
		// three dereference that row and need one to be selected.
		final DefaultValuesProviderImpl provider = new DefaultValuesProviderImpl();
		provider.add(
				InstrumentIndicatorsOverwriteType.INSTR_ID,
				() -> (getSelectedIndicatorMo(selectionHandler,keyFields).get(keyFields.getInstrument()))
		);
		provider.add(
				InstrumentIndicatorsOverwriteType.DATA_SOURCE_ID,
				() -> (getSelectedIndicatorMo(selectionHandler,keyFields).get(keyFields.getDataProvider()))
		);
		provider.add(
				InstrumentIndicatorsOverwriteType.INDICATOR_DATE,
				() -> (getSelectedIndicatorMo(selectionHandler,keyFields).get(keyFields.getDate()))
		);
		provider.add(
				InstrumentIndicatorsOverwriteType.INDICATOR_SOURCE,
				this::getSelectedIndicatorSource
		);
		return provider;
	}

	private void setOverwriteButtonsStatus(ManagedObject mo) {

		// Add is enabled only for a non-null row for which isMixedSourceSelected is true, with no
		// existing overwrite for the row and column, and a qualifying indicator column selected.
		getAddOverwriteAction().setEnabled(
				mo != null &&
						abstractInstrDataPanel.isMixedSourceSelected(mo) &&
						getSelectedOverwrite(mo) == null &&
						getSelectedIndicatorField() != null
		);

		// Remove needs an existing overwrite for the row and selected column and does not check
		// the column separately.
		getRemoveOverwriteAction().setEnabled(
				mo != null &&
						abstractInstrDataPanel.isMixedSourceSelected(mo) &&
						getSelectedOverwrite(mo) != null
		);
	}


	/**
	 * Re-evaluates both actions from the last selected row and the table's current column on
	 * click, press, release and enter, so the state also follows mouse input on the table.
	 */
	class InstrDataTableMouseListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent e) {
			setOverwriteButtonsStatus(getSelectedIndicatorMo(selectionHandler, keyFields));
		}

		@Override
		public void mousePressed(MouseEvent e) {
			setOverwriteButtonsStatus(getSelectedIndicatorMo(selectionHandler, keyFields));
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			setOverwriteButtonsStatus(getSelectedIndicatorMo(selectionHandler, keyFields));
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			setOverwriteButtonsStatus(getSelectedIndicatorMo(selectionHandler, keyFields));

		}

		@Override
		public void mouseExited(MouseEvent e) {

		}
	}

}
