/*
 * Clears the delta stored for the single matrix cell selected in a JMoTable. Listeners on both the
 * column model and the row selection model recompute whether the selected cell has a delta, so the
 * action follows selection changes along either axis. actionPerformed deletes that cell's delta
 * through the lines manager, using the same index conversion.
 */
package com.brabetor.client.risk.exante.matrix.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.risk.exante.matrix.model.InstrumentMatrixLinesManager;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

public class DeleteOneDeltaMoAction extends MoAction {

	private final InstrumentMatrixLinesManager matrixLinesManager;
	private final JMoTable matrixJMoTable;
	
	public DeleteOneDeltaMoAction(MoSelectionHandler selectionHandler, InstrumentMatrixLinesManager linesManager, JMoTable matrixJMoTable, Access access) {
		super(linesManager.getLineObjectType(), selectionHandler, access);
		this.matrixLinesManager = linesManager;
		this.matrixJMoTable = matrixJMoTable;
		this.putValue(Action.NAME, ATRResource.getString("Clear"));
		this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("clear.icon"));
		this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("delete.selected.deltaMo"));

		this.matrixJMoTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

			@Override
			public void columnAdded(TableColumnModelEvent e) {
			}

			@Override
			public void columnRemoved(TableColumnModelEvent e) {
			}

			@Override
			public void columnMoved(TableColumnModelEvent e) {
			}

			@Override
			public void columnMarginChanged(ChangeEvent e) {
			}

			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {
				// Adjusting events are skipped so the check runs once, when the selection settles.
				if (e.getValueIsAdjusting()) {
					return;
				}
				selectionChanged();
			}
		});
		
		this.matrixJMoTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}
				// Row changes need their own listener because the column model only reports column
				// selection changes.
				selectionChanged();
			}
		});

		this.setEnabled(false); // initially disabled
	}
	
	/**
	 * Gives the same answer as the selection listeners compute.
	 */
	protected boolean specificallyEnabled() {
		return currentCellSelectionHasDelta();
	}
	
	private void selectionChanged() {
		this.setEnabled(currentCellSelectionHasDelta());
	}
	
	private boolean currentCellSelectionHasDelta() {
		int selectedColumnIndex = this.matrixJMoTable.getSelectedColumn();
		int selectedRowIndex = this.matrixJMoTable.getSelectedRow();
		
		if (selectedColumnIndex == -1 || selectedRowIndex == -1) {    // no cell selected
			return false;
		}

		// table indices to matrix indices
		int rowInstrumentCounter = selectedRowIndex + 1;
		int columnInstrumentCounter = selectedColumnIndex + 1;

		// Counters are one-based: the cell at table row 2, column 4 is looked up as counters 3 and
		// 5.
		return matrixLinesManager.cellHasDelta(rowInstrumentCounter, columnInstrumentCounter);
	}

	public void actionPerformed() {
		int selectedRowIndex = this.matrixJMoTable.getSelectedRow();
		int selectedColumnIndex = this.matrixJMoTable.getSelectedColumn();
		
		// Uses the same +1 conversion as currentCellSelectionHasDelta, so it removes the delta of
		// the cell the enabled state was computed for.
		int rowInstrumentCounter = selectedRowIndex + 1;
		int columnInstrumentCounter = selectedColumnIndex + 1;
		matrixLinesManager.deleteDelta(rowInstrumentCounter, columnInstrumentCounter);
	}

}
