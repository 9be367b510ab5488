/*
 * Builds the Swing panel that edits fund universe analysis management records: a table of
 * FUAManagementType MOs with new/delete actions on the left, and a Definition/Universe tabbed
 * editor on the right. Every component reads and writes one shared MoSet, which is filled once
 * with typologies, portfolios, shares, benchmarks and the managements themselves. Selecting a row
 * asks whether to save pending edits, reloads that management's composition rows into the MoSet,
 * and switches the right side between the universe tab and the path field according to the
 * hierarchy mode. The commit method runs the status checks before applying changes. Construction
 * must run in a fixed order: data, status handler, layout, listeners.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.composites.fundUniverseAnalysis.management.actions.DeleteManagementAction;
import com.brabetor.client.composites.fundUniverseAnalysis.management.actions.NewManagementAction;
import com.brabetor.client.composites.fundUniverseAnalysis.management.checks.CompoPortfolioConfigurationCheck;
import com.brabetor.client.composites.fundUniverseAnalysis.management.checks.CompoSourceCheck;
import com.brabetor.client.composites.fundUniverseAnalysis.management.checks.CompoUnicityCheck;
import com.brabetor.client.composites.fundUniverseAnalysis.management.checks.ManagementNameUnicityCheck;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.ExtensionFileFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoPathField;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.param.IndicatorLotType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFeesTypeLgType;
import com.brabetor.metamodel.typology.TFeesTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TNavPriceAssocLgType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeLgType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.ShareConstraints;
import com.brabetor.metamodel.typology.internaltypology.TAnnualisationUnderOneYearType;
import com.brabetor.metamodel.typology.internaltypology.TFUACalculationsType;
import com.brabetor.metamodel.typology.internaltypology.TFUAExcessReturnsType;
import com.brabetor.metamodel.typology.internaltypology.TFUAModeType;
import com.brabetor.metamodel.typology.internaltypology.TFUAWeightingMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TFeesManagementType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TPShareType;
import com.brabetor.metamodel.typology.internaltypology.TPopulationSerieType;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * This panel makes the configuration of the parameters and universe for Fund
 * Universe Analysis.
 * 
 */
public class FundUniverseAnalysisManagementPanel extends AbstractJMoPanel {

	/** The mo access. */
	private final MoAccess moAccess;

	/** The is right read only. */
	private final boolean isRightReadOnly;

	/** The description handler. */
	private final MoDescriptionHandler descriptionHandler;

	/** The selection handler. */
	private final MoSelectionHandler selectionHandler;

	/** The Set of needed MOs. */
	private MoSet moSet;

	/** The status handler of the moSet. */
	private MoSetStatusHandler statusHandler;

	/** Table of Fund Universe Analysis MOs. */
	private JMoTable managementTable;

	/** True if in edition mode. */
	private boolean isInEditionMode;

	/** Is cancelling changes. */
	private boolean isCancellingChanges;

	/** The management path field. */
	private JMoPathField pathField;

	/** The management path label. */
	private JLabel pathLabel;

	/** The classification label. */
	private JLabel classificationLabel;

	/** Classification panel. */
	private JPanel classificationPanel;

	/** Tabbed pane for Definition and Universe */
	private JTabbedPane managementTabbedPane;

	/** Panel containing List of Funds. */
	private UniversePanel managementUniversePanel;

	/**
	 * Callback that tells the owner whether a launch is possible; the selection listener passes
	 * true exactly when a management is selected and false on deselection.
	 */
	private final EnableFunctor enableFunctor;

	/** Editor factory. */
	private JMoEditorFactory editorFactory;

	/**
	 * Implemented by the owner of this panel so it can enable or disable its launch button as the
	 * table selection changes.
	 */
	public interface EnableFunctor {

		void enableLaunchButton(boolean enable);
	}

	/**
	 * The order of the four calls below is required: createLayout reads moSet from loadData and
	 * passes statusHandler to the UniversePanel, and the listener from initListeners touches
	 * components that only exist after createLayout.
	 */
	public FundUniverseAnalysisManagementPanel(final EnableFunctor enableFunctor, final MoAccess moAccess,
			final boolean isRightReadOnly) {
		this.enableFunctor = enableFunctor;
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;

		// The description handler comes from the MoAccess so that labels, table titles and
		// stringifiers all use the same naming source.
		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = new MoSelectionHandler();

		loadData();
		initStatusHandler();
		createLayout();
		initListeners();
	}

