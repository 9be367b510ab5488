/*
 * Shows a portfolio share's net values and holdings for a chosen date range, with NAV evolution
 * charts, and saves edits to the values and holdings after showing their impacts. loadData fills
 * moSet with cached typologies, portfolios, benchmarks and live shares. The filter panel then
 * publishes the portfolio, share and frequency choices through selectionHandler. The View button
 * first offers to save pending edits, then reloads share net values into moSet and rebuilds the
 * bottom tabs. Picking one net value row loads that date's holdings. moSet, selectionHandler and
 * selectedPtfShareMo are shared by the listeners, the chart providers and SharePeriodImpl.
 */
package com.brabetor.client.datamgt.portfolio.holding;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.share.PortfolioSharesAction;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.datamgt.portfolio.holding.chart.ChartPanelHandler;
import com.brabetor.client.datamgt.portfolio.holding.chart.LastSelectedProvider;
import com.brabetor.client.datamgt.portfolio.holding.chart.NavEvolutionChartPanelManager;
import com.brabetor.client.datamgt.portfolio.holding.chart.NavEvolutionPanel;
import com.brabetor.client.datamgt.portfolio.holding.chart.NavSubRedEvolutionPanel;
import com.brabetor.client.datamgt.portfolio.holding.chart.NetAssetSubRedChartPanelManager;
import com.brabetor.client.datamgt.portfolio.holding.impact.HoldingImpactRetriever;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impact.ResultImpactDialog;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.ShareConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class HoldingMainPanel extends AbstractJMoPanel {
	private final MoAccess moAccess;
	/**
	 * Passed unchanged to both table panels, which decide how it restricts editing.
	 */
	private final boolean isRightReadOnly;

	private final JMoFilterDialog.ParentProvider parentProvider;
	private final TechWrapper techWrapper;

	/**
	 * Event hub for the screen: the combos publish their selections here, and the listeners and
	 * the View action read them back through getLastSelectedMo.
	 */
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * One locking manager is shared by both table panels, so they lock the same portfolio data
	 * together.
	 */
	private final PortfolioDataLockingManager dataLockingManager;

	// Data management
	private MoSet moSet;

	// GUI
	private final GUIDateComboBox fromDateCombo = new GUIDateComboBox();
	private final GUIDateComboBox toDateCombo = new GUIDateComboBox();

	private JMoFilterableCombo portfolioCombo;
	private JMoFilterableCombo portfShareCombo;

	/**
	 * Set only in viewShareNetValues, so it is the share whose values are loaded, which can differ
	 * from what the share combo currently shows.
	 */
	private ManagedObject selectedPtfShareMo;

	private final SharePeriod sharePeriod;

	// GUI
	private ShareNetValueTablePanel shareNetValueTablePanel;
	private HoldingTablePanel holdingTablePanel;
	private JPanel bottomPanel;
	/**
	 * Holds only the chart panels from the latest rebuild; resetBottomPanel completes and drops
	 * the older ones.
	 */
	private final List<ChartPanelHandler> chartPanelHandlers = new ArrayList<>();
	private JTabbedPane tabbedPane;
	/**
	 * Keeps the selected tab across rebuilds, because each rebuild creates a new tabbedPane.
	 */
	private final JTabbedPaneStateManager tabStateManager = new JTabbedPaneStateManager();

	/**
	 * Captured when the View action runs and read by the NAV chart provider, so the charts follow
	 * the last loaded frequency, not the live combo.
	 */
	private Integer lastSelectedFrequencyId;

	// Data management
	private Date globalFromDate;

	private JMoEditorFactory editorFactory;

	private HoldingImpactRetriever holdingImpactRetriever;

	public HoldingMainPanel(MoAccess moAccess, boolean isRightReadOnly, JMoFilterDialog.ParentProvider parentProvider, TechWrapper techWrapper) {
		this.moAccess = moAccess;
		// From here on, queries on this access are filtered for portfolios, including the
		// portfolio query in loadData.
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.isRightReadOnly = isRightReadOnly;
		this.dataLockingManager = new PortfolioDataLockingManager(moAccess);

		this.parentProvider = parentProvider;
		this.techWrapper = techWrapper;

		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();

		// Must run before SharePeriodImpl is built, because its constructor indexes the shares
		// already in moSet.
		loadData();

		// Created before the layout, because HoldingTablePanel receives it in createBottomPanel.
		this.sharePeriod = new SharePeriodImpl();

		// Create GUI
		createLayout();

		// Runs last, because the listeners use portfShareCombo, holdingTablePanel and
		// shareNetValueTablePanel, which createLayout builds.
		initListeners();
	}

	private void initListeners() {
		selectionHandler.addListener(ShareNetValueType.INSTANCE, new MoSelectionListener() {
            public void moSelected(ManagedObject shnvMo) {
                // Pending holding edits are offered for saving before the holdings of another date
                // replace them.
                applyHoldingModifications();
                if ((shnvMo != null) && (selectedPtfShareMo != null)) {
                    Integer ptfId = selectedPtfShareMo.get(PortfolioShareClassType.PORTF_ID);
                    Date date = shnvMo.get(ShareNetValueType.DATE);
                    // Holdings are loaded for the portfolio of the loaded share at the selected
                    // row's date.
                    holdingTablePanel.loadHoldings(ptfId, date);
                } else {
                    holdingTablePanel.clearContent();
                }
            }

            // A multi-row selection has no single date, so the holding table is emptied.
            public void mosSelected(ManagedObject[] mos) {
                applyHoldingModifications();
                holdingTablePanel.clearContent();
            }
        });

		selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject ptfMo) {
                // Refreshes first, because the share combo's filter reads the last selected
                // portfolio; a null portfolio leaves every share listed.
                portfShareCombo.refresh();
                if (ptfMo == null) {
                    return;
                }
                MoList shareMos = moSet.find(PortfolioShareClassType.INSTANCE, PortfolioShareClassType.PORTF_ID, ptfMo.get(PortfolioType.ID));
                if (shareMos.isEmpty()) {
                    return;
                }
                // The share flagged as default wins; otherwise the shares are sorted by name and
                // the first is taken, so with no default and shares "B" and "A", "A" is selected.
                ManagedObject defaultShareMo = shareMos.filter(PortfolioShareClassType.IS_DEFAULT, true).getFirstOrNull();
                if (defaultShareMo != null) {
                    portfShareCombo.setSelectedItem(defaultShareMo);
                } else {
                    shareMos.sort(new MoFieldComparator(PortfolioShareClassType.NAME));
                    portfShareCombo.setSelectedItem(shareMos.getFirstOrNull());
                }
            }
        });

        // Built after both table panels exist, since it reads from them and from moSet when
        // impacts are computed.
        holdingImpactRetriever = new HoldingImpactRetriever(holdingTablePanel, shareNetValueTablePanel, moSet, moAccess);
        selectionHandler.addListener(ShareNetValueType.INSTANCE, holdingImpactRetriever);
	}

	@Override
	public boolean isModified() {
		// True if either table holds unsaved edits; the View action and commit both rely on this
		// to decide whether to save.
		return shareNetValueTablePanel.isModified() || holdingTablePanel.isModified();
	}

	@Override
	public boolean commit() {
		// Passes false, so no confirmation is requested when there are no impacts.
		return applyAllModifications(false);
	}

	@Override
	protected void loadData() {
		// Typologies come from the cache, while portfolios, benchmarks and alive shares are
		// queried with only the listed fields. Later code reads only these share fields, such as
		// INSTRUMENT_ID in SharePeriodImpl and PSH_INITIAL_NAV_DATE in the selection initialisers.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TSourceHoldingType.INSTANCE,
						TSourceHoldingLgType.INSTANCE, TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE, TPortfConfigType.INSTANCE,
						TPortfConfigLgType.INSTANCE, TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE))
                .addAll(moAccess.runQueries(
						moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
								.select(PortfolioType.ID)
								.select(PortfolioType.IS_ALIVE)
								.select(PortfolioType.PORTFOLIO_TYPE)
								.select(PortfolioType.ATTRIB_USED)
								.select(PortfolioType.NAME)
								.select(PortfolioType.CODE)
								.select(PortfolioType.CURRENCY_ID),

						moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get())
								.select(BenchmarkType.BENCH_NAME),

						moAccess.startQuery(PortfolioShareClassType.INSTANCE, ShareConstraints.getAlivePortfolioShares())
								.select(PortfolioShareClassType.PORTF_SHARE_ID)
								.select(PortfolioShareClassType.PORTF_ID)
								.select(PortfolioShareClassType.IS_DEFAULT)
								.select(PortfolioShareClassType.NAME)
								.select(PortfolioShareClassType.PSH_CODE)
								.select(PortfolioShareClassType.INSTRUMENT_ID)
								.select(PortfolioShareClassType.PSH_INITIAL_NAV_DATE)
								.select(PortfolioShareClassType.LKF_CUT_OFF_DATE)
								.select(PortfolioShareClassType.P_SHARE_TYPE_ID)
				))
				.getMoSet();
	}

	/**
	 * The editor factory must exist before createFilterPanel, whose combos it builds.
	 */
	protected void createLayout() {
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

		bottomPanel = new JPanel(new BorderLayout());

		JPanel panel = new JPanel(new GridBagLayout());
		// The filter panel is added first, so portfolioCombo exists when createBottomPanel reaches
		// resetBottomPanel, which reads it.
		panel.add(
				createFilterPanel(),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,
						0, 0, 0), 0, 0));
		panel.add(
				createBottomPanel(),
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0,
						0), 0, 0));

		add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(
				5, 5, 5, 5), 0, 0));
	}

	private JPanel createBottomPanel() {
		// The net value panel receives every loaded portfolio, not only the selected one.
		shareNetValueTablePanel = new ShareNetValueTablePanel(moSet.getAll(PortfolioType.INSTANCE), selectionHandler,
				parentProvider, techWrapper, dataLockingManager, moAccess, isRightReadOnly);

		holdingTablePanel = new HoldingTablePanel(moSet, parentProvider, sharePeriod, techWrapper,
                dataLockingManager, moAccess, isRightReadOnly, selectionHandler);

		resetBottomPanel();

		return bottomPanel;
	}

	/**
	 * Rebuilds the tabs and charts. The old chart handlers are completed first and then removed
	 * from the list, so it only holds the panels of the current rebuild.
	 */
	private void resetBottomPanel() {
		for (ChartPanelHandler chartPanelHandler : chartPanelHandlers) {
			chartPanelHandler.complete();
		}
		chartPanelHandlers.clear();
		bottomPanel.removeAll();

		// Every rebuild gives the new charts their own MoSet built from what moSet holds now,
		// which includes net values just reset by viewShareNetValues.
		MoSet copyMoSet = copyMoSet();

		// Attribution portfolios get net values over holdings in one tab next to the charts;
		// others get net values above a tab pane of charts only, and no holding table is shown.
		if (isPortfolioUsedInAttribution()) {
			ManagedObject portfolioMo = portfolioCombo.getSelectedItem();
			if (portfolioMo != null) {
				// The aggregation box is shown and ticked only for an aggregated portfolio; with
				// no portfolio selected it is hidden and cleared.
				selectAndSetVisibleAggregationCheckBox(TPortfolioTypeType.isAggregated(portfolioMo));
			} else {
				selectAndSetVisibleAggregationCheckBox(false);
			}

			resetFundInFundCheckBoxAndConfigurationComboBox();

			JSplitPane splitPane = GUISplitPanelBuilder.initVertical().setTop(shareNetValueTablePanel)
					.setBottom(holdingTablePanel)
					.setDividerLocation(200)
					.getSplitPane();
			splitPane.setName("valuePanel");

			tabbedPane = GuiTabbedPanelBuilder.initHorizontal()
					.add(ATRResource.getString("holding.shareValuation"), splitPane)
					.add(ATRResource.getString("holding.navEvolution"), createNavEvolPanel(copyMoSet))
					.add(ATRResource.getString("holding.NetAssetSubRed"), createNetAssetSubRedPanel(copyMoSet)).getPanel();
			bottomPanel.add(tabbedPane, BorderLayout.CENTER);
		} else {
			tabbedPane = GuiTabbedPanelBuilder.initHorizontal()
					.add(ATRResource.getString("holding.navEvolution"), createNavEvolPanel(copyMoSet))
					.add(ATRResource.getString("holding.NetAssetSubRed"), createNetAssetSubRedPanel(copyMoSet)).getPanel();

			JSplitPane splitPane = GUISplitPanelBuilder.initVertical().setTop(shareNetValueTablePanel)
					.setBottom(tabbedPane)
					.setDividerLocation(200)
					.getSplitPane();
			bottomPanel.add(splitPane, BorderLayout.CENTER);
		}

		bottomPanel.revalidate();
	}

	/**
	 * Builds a new set from all MOs currently in moSet, using the same locale.
	 */
	private MoSet copyMoSet() {
		return MoSetBuilder.init(moAccess.getLocale()).addAll(MoSetUtils.getAllMos(moSet)).getMoSet();
	}

	private boolean isPortfolioUsedInAttribution() {
		// Before any share is loaded, and when the portfolio is not in moSet, the attribution
		// layout is used.
		if (selectedPtfShareMo == null) return true;
		Integer ptfId = selectedPtfShareMo.get(PortfolioShareClassType.PORTF_ID);
		ManagedObject ptfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
		return ptfMo == null || Boolean.TRUE.equals(ptfMo.get(PortfolioType.ATTRIB_USED));
	}

	private JScrollPane createNetAssetSubRedPanel(MoSet copyMoSet) {
		NavSubRedEvolutionPanel panel = new NavSubRedEvolutionPanel(copyMoSet, descriptionHandler,
				new NetAssetSubRedChartPanelManager());
		chartPanelHandlers.add(panel);
		panel.setName("navSubRedPanel");
		
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setName("navSubRedPanelScrollPane");
		return scrollPane;
	}

	private JScrollPane createNavEvolPanel(MoSet copyMoSet) {
		// Reads the fields each time it is called, so the chart sees the share, period and
		// frequency of the most recent load.
		LastSelectedProvider lastSelectedProvider = new LastSelectedProvider() {
			
			@Override
			public Integer getPortfShareId() {
				if (selectedPtfShareMo == null) {
					return null;
				}
				return selectedPtfShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
			}

			@Override
			public Date getFromDate() {
				return globalFromDate;
			}

			@Override
			public Date getToDate() {
				return toDateCombo.getDate();
			}

			@Override
			public Integer getFrequencyId() {
				return lastSelectedFrequencyId;
			}
		};
		
		NavEvolutionPanel panel = new NavEvolutionPanel(copyMoSet, descriptionHandler,
                new NavEvolutionChartPanelManager(), lastSelectedProvider, moAccess);
		chartPanelHandlers.add(panel);
		panel.setName("navEvoluPanel");
		
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setName("navEvoluPanelScrollPane");
		return scrollPane;
	}

	/**
	 * Selecting the portfolio first fires the portfolio listener, which picks a default share; an
	 * explicit portfShareId then overrides it if found. Values load only when both dates, the
	 * portfolio and a share are present. For example, a null fromDate leaves the combos set but
	 * loads nothing.
	 */
	public void initialiseSelection(Integer portfId, Integer portfShareId, Date fromDate, Date toDate) {
		ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
		portfolioCombo.setSelectedItem(portfMo);
		if (fromDate != null) {
			fromDateCombo.setDate(fromDate);
		}
		if (toDate != null) {
			toDateCombo.setDate(toDate);
		}
		if (portfShareId != null) {
			ManagedObject portShareMo = moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, portfShareId));
			if (portShareMo != null) {
				portfShareCombo.setSelectedItem(portShareMo);
			}
		}
		if ((fromDate != null) && (toDate != null) && (portfId != null) && (portfShareCombo.getSelectedItem() != null)) {
			loadShareNetValue();
		}
	}

	/**
	 * Takes the share chosen by the portfolio listener and loads from its initial NAV date; with
	 * no such date, or no share, the selection is made but nothing loads.
	 */
	public void initialiseSelection(Integer portfId) {
		ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
		portfolioCombo.setSelectedItem(portfMo);
		// Reads the share that the portfolio selection just published; it can be null when the
		// portfolio has no live shares.
		ManagedObject portShareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
		if (portShareMo != null) {
			Date toDate = portShareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);
			toDateCombo.setDate(toDate);
			if (toDate != null) {
				loadShareNetValue();
			}
		}
	}

	/**
	 * Activate selection tab with a portfolio share expected to be set for a given id
	 *
	 * @param portfShareId Portfolio share id to select in context of tab
	 */
	public void initialisePortfShareSelection(Integer portfShareId) {
		if (portfShareId != null) {
			ManagedObject portShareMo = moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, portfShareId));
			if (portShareMo != null) {
				portfShareCombo.setSelectedItem(portShareMo);
				Date toDate = portShareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);
				// The to-date is set even when it is null; loading only follows when a date
				// exists.
				toDateCombo.setDate(toDate);
				if (toDate != null) {
					loadShareNetValue();
				}
			}
		}
	}

	/**
	 * Activate selection tab with the first portfolio of the portfolio group with the given id
	 *
	 * @param portfGroupId Portfolio group id to select in context of tab
	 */
	public void initialisePortfolioGroupSelection(Integer portfGroupId, Date beginDate, Date endDate) {
		if (portfGroupId != null) {

			PortfolioLotCompositionOperationContext context =
					PortfolioLotCompositionOperationContext.resolveForPeriod(portfGroupId, beginDate, endDate);

			// The operation fills the context, which then lists the group's portfolios for the
			// period; only the first is selected, and an empty list selects nothing.
			moAccess.runOperation(context);

			List<Integer> portfolioIds = context.getPortfolioIds();
			if (!portfolioIds.isEmpty()) {
				Integer portfolioId = portfolioIds.get(0);
				initialiseSelection(portfolioId);
			}

		}
	}

	/**
	 * Returns true only if something was saved. It stops with false when no share is loaded,
	 * nothing is modified, or a modified table fails its pre-save check. Modification flags are
	 * fixed when the functor is built, so only tables dirty at that moment are saved.
	 */
	private boolean applyAllModifications(boolean askForConfirmationIfNoImpact) {
		if (selectedPtfShareMo == null) {
			return false;
		}

		ImpactDialogSaveFunctor commitFunctor = new ImpactDialogSaveFunctor(shareNetValueTablePanel, holdingTablePanel);
		if (!commitFunctor.isShareNetValueModified() && !commitFunctor.isHoldingModified()) {
			return false;
		}
		if (commitFunctor.isShareNetValueModified() && !shareNetValueTablePanel.checkBeforeSaving()) {
			return false;
		}
		if (commitFunctor.isHoldingModified() && !holdingTablePanel.checkBeforeSaving()) {
			return false;
		}
		// Stays true if every impact is a share net value change, or if there are no impacts at
		// all.
		boolean justShareNetValueChanges = true;
		for (Impact impact : holdingImpactRetriever.retrieveImpacts()) {
			if (ChangeType.SHARE_NET_VALUE_CHANGE != impact.getChangeType()) {
				justShareNetValueChanges = false;
				break;
			}
		}
		try {
			// Pure net value changes use the trigger dialog; any other change type uses the full
			// result impact dialog. Both commit through the functor.
			if (justShareNetValueChanges) {
				ResultImpactTriggerDialog.init(moAccess, this, commitFunctor, IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
						.withImpactRetriever(holdingImpactRetriever)
						.showDialog(askForConfirmationIfNoImpact);
			} else {
				ResultImpactDialog.init(moAccess, this, commitFunctor, ResultImpactDialog.Mode.SCREEN_DATA_CHANGES)
						.withImpactRetriever(holdingImpactRetriever)
						.showDialog(askForConfirmationIfNoImpact);
			}
		} catch (Exception ex) {
			// A failing dialog is reported, and the code still falls through to the commit check,
			// which then discards the edits.
			ExceptionDialog.showException(ex);
		}

		boolean hasBeenCommitted = commitFunctor.hasBeenCommitted();
		// When nothing was saved, both tables are emptied, so declined edits are discarded rather
		// than kept.
		if (!hasBeenCommitted) {
			holdingTablePanel.clearContent();
			shareNetValueTablePanel.clearContent();
		}
		return hasBeenCommitted;

	}

	/**
	 * Saves holding edits alone, before a net value row change replaces them. Confirmation is
	 * always requested, and net value edits are left untouched.
	 */
	private void applyHoldingModifications() {
		if (selectedPtfShareMo == null) {
			return;
		}

		// A null net value panel makes the functor report and commit holdings only.
		ImpactDialogSaveFunctor commitFunctor = new ImpactDialogSaveFunctor(null, holdingTablePanel);
		if (!commitFunctor.isHoldingModified()) {
			return;
		}
		if (!holdingTablePanel.checkBeforeSaving()) {
			return;
		}

		try {
			ResultImpactTriggerDialog.init(moAccess, this, commitFunctor, IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
					.withImpactRetriever(holdingImpactRetriever)
					.showDialog(true);
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
		}

		boolean hasBeenCommitted = commitFunctor.hasBeenCommitted();
		if (!hasBeenCommitted) {
			holdingTablePanel.clearContent(); // only clear holding table as there were no other modifications
		}
	}

	private JPanel createFilterPanel() {
		portfShareCombo = createSelectPortfShareCombo();

		// Resolves the portfolio for the view-share action from the last selected portfolio, or
		// from the last selected share's PORTF_ID link when no portfolio is selected; with neither
		// it returns null.
		PortfolioSharesAction.PortfolioSharesFunctor functor = new PortfolioSharesAction.PortfolioSharesFunctor() {
			public ManagedObject getPortfolioMo() {
				ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
				if (portfolioMo != null) {
					return portfolioMo;
				}
				ManagedObject shareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
				if (shareMo != null) {
					return MoLinkUtils
							.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, moSet);
				}
				return null;
			}

			public Integer getPortfShareId() {
				ManagedObject shareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
				return shareMo == null ? null : shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
			}
		};
		// "View share" button
		JMoFrameButton viewShareBtn = new JMoFrameButton(new PortfolioSharesAction(moAccess, functor, true),
				PortfolioShareClassType.INSTANCE, selectionHandler);
		viewShareBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		viewShareBtn.setSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		viewShareBtn.setName("viewShareBtn");

		JPanel sharePanel = new JPanel(new BorderLayout());
		sharePanel.add(GUIGridPanelBuilder.init()
				.add(portfShareCombo, new Insets(0, 0, 0, 5))
				.add(viewShareBtn, new Insets(0, 5, 0, 5))
				.insertGlue().getFilledPanel());

		PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).withoutConfiguration().get(moAccess,
				selectionHandler);
		portfolioCombo = portfolioPanel.getCombo();

		// Fills an empty to-date with today; the from-date stays empty, and the load then starts
		// from the first available date.
		presetDateCombos();
		fromDateCombo.setName("fromDate");
		toDateCombo.setName("toDate");

		JPanel panel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(PortfolioType.INSTANCE), portfolioPanel)
				.add(descriptionHandler.getName(PortfolioShareClassType.INSTANCE), sharePanel)
				.add(new JLabel()).newRow()
				.add(ATRResource.getString("From"), panel(FlowLayout.LEFT, fromDateCombo, ATRResource.getString("To"), toDateCombo))
				.add(descriptionHandler.getName(TFrequencyType.INSTANCE), createFrequencyComboBox())
				.add(panel(FlowLayout.RIGHT, createViewButton()))
				.getFilledPanel();

		MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{portfolioCombo, portfShareCombo});
		// The minimum size is pinned to the adjusted preferred size so the layout cannot shrink
		// the combos.
		portfolioCombo.setMinimumSize(portfolioCombo.getPreferredSize());
		portfShareCombo.setMinimumSize(portfShareCombo.getPreferredSize());

		final TitledBorder filterBorder = BorderFactory.createTitledBorder(ATRResource.getString("Filter"));
		panel.setBorder(filterBorder);
		return panel;
	}

	/**
	 * Strings become labels and JComponents are added as they are; any other object is skipped.
	 * For example, ("From", fromDateCombo) gives a label followed by the combo.
	 */
	private static JPanel panel(int align, Object... components) {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(align));
		for (Object component : components) {
			if (component instanceof String) {
				panel.add(new JLabel((String) component));
			} else if (component instanceof JComponent) {
				panel.add((JComponent) component);
			}
		}
		return panel;
	}

	private JMoComboBox createFrequencyComboBox() {
		// Only frequencies that TFrequencyUtils accepts as NAV frequencies are offered.
		MoFilter frequencyComboFilter = new MoFilter() {
			@Override
			public boolean accept(ManagedObject frequencyMo) {
				return TFrequencyUtils.isNavFrequency(frequencyMo.get(TFrequencyType.ID));
			}
		};
		JMoComboBox frequencyComboBox =
                editorFactory.getSelectionComboBox(TFrequencyType.EXT_NAME, frequencyComboFilter,
                        false, new SelectionChange.Default(TFrequencyType.INSTANCE, selectionHandler));
		frequencyComboBox.setName("frequencyCombo");
		// Preselects the frequency MO keyed -2 from moSet.
		frequencyComboBox.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, -2)));
		return frequencyComboBox;
	}

	/**
	 * Create a combo box that shows shares for the selected portfolio Will show all possible shares if no portfolio is selected
	 */
	private JMoFilterableCombo createSelectPortfShareCombo() {
		// Despite its name, this filter decides which shares are listed: all shares when no
		// portfolio is selected, otherwise only those whose PORTF_ID matches the portfolio's ID.
		MoFilter stringifier = new MoFilter() {
			@Override
			public boolean accept(ManagedObject shareMo) {
				ManagedObject selectedPtf = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);

				return selectedPtf == null ||
						Utils.equals(shareMo.get(PortfolioShareClassType.PORTF_ID), selectedPtf.get(PortfolioType.ID));
			}

		};

		return editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(PortfolioShareClassType.NAME)
				.withStringificationSwitch(EntityStringificationSwitchListener.forShare())
				.withMoFilter(stringifier));
	}

	private JButton createViewButton() {
		JButton viewButton = new JButton(ATRResource.getString("button.View"),
                IconsResource.getImageIcon("preview.icon"));
		// Offers to save pending edits, with confirmation, then reloads; the reload runs whether
		// or not anything was saved.
		viewButton.addActionListener(e -> {
            applyAllModifications(true);
            loadShareNetValue();
        });
		return viewButton;
	}

	private void loadShareNetValue() {
		// State is saved from the current pane and restored onto the pane resetBottomPanel
		// creates, since the field then refers to the new pane.
		tabStateManager.saveState(tabbedPane);
		GUIUtils.busyOn(this);
		try {
			viewShareNetValues();
			// Runs even when viewShareNetValues returned early, so the tabs are always rebuilt.
			resetBottomPanel();
		} finally {
			GUIUtils.busyOff(this);
			tabStateManager.restoreState(tabbedPane);
		}
	}

	private void viewShareNetValues() {
		// The returned count of rows shown before clearing decides below whether to size the
		// columns.
		int previousRowCount = shareNetValueTablePanel.clearContent();

		selectedPtfShareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
		if (selectedPtfShareMo == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("PtfPositionPanel.msg.NoPortoflioShareSelected"),
					ATRResource.getString("PtfPositionPanel.msg.ValidateSelection"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// An empty to-date is set to today before the dates are read, so toDate is non-null at the
		// comparison below.
		presetDateCombos();

		Date fromDate = fromDateCombo.getDate();
		Date toDate = toDateCombo.getDate();

		// An empty from-date skips the check; a from-date after the to-date stops the load with a
		// message.
		if (fromDate != null && fromDate.after(toDate)) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("Message.InvalidBeginOrEndDate"),
					ATRResource.getString("PtfPositionPanel.msg.ValidateSelection"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		ManagedObject frequencyMo = selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
		lastSelectedFrequencyId = frequencyMo.get(TFrequencyType.ID);

		ManagedObject ptfMo =
                moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, selectedPtfShareMo.get(PortfolioShareClassType.PORTF_ID)));
		List<ManagedObject> resultMos = shareNetValueTablePanel.loadShareNetValueOperationData(selectedPtfShareMo, fromDate,
                toDate, lastSelectedFrequencyId, ptfMo);
		globalFromDate = fromDate == null ? shareNetValueTablePanel.getFirstDate() : fromDate;
		// Replaces the net value and portfolio-benchmark link objects in moSet with the loaded
		// results, so the copies made for the charts see them.
		moSet.reset(new ObjectType[]{ShareNetValueType.INSTANCE, ATTRLinkAttrPtfBenchType.INSTANCE}, resultMos);
		// Columns are sized only when the table was empty before, such as on the first load, so
		// later loads keep the user's column widths.
		if (previousRowCount == 0) {
			shareNetValueTablePanel.resizeTable();
		}
	}

	/**
	 * Only the to-date gets a default (today); the from-date is left empty on purpose.
	 */
	private void presetDateCombos() {
		Date toDate = toDateCombo.getDate();
		if (toDate == null) {
			toDate = new Date();
			toDateCombo.setDate(toDate);
		}
	}

	/**
	 * The same flag sets both visibility and selection, so a hidden box is always unticked.
	 */
	private void selectAndSetVisibleAggregationCheckBox(Boolean combined) {
		holdingTablePanel.getAggregationCheckBox().setVisible(combined);
		holdingTablePanel.getAggregationCheckBox().setSelected(combined);
	}

	private void resetFundInFundCheckBoxAndConfigurationComboBox() {
		holdingTablePanel.getFundInFundCheckBox().setSelected(false);
		holdingTablePanel.resetConfigCombo();
	}


	/**
	 * Commit callback for the impact dialogs. The modified flags are read once in the constructor,
	 * and launchCommit saves only the tables flagged then. A null panel counts as unmodified.
	 */
	private static class ImpactDialogSaveFunctor implements CommitFunctor {

		private final ShareNetValueTablePanel shareNetValueTablePanel;
		private final HoldingTablePanel holdingTablePanel;
		private final boolean isShareNetValueModified;
		private final boolean isHoldingModified;
		private boolean hasBeenCommitted = false;

		ImpactDialogSaveFunctor(ShareNetValueTablePanel shareNetValueTablePanel, HoldingTablePanel holdingTablePanel) {
			this.shareNetValueTablePanel = shareNetValueTablePanel;
			this.holdingTablePanel = holdingTablePanel;
			this.isShareNetValueModified = shareNetValueTablePanel != null && shareNetValueTablePanel.isModified();
			this.isHoldingModified = holdingTablePanel != null && holdingTablePanel.isModified();
		}

		boolean hasBeenCommitted() {
			return hasBeenCommitted;
		}

		boolean isShareNetValueModified() {
			return isShareNetValueModified;
		}

		boolean isHoldingModified() {
			return isHoldingModified;
		}

		@Override
		public boolean launchCommit() {
			if (isShareNetValueModified) {
				shareNetValueTablePanel.commit();
				hasBeenCommitted = true;
			}

			if (isHoldingModified) {
				holdingTablePanel.commit();
				hasBeenCommitted = true;
			}

			// True if at least one table was committed; the callers read this through
			// hasBeenCommitted to decide whether to clear the tables.
			return hasBeenCommitted;
		}
	}

	/**
	 * Resolves a holding's instrument back to its share and portfolio, and supplies the current
	 * date range from the combos.
	 */
	private class SharePeriodImpl implements SharePeriod {

		private final Map<Integer, ManagedObject> shareMoByInstrId = new HashMap<>();

		private SharePeriodImpl() {
			// The map is built once from the shares loaded at construction; if two shares have the
			// same instrument ID, the later one in the list replaces the earlier.
			List<ManagedObject> shareMos = moSet.getAll(PortfolioShareClassType.INSTANCE);
			for (ManagedObject shareMo : shareMos) {
				if (shareMo.get(PortfolioShareClassType.INSTRUMENT_ID) == null) {
					continue;
				}
				shareMoByInstrId.put(shareMo.get(PortfolioShareClassType.INSTRUMENT_ID), shareMo);
			}
		}

		@Override
		public Integer getPortfolioId(Integer instrId) {
			ManagedObject shareMo = shareMoByInstrId.get(instrId);
			if (shareMo == null) {
				return null;
			}
			return shareMo.get(PortfolioShareClassType.PORTF_ID);
		}

		@Override
		public Integer getShareId(Integer instrId) {
			ManagedObject shareMo = shareMoByInstrId.get(instrId);
			if (shareMo == null) {
				return null;
			}
			return shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
		}

		@Override
		public Date getBeginDate() {
			// Read live from the combo, so it can differ from globalFromDate and can be null when
			// the from-date combo is empty.
			return fromDateCombo.getDate();
		}

		@Override
		public Date getEndDate() {
			return toDateCombo.getDate();
		}
	}
}
