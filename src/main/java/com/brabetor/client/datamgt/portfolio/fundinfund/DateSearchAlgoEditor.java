/*
 * Supplies a table-cell editor for a fund-in-fund structure's date search algorithm column, as a
 * single combo of algorithm objects built once in the constructor and handed back on each edit.
 * getEditor reconfigures that shared combo and enables it only when the last selected structure is
 * not a future or tracker. getEditorValue turns the chosen object into its ID, and editionStopped
 * closes the popup. The enabled check consults the selection handler given at construction, not
 * the isolated one passed to getEditor.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.interfaces.datamgt.operations.portfolio.FundInFundStructureType;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;

class DateSearchAlgoEditor extends DefaultCellEditorProvider {

	/**
	 * Created once and reused for every row edit, so getEditor resets its listeners and enabled
	 * state each time it is handed out.
	 */
	private final JMoComboBox dateSearchAlgoCombo;
	private final MoSelectionHandler selectionHandler;

	DateSearchAlgoEditor(JMoEditorFactory editorFactory, MoSet dataMoSet, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler) {
		super(FundInFundStructureType.DATE_SEARCH_ALGORITHM);
		this.selectionHandler = selectionHandler;
		// The model offers an empty choice so the cell can be cleared to null, and is built with
		// selection propagation turned off.
		MoLinkComboModel moLinkComboModel =
			MoLinkComboModelBuilder
			.init(FundInFundStructureType.DATE_SEARCH_ALGORITHM, dataMoSet, descriptionHandler, selectionHandler)
			.withNullableValue(true)
			.withPropagateSelection(false)
			.getMoLinkComboModel();
		this.dateSearchAlgoCombo = editorFactory.getJMoComboBox(FundInFundStructureType.DATE_SEARCH_ALGORITHM, moLinkComboModel);
	}

	/**
	 * {@inheritDoc} <br/>
	 * Create the editor to edit given value.
	 */
	@Override
	public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler isolatedDescriptionHandler) {
		this.dateSearchAlgoCombo.setSize(16, 20);
		this.dateSearchAlgoCombo.setOpaque(true);
		this.dateSearchAlgoCombo.setForeground(Color.BLACK);
		// Listeners are removed before being added, so repeated edits register this provider only
		// once on the same combo.
		this.dateSearchAlgoCombo.removeFocusListener(this);
		this.dateSearchAlgoCombo.addFocusListener(this);
		this.dateSearchAlgoCombo.removeActionListener(this);
		this.dateSearchAlgoCombo.addActionListener(this);
		// Recomputed on every call because the one combo serves all rows, and the last selected
		// structure may have changed since the previous edit.
		this.dateSearchAlgoCombo.setEnabled(isNotFutureOrTracker(moSet));
		return this.dateSearchAlgoCombo;
	}

	private boolean isNotFutureOrTracker(MoSet moSet) {
		ManagedObject fundInFundStructureMo = this.selectionHandler.getLastSelectedMo(FundInFundStructureType.INSTANCE);
		// With no structure selected the combo stays editable.
		if (fundInFundStructureMo == null) {
			return true;
		}
		return !FifUtils.isFutureOrTracker(moSet, fundInFundStructureMo);
	}

	public void editionStopped(Component editor) {
		if (this.dateSearchAlgoCombo != null) {
			this.dateSearchAlgoCombo.hidePopup();
		}
	}

	/**
	 * Returns the ID field of the selected algorithm, or null when nothing is chosen or when
	 * reading it throws, for instance if the item is not a ManagedObject.
	 */
	public Object getEditorValue() {
		try {
			ManagedObject tDateSearchAlgoMo = (ManagedObject) this.dateSearchAlgoCombo.getSelectedItem();
			if (tDateSearchAlgoMo == null) {
				return null;
			}
			return tDateSearchAlgoMo.get(TDateSearchAlgorithmType.ID);
		} catch (Exception e) {
			return null;
		}
	}

	protected JComponent getCurrentEditor() {
		return this.dateSearchAlgoCombo;
	}
}