	protected MoSet getMoSet() {
		return moSet;
	}

	/** Loads the necessary MOs root into the MoSet. */
	protected void loadData() {
		// One portfolio constraint is reused by the share, portfolio, typogen, source holding and
		// attribution link queries, so that all of these rows cover the same set of portfolios.
		final Constraint portfolioConstraint = PortfolioConstraints.getAllNonCompositePortfolios();
		// The set is assembled from four sources in turn. First, whole typology tables from the
		// cache. Next, portfolio configuration rows, where the NotFilter drops any row whose ID is
		// -1. Then one batch of server queries. Last, the initial MOs of the internal typologies.
		// Most queries select only the name or code columns the editors display;
		// FUAManagementType, PortfolioTypogenType and ShareSourceHoldingType rows are loaded with
		// all columns. Shares are joined to portfolios on PORTF_ID, and composite index and source
		// holding rows are limited to IDs strictly greater than -1.
		moSet = MoSetBuilder
				.init()
				.addAll(moAccess.getFromCache(new ObjectType[] { TEntityTypeType.INSTANCE,
						TEntityTypeLgType.INSTANCE, TNavPriceAssocType.INSTANCE,
						TNavPriceAssocLgType.INSTANCE, TSourceHoldingType.INSTANCE,
						TSourceHoldingLgType.INSTANCE, TNavTypeType.INSTANCE, TNavTypeLgType.INSTANCE,
						TFeesTypeType.INSTANCE, TFeesTypeLgType.INSTANCE, TFrequencyType.INSTANCE,
						TFrequencyLgType.INSTANCE, TValuationPointType.INSTANCE, TCurrencyType.INSTANCE,
						TCurrencyLgType.INSTANCE, TechUserType.INSTANCE, TTypogenTypeType.INSTANCE,
						TTypogenTypeLgType.INSTANCE }))
				.addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, new NotFilter(new MoFieldFilter(
						TPortfConfigType.ID, -1))))
				.addAll(moAccess
						.getFromCache(TPortfConfigLgType.INSTANCE, new NotFilter(new MoFieldFilter(
								TPortfConfigLgType.ID, -1))))
				.addAll(moAccess
						.runQueries(new MoQuery[] {
								moAccess.startQuery(FUAManagementType.INSTANCE).selectAll(),
								moAccess
										.startQuery(
												UdSegmentType.INSTANCE,
												Constraints
														.equal(
																UdSegmentType.SEGMENT_TYPE_ID,
																TSegmentTypeType.SHARE_CLASSIFICATION_ID))
										.select(UdSegmentType.EXT_NAME),
								moAccess
										.startQuery(
												UdSegmentLgType.INSTANCE,
												Constraints
														.and(Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID,
																UdSegmentType.ID),
																Constraints
																		.equal(UdSegmentType.SEGMENT_TYPE_ID,
																				TSegmentTypeType.SHARE_CLASSIFICATION_ID)))
										.select(UdSegmentLgType.NAME),
								moAccess.startQuery(PeriodLotType.INSTANCE).select(PeriodLotType.NAME),
								moAccess.startQuery(CurrencyLotType.INSTANCE).select(CurrencyLotType.NAME),
								moAccess.startQuery(IndicatorLotType.INSTANCE).select(IndicatorLotType.NAME),
								moAccess
										.startQuery(
												PortfolioShareClassType.INSTANCE,
												Constraints.and(ShareConstraints.getAlivePortfolioShares(),
														Constraints.equal(PortfolioShareClassType.PORTF_ID,
																PortfolioType.ID), portfolioConstraint))
										.select(PortfolioShareClassType.PORTF_ID)
										.select(PortfolioShareClassType.NAME)
										.select(PortfolioShareClassType.PSH_CODE)
										.select(PortfolioShareClassType.CURRENCY_ID)
										.select(PortfolioShareClassType.P_SHARE_TYPE_ID)
										.select(PortfolioShareClassType.IS_DEFAULT)
										.select(PortfolioShareClassType.PREFERRED_SOURCE_ID)
										.select(PortfolioShareClassType.FUA_REFERENCE_TYPE_ID)
										.select(PortfolioShareClassType.FUA_REFERENCE_ID)
										.select(PortfolioShareClassType.FUA_SOURCE_HOLDING_ID),
								moAccess
										.startQuery(PortfolioType.INSTANCE, portfolioConstraint)
										.select(PortfolioType.NAME).select(PortfolioType.CODE)
										.select(PortfolioType.CURRENCY_ID),
								moAccess
										.startQuery(
												PortfolioTypogenType.INSTANCE,
												Constraints.and(Constraints.equal(
														PortfolioTypogenType.PORTF_ID, PortfolioType.ID),
														portfolioConstraint)).selectAll(),
								moAccess
										.startQuery(
												ShareSourceHoldingType.INSTANCE,
												Constraints
														.and(Constraints
																.equal(ShareSourceHoldingType.PORTF_SHARE_ID,
																		PortfolioShareClassType.PORTF_SHARE_ID),
																Constraints
																		.strictlyGreaterThan(new ValueOperand(
																				-1,
																				PortfolioShareClassType.PORTF_SHARE_ID)),
																Constraints.equal(
																		PortfolioShareClassType.PORTF_ID,
																		PortfolioType.ID), portfolioConstraint))
										.selectAll(),
								moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get())
										.select(BenchmarkType.BENCH_NAME).select(BenchmarkType.BENCH_CODE),
								moAccess
										.startQuery(CompositeIndexType.INSTANCE,
												Constraints.strictlyGreaterThan(new ValueOperand(-1,
														CompositeIndexType.ID)))
										.select(CompositeIndexType.INDEX_NAME)
										.select(CompositeIndexType.INDEX_CODE),
								moAccess
										.startQuery(
												ATTRLinkAttrPtfBenchType.INSTANCE,
												Constraints
														.and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID,
																PortfolioType.ID), portfolioConstraint))
										.select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
										.select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID) }))
				.addAll(TFUAModeType.INSTANCE.getInitialMos())
				.addAll(TFUACalculationsType.INSTANCE.getInitialMos())
				.addAll(TFUAWeightingMethodologyType.INSTANCE.getInitialMos())
				.addAll(TStaticDynamicTypeType.INSTANCE.getInitialMos())
				.addAll(TPopulationSerieType.INSTANCE.getInitialMos())
				.addAll(TFUAExcessReturnsType.INSTANCE.getInitialMos())
				.addAll(TLogarithmicReturnSerieType.INSTANCE.getInitialMos())
				.addAll(TAnnualisationUnderOneYearType.INSTANCE.getInitialMos())
				.addAll(TFeesManagementType.INSTANCE.getInitialMos())
				.addAll(TPShareType.INSTANCE.getInitialMos()).getMoSet();
	}

	/**
	 * The editor factory must exist before either side is built, because the definition panels
	 * take all their editors and labels from it.
	 */
	protected void createLayout() {
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

		// Get left and right panels.
		JPanel leftPanel = createLeftPanel();
		JPanel rightPanel = createRightPanel();

		// The left table gets an initial divider location of 180 pixels; the right side holds the
		// tabbed editor.
		JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal().setLeft(leftPanel).setRight(rightPanel)
				.setDividerLocation(180).getSplitPane();

		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Is moSet modified ?
	 * 
	 * @return True if moSet modified
	 */
	public boolean isModified() {
		return moSet.containsChanges();
	}

	/**
	 * Save modifications (with a check before).
	 */
	public boolean commit() {
		// Returns true only when there were changes, the checks found no errors, and applyChanges
		// reported success. With nothing modified it returns false without touching the server.
		if (isModified()) {
			// The checks are re-run against the current moSet here, so the report reflects every
			// edit made since the last refresh.
			statusHandler.refresh();
			if (!statusHandler.getReportMessages().isEmpty()) {
				JMoStatusTableDialog
						.init(moSet, statusHandler.getReportMessages(), descriptionHandler, this)
						.withTitle(ATRResource.getString("label.warning")).get().showDialog();
				// Warnings are shown but do not block: after the dialog closes, saving goes ahead
				// unless at least one message is an error.
				if (statusHandler.hasErrors()) {
					return false;
				}
			}
			try {
				// Any exception from the server is shown to the user and the method falls through
				// to return false, leaving moSet with its pending changes.
				return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
			} catch (Exception ex) {
				ExceptionDialog.showException(ex);
			}
		}
		return false;
	}

	/**
	 * Checks the moSet for modification.
	 * 
	 * @return true if modified
	 */
	public boolean checkForModification() {

		// The return value only says whether there were changes to ask about; it does not say
		// whether the save succeeded. Closing the dialog returns CLOSED_OPTION rather than
		// YES_OPTION, so it discards the changes just as "No" does.
		boolean checkForModification = isModified();
		if (checkForModification) {

			int ret = JOptionPane.showConfirmDialog(this,
					ATRResource.getString("answer.message.doYouWantToSaveModif"),
					ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);

			if (ret == JOptionPane.YES_OPTION) {
				// The result of commit is ignored here, so a failed save leaves the changes
				// pending in moSet.
				commit();
			} else {
				// The selection listener skips its save prompt while this flag is set, so a
				// selection event raised while the changes are reverted cannot re-enter this
				// method.
				isCancellingChanges = true;
				moSet.cancelAllChanges();
				isCancellingChanges = false;
			}
		}
		return checkForModification;
	}

	/**
	 * Refresh management table.
	 */
	public void refreshManagementTable() {
		managementTable.refresh();
	}

	/**
	 * Clear the management table selection.
	 */
	public void clearManagementTableSelection() {
		managementTable.clearSelection();
	}

	/**
	 * Set the inEdition Mode state.
	 */
	public void setInEditionMode(boolean isInEditionMode) {
		// While this is true, selection changes do not prompt about pending modifications; the
		// flag has no other effect in this class.
		this.isInEditionMode = isInEditionMode;
	}

	/**
	 * Selects the given FUAManagementType MO in the Fund Universe Analysis list
	 * 
	 * @param managementToSelect
	 *            The management to be selected.
	 */
	public void selectFundUniverseAnalysis(ManagedObject managementToSelect) {
		// A null argument is ignored rather than clearing the current selection.
		if (managementToSelect == null) {
			return;
		}
		// Selection must use the instance held by moSet, so the key is resolved against it. A key
		// that is not present there leaves the selection unchanged.
		ManagedObject managementToSelectInMoSet = moSet.findMo(managementToSelect.getKey());

		if (managementToSelectInMoSet == null) {
			return;
		}
		selectionHandler.select(managementToSelectInMoSet);
	}

	/**
	 * Gets the selected FUAManagementType.
	 * 
	 * @return The selected FUA
	 */
	public ManagedObject getSelectedFUA() {
		// Returns null when no management is selected.
		return selectionHandler.getLastSelectedMo(FUAManagementType.INSTANCE);
	}

	/**
	 * Gets the FUA composition share MOs.
	 * 
	 * @return The FUA composition share MOs
	 */
	public MoList getFuaCompositionShareMos() {
		// Keeps only the shares in moSet whose PORTF_SHARE_ID is in the list the universe panel
		// filters for the currently selected management.
		return moSet.getAll(PortfolioShareClassType.INSTANCE, new InMoFilter(
				PortfolioShareClassType.PORTF_SHARE_ID, managementUniversePanel
						.getFilteredShareIds(getSelectedFUA())));
	}

	/**
	 * Initializes the listeners.
	 */
	private void initListeners() {
		// The order of the steps inside this listener matters. The save prompt runs before
		// reloadData, which resets the composition rows in moSet for the new selection.
		// refreshComponents then needs the reloaded rows when it re-initialises the universe tab.
		selectionHandler.addListener(FUAManagementType.INSTANCE, new MoSingleSelectionListener() {
			public void moSelected(ManagedObject managementMo) {
				if (managementMo == null) {
					// Hiding happens only here, because refreshComponents returns early on null
					// and so never hides the tabbed pane itself.
					managementTabbedPane.setVisible(false);
				}

				// ask about pending changes unless in edition mode or cancelling changes
				if (!isInEditionMode && !isCancellingChanges) {
					checkForModification();
				}

				reloadData(managementMo);
				refreshComponents(managementMo);
				enableFunctor.enableLaunchButton(managementMo != null);
			}
		});
	}

	/**
	 * Initialize status handler.
	 */
	private void initStatusHandler() {
		// The handler watches the management and composition types in moSet; commit reads its
		// report, and the UniversePanel receives the same handler.
		statusHandler = new MoSetStatusHandler(moSet, new ObjectType[] {
				FUAManagementType.INSTANCE, FUAManagementCompoType.INSTANCE }, true, descriptionHandler);

		// Four checks are registered: management name uniqueness, composition uniqueness,
		// composition source and composition portfolio configuration. All of them read the shared
		// moSet.
		statusHandler.addCheck(new ManagementNameUnicityCheck(moSet));
		statusHandler.addCheck(new CompoUnicityCheck(moSet));
		statusHandler.addCheck(new CompoSourceCheck(moSet));
		statusHandler.addCheck(new CompoPortfolioConfigurationCheck(moSet));		
	}

	/**
	 * Updates components considering the selected FUAManagementType MO.
	 * 
	 * @param managementMo
	 *            full set of FUAManagementType selected
	 */
	private void refreshComponents(ManagedObject managementMo) {
		// Deselection is handled in the listener, so a null management leaves the components as
		// they are.
		if (managementMo == null) {
			return;
		}

		managementTabbedPane.setVisible(true);
		// Only the MO_BONE hierarchy mode gets the Universe tab and the classification editor. Any
		// other mode value, for example MO_OUTSOURCED, removes the tab and shows the path field
		// instead.
		if (IntegerUtils.equals(TFUAModeType.MO_BONE.getId(), managementMo
				.get(FUAManagementType.UNIVERSE_HIERACHY_MODE_ID))) {
			showUniverseTab(managementMo);
			showPath(false);
		} else {
			hideUniverseTab();
			showPath(true);
		}
	}

	/**
	 * Update the moSet with the FUAManagementCompoType MOs contained in the
	 * FUAManagementType MO.
	 * 
	 * @param managementMo
	 *            The MO used to filter the loading
	 */
	protected void reloadData(ManagedObject managementMo) {
		// do not reload if deselection
		if (managementMo == null) {
			// The composition rows from the previous selection stay in moSet on deselection.
			return;
		}

		// The selected management's ID becomes the filter for its composition rows.
		Integer managementId = managementMo.get(FUAManagementType.ID);
		List<ManagedObject> mos = moAccess.runQueries(new MoQuery[] { moAccess
				.startQuery(FUAManagementCompoType.INSTANCE,
						Constraints.equal(FUAManagementCompoType.FUA_MANAGEMENT_ID, managementId))
				.selectAll() });

		// reset replaces every FUAManagementCompoType row in moSet with the query result, so moSet
		// only ever holds the compositions of the selected management.
		moSet.reset(new ObjectType[] { FUAManagementCompoType.INSTANCE }, mos);
	}

	/**
	 * Create the panel to edit the right part of this window
	 * 
	 * @return the built right panel
	 */
	private JPanel createRightPanel() {
		// The universe tab must stay at index 1, because hideUniverseTab and showUniverseTab both
		// rely on that position. The tabbed pane stays hidden until a management is selected.
		JPanel rightPanel = new JPanel(new BorderLayout());

		managementTabbedPane = new JTabbedPane();
		managementTabbedPane.add(ATRResource.getString("definition"), createMangementDefinitionPanel());
		managementTabbedPane.add(ATRResource.getString("universe"), createManagementUniversePanel());
		managementTabbedPane.setName("managementTabbedPane");
		managementTabbedPane.setVisible(false);

		rightPanel.add(managementTabbedPane, BorderLayout.CENTER);

		return rightPanel;
	}

	/**
	 * Create the panel to edit the universe of a given {@link FUAManagementType}.
	 * 
	 * @return the built universe panel
	 */
	private JPanel createManagementUniversePanel() {
		// The panel is kept in a field because the universe tab is removed and re-added later, and
		// because getFuaCompositionShareMos reads its filtered share IDs. It needs the
		// statusHandler, so initStatusHandler must run before createLayout.
		managementUniversePanel = new UniversePanel(moSet, moAccess, statusHandler, isRightReadOnly);
		return managementUniversePanel;
	}

	/**
	 * Create the panel to edit the definition of a given {@link FUAManagementType}.
	 * 
	 * @return the built definition panel
	 */
	private JPanel createMangementDefinitionPanel() {
		// Stacks two titled sections, general and settings. The settings section is added with a
		// negative left inset of 5 pixels.
		return GUIGridPanelBuilder
				.init()
				.insertSeparator(
						ATRResource.getString("fund.universe.analysis.management.general"))
				.add(creatGeneralPanel())
				.newRow()
				.insertSeparator(
						ATRResource.getString("fund.universe.analysis.management.setting"))
				.add(creatSettingsPanel(), new Insets(0, -5, 0, 0)).getFilledPanel();
	}

	private JPanel creatSettingsPanel() {
		// The settings section places the main parameters on top and the calculation and
		// statistics groups below.
		return GUIGridPanelBuilder.init().add(createTopSettingsPanel()).newRow()
				.add(creatBotomSettingsPanel()).getFilledPanel();
	}

	private JPanel createTopSettingsPanel() {
		// Each lot combo is paired with a view button that opens the frame for that lot type. The
		// main parameters group then spans two columns above the backfill setting.
		JPanel mainParametersPanel = GUIGridPanelBuilder
				.init()
				.add(editorFactory, FUAManagementType.PERIODS_GROUP_ID, false)
				.add(createViewButton(PeriodLotType.INSTANCE, "viewPeriodLotButton")).insertBlank()
				.newRow()
				.add(editorFactory, FUAManagementType.CURRENCIES_GROUP_ID, false)
				.add(createViewButton(CurrencyLotType.INSTANCE, "viewCurrencyLotButton"))
				.insertBlank()
				.resizeAllComboBox()
				.getFilledPanel(
						ATRResource.getString("fund.universe.analysis.management.main.parameters"));
		mainParametersPanel.setName("mainParametersPanel");
		JPanel settingsPanel = GUIGridPanelBuilder
				.init()
				.add(editorFactory, FUAManagementType.WITH_BACKFILL)
				.getFilledPanel(
						ATRResource.getString("fund.universe.analysis.management.settings"));
		return GUIGridPanelBuilder.init().add(mainParametersPanel, 2).newRow()
				.add(settingsPanel).getFilledPanel();
	}

	private JPanel creatBotomSettingsPanel() {
		// The calculation and statistics groups sit side by side; resizeAllPanelLabels is applied
		// to their combined panel.
		JPanel calculationsPanel = GUIGridPanelBuilder
				.init()
				.add(editorFactory, FUAManagementType.CALCULATIONS_TYPE_ID, false)
				.newRow()
				.add(editorFactory, FUAManagementType.WEIGHTING_METHODOLOGY_ID, false)
				.newRow()
				.add(editorFactory, FUAManagementType.FEES_MANAGEMENT_ID, false)
				.resizeAllComboBox()
				.getFilledPanel(
						ATRResource.getString("fund.universe.analysis.management.calculations"));
		JPanel statisticsCalculationsPanelPanel = GUIGridPanelBuilder
				.init()
				.add(editorFactory, FUAManagementType.SERIE_ID, false)
				.newRow()
				.add(editorFactory, FUAManagementType.EXCESS_RETURNS_ID, false)
				.newRow()
				.add(editorFactory, FUAManagementType.RETURN_SERIES_ID, false)
				.newRow()
				.add(editorFactory, FUAManagementType.ANNUALISATION_UNDER_1Y, false)
				.resizeAllComboBox()
				.getFilledPanel(
						ATRResource.getString("fund.universe.analysis.management.statistics"));
		JPanel rightSettingsPanel = GUIGridPanelBuilder.init().add(calculationsPanel)
				.add(statisticsCalculationsPanelPanel).getFilledPanel();
		JComponentUtils.resizeAllPanelLabels(rightSettingsPanel);
		return rightSettingsPanel;
	}

	/**
	 * The path and classification labels and editors are stored in fields, because showPath
	 * toggles their visibility whenever the selected management changes.
	 */
	private JPanel creatGeneralPanel() {
		// Create graphic components.
		JComponent codeTextBox = editorFactory.getEditor(FUAManagementType.CODE);
		JComponent nameTextBox = editorFactory.getEditor(FUAManagementType.NAME);

		pathLabel = editorFactory.getLabel(FUAManagementType.PATH);
		pathField = editorFactory.getJMoPathField(FUAManagementType.PATH);
		// The path field's file chooser only offers files with the xml extension.
		pathField.setFileFilter(new ExtensionFileFilter(new String[] { "xml" }, "XML format"));

		classificationLabel = editorFactory.getLabel(FUAManagementType.UD_SEGMENT_ID);
		// The classification combo is paired with a button that opens the UdSegmentType frame; the
		// two are wrapped in one panel so that both can be hidden together.
		classificationPanel = GUIGridPanelBuilder
				.init()
				.add(editorFactory.getEditor(FUAManagementType.UD_SEGMENT_ID), new Insets(0, 0, 0, 0))
				.add(createViewButton(UdSegmentType.INSTANCE, "viewClassificationButton"))
				.insertBlank().getFilledPanel();
		classificationPanel.setName("classificationPanel");
		JComponent descriptionComponent = editorFactory.getEditor(FUAManagementType.DESCRIPTION);

		// Build the panel.
		JPanel generalPanel = GUIGridPanelBuilder.init()
				// First row
				.add(editorFactory.getLabel(FUAManagementType.CODE))
				.add(codeTextBox)
				.add(editorFactory.getLabel(FUAManagementType.NAME))
				.add(nameTextBox)
				.newRow()
				// Second row
				.add(pathLabel)
				.add(pathField, 3)
				.newRow()
				// Third row
				.add(classificationLabel)
				.add(classificationPanel, 3)
				.newRow()
				// Fourth row
				.add(editorFactory.getLabel(FUAManagementType.DESCRIPTION))
				.add(descriptionComponent, 3).newRow().getFilledPanel();

		// Fixed sizes are applied after the grid is built, giving code and name 250x20 and the
		// description 500x40.
		JComponentUtils.resizeComponent(codeTextBox, new Dimension(250, 20));
		JComponentUtils.resizeComponent(nameTextBox, new Dimension(250, 20));
		JComponentUtils.resizeComponent(descriptionComponent, new Dimension(500, 40));
		return generalPanel;
	}

	/**
	 * Create the panel to edit the left part of this window.
	 * 
	 * @return the built left panel
	 */
	private JPanel createLeftPanel() {

		// management Table
		managementTable = JMoTableBuilder
				.init(FUAManagementType.INSTANCE, moSet, selectionHandler, descriptionHandler,
						MoStatusProvider.NULL, isRightReadOnly).addIconColumn("", new FUAManagementIconConverter()).addColumn(FUAManagementType.NAME)
				.setDefaultSorted().getTable();
		// Column 0 is the icon column added first by the builder, so it is the one narrowed here.
		TableUtils.resizeIconColumn(managementTable, 0);
		managementTable.setName("managementTable");
		
		// Tool bar with the action to create a management.
		JToolBar groupToolBar = new JToolBar();
		// Both actions get the shared selection handler, MoAccess and moSet, plus this panel as
		// their last argument.
		groupToolBar.add(
				new NewManagementAction(selectionHandler, moAccess, moSet, isRightReadOnly, this))
				.setName("newManagementButton");

		// To delete the selected management.
		groupToolBar.add(
				new DeleteManagementAction(selectionHandler, moAccess, moSet, isRightReadOnly, this))
				.setName("deleteManagementButton");

		// Use to build the group panel.
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(managementTable), BorderLayout.CENTER);
		panel.add(groupToolBar, BorderLayout.NORTH);
		// The border title is the display name of the FUAManagementType type, taken from the
		// description handler.
		panel.setBorder(BorderFactory.createTitledBorder(descriptionHandler
				.getName(FUAManagementType.INSTANCE)));
		return panel;
	}

	/**
	 * Removes the universe tab.
	 */
	private void hideUniverseTab() {
		// The check on the tab count makes repeated calls harmless when the universe tab is
		// already gone.
		if (managementTabbedPane.getTabCount() > 1) {
			managementTabbedPane.removeTabAt(1);
		}
	}

	/**
	 * Adds or updates the universe tab considering the {@link FUAManagementType}.
	 * 
	 * @param managementMo
	 *            management selected
	 */
	private void showUniverseTab(ManagedObject managementMo) {
		// The tab is re-added only when it is missing, which keeps at most two tabs.
		if (managementTabbedPane.getTabCount() == 1) {
			managementTabbedPane.addTab(ATRResource.getString("universe"), managementUniversePanel);
		}

		// Refresh universe panel.
		managementUniversePanel.reInitialize(managementMo);
	}

	/**
	 * The path controls and the classification controls are shown in exact opposition, so only one
	 * of the two is ever visible.
	 */
	private void showPath(boolean show) {
		pathField.setVisible(show);
		pathLabel.setVisible(show);
		classificationPanel.setVisible(!show);
		classificationLabel.setVisible(!show);
	}

	/**
	 * Builds a button that opens the frame registered for the given object type, using the shared
	 * selection handler and moSet. Its text is cleared, and the name given here is used as the
	 * component name.
	 */
	private JMoFrameButton createViewButton(final ObjectType objectType, final String name) {

		// The action comes from OpenFrameActionCreatorRepository and is given
		// ActionPropertiesProvider.NULL.
		MoOpenFrameAction openAction = OpenFrameActionCreatorRepository.getOpenFrameAction(objectType,
				selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
		JMoFrameButton viewButton = new JMoFrameButton(openAction, objectType, selectionHandler);
		viewButton.setText("");
		viewButton.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		viewButton.setName(name);
		return viewButton;
	}

	/**
	 * Picks the table icon from the management's mode. MO_OUTSOURCED gives "dataImport". MO_BONE
	 * gives the static or dynamic universe icon, depending on UNIVERSE_TYPE_ID. Any other
	 * combination gives "blank.icon". A null MO returns null.
	 */
	private class FUAManagementIconConverter implements IconConverter {
		/** {@inheritDoc} */

		public ImageIcon toIcon(ManagedObject managementMo) {
			if (managementMo == null) {
				return null;
			}
			if (IntegerUtils.equals(TFUAModeType.MO_OUTSOURCED.getId(), managementMo
					.get(FUAManagementType.UNIVERSE_HIERACHY_MODE_ID))) {
				return IconsResource.getImageIcon("dataImport");
			} else if (IntegerUtils.equals(TFUAModeType.MO_BONE.getId(), managementMo
					.get(FUAManagementType.UNIVERSE_HIERACHY_MODE_ID))) {
				if (IntegerUtils.equals(TStaticDynamicTypeType.MO_STATIC.getId(), managementMo
						.get(FUAManagementType.UNIVERSE_TYPE_ID))) {
					return IconsResource.getImageIcon("Icon.universe.static");
				} else if (IntegerUtils.equals(TStaticDynamicTypeType.MO_DYNAMIC.getId(), managementMo
						.get(FUAManagementType.UNIVERSE_TYPE_ID))) {
					return IconsResource.getImageIcon("Icon.universe.dynamic");
				}
			}

			return IconsResource.getImageIcon("blank.icon");
		}
		
		/**
		 * {@inheritDoc}
		 */
		public MoStringifier getStringifier() {
			// The text follows the same branches as toIcon. It returns the display name of the
			// mode for MO_OUTSOURCED, or of the universe type for MO_BONE, and "" for null or any
			// other combination. For example, a MO_BONE management with MO_DYNAMIC yields the name
			// of MO_DYNAMIC.
			return new MoStringifier() {
				public String toString(ManagedObject managementMo, ReadOnlyMoSet moSet) {
					if (managementMo == null) {
						return "";
					}
					if (IntegerUtils.equals(TFUAModeType.MO_OUTSOURCED.getId(), managementMo
							.get(FUAManagementType.UNIVERSE_HIERACHY_MODE_ID))) {
						return descriptionHandler.getStringifier(TFUAModeType.INSTANCE).toString(
								TFUAModeType.MO_OUTSOURCED, moSet);
					} else if (IntegerUtils.equals(TFUAModeType.MO_BONE.getId(), managementMo
							.get(FUAManagementType.UNIVERSE_HIERACHY_MODE_ID))) {
						if (IntegerUtils.equals(TStaticDynamicTypeType.MO_STATIC.getId(),
								managementMo.get(FUAManagementType.UNIVERSE_TYPE_ID))) {
							return descriptionHandler.getStringifier(TStaticDynamicTypeType.INSTANCE)
									.toString(TStaticDynamicTypeType.MO_STATIC, moSet);
						} else if (IntegerUtils.equals(TStaticDynamicTypeType.MO_DYNAMIC.getId(),
								managementMo.get(FUAManagementType.UNIVERSE_TYPE_ID))) {
							return descriptionHandler.getStringifier(TStaticDynamicTypeType.INSTANCE)
									.toString(TStaticDynamicTypeType.MO_DYNAMIC, moSet);
						}
					}

					return "";
				}
			};
		}
		
	}
}
