/*
 * Lays out a follow-up view with a tree on the left and, once a follow-up item is selected, a
 * results panel on the right. Loading and the tree come from the parent class. This class adds the
 * split-pane layout and two selection listeners on the shared selection handler. Selecting a
 * treatment definition empties the right side. Selecting a follow-up item loads that item's result
 * pages and puts a fresh result panel on the right.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class MoFollowUpPanel extends AbstractMoFollowUpPanel {
	protected JSplitPane mainSplit;

	public MoFollowUpPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, int treatmentDefId, Long execId) {
		// The single definition ID is wrapped in a one-element array, and bulk entity loading is
		// used by default.
		this(moAccess, selectionHandler, new Integer[] { treatmentDefId }, execId, FollowUpPanel.EntitiesLoadingPolicy.BULK);
	}

	public MoFollowUpPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, Integer[] treatmentDefIds, Long execId) {
		this(moAccess, selectionHandler, treatmentDefIds, execId, FollowUpPanel.EntitiesLoadingPolicy.BULK);
	}

	/**
	 * This package-private constructor is the only one that lets the caller choose the
	 * entities-loading policy.
	 */
	MoFollowUpPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, Integer[] treatmentDefIds, Long execId, FollowUpPanel.EntitiesLoadingPolicy entitiesLoadingPolicy) {
		super(moAccess, selectionHandler, treatmentDefIds, execId, true, entitiesLoadingPolicy);
	}

	@Override
	protected void createLayout() {
		mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// Gives the left tree 20% of any extra width when the split is resized.
		mainSplit.setResizeWeight(0.2);

		mainSplit.setOneTouchExpandable(true);
		mainSplit.setContinuousLayout(true);

		mainSplit.add(new JPanel(), JSplitPane.RIGHT);

		mainSplit.add(new JScrollPane(createMoTree()), JSplitPane.LEFT);

		mainSplit.setDividerLocation(350);

		setLayout(new BorderLayout());
		add(mainSplit, BorderLayout.CENTER);
	}

	@Override
	protected void addListeners() {
		// Revalidates and repaints after removing the right side's content, so the emptied area is
		// redrawn at once.
		selectionHandler.addListener(TreatmentDefinitionType.INSTANCE, (MoSingleSelectionListener) treatmentDefMo -> {
			Container resultsSide = (Container) mainSplit.getRightComponent();
			resultsSide.removeAll();
			resultsSide.revalidate();
			resultsSide.repaint();
		});
		addFollowUpTypeListener();
	}

	protected void addFollowUpTypeListener() {
		selectionHandler.addListener(FollowUpType.INSTANCE, (MoSingleSelectionListener) followUpMo -> {

			selectionHandler.clearSelection(TreatmentResultType.INSTANCE);
			((Container) mainSplit.getRightComponent()).removeAll();
			// Result pages are loaded even when followUpMo is null, before the null check below;
			// only the new panel is skipped then.
			loadResultPagesForSelectedExecId(followUpMo);

			if (followUpMo == null)
				return;

			mainSplit.add(followUpResultsPanelManager.createResultSplitPanel(false), JSplitPane.RIGHT);
			followUpResultsPanelManager.removeAllFromBottomPanel();
		});
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	@Override
	public FollowUpTitleProvider getFollowUpTitle(int treatmentDefId) {
		// The visitor builds a title provider that fits the kind of definition, using the
		// description handler and the loaded MoSet.
		FollowUpTitleVisitor visitor = new FollowUpTitleVisitor(treatmentDefId, descriptionHandler, moSet);
		TreatmentDefinitionType.visit(treatmentDefId, visitor);
		return visitor.getTitleProvider();
	}
}
