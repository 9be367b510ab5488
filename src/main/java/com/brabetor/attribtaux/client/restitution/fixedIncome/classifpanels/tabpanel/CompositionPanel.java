/*
 * Builds the composition tab: a tree table of attribution result rows, a toolbar above it, and a
 * right-click menu. The rows are grouped by the result's user-defined group field. The constructor
 * only stores its collaborators. It also looks up the description handler and the AttrResult
 * carried as additional data on the result object type. `createCompositionTreeTable` must then be
 * called once to build the UI; until it runs, `getCompositionTabTreeTable` returns null. Outside
 * simulation mode the toolbar and menu gain extra actions. The two off-portfolio actions are
 * created lazily, so the toolbar and the menu share one instance of each.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.tabpanel;

import com.brabetor.attribtaux.client.restitution.fixedIncome.RestitutionFIAMultiPeriodFrame;
import com.brabetor.attribtaux.client.restitution.fixedIncome.action.ShowAllOffPortfolioSecuritiesAction;
import com.brabetor.attribtaux.client.restitution.fixedIncome.action.ShowOffPortfolioSecuritiesAction;
import com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.RestitutionFIAClassifPanel;
import com.brabetor.client.fia.effectoverride.utils.actions.CreateEffectOverrideAction;
import com.brabetor.client.fia.effectoverride.utils.actions.OpenEffectOverridePreviewAction;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TreeTableModelBuilder;
import com.brabetor.client.utils.classification.UnassignedGroupItemRenderer;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.SegmentableNodeStringifier;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class CompositionPanel extends JPanel {

	private final ObjectType tableObjectType;
	private final TableModelInstanceProvider techWrapper;
	private final Integer modelId;
	private final MoSet moSet;
	private final MoSelectionHandler treeTablesSelectionHandler;
	private final MoAccess moAccess;
	private final RestitutionFIAClassifPanel parentPanel;
	private final MoDescriptionHandler descriptionHandler;
	private final AttrResult result;
	private final ObjectType resultObjectType;
	private JMoTreeTable compositionTabTreeTable;
	private ShowAllOffPortfolioSecuritiesAction showAllOffPortfolioSecuritiesAction;
	private ShowOffPortfolioSecuritiesAction showOffPortfolioSecuritiesAction;

	public CompositionPanel(ObjectType tableObjectType, TableModelInstanceProvider techWrapper, Integer modelId, MoSet moSet, MoSelectionHandler treeTablesSelectionHandler, MoAccess moAccess, RestitutionFIAClassifPanel parentPanel, ObjectType resultObjectType) {
		this.tableObjectType = tableObjectType;
		this.techWrapper = techWrapper;
		this.modelId = modelId;
		this.moSet = moSet;
		this.treeTablesSelectionHandler = treeTablesSelectionHandler;
		this.moAccess = moAccess;
		this.parentPanel = parentPanel;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		// The AttrResult supplies every field this panel uses: the group field, the object type
		// searched, and what the stringifier and renderer read. The result object type must
		// therefore carry it under `AttrResult.ID`.
		this.result = resultObjectType.getAdditionalData(AttrResult.ID);
		this.resultObjectType = resultObjectType;
	}

	/**
	 * Returns this panel so construction and building can be chained. The tree table is built
	 * before the toolbar because the toolbar takes its default buttons and search tree from the
	 * same scroll pane.
	 */
	public CompositionPanel createCompositionTreeTable(boolean simulation, OpenFrameAction openFrameAction, OpStringifierProperties.Floor floor, Set<Integer> offPortfolioAdditionalInstrumentIds, HierarchyManager hierarchyManager) {
		setLayout(new BorderLayout());
		JTreeTableScrollPane compositionTreeTableScrollPane = createTreeTablePane(simulation, openFrameAction, floor, offPortfolioAdditionalInstrumentIds, hierarchyManager);
		// Kept only so other code can reach the built table through the getter.
		this.compositionTabTreeTable = compositionTreeTableScrollPane.getLeftTable();

		// Widens the first column, which holds the group names, to a preferred 200 pixels.
		compositionTreeTableScrollPane.getLeftTable().getColumnModel().getColumn(0).setPreferredWidth(200);
		compositionTreeTableScrollPane.getRightTable().setName("CompoTreeTable");
		add(compositionTreeTableScrollPane, BorderLayout.CENTER);
		add(createCompositionToolBar(simulation, openFrameAction, compositionTreeTableScrollPane, hierarchyManager), BorderLayout.NORTH);


		// Double-click on the right table opens the multi-period frame outside simulation mode,
		// matching the toolbar and menu, which omit that action in simulation.
		if (!simulation) {
			compositionTreeTableScrollPane.getRightTable().addMouseListener(new MultiPeriodMouseListener());
		}
		return this;
	}

	private JToolBar createCompositionToolBar(boolean simulation, OpenFrameAction openFrameAction, JTreeTableScrollPane treeTableScrollPane, HierarchyManager hierarchyManager) {

		JToolBar toolBar = treeTableScrollPane.getDefaultTreeToolBar();
		toolBar.addSeparator();
		// The search walks the left table's tree with the same hierarchy manager and MoSet the
		// tree was built from, and it looks for objects of the result's own object type.
		final SearchMoAction searchMoAction = new SearchMoAction(new SearchMoAction.Context(treeTableScrollPane.getLeftTable().getTree(), hierarchyManager, moSet, descriptionHandler), result
				.getObjectType(), parentPanel);
		// Gives the search the same kind of node stringifier the tree uses for node names, so
		// search text is matched against the labels the user sees.
		searchMoAction.setNodeStringifiers(new MoStringifier[]{new SegmentableNodeStringifier(result, descriptionHandler)});
		toolBar.add(searchMoAction);
		toolBar.addSeparator();
		// The audit action is a new instance on each call. The instrument and indicator actions
		// below are cached in OpenFrameAction, so the menu built in `createTreeTablePane` reuses
		// these same two objects.
		toolBar.add(openFrameAction.createAuditMenuItem());
		toolBar.add(openFrameAction.getOrCreateOpenInstrumentAction());
		toolBar.add(openFrameAction.getOrCreateOpenInstrumentIndicatorAction());
		if (!simulation) {
			// Separate from the menu's instance. Each instance registers its own selection
			// listener and enables itself only while a result row is selected.
			toolBar.add(new OpenMultiPeriodFrameAction(treeTablesSelectionHandler, resultObjectType, tableObjectType, modelId, techWrapper));
			// `JToolBar.add(Action)` returns the button it created, which is then named so it can
			// be found by component name.
			JButton showOffPortfolioSecurities = toolBar.add(getOrCreateShowOffPortfolioSecuritiesAction());
			showOffPortfolioSecurities.setName("showOffPortfolioSecurities");
			JButton showAllOffPortfolioSecurities = toolBar.add(getOrCreateShowAllOffPortfolioSecuritiesAction());
			showAllOffPortfolioSecurities.setName("showAllOffPortfolioSecurities");
			toolBar.add(new OpenEffectOverridePreviewAction(treeTablesSelectionHandler, moAccess));
			toolBar.add(new CreateEffectOverrideAction(treeTablesSelectionHandler, moAccess));
		}
		return toolBar;
	}

	private JTreeTableScrollPane createTreeTablePane(boolean simulation, OpenFrameAction openFrameAction, OpStringifierProperties.Floor floor, Set<Integer> offPortfolioAdditionalInstrumentIds, HierarchyManager hierarchyManager) {
		// Sets up a fixed tree with an expand popup menu, the given floor, and Excel features that
		// use the locale's decimal separator from ATRFormat. The first column is renamed after the
		// result's user-defined group field.
		TreeTableModelBuilder builder = TableModelBuilderFactory.initTree(tableObjectType, techWrapper, modelId, moSet, hierarchyManager, treeTablesSelectionHandler, parentPanel, moAccess)
				.setExpandPopupMenu()
				.setFloor(floor)
				.useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
				.asFixedTree()
				.overrideFirstColumnName(descriptionHandler.getName(result.getUserDefinedGroupField()))
				.setNodeNameField(new SegmentableNodeStringifier(result, descriptionHandler))
				.addMenuItem(openFrameAction.createAuditMenuItem())
				.addMenuItem(openFrameAction.getOrCreateOpenInstrumentAction())
				.addMenuItem(openFrameAction.getOrCreateOpenInstrumentIndicatorAction());
		// The same actions the toolbar adds outside simulation, so the toolbar and the context
		// menu offer the same choices.
		if (!simulation) {
			builder = builder.addMenuItem(new OpenMultiPeriodFrameAction(treeTablesSelectionHandler, resultObjectType, tableObjectType, modelId, techWrapper))
					.addMenuItem(getOrCreateShowOffPortfolioSecuritiesAction())
					.addMenuItem(getOrCreateShowAllOffPortfolioSecuritiesAction())
					.addMenuItem(new OpenEffectOverridePreviewAction(treeTablesSelectionHandler, moAccess))
					.addMenuItem(new CreateEffectOverrideAction(treeTablesSelectionHandler, moAccess));
		}
		// The renderer gets a predicate that flags the off-portfolio instrument id and any id in
		// `offPortfolioAdditionalInstrumentIds`.
		builder.setItemRenderer(new UnassignedGroupItemRenderer(moSet, result, new OffPortfolioSecurityImpl(offPortfolioAdditionalInstrumentIds)));

		return builder.getJMoTreeTable();

	}

	public JMoTreeTable getCompositionTabTreeTable() {
		return compositionTabTreeTable;
	}

	private class MultiPeriodMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			// Reacts only when the click count is exactly 2, so a triple click does not open a
			// second frame.
			if (e.getClickCount() == 2) {
				openMultiPeriodFrame();
			}
		}

		private void openMultiPeriodFrame() {
			// Uses the row last selected for the result object type, the same lookup the toolbar's
			// multi-period action uses.
			ManagedObject lastSelectedMo = treeTablesSelectionHandler.getLastSelectedMo(resultObjectType);
			RestitutionFIAMultiPeriodFrame restitutionFIAMultiPeriodFrame = new RestitutionFIAMultiPeriodFrame(lastSelectedMo, tableObjectType, modelId, techWrapper);
			FrameManager.open(restitutionFIAMultiPeriodFrame);
		}
	}


	/**
	 * Lazy creation keeps a single instance that both the toolbar and the context menu hold.
	 */
	private CustomAbstractAction getOrCreateShowOffPortfolioSecuritiesAction() {
		if (showOffPortfolioSecuritiesAction == null) {
			showOffPortfolioSecuritiesAction = new ShowOffPortfolioSecuritiesAction(
					parentPanel, moSet, resultObjectType, result, treeTablesSelectionHandler);
		}
		return showOffPortfolioSecuritiesAction;
	}

	private ShowAllOffPortfolioSecuritiesAction getOrCreateShowAllOffPortfolioSecuritiesAction() {
		if (showAllOffPortfolioSecuritiesAction == null) {
			showAllOffPortfolioSecuritiesAction = new ShowAllOffPortfolioSecuritiesAction(parentPanel, moSet, resultObjectType, treeTablesSelectionHandler);
		}
		return showAllOffPortfolioSecuritiesAction;
	}
}
