/*
 * Shows securitization settings in a tree grouped under the aggregated portfolio that is their
 * master, and edits the selected setting in a StrategySettingPanel on the right. Every part works
 * on one moSet: loadData fills it first, then the status handler, tree, editors and actions are
 * built on it. A single selectionHandler links the tree, the setting-name field, the setting panel
 * and the toolbar actions, and a selection listener switches the right-hand cards between an empty
 * panel and the setting panel. The tree's root and root-to-portfolio association objects are
 * synthetic; they are rebuilt inside moSet on every refresh. Commit runs the status checks first,
 * and any error blocks saving.
 */
package com.brabetor.client.datamgt.portfolio.securitization;

import com.brabetor.client.components.portfolio.PortfolioTreeSorter;
import com.brabetor.client.datamgt.portfolio.securitization.actions.DeleteSecuritizationSettingMoAction;
import com.brabetor.client.datamgt.portfolio.securitization.actions.NewSecuritizationSettingAction;
import com.brabetor.client.framemanager.types.SecuritizationSettingsPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SecuritizationSettingType;
import com.brabetor.metamodel.portfolio.SecuritizationStrategyGraphicalType;
import com.brabetor.metamodel.portfolio.SecuritizationStrategyType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Panel to manage Securitization
 */
public class SecuritizationSettingsPanel extends AbstractJMoPanel {

	/**
	 * Card names for the right-hand CardLayout; they must match the keys used in createRightPanel.
	 */
	private static final String SETTING_PANEL = "SETTING_PANEL";
	private static final String EMPTY_PANEL = "EMPTY_PANEL";

	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	private final MoSetStatusHandler statusHandler;
	/**
	 * Assigned by loadData instead of the constructor, so it cannot be final; every other
	 * component reads this same instance.
	 */
	private MoSet moSet;

	private HierarchyManager settingsHierarchyManager;
	private JMoTreePanel settingsTreePanel;
	/**
	 * Replaced with a fresh root object each time createSettingsRootMo runs.
	 */
	private ManagedObject settingsRootMo;

	private CardLayout cardLayout;
	private JPanel rightPanel;
	private StrategySettingPanel settingPanel;

	public SecuritizationSettingsPanel(MoAccess moAccess, boolean isRightReadOnly, SecuritizationSettingsPanelContext securitizationSettingsPanelContext) {
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();

		// Turned on before loadData, so the portfolio queries there run with filtering.
		this.moAccess.useFiltering(PortfolioType.INSTANCE);

		this.selectionHandler = new MoSelectionHandler();
		// Must run before the status handler and createLayout, because both read moSet.
		loadData();

		this.statusHandler = new MoSetStatusHandler(moSet, new ObjectType[]{SecuritizationSettingType.INSTANCE, SecuritizationStrategyType.INSTANCE}, false, descriptionHandler);

		createLayout();
		initListeners();

		// Preselects the setting named in the context. If moSet has no setting with that id,
		// findMo returns null and the tree opens with nothing selected.
		Integer securitizationSettingId = securitizationSettingsPanelContext.getSecuritizationSettingId();
		Key securitizationSettingKey = KeyBuilder.createSingle(SecuritizationSettingType.INSTANCE, securitizationSettingId);
		ManagedObject securitizationSettingMo = moSet.findMo(securitizationSettingKey);

		if (securitizationSettingMo == null) {
			return;
		}

		// The tree was built on selectionHandler, so this selection reaches the listener that
		// shows the setting panel.
		settingsTreePanel.selectNode(securitizationSettingMo);
	}

	@Override
	public boolean isModified() {
		// Only the setting panel's edits are reported.
		return this.settingPanel.isModified();
	}

	@Override
	public boolean commit() {
		// Validation runs before anything is saved. When it finds an error, nothing is committed
		// and false is returned.
		if (!checkData()) {
			return false;
		}

		// The setting panel's own commit result is not used, so once the checks pass this method
		// returns true.
		if (this.settingPanel.isModified()) {
			settingPanel.commit();
		}

		return true;
	}

	/**
	 * Rebuilds the root and association objects and resets the hierarchy. Unlike refreshTree, it
	 * does not keep the tree's expansion state.
	 */
	public void refreshSettings() {
		createSettingsRootMo();
		settingsHierarchyManager.reset();
		settingsTreePanel.revalidate();
	}

