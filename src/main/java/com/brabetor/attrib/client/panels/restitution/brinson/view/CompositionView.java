/*
 * Wraps one attribution result as a composition view for its host panel. The view keeps the mo
 * set, root result row and column filter given at construction. It places the tree table and
 * toolbar it is handed into its own panel. It also builds the hierarchy manager that groups and
 * sorts result rows. Two call orders matter: setOpenInstrumentAction must run before
 * setSelectedResult, and getHierarchyBasedFunctor returns null until getHierarchyManager has run
 * once.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.view;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.table.tableModels.ColumnFilter;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.SegmentableResultHierarchy;
import com.brabetor.metamodel.segmentation.ClassificationSorter;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.equity.EquityAttributionTableType;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public class CompositionView implements View {

	/**
	 * Held only for the host through getModelId and setModelId, and null until the host sets it.
	 */
	private Integer compositionModelId;
	private JTreeTableScrollPane compositionTable;
	/**
	 * Created once with the view, so getContainer returns the same panel before and after
	 * setTreeTable fills it.
	 */
	private final JPanel compositionTablePanel = new JPanel(new BorderLayout());
	private CustomAbstractAction action;
	private final MoSet moSet;
	private final ManagedObject rootResultMo;
	private final AttrResult attrResult;
	private final ColumnFilter columnFilter;
	/**
	 * Replaced on each getHierarchyManager call, so it always matches the most recently built
	 * manager.
	 */
	private SegmentableResultHierarchy equityHierarchyFunctor;

	public CompositionView(MoSet moSet, ManagedObject rootResultMo, AttrResult attrResult,
			ColumnFilter columnFilter) {
		this.moSet = moSet;
		this.rootResultMo = rootResultMo;
		this.attrResult = attrResult;
		this.columnFilter = columnFilter;
	}

	@Override
	public Integer getModelId() {
		return compositionModelId;
	}

	@Override
	public void setModelId(Integer modelId) {
		this.compositionModelId = modelId;
	}
	
	@Override
	public ObjectType getTableModelType() {
		return EquityAttributionTableType.INSTANCE;
	}

	public JTreeTableScrollPane getTreeTable() {
		return compositionTable;
	}

	@Override
	public void setTreeTable(JTreeTableScrollPane jMoTreeTable, JToolBar treeToolBar, boolean thirdCurrencyconversion) {
		this.compositionTable = jMoTreeTable;
		this.compositionTable.setName("compositionTable");

		// The warning label goes into the caller's toolbar only when the flag is true, and it
		// shows up once that toolbar is placed above the table.
		if(thirdCurrencyconversion){
			AlertLabel warningLabel = new AlertLabel();
			warningLabel.setName("thirdCurrencyLabelWarning");
			warningLabel.info(ATRResource.getString("thirdCurrencyConversion.warning"),
					IconsResource.getImageIcon("warning.icon"));
			treeToolBar.add(warningLabel);
		}

		// The toolbar takes the top of the panel and the table fills the rest.
		compositionTablePanel.add(treeToolBar, BorderLayout.NORTH);
		compositionTablePanel.add(compositionTable, BorderLayout.CENTER);

	}

	@Override
	public MoSet getComponentMoSet() {
		return moSet;
	}

	@Override
	public JPanel getContainer() {
		return compositionTablePanel;
	}

	@Override
	public void setSelectedResult(ManagedObject mo) {
		// Uses the action stored by setOpenInstrumentAction, so that setter must have run first.
		updateOpenInstrumentActionState(mo, this.action);
		
	}

	@Override
	public void setOpenInstrumentAction(CustomAbstractAction action) {
		this.action = action;

	}

	@Override
	public HierarchyManager getHierarchyManager() {
		// Each call starts a new builder and a new functor, and does not reuse one built earlier.
		HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(getComponentMoSet());
		equityHierarchyFunctor = new SegmentableResultHierarchy(attrResult);
		// Result rows are grouped by the functor and ordered by user-defined group and then
		// instrument, and the tree is rooted at the result row given at construction.
		return builder.declare(attrResult.getObjectType(), equityHierarchyFunctor)
				.registerSorter(attrResult.getObjectType(), new ClassificationSorter(
						attrResult.getUserDefinedGroupField(), attrResult.getInstrumentField(),
						getComponentMoSet()))
				.get(rootResultMo);
	}

	@Override
	public ColumnFilter getColumnFilter() {
		return columnFilter;
	}

	@Override
	public SegmentableResultHierarchy getHierarchyBasedFunctor() {
		return equityHierarchyFunctor;
	}

	/**
	 * Updates the Open instrument action button
	 * 
	 * @param mo
	 *            The selected equity result mo
	 * @param action
	 *            Open instrument action
	 */
	private void updateOpenInstrumentActionState(ManagedObject mo, CustomAbstractAction action) {
		// With no selection the action is off; otherwise it is on only when the row carries an
		// instrument id, so a group row with a null instrument field leaves it disabled.
		if (mo == null) {
			action.setEnabled(false);
		} else {
			Integer instrId = mo.get(attrResult.getInstrumentField());
			action.setEnabled(instrId != null);
		}
	}
}
