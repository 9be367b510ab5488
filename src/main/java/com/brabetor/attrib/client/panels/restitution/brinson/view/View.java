/*
 * Contract between a result panel and the view it shows. The host hands the view a tree table, a
 * toolbar, selection changes and an open-instrument action. It reads back the container panel, the
 * data set, the column filter, the table model type, and the hierarchy manager together with its
 * functor. In CompositionView, the functor is null until the hierarchy manager has been built.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.view;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.table.tableModels.ColumnFilter;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.results.SegmentableResultHierarchy;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public interface View {
	Integer getModelId();

	void setModelId(Integer modelId);

	ObjectType getTableModelType();

	JTreeTableScrollPane getTreeTable();

	void setTreeTable(JTreeTableScrollPane jMoTreeTable, JToolBar treeToolBar, boolean thirdCurrencyconversion);

	MoSet getComponentMoSet();

	HierarchyManager getHierarchyManager();

	JPanel getContainer();

	void setSelectedResult(ManagedObject mo);

	void setOpenInstrumentAction(CustomAbstractAction action);

	ColumnFilter getColumnFilter();
	
	SegmentableResultHierarchy getHierarchyBasedFunctor();
}