	public void selectSetting(ManagedObject managedObject) {
		settingsTreePanel.selectNode(managedObject);
	}

	/**
	 * Loads everything in one runQueries call: all settings and strategies, the aggregated
	 * portfolios, portfolios matching the constraint of ID equal to a composition's CHILD_PTF_ID,
	 * all compositions, and all portfolio-benchmark links.
	 */
	protected void loadData() {
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.runQueries(
						moAccess.startQuery(SecuritizationSettingType.INSTANCE).selectAll(),
						moAccess.startQuery(SecuritizationStrategyType.INSTANCE).selectAll(),
						moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAggregatedConstraint()).selectAll(),
						moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, PortfolioCompositionType.CHILD_PTF_ID)).selectAll(),
						moAccess.startQuery(PortfolioCompositionType.INSTANCE).selectAll(),
						moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE).selectAll()))
				.getMoSet();
	}

	protected void createLayout() {
		this.setLayout(new BorderLayout());

		JTextField settingNameTextField = createSettingNameTextField();

		// The same name field is given to both sides, so the tree label can show the name while it
		// is being typed in the setting panel.
		JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal().setLeft(createSettingsTreePanel(settingNameTextField)).setRight(createRightPanel(settingNameTextField)).setDividerLocation(200).getSplitPane();
		this.add(splitPane, BorderLayout.CENTER);
	}

	private boolean checkData() {
		// Refreshes the checks so the messages reflect the current content of moSet.
		statusHandler.refresh();

		if (statusHandler.hasMessages()) {
			// The report dialog is shown for any message, warnings included; only errors stop the
			// commit.
			JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), SecuritizationSettingsPanel.this).get().showDialog();

			if (statusHandler.hasAtLeastOneError()) {
				return false;
			}
		}
		return true;
	}

	private void initListeners() {
		// A null selection shows the empty card. Otherwise the setting panel is updated for the
		// new setting before its card is shown.
		selectionHandler.addListener(SecuritizationSettingType.INSTANCE, (MoSingleSelectionListener) settingMo -> {
			if (settingMo == null) {
				hideSettingPanel();
			} else {
				settingPanel.updatePanel();
				showSettingPanel();

				repaint();
			}
		});

		// Keeps strategies in step with the graphical copies. When a graphical object changes, its
		// value is written to IS_SECURITIZED on the strategy of the selected setting for the same
		// portfolio. For example, with setting 7 selected and portfolio 12 updated, this is the
		// strategy with SECURITIZATION_SETTING_ID 7 and CHILD_PORTF_ID 12.
		moSet.addUpdateChangeListener(SecuritizationStrategyGraphicalType.INSTANCE, (mo, field, value) -> {
			ManagedObject selectedSettingMo = selectionHandler.getLastSelectedMo(SecuritizationSettingType.INSTANCE);

			Integer selectedSettingId = selectedSettingMo.get(SecuritizationSettingType.ID);
			Integer updatedPortfolioId = mo.get(SecuritizationStrategyGraphicalType.PORTFOLIO_ID);

			MoList strategyMosToUpdate = moSet.getAll(SecuritizationStrategyType.INSTANCE,
					new AndFilter(
							new MoFieldFilter(SecuritizationStrategyType.SECURITIZATION_SETTING_ID, selectedSettingId),
							new MoFieldFilter(SecuritizationStrategyType.CHILD_PORTF_ID, updatedPortfolioId)
					));


			// Only the first matching strategy is updated.
			ManagedObject strategyMoToUpdate = strategyMosToUpdate.getFirstOrNull();

			moSet.update(strategyMoToUpdate.getKey(), SecuritizationStrategyType.IS_SECURITIZED, (Boolean) value);
		});
	}

	private JTextField createSettingNameTextField() {
		// The editor is built on selectionHandler, so it edits EXT_NAME of whichever setting is
		// currently selected.
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

		JTextField settingsNameTextField = (JTextField) editorFactory.getEditor(SecuritizationSettingType.EXT_NAME);
		// After each key release, the selected node is marked changed and the tree is redrawn, so
		// its label follows the text before anything is committed.
		settingsNameTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				ManagedObject settingMo = selectionHandler.getLastSelectedMo(SecuritizationSettingType.INSTANCE);
				if (settingMo == null) return;

				settingsHierarchyManager.nodeChanged(settingMo.getKey(), false);

				settingsTreePanel.updateUI();
			}
		});
		return settingsNameTextField;
	}

	private JPanel createSettingsTreePanel(JTextField settingNameTextField) {
		JPanel panel = new JPanel(new BorderLayout());

		// The root must exist first, because createSettingsHierarchyManager builds the hierarchy
		// from settingsRootMo.
		createSettingsRootMo();

		this.settingsHierarchyManager = createSettingsHierarchyManager();

		this.settingsTreePanel = JMoTreeBuilder.init(new DefaultMoTreeModel(settingsHierarchyManager), moSet, selectionHandler, descriptionHandler, false)
				.setSpecificLabelStringifier(SecuritizationSettingType.INSTANCE, (settingMo, moSet) -> {
					ManagedObject selectedSettingMo = selectionHandler.getLastSelectedMo(SecuritizationSettingType.INSTANCE);
					if (selectedSettingMo != null && MoUtils.equals(selectedSettingMo, settingMo)) {
						return settingNameTextField.getText();
					}

					return TypeStringifiers.getStringifier(SecuritizationSettingType.INSTANCE).toString(settingMo, moSet);
				})
				.useObjectTypeRenderer(PortfolioType.INSTANCE, new PortfolioItemRenderer())
				.useObjectTypeRenderer(SecuritizationSettingType.INSTANCE, new SettingItemRenderer())
				.setRootAsNotVisible()
				.getTreePanel();

		this.settingsTreePanel.getTree().expandAtLevel(1);

		JToolBar toolBar = this.settingsTreePanel.getTreeToolBar();
		toolBar.addSeparator();
		// Component names are set on the toolbar buttons so they can be found by name.
		toolBar.add(new NewSecuritizationSettingAction(selectionHandler, moAccess, moSet, false, this)).setName("newFifSettingsNameButton");
		toolBar.add(createDeleteSecuritizationSettingMoAction()).setName("deleteFifSettingsNameButton");
		JButton search = toolBar.add(createSearchMoAction());
		search.setName("search");

		panel.add(this.settingsTreePanel, BorderLayout.CENTER);

		panel.revalidate();
		return panel;
	}

	private void refreshTree() {
		// Saves the tree state before the hierarchy is rebuilt and restores it afterwards, so
		// expansion and selection survive a delete.
		JMoTreeState treeOldState = this.settingsTreePanel.getTree().getCurrentState();
		createSettingsRootMo();
		settingsHierarchyManager.reset();
		treeOldState.restore();
	}

	private MoAction createDeleteSecuritizationSettingMoAction() {
		// Deletes the setting's strategies first, then the setting itself. It then clears the
		// selection, which hides the setting panel through the listener, and rebuilds the tree.
		MoFunctor functor = mo -> {
			ManagedObject settingMo = mo;
			if (settingMo == null) return;

			// Delete all securitizationStrategies
			moSet.getAll(SecuritizationStrategyType.INSTANCE, new MoFieldFilter(SecuritizationStrategyType.SECURITIZATION_SETTING_ID, settingMo.get(SecuritizationSettingType.ID))).forEachMoRun(new DeleteMoFunctor(moSet));

			Key settingKey = settingMo.getKey();
			moSet.delete(settingKey);

			selectionHandler.clearSelection(SecuritizationSettingType.INSTANCE);

			refreshTree();
			settingsTreePanel.getTree().requestFocusInWindow();
		};
		// The strategies' link to the setting is left out of the check, because the functor
		// deletes those strategies itself.
		CheckAndDeleteMoFunctor constraintFunctor = new CheckAndDeleteMoFunctor(moAccess, functor, this, BrabetorTypesRepository.get())
				.ignoreLink(SecuritizationStrategyType.SECURITIZATION_SETTING_ID);

		return new DeleteSecuritizationSettingMoAction(selectionHandler, this.isRightReadOnly, constraintFunctor);
	}

	private SearchMoAction createSearchMoAction() {
		// Search runs over portfolio nodes and shows the portfolio description in tooltips.
		SearchMoAction searchMoAction = new SearchMoAction(new SearchMoAction.Context(settingsTreePanel.getTree(), settingsHierarchyManager, moSet, descriptionHandler), PortfolioType.INSTANCE, this);
		searchMoAction.useNodeStringifierForToolTip();
		searchMoAction.setNodeStringifiers(new MoStringifier[]{descriptionHandler.getStringifier(PortfolioType.INSTANCE)});

		// Only portfolios that are the master of at least one setting are offered as search
		// results.
		searchMoAction.setMoFilter(ptfMo -> {
			return moSet.hasObjects(SecuritizationSettingType.INSTANCE, SecuritizationSettingType.MASTER_PORTF_ID, ptfMo.get(PortfolioType.ID));
		});

		return searchMoAction;
	}

	private HierarchyManager createSettingsHierarchyManager() {
		// Two levels are declared: root to portfolios through the association objects, limited to
		// AGGREGATED portfolios, and portfolio to settings through MASTER_PORTF_ID. Portfolios are
		// sorted by PortfolioTreeSorter and settings by EXT_NAME.
		return HierarchyManagerBuilder.init(moSet)
				.declare(HierarchyRootType.ID, PortfolioType.ID, HierarchyAssocType.ROOT_ID, HierarchyAssocType.ASSOCIATION_ID, MoFilter.ALL, new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.AGGREGATED))
				.declare(PortfolioType.ID, SecuritizationSettingType.MASTER_PORTF_ID)
				.registerSorter(HierarchyRootType.INSTANCE, new PortfolioTreeSorter(moSet, true))
				.registerSorter(PortfolioType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(SecuritizationSettingType.EXT_NAME))
				.get(settingsRootMo);
	}

	private void createSettingsRootMo() {
		settingsRootMo = HierarchyRootType.createRoot("root", 1);
		// Replaces the HierarchyRootType objects in moSet with the new root.
		moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(settingsRootMo));

		MoList settingMos = moSet.getAll(SecuritizationSettingType.INSTANCE);
		// One association is made per distinct master: settings with masters 5, 5 and 9 give
		// associations for 5 and 9 only, and a portfolio without settings gets no node.
		Set<Integer> masterPtfIds = settingMos.getUniqueValues(SecuritizationSettingType.MASTER_PORTF_ID);

		MoList mosToAdd = new MoList();

		for (Integer masterPtfId : masterPtfIds) {
			ManagedObject associationMo = HierarchyAssocType.createAssociation(masterPtfId, settingsRootMo);
			mosToAdd.add(associationMo);
		}

		// Replaces the association objects in moSet with the ones built above.
		moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, mosToAdd);
	}

	private JPanel createRightPanel(JTextField settingNameTextField) {
		this.cardLayout = new CardLayout();
		this.rightPanel = new JPanel(cardLayout);
		// The empty card is added first, so CardLayout shows it until a setting is selected.
		this.rightPanel.add(EMPTY_PANEL, new JPanel());
		this.rightPanel.add(SETTING_PANEL, createSettingPanel(settingNameTextField));
		return this.rightPanel;
	}

	private JPanel createSettingPanel(JTextField settingNameTextField) {
		this.settingPanel = new StrategySettingPanel(settingNameTextField, selectionHandler, moSet, isRightReadOnly, moAccess);
		this.settingPanel.setName("settingPanel");
		return this.settingPanel;
	}

	private void hideSettingPanel() {
		cardLayout.show(rightPanel, EMPTY_PANEL);
	}

	private void showSettingPanel() {
		cardLayout.show(rightPanel, SETTING_PANEL);
	}

	private static class SettingItemRenderer implements JMoTreeBuilder.ItemRenderer {

		/**
		 * Loaded once for the class and shared by every setting node.
		 */
		private static final ImageIcon SETTING_ICON = IconsResource.getImageIcon("securitization.setting");

		@Override
		public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			return SETTING_ICON;
		}

		@Override
		public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}

		@Override
		public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}
	}

	private static class PortfolioItemRenderer implements JMoTreeBuilder.ItemRenderer {
		/**
		 * Every portfolio node gets the aggregated-portfolio icon, whatever its state.
		 */
		private static final ImageIcon PTF_ICON = IconsResource.getImageIcon("aggregatedPtf");

		@Override
		public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			return PTF_ICON;
		}

		@Override
		public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}

		@Override
		public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}
	}
}
