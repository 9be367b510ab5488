/*
 * Static entry points that create table and tree-table model builders by passing their arguments
 * on to the initialise methods of TableModelBuilderImpl and TreeTableModelBuilderImpl, so callers
 * only see the builder interfaces.
 */
package com.brabetor.client.tablemodels;

import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;

public class TableModelBuilderFactory {

	public static TableModelBuilder initTable(ObjectType tableModelType,
			TableModelInstanceProvider provider, Integer modelId,
			TableModelChangesListener changesListener,
			MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess) {
		return TableModelBuilderImpl.initialise(tableModelType, provider,
				modelId, changesListener, selectionHandler, moSet, moAccess);
	}

	/**
	 * Same as the overload above but also passes isRightReadOnly through; TableModelChangePanel
	 * uses this overload with true.
	 */
	public static TableModelBuilder initTable(ObjectType tableModelType,
			TableModelInstanceProvider provider, Integer modelId,
			TableModelChangesListener changesListener,
			MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess,
			boolean isRightReadOnly) {
		return TableModelBuilderImpl.initialise(tableModelType, provider,
				modelId, changesListener, selectionHandler, moSet, moAccess,
				isRightReadOnly);
	}

	/**
	 * Tree variant where the caller supplies every dependency, including the HierarchyManager that
	 * the table overloads do not take.
	 */
	public static TreeTableModelBuilder initTree(ObjectType tableModelType,
			TableModelInstanceProvider provider, Integer modelId, MoSet moSet,
			HierarchyManager hierarchyManager,
			MoSelectionHandler selectionHandler,
			TableModelChangesListener changesListener, MoAccess moAccess) {
		return TreeTableModelBuilderImpl.initialise(tableModelType, provider,
				modelId, moSet, hierarchyManager, selectionHandler,
				changesListener, moAccess);
	}

	/**
	 * Convenience overload: the model id is the provider's default instance for the type, and the
	 * mo set, selection handler and access come from the panel context, so the caller only names
	 * the type, hierarchy, listener and provider.
	 */
	public static TreeTableModelBuilder initTree(ObjectType tableModelType,
			HierarchyManager hierarchyManager,
			TableModelChangesListener changesListener,
			MoPanelContext panelContext, TableModelInstanceProvider provider) {
		Integer modelId = provider.getDefaultTableModelInstance(tableModelType);
		return TreeTableModelBuilderImpl.initialise(tableModelType, provider,
				modelId, panelContext.getMoSet(), hierarchyManager,
				panelContext.getSelectionHandler(), changesListener,
				panelContext.getMoAccess());
	}
}
