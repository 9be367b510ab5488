/*
 * Loads the transactions behind the last selected result row into a shared mo set. The load covers
 * the row and every row below it in the hierarchy. A context is bounded by the row's begin and end
 * dates and reports errors through a dialog. addNode walks the node's subtree and adds portfolio
 * and instrument pairs to that context. The operation then runs, and the set's transaction
 * contents are replaced with the results.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.view;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.datamgt.operations.portfolio.transaction.LoadTransactionsOperationContext;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.transaction.TransactionType;

import java.util.Collections;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

class ViewTransactionAction extends CustomAbstractAction {

	private final MoSelectionHandler selectionHandler;
	private final MoSet moSet;
	private final MoAccess moAccess;
	/**
	 * actionPerformed uses the path found here without a null check, so the selected row must
	 * belong to this hierarchy.
	 */
	private final HierarchyManager hierarchyManager;
	private final AttrResult attrResult;
	private final JComponent parentComponent;

	ViewTransactionAction(MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess, HierarchyManager hierarchyManager,
			AttrResult attrResult, JComponent parentComponent) {
		this.selectionHandler = selectionHandler;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.hierarchyManager = hierarchyManager;
		this.attrResult = attrResult;
		this.parentComponent = parentComponent;

		putValue(AbstractAction.NAME, ATRResource.getString("action.view.transactions"));
		putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("refresh.icon"));
		putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("action.view.transactions"));
	}

	public void actionPerformed() {
		ManagedObject resultMo = selectionHandler.getLastSelectedMo(attrResult.getObjectType());
		if (resultMo == null) {
			// With no selection, the transaction list is emptied instead of keeping stale rows.
			moSet.reset(new ObjectType[] { TransactionType.INSTANCE }, Collections.emptyList());
		} else {

			HierarchyManager.TreePath path = hierarchyManager.findPath(resultMo.getKey());
			HierarchyManager.Node node = path.getLastPathComponent();
			// The date range comes only from the selected row; the dates of rows below it are
			// ignored.
			LoadTransactionsOperationContext context = new LoadTransactionsOperationContext(
					resultMo.get(attrResult.getBeginDateField()),
					resultMo.get(attrResult.getEndDateField()), new MoOperationErrorCallbackDialog(parentComponent));
			// The whole subtree is added before the operation runs, so one call loads every pair.
			addNode(context, node);
			moAccess.runOperation(context);
			moSet.reset(new ObjectType[] { TransactionType.INSTANCE }, context.getResultMos());
		}
	}

	private void addNode(LoadTransactionsOperationContext context, HierarchyManager.Node node) {
		ManagedObject mo = node.getMo();
		Integer ptfId = mo.get(attrResult.getPortfolioField());
		Integer instrId = mo.get(attrResult.getInstrumentField());
		Integer childPtfId = null;
		// The child portfolio field is optional; when the result has none, childPtfId stays null
		// and the row's own portfolio is used.
		if(attrResult.getChildPortfolioField() != null){// if child portfolio is available
			childPtfId = mo.get(attrResult.getChildPortfolioField());
		}
		// Rows without an instrument add nothing themselves, but their children are still visited.
		// For example, a group row whose children are A (portfolio 1, instrument 10, child
		// portfolio 7) and B (portfolio 1, instrument 11, no child portfolio) adds the pairs (7,
		// 10) and (1, 11).
		if (instrId != null) {
			if(childPtfId != null){// keep child portfolio
				context.addInstrument(childPtfId, instrId);
			}
			else{// keep original portfolio
				context.addInstrument(ptfId, instrId);
			}
		}
		// Depth-first recursion, so the stack depth equals the tree depth; the child count is read
		// once before the loop.
		for (int i = 0, count = node.getChildrenCount(); i < count; i++) {
			HierarchyManager.Node childNode = node.getChild(i);
			addNode(context, childNode);
		}
	}

}
