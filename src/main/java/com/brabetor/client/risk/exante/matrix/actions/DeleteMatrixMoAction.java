/*
 * Removes a node of the matrix tree together with the records behind it. A selection listener
 * enables the action only for nodes that carry both a matrix and a matrix date. A node without a
 * first instrument is treated as a date: deleting it removes each of its delta nodes with their
 * modification records, then the matching date records and finally the node itself. Other
 * deletable nodes are deltas, removed with their modification records. After either deletion the
 * hierarchy is rebuilt and the left table's state is restored.
 */
package com.brabetor.client.risk.exante.matrix.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.risk.exante.matrix.model.AtrskMatrixTreeInstanceType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.metamodel.risk.AtrskMatrixDatesType;
import com.brabetor.metamodel.risk.AtrskMatrixModifType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.Action;

public class DeleteMatrixMoAction extends MoAction {

	private final MoSet moSet;
	private final JMoTreeTable leftTable;
	private final HierarchyManager hierarchyManager;

	public DeleteMatrixMoAction(MoSelectionHandler selectionHandler, MoSet moSet, JMoTreeTable leftTable, HierarchyManager hierarchyManager) {
		super(AtrskMatrixTreeInstanceType.INSTANCE, selectionHandler, Access.FULL);
		this.moSet = moSet;
		this.leftTable = leftTable;
		this.hierarchyManager = hierarchyManager;
		this.putValue(Action.NAME, ATRResource.getString("button.Remove"));
		this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
		this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("delete.tooltip"));
		this.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("delete.tooltip"));
		setEnabled(false);
		// Keeps enablement in step with the selection; a null selection disables the action.
		selectionHandler.addListener(AtrskMatrixTreeInstanceType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				DeleteMatrixMoAction.this.setEnabled(mo != null && canBeDeleted(mo));
			}});
		
	}


	public void actionPerformed() {
		ManagedObject treeInstanceMo = selectionHandler.getLastSelectedMo(AtrskMatrixTreeInstanceType.INSTANCE);
		if (isDate(treeInstanceMo)) {
			// State is captured before deleting and restored after hierarchyManager.reset()
			// rebuilds the tree, so the table returns to its earlier state instead of a freshly
			// rebuilt one.
			JMoTreeTableState state = leftTable.getCurrentState();
			deleteDate(treeInstanceMo);
			hierarchyManager.reset();
			state.restore();
		} else {
			JMoTreeTableState state = leftTable.getCurrentState();
			deleteDelta(treeInstanceMo);
			hierarchyManager.reset();
			state.restore();
		}
	}
	
	private boolean isDate(ManagedObject mo) {
		// For a deletable node this means matrix and date set but no first instrument.
		return isNotMatrix(mo) && mo.get(AtrskMatrixTreeInstanceType.FIRST_INSTRUMENT) == null;
	}

	private boolean isNotMatrix(ManagedObject mo) {
		// True when MATRIX is null or MATRIX_DATE is set.
		return !isNotPortfolio(mo) || mo.get(AtrskMatrixTreeInstanceType.MATRIX_DATE) != null; 
	}

	private boolean isNotPortfolio(ManagedObject mo) {
		return mo.get(AtrskMatrixTreeInstanceType.MATRIX) != null;
	}
	
	private void deleteDate(ManagedObject treeInstanceMo) {
		// Delta nodes under this date share its matrix and date and have a first instrument; each
		// goes through deleteDelta so its modification records are removed as well.
		List<ManagedObject> deltaMos = moSet.getAll(AtrskMatrixTreeInstanceType.INSTANCE,
													new AndFilter(new MoFilter[] {
														new MoFieldFilter(AtrskMatrixTreeInstanceType.MATRIX, treeInstanceMo.get(AtrskMatrixTreeInstanceType.MATRIX)),
														new MoFieldFilter(AtrskMatrixTreeInstanceType.MATRIX_DATE, treeInstanceMo.get(AtrskMatrixTreeInstanceType.MATRIX_DATE)),
														new IsNotNullFilter(AtrskMatrixTreeInstanceType.FIRST_INSTRUMENT)
													}));
		for (ManagedObject deltaMo : deltaMos) {
			deleteDelta(deltaMo);
		}
		// Date records are matched on matrix id and calculation date only.
		List<ManagedObject> dateMos = moSet.getAll(AtrskMatrixDatesType.INSTANCE,
				new AndFilter(new MoFilter[] {
					new MoFieldFilter(AtrskMatrixDatesType.MATRIX_ID, treeInstanceMo.get(AtrskMatrixTreeInstanceType.MATRIX)),
					new MoFieldFilter(AtrskMatrixDatesType.CALCUL_DATE, treeInstanceMo.get(AtrskMatrixTreeInstanceType.MATRIX_DATE))
				}));
		for (ManagedObject dateMo : dateMos) {
			moSet.delete(dateMo.getKey());
		}
		moSet.delete(treeInstanceMo.getKey());
	}

	private void deleteDelta(ManagedObject treeInstanceMo) {
		// Modification records must match the node on all five fields, so simulation and
		// non-simulation deltas for the same instrument pair are kept apart.
		List<ManagedObject> deltaMos = moSet.getAll(AtrskMatrixModifType.INSTANCE,
													new AndFilter(new MoFilter[] {
														new MoFieldFilter(AtrskMatrixModifType.MATRIX_ID, treeInstanceMo.get(AtrskMatrixTreeInstanceType.MATRIX)),
														new MoFieldFilter(AtrskMatrixModifType.CALCUL_DATE, treeInstanceMo.get(AtrskMatrixTreeInstanceType.MATRIX_DATE)),
														new MoFieldFilter(AtrskMatrixModifType.IS_SIMULATION, treeInstanceMo.get(AtrskMatrixTreeInstanceType.IS_SIMULATION)),
														new MoFieldFilter(AtrskMatrixModifType.FIRST_INSTRUMENT, treeInstanceMo.get(AtrskMatrixTreeInstanceType.FIRST_INSTRUMENT)),
														new MoFieldFilter(AtrskMatrixModifType.SECOND_INSTRUMENT, treeInstanceMo.get(AtrskMatrixTreeInstanceType.SECOND_INSTRUMENT))
													}));
		for (ManagedObject deltaMo : deltaMos) {
			moSet.delete(deltaMo.getKey());
		}
		moSet.delete(treeInstanceMo.getKey());
	}

	private boolean canBeDeleted(ManagedObject treeInstanceMo) {
		// Reduces to MATRIX and MATRIX_DATE both set: a node with MATRIX 5 and no date gives
		// isNotPortfolio true but isNotMatrix false, so it is not deletable; a null MATRIX fails
		// at once.
		return isNotPortfolio(treeInstanceMo) && isNotMatrix(treeInstanceMo);
	}
	
	protected boolean specificallyEnabled() {
		// Same test as the selection listener, applied to the last selected object of this
		// action's type.
		ManagedObject mo = selectionHandler.getLastSelectedMo(objectType);
		return mo != null && canBeDeleted(mo);
	}

}
