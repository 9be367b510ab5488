/*
 * Shows a classification tree of portfolios on the left and an aggregated configuration table on
 * the right, for editing the links between portfolios, benchmarks and configurations. The
 * constructor loads one MoSet from database queries and cached typologies. It then builds the
 * layout, attaches a status handler with two checks, and registers listeners. Selecting a tree
 * node filters the table to that portfolio, or to every portfolio under a group. A per-portfolio
 * icon map is shared by reference with the tree renderer and rebuilt whenever link rows change.
 * Committing runs a change analysis, then the checks and a status dialog, and finally an impact
 * dialog that applies the changes.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo;

import com.brabetor.attrib.client.panels.portfolio.config.changesanalysis.ChangesAnalyser;
import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigTablePanel;
import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions.CreateConfigAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.components.classifications.ClassificationComboBuilder;
import com.brabetor.client.components.classifications.EntityClassificationType;
import com.brabetor.client.components.classifications.PortfolioClassificationSorter;
import com.brabetor.client.impact.impact.MoSetImpactVisitor;
import com.brabetor.client.impact.impact.ResultImpactDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SecuritizationSettingType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.tree.TreePath;

public class ConfigurationAssignmentPanel extends AbstractJMoPanel {

	private final MoPanelContext moPanelContext;
	/**
	 * Tree icon for a portfolio with no link rows, or whose links fail the counts tested in
	 * ConfigIcon.getIcon.
	 */
	private static final ImageIcon ERRONEOUS_CONFIG_ICON = IconsResource.getImageIcon("red-sphere");
	private static final ImageIcon SINGLE_CONFIG_ICON = IconsResource.getImageIcon("yield.selected.tab");
	private static final ImageIcon MULTIPLE_CONFIG_ICON = IconsResource.getImageIcon("blue-sphere");
	private final MoSetStatusHandler moSetStatusHandler;
	private final ConfigMoCheck configMoCheck;
	private final ContinuityConfigReleaseMoCheck continuityConfigReleaseMoCheck;
	private AggregatedConfigTablePanel aggregatedConfigTablePanel;
	private JMoTree ptfTree;
	/**
	 * Keyed by portfolio id (ATPTF_ID of the link rows). The same map object is handed to
	 * PortfolioRenderer, so it is refilled in place and never replaced.
	 */
	private Map<Integer, ConfigIcon> mapIcon = new HashMap<>();

	ConfigurationAssignmentPanel(MoAccess moAccess, boolean isRightReadOnly) {
		// Called before the context is built, because building it runs loadData's queries through
		// this same moAccess.
		moAccess.useFiltering(PortfolioType.INSTANCE);
		this.moPanelContext = MoPanelContextBuilder
				.init(moAccess, loadData(moAccess))
				.withMoSelectionHandler(new MoSelectionHandler())
				.withReadOnly(isRightReadOnly)
				.getPanelContext();
		// Needs moPanelContext to be set already, and must come before addListeners because the
		// listeners use aggregatedConfigTablePanel and ptfTree.
		createLayout();
		// Checks cover the classification rows and the aggregated configuration rows. The two
		// checks added below only get their data manager during commit.
		moSetStatusHandler = new MoSetStatusHandler(moPanelContext.getMoSet(),
				new ObjectType[]{ EntityClassificationType.INSTANCE, AggregatedConfigurationType.INSTANCE },
				false,
				moPanelContext.getDescriptionHandler()
		);
		configMoCheck =  new ConfigMoCheck();
		moSetStatusHandler.addCheck(configMoCheck);
		continuityConfigReleaseMoCheck = new ContinuityConfigReleaseMoCheck();
		moSetStatusHandler.addCheck(continuityConfigReleaseMoCheck);

		addListeners();
	}

	private void addListeners() {
		// Translates a tree selection into a table filter. No selection gives an empty filter. A
		// portfolio node gives its own id. A group node gives the ids of every portfolio found
		// beneath it at any depth.
		moPanelContext.getSelectionHandler().addListener(EntityClassificationType.INSTANCE, (MoSingleSelectionListener) mo -> {
			if (mo == null) {
				aggregatedConfigTablePanel.setFilter(Collections.emptyList());
				return;
			}
			Integer ptfId = mo.get(EntityClassificationType.ENTITY_ID);
			// A classification row without ENTITY_ID is a group, not a portfolio, so its
			// descendants are collected by getPtfChilds.
			if (ptfId == null) {
				List<ManagedObject> ptfChildMos = new ArrayList<>();
				Integer groupId = mo.get(EntityClassificationType.ID);
				getPtfChilds(groupId, ptfChildMos);
				List<Integer> ptfIds = MoUtils.getValues(ptfChildMos, EntityClassificationType.ENTITY_ID);
				aggregatedConfigTablePanel.setFilter(ptfIds);
			} else {
				aggregatedConfigTablePanel.setFilter(Collections.singletonList(ptfId));
			}
		});
		// Any change to the link rows the icon map is built from rebuilds the map and repaints the
		// tree so that its renderer is called again. Deletions are handled after the row is gone.
		moPanelContext.getMoSet().addCreationChangeListener(ATTRLinkAttrPtfBenchType.INSTANCE, mo -> refreshIcons());
		moPanelContext.getMoSet().addPostDeletionChangeListener(ATTRLinkAttrPtfBenchType.INSTANCE, moKey -> refreshIcons());
		moPanelContext.getMoSet().addUpdateChangeListener(ATTRLinkAttrPtfBenchType.INSTANCE, (mo, field, value) -> refreshIcons());
	}

	private void refreshIcons() {
		// Cleared rather than replaced because the renderer holds a reference to this map.
		// initMapIcon only adds counts, so without clearing every link would be counted twice.
		mapIcon.clear();
		initMapIcon(moPanelContext.getMoSet());
		// Repaint makes the renderer read the refreshed counts; the tree structure itself is
		// unchanged.
		ptfTree.repaint();
	}

	/**
	 * The portfolio is selected in the tree first. The table then locates the row by portfolio,
	 * configuration id and begin date.
	 */
	void selectConfiguration(Integer portfId, Integer configId, Date beginDate) {
		selectPortfolio(portfId);
		aggregatedConfigTablePanel.selectConfiguration(portfId, configId, beginDate);
	}

	MoSet getMoSet() {
		return moPanelContext.getMoSet();
	}

	/**
	 * Does nothing when no classification row refers to the portfolio. If several rows refer to
	 * it, the first one returned is the one expanded and selected.
	 */
	public void selectPortfolio(Integer portfId) {
		List<ManagedObject> entityPtfMos = moPanelContext.getMoSet().getAll(EntityClassificationType.INSTANCE, new MoFieldFilter(EntityClassificationType.ENTITY_ID, portfId));
		if (entityPtfMos.isEmpty()) {
			return;
		}
		ptfTree.expandAndSelect(entityPtfMos.get(0).getKey());
		final TreePath selectedPath = ptfTree.getSelectionPath();
		// The selection path can still be null after expandAndSelect, so scrolling is guarded.
		if (selectedPath != null) {
			ptfTree.scrollPathToVisible(selectedPath);
		}
	}

	/**
	 * Collects everything the panel and its checks work on into one MoSet. Currencies are loaded
	 * only when they have a valuation point, and segments only when they are non-external
	 * portfolio or instrument classifications. Typologies come from the cache instead of a query.
	 */
	private MoSet loadData(MoAccess moAccess) {
		MoSet moSet = MoSetBuilder
				.init(moAccess.getLocale())
				.addAll(
						moAccess.runQueries(
								moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint()).select(PortfolioType.PORTFOLIO_TYPE).select(PortfolioType.NAME).select(PortfolioType.CODE).select(PortfolioType.ATTRIB_USED).select(PortfolioType.CURRENCY_ID),
								moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE).selectAll(),
								moAccess.startQuery(UdSegmentType.INSTANCE,
                                        Constraints.and(UdSegmentType.getIsNotExternalConstraint(),
                                                Constraints.or(
                                                        Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID),
                                                        Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID))))
										.selectAll(),
								moAccess.startQuery(CalcSettingType.INSTANCE, Constraints.or(Constraints.equal(CalcSettingType.SETTING_TYPE, 0), Constraints.equal(CalcSettingType.SETTING_TYPE, 2)))
										.select(CalcSettingType.NAME),
								moAccess.startQuery(FundInFundSettingsNameType.INSTANCE).select(FundInFundSettingsNameType.EXT_NAME).select(FundInFundSettingsNameType.MASTER_PORTF_ID),
								moAccess.startQuery(SecuritizationSettingType.INSTANCE).select(SecuritizationSettingType.EXT_NAME).select(SecuritizationSettingType.MASTER_PORTF_ID),
								moAccess.startQuery(AssetAllocationReportSettingType.INSTANCE).select(AssetAllocationReportSettingType.CODE).select(AssetAllocationReportSettingType.NAME),
								moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark()).select(BenchmarkType.BENCH_NAME).select(BenchmarkType.BENCH_CODE),
								moAccess.startQuery(TCurrencyType.INSTANCE, com.brabetor.core.sql.constraints.Constraints.isNotNull(TCurrencyType.VALUATION_POINT_ID)).select(TCurrencyType.CURRENCY_ISO_CODE).select(TCurrencyType.VALUATION_POINT_ID),
								moAccess.startQuery(PeriodSettingType.INSTANCE).selectAll(),
								moAccess.startQuery(EffectOverrideTemplateType.INSTANCE).selectAll()
						)
				)
				.addAll(
						moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE,
								TValuationPointType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TDataProviderType.INSTANCE
						)
				).getMoSet();
        // The icon map is first built from the links loaded here; the change listeners rebuild it
        // when links are later created, updated or deleted.
        initMapIcon(moSet);
        return moSet;
	}

    /**
     * Counts, per portfolio, how many link rows it has and how many of them carry a benchmark, a
     * configuration or the default flag. It only adds to existing entries, so callers must start
     * from an empty map.
     */
    private void initMapIcon(MoSet moSet) {

	    List<ManagedObject> attrLnConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE);

	    for (ManagedObject attrLnConfigMo : attrLnConfigMos) {
            final Integer ptfId = attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID);
            final Integer bmkId = attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.BENCH_ID);
            final Integer configId = attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
            final Boolean isDefault = attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.IS_DEFAULT);

	        // The first link of a portfolio creates its entry; later links add to that same entry.
	        if (mapIcon.get(ptfId) == null) {
	            ConfigIcon configIcon = new ConfigIcon();
	            configIcon.addBmk(bmkId);
                configIcon.addConfig(configId);
                configIcon.addDefaultConfig(isDefault);

                mapIcon.put(ptfId, configIcon);
            } else {
                mapIcon.get(ptfId).addBmk(bmkId);
                mapIcon.get(ptfId).addConfig(configId);
                mapIcon.get(ptfId).addDefaultConfig(isDefault);
            }
        }


    }

    /**
     * Builds the tree first because createHierarchyPtfPanel sets ptfTree. The create action
     * receives the classification fields it needs to resolve the selected portfolio or group.
     */
    protected void createLayout() {
		CreateConfigAction createConfigAction = CreateConfigAction.initialise(
				moPanelContext, EntityClassificationType.INSTANCE,
				EntityClassificationType.ENTITY_ID, EntityClassificationType.PARENT_ID, EntityClassificationType.ID, this);

		JComponent hierarchyPtfPanel = createHierarchyPtfPanel();
		aggregatedConfigTablePanel = new AggregatedConfigTablePanel(
				moPanelContext.getMoSet(), moPanelContext.getMoAccess(), createConfigAction, moPanelContext.isReadOnly());

		JSplitPane splitPane = GUISplitPanelBuilder
				.initHorizontal()
                .setLeft(hierarchyPtfPanel)
                .setRight(aggregatedConfigTablePanel)
                .getSplitPane();
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Only changes to link rows count as modifications. Changes to other types loaded into the
	 * MoSet, such as the hierarchy rows reset when the tree is built, are ignored.
	 */
	@Override
	public boolean isModified() {
		if (moPanelContext.getMoSet().containsChanges()) {
			ObjectType[] changedTypes = moPanelContext.getMoSet().getChangedTypes();
			for (ObjectType changedType : changedTypes) {
				if (ATTRLinkAttrPtfBenchType.INSTANCE.equals(changedType)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Returns false when the user abandons the change analysis, when the checks report an error,
	 * or when the impact dialog does not commit. A warning-only result shows the dialog but lets
	 * the commit proceed.
	 */
	public boolean commit() {
		if (!analyse()) {
			return false;
		}
		// The data manager is built from the pending changes and must be given to both checks
		// before refresh() runs them. It is cleared right after, so the checks only see it during
		// this refresh.
		CheckDataManager checkDataManager = CheckDataManagerBuilder
				.initialise(moPanelContext.getMoSet())
				.visitChanges()
				.buildCache()
				.get();
		continuityConfigReleaseMoCheck.setDataManager(checkDataManager);
		configMoCheck.setDataManager(checkDataManager);

		moSetStatusHandler.refresh();
		checkDataManager.clear();
		if (moSetStatusHandler.hasMessages()) {
			final boolean hasAtLeastOneError = moSetStatusHandler.hasAtLeastOneError();
			final JMoStatusTableDialog statusDlg = JMoStatusTableDialog.init(moPanelContext.getMoSet(),
					moSetStatusHandler.getReportMessages(), moPanelContext.getMoAccess().getDescriptionHandler(), this)
					.withTitle(hasAtLeastOneError ? ATRResource.getString("label.Error") : ATRResource.getString("label.warning"))
					.get();
			statusDlg.showDialog();
			if (hasAtLeastOneError) {
				return false;
			}
		}
		// Changes are applied through the impact dialog, which lists the impact of the MoSet
		// changes and returns whether they were committed.
		final boolean hasBeenCommitted = ResultImpactDialog
				.init(moPanelContext.getMoAccess(), this,
						ResultImpactDialog.applyChangesFunctor(moPanelContext.getMoAccess(), moPanelContext.getMoSet(), AggregatedConfigurationType.INSTANCE),
						ResultImpactDialog.Mode.SCREEN_DATA_CHANGES
				)
				.withImpactRetriever(new MoSetImpactVisitor(moPanelContext.getMoSet()))
				.showDialog(false);
		// The alert label is cleared only after a successful commit, so a cancelled commit leaves
		// it in place.
		if(hasBeenCommitted) {
			aggregatedConfigTablePanel.clearTooManyConfigsAlertLabel();
		}
		return hasBeenCommitted;
	}

	private JComponent createHierarchyPtfPanel() {
		// Installs a single root row, id 1, and empties the association rows so the hierarchy
		// manager starts from a known state each time the tree is built.
		ManagedObject rootMo = HierarchyRootType.createRoot("Root", 1);
		moPanelContext.getMoSet().reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
		moPanelContext.getMoSet().reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, Collections.emptyList());
		// Classification rows hang under the root and nest by PARENT_ID. The root's children are
		// sorted by name, and the classification rows below them by the portfolio classification
		// sorter.
		HierarchyManager hierarchyManager = HierarchyManagerBuilder
				.init(moPanelContext.getMoSet())
				.declareHierarchyAssocType(HierarchyRootType.ID, EntityClassificationType.ID)
				.declare(EntityClassificationType.ID, EntityClassificationType.PARENT_ID)
				.registerSorter(HierarchyRootType.INSTANCE, new ClassificationNameSorter())
				.registerSorter(EntityClassificationType.INSTANCE, new PortfolioClassificationSorter())
				.get(rootMo);

		JMoTreePanel treePanel = JMoTreeBuilder
				.init(new DefaultMoTreeModel(hierarchyManager), moPanelContext.getMoSet(),
						moPanelContext.getSelectionHandler(), moPanelContext.getDescriptionHandler(), moPanelContext.isReadOnly()
				)
				.useObjectTypeRenderer(EntityClassificationType.INSTANCE, new PortfolioRenderer(mapIcon))
				.getTreePanel();
		ptfTree = treePanel.getTree();
		// The root is hidden so the top-level classifications appear as the first visible level.
		ptfTree.setRootVisible(false);
		createToolBar(treePanel, hierarchyManager, rootMo);
		treePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("key.Portfolios")));
		return treePanel;
	}

	private void createToolBar(JMoTreePanel treePanel, HierarchyManager hierarchyManager, ManagedObject rootMo) {
		treePanel.addSearchAction(
				treePanel.getTree(), hierarchyManager, this.moPanelContext.getMoSet(), true,
				new ObjectType[]{EntityClassificationType.INSTANCE}
		);
		final JMoPopupMenu popupMenu = treePanel.getTree().getPopupMenu();
		JToolBar treeToolBar = treePanel.getTreeToolBar();
        addPortfolioNavigation(treeToolBar, popupMenu);
		treeToolBar.addSeparator();
		popupMenu.addSeparator();

		// Choosing a classification in the combo rebuilds the hierarchy through
		// ClassificationChange, which receives the root, the manager and the tree panel to do so.
		final JComboBox classificationCombo = ClassificationComboBuilder.init(
				new ClassificationChange(moPanelContext.getMoSet(), rootMo, hierarchyManager, treePanel, this),
				moPanelContext.getMoSet(), moPanelContext.getSelectionHandler(), moPanelContext.getDescriptionHandler(),
				moPanelContext.getMoAccess(), false
		).create();
		treeToolBar.add(classificationCombo);
	}

	/**
	 * Depth-first walk that appends to childMos every portfolio row below groupId. Groups are
	 * descended into rather than added. For example, group 10 holding portfolio A (entity 5) and
	 * group 11, which holds portfolio B (entity 7), yields [A, B], so the filter becomes [5, 7].
	 */
	private void getPtfChilds(Integer groupId, List<ManagedObject> childMos) {
		MoList currentChildMos = moPanelContext.getMoSet().find(EntityClassificationType.INSTANCE, EntityClassificationType.PARENT_ID, groupId);
		for (ManagedObject currentChildMo : currentChildMos) {
			Integer ptfId = currentChildMo.get(EntityClassificationType.ENTITY_ID);
			if (ptfId != null) {
				childMos.add(currentChildMo);
			} else {
				Integer childGroupId = currentChildMo.get(EntityClassificationType.ID);
				getPtfChilds(childGroupId, childMos);
			}
		}
	}

	/**
	 * Shows the summary of pending link changes. The boolean returned by showPanel decides whether
	 * commit continues.
	 */
	private boolean analyse() {
		ChangesAnalyser changesAnalyser = ChangesAnalyser.initialise(
				moPanelContext.getMoSet().getCurrentLocale(), ATTRLinkAttrPtfBenchType.INSTANCE, moPanelContext.getDescriptionHandler(),
				new ChangesSummaryReleaseCommentStringifier(moPanelContext.getMoSet(), moPanelContext.getDescriptionHandler())
		);
		return changesAnalyser.analyse(moPanelContext.getMoSet()).showPanel(this);
	}

	private void addPortfolioNavigation(JToolBar treeToolBar, JMoPopupMenu popupMenu) {
		// Resolves the current tree selection to the matching PortfolioType row, so the open-frame
		// action works on the portfolio rather than on the classification row.
		EntityProvider entityProvider = new EntityProvider() {
			@Override
			public ManagedObject getEntityMo() {
				return getSelectedPtfMo();
			}

			@Override
			public ObjectType getObjectType() {
				return PortfolioType.INSTANCE;
			}
		};
		MoOpenFrameAction openFrameAction = OpenFrameActionCreatorRepository.getOpenFrameAction(
				entityProvider, moPanelContext.getSelectionHandler(),
				this.moPanelContext.getMoAccess(), this.moPanelContext.getMoSet(),
				treeToolBar, ActionPropertiesProvider.NULL
		);
		// Uses the short description as the displayed name, so the action shows text in the
		// toolbar and the popup menu.
		openFrameAction.putValue(Action.NAME, openFrameAction.getValue(Action.SHORT_DESCRIPTION));
		treeToolBar.add(openFrameAction);
		popupMenu.add(openFrameAction);

		// Starts disabled and is enabled only while the selected row is a portfolio, that is, has
		// an ENTITY_ID. Groups and empty selections disable it.
		openFrameAction.setEnabled(false);
		moPanelContext.getSelectionHandler().addListener(EntityClassificationType.INSTANCE,
				(MoSingleSelectionListener) mo -> openFrameAction.setEnabled(
						mo != null && mo.get(EntityClassificationType.ENTITY_ID) != null
				)
		);
	}

	private ManagedObject getSelectedPtfMo() {
		// Returns null when nothing is selected. Otherwise it looks up the portfolio by its
		// single-field key built from ENTITY_ID.
		final ManagedObject entityClassificationMo = moPanelContext.getSelectionHandler().getLastSelectedMo(EntityClassificationType.INSTANCE);
		if (entityClassificationMo == null) {
			return null;
		}
		final Integer ptfId = entityClassificationMo.get(EntityClassificationType.ENTITY_ID);
		return moPanelContext.getMoSet().findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
	}

	private static class PortfolioRenderer implements JMoTreeBuilder.ItemRenderer {

		private static final ImageIcon OPEN_GROUP_ICON = IconsResource.getImageIcon("folder");
		private static final ImageIcon CLOSED_GROUP_ICON = IconsResource.getImageIcon("folder_closed");
		private Map<Integer, ConfigIcon> mapIcon;

		private PortfolioRenderer(Map<Integer, ConfigIcon> mapIcon) {
		    this.mapIcon =  mapIcon;
		}

		@Override
		public ImageIcon getIcon(ManagedObject ptfSelectionMo, boolean selected, boolean expanded, boolean leaf) {
			final Integer ptfId = ptfSelectionMo.get(EntityClassificationType.ENTITY_ID);
			// Only leaf portfolio nodes get a configuration icon. A portfolio with no entry in the
			// map has no link rows and is shown as erroneous. Every other node gets a folder icon
			// that follows its expanded state.
			if (leaf && ptfId != null) {
				if(mapIcon.get(ptfId) != null) {
                    return mapIcon.get(ptfId).getIcon();
                }
                return ERRONEOUS_CONFIG_ICON;
			}
			if (expanded) {
				return OPEN_GROUP_ICON;
			} else {
				return CLOSED_GROUP_ICON;
			}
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

	/**
	 * Registered for the root, so it orders the top-level classification nodes by NAME,
	 * case-insensitively, with null names last. For example, "beta", null, "Alpha" sorts to
	 * "Alpha", "beta", null.
	 */
	private static class ClassificationNameSorter implements HierarchyManagerBuilder.Sorter {

		@Override
		public void sort(HierarchyManager.Node parent, final HierarchyManager.Node[] nodes) {
			Arrays.sort(nodes, (o1, o2) -> {
			    final ManagedObject mo1 = o1.getMo();
			    final ManagedObject mo2 = o2.getMo();
				String name1 = mo1.get(EntityClassificationType.NAME);
				String name2 = mo2.get(EntityClassificationType.NAME);
				final int diff;
				if (name1 == null && name2 == null) {
					diff = 0;
				} else if (name2 == null) {
					diff = -1;
				} else if (name1 == null) {
					diff = 1;
				} else {
					diff =  name1.compareToIgnoreCase(name2);
				}
				return diff;
			});

		}

		/**
		 * Nothing is cached by this sorter, so there is nothing to clear.
		 */
		@Override
		public void clearCache() {
		}
	}


	// Counts the benchmark, configuration and default links of a portfolio to pick its tree icon
	private static class ConfigIcon {
	    /**
	     * Links of the portfolio that have a benchmark id.
	     */
	    int bmk = 0;
	    /**
	     * Links that have a configuration id. Two links with the same configuration id count as 2.
	     */
	    int config = 0;
	    int defaultConfig = 0;
	    /**
	     * Every link of the portfolio, whatever its fields, because only addBmk increments it and
	     * it is called once per link.
	     */
	    int nbConf = 0;

	    ConfigIcon() {}

		void addBmk(Integer bmkId) {
			if (bmkId != null) {
				this.bmk++;
			}
			this.nbConf++;
		}

		void addConfig(Integer configId) {
			if (configId != null) {
				this.config++;
			}
		}

		void addDefaultConfig(Boolean isDefault) {
			if (BooleanUtils.getBoolean(isDefault)) {
                this.defaultConfig++;
            }
		}

		ImageIcon getIcon() {
		    // Erroneous when no link has a configuration, when any link lacks a benchmark (bmk
		    // below nbConf), or when more than one link is default. For example, two links, both
		    // with benchmarks, configurations 7 and 8, and one default give config=2, so the icon
		    // is MULTIPLE_CONFIG_ICON. The same links with one benchmark missing give bmk=1 and
		    // nbConf=2, so the icon is ERRONEOUS_CONFIG_ICON.
		    if (config == 0 || bmk != nbConf || defaultConfig> 1) {
		        return ERRONEOUS_CONFIG_ICON;
		    } else {
		        if (config == 1) {
		            return SINGLE_CONFIG_ICON;
		        }
		        return MULTIPLE_CONFIG_ICON;
            }
        }
	}
}
