/*
 * Supplies a table cell editor for an aggregated configuration's benchmark. getEditor builds a
 * combo box of benchmarks whose selection callback writes the chosen benchmark id straight into
 * the edited aggregated configuration row. getEditorValue and updateValue let the table read that
 * id back and store it in the same column.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated;

import com.brabetor.attrib.client.panels.portfolio.config.mo.LinkedBenchConfigMoStringifier;
import com.brabetor.client.components.benchmark.BenchConfigMoStringifier;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.metamodel.benchmark.BenchmarkType;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * CellEditorProvider that uses a JMOComboBox to show the possible values
 */
class BenchmarkCellEditorProvider extends AbstractCellEditorProvider {

	/**
	 * Replaced on every getEditor call; until the first call it is null, which getEditorValue
	 * checks for.
	 */
	private JMoComboBox editor;

	protected JComponent getCurrentEditor() {
		return editor;
	}

	/**
	 * Cell values are rendered through the benchmark id column of the aggregated configuration,
	 * not through the benchmark object itself.
	 */
	public MoStringifier getValueStringifier(MoDescriptionHandler mdh) {
		return new LinkedBenchConfigMoStringifier(AggregatedConfigurationType.BENCH_ID);
	}

	public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler mdh) {
		return null;
	}

	public Component getEditor(final MoSet moSet, final MoSelectionHandler selectionHandler, MoDescriptionHandler mdh) {
		// The row being edited is taken from the selection, so a row must be selected before the
		// editor is built.
		final ManagedObject aggregatedConfigMo = selectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE);
		JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, mdh, false);
		editor = factory.getSelectionComboBox(BenchmarkType.BENCH_NAME, MoFilter.ALL, true, new SelectionChange() {
			@Override
			public void selected(ManagedObject newSelection) {
				// Stays null when the combo is cleared, so the row's benchmark id is reset to
				// null.
				Integer id = null;
				if (newSelection == null) {
					selectionHandler.clearSelection(BenchmarkType.INSTANCE);
				} else {
					selectionHandler.select(newSelection);
					id = newSelection.get(BenchmarkType.BENCH_ID);
				}
				moSet.update(aggregatedConfigMo.getKey(), AggregatedConfigurationType.BENCH_ID, id);
			}
		}, new BenchConfigMoStringifier());

		// Re-selects the edited row after the combo is built, so the selection again points at the
		// row that the callback updates.
		selectionHandler.forceSelect(aggregatedConfigMo);
		// The provider itself listens for focus events on the combo, which requires the abstract
		// base to implement FocusListener.
		editor.addFocusListener(this);
		return editor;
	}

	public Object getEditorValue() {
		if (editor == null)
			return null;

		// Returns the selected benchmark's id; it returns null when no editor exists yet or
		// nothing is selected.
		ManagedObject newBenchMo = (ManagedObject) editor.getSelectedItem();
		if (newBenchMo == null)
			return null;
		else
			return newBenchMo.get(BenchmarkType.BENCH_ID);
	}

	public void updateValue(MoSet moSet, ManagedObject moToModify, Object value) {
		moSet.update(moToModify.getKey(), AggregatedConfigurationType.BENCH_ID, (Integer) value);
	}

	public void editionStopped(Component editorComponent) {
		if (editorComponent != null)
			editorComponent.setVisible(false);
	}

}
