/*
 * Shows and edits GIPS cross holdings for a firm, composite or portfolio chosen in a filter panel,
 * within a date range. The constructor loads the criteria data once into criteriaMoSet, builds
 * caches of firm-to-composite, firm-to-portfolio and composite-to-portfolio pairs, and copies that
 * data into dataMoSet, which backs the table. A shared MoSelectionHandler links the three filter
 * combos, the table and the toolbar actions, so choosing a firm narrows the composite and
 * portfolio lists. The View button (or showResults) queries the matching cross holdings into
 * dataMoSet. Selecting rows updates a data-locking warning and the delete action, and commit
 * validates the rows before applying dataMoSet through the impact dialog.
 */
package com.brabetor.client.composites.gips.crossHoldings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.audit.AuditTablePanel;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.components.composite.CompositeComboBoxBuilder;
import com.brabetor.client.components.composite.CompositePanel;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.composites.gips.crossHoldings.impact.CrossHoldingImpactRetriever;
import com.brabetor.client.composites.gips.utils.IsLoadedIconConverter;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CrossHoldingsPurgeFrameType;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.CellEditorProvider;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsCrossHoldingType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * Cross holdings panel, filtered by firm, composite or portfolio.
 */
public class CrossHoldingsPanel extends AbstractJMoPanel {
	/**
	 * These indexes must match the order in which createEntityTypeFilterComboBox inserts its
	 * labels: 0 is show all, 1 is firm and 2 is composite. The table filter switches on them, so
	 * reordering the labels without changing these constants would filter on the wrong field.
	 */
	private static final int FILTER_FIRM_INDEX = 1;
	private static final int FILTER_COMPOSITE_INDEX = 2;
	private static final int FILTER_ALL_INDEX = 0;

	private final MoAccess moAccess;
	/**
	 * Passed to the table builder and to DeleteAction, so a read-only right limits editing both in
	 * the table and through the toolbar.
	 */
	private final boolean isRightReadOnly;

	/**
	 * Shared by the filter combos, the table and the actions. getLastSelectedMo on it is what the
	 * combo filters, isSomethingSelected and loadCrossHoldings read, so a selection must reach
	 * this handler before those run.
	 */
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	private JMoEditorFactory editorFactory;
	/**
	 * Holds the firms, composites, firm associations, compositions and portfolios loaded once by
	 * loadData. editorFactory is built on this set, so the filter combos list its objects, and
	 * createCriteriaCache reads it.
	 */
	private MoSet criteriaMoSet;

	private JMoFilterableCombo firmCombo;
	private JMoFilterableCombo compositeCombo;
	private JMoFilterableCombo portfolioCombo;
	private GUIMonthComboBox fromDateCombo;
	private GUIMonthComboBox toDateCombo;
	private JButton viewButton;

	/**
	 * Working set for the table. It starts with currencies and copies of the criteria objects.
	 * loadCrossHoldings replaces its cross holding and portfolio objects on each load, and its
	 * pending changes drive isModified and are what commit applies.
	 */
	private MoSet dataMoSet;
	private JMoTable crossHoldingsTable;
	private AddAction addAction;
	private DeleteAction deleteAction;
	/**
	 * Created with the toolbar. It stays disabled until a load succeeds and is read by the table
	 * filter on every refresh.
	 */
	private JComboBox entityTypeFilterComboBox;

	/**
	 * Created before the layout because createJToolBarAndPopUp hands this same instance to
	 * AddAction, and addListeners also registers it for cross holding selections.
	 */
	private final MoSelectionListener gipsCrossHoldingSelectionListener;

	// firmId, compositeId
	private final Set<KeyPair<Integer, Integer>> compositeByFirm = new HashSet<>();
	/**
	 * Pairs of (firmId, portfolioId). The pairs in portfoliosByComposite are (composite id, child
	 * portfolio id), taken from each composition's parent and child. The portfolio combo filter
	 * tests membership in both sets.
	 */
	private final Set<KeyPair<Integer, Integer>> portfoliosByFirm = new HashSet<>();
	private final Set<KeyPair<Integer, Integer>> portfoliosByComposite = new HashSet<>();
	/**
	 * Supplies firm and composite locking dates. It is used to make locked cells read-only, to set
	 * the locking label and the delete action, and it is given to AddAction.
	 */
	private final DataLockingManager firmDataLockingManager;
	/**
	 * Placed at the bottom of the panel. It shows the locking warning for the current table
	 * selection, or nothing.
	 */
	private final AlertLabel dataLockingLabel = new AlertLabel();

	/**
	 * Watches only the cross holding objects of dataMoSet. Its single check is added in
	 * registerChecks, and checkData refreshes it before any commit.
	 */
	private final MoSetStatusHandler statusHandler;

	/**
	 * @param moAccess the current moAccess
	 */
	CrossHoldingsPanel(MoAccess moAccess, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.isRightReadOnly = isRightReadOnly;
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.firmDataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(false, moAccess);

		// The order of these steps matters. loadData must fill dataMoSet before the status handler
		// wraps it, and it must fill criteriaMoSet before createLayout builds the combos on it.
		// createLayout must create viewButton and the actions before any selection listener added
		// by addListeners can fire.
		loadData();

		gipsCrossHoldingSelectionListener = new GipsCrossHoldingSelectionListener();
		statusHandler = new MoSetStatusHandler(dataMoSet, new ObjectType[] { GipsCrossHoldingType.INSTANCE }, false,
				descriptionHandler);

		registerChecks();
		createLayout();
		addListeners();
	}

	/**
	 * Runs six queries in one batch. They fetch every firm except the all-firms row, alive GIPS
	 * composites joined to their portfolio row, all firm associations, compositions whose parent
	 * is an alive GIPS composite, alive portfolios linked through a firm association, and the
	 * composite portfolios. No cross holdings are loaded here; only loadCrossHoldings fetches
	 * them.
	 */
	protected void loadData() {
		criteriaMoSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(new MoQuery[] {
				moAccess.startQuery(GipsFirmType.INSTANCE, Constraints.notEqual(GipsFirmType.ID, GipsFirmType.ALL_FIRMS))
						.select(GipsFirmType.NAME).select(GipsFirmType.PARENT_ID).select(GipsFirmType.CLOSED_PERIOD_DATE),
						moAccess.startQuery(GipsCompositeType.INSTANCE,
								Constraints.and(Constraints.equal(GipsCompositeType.ID, PortfolioType.ID),
										Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE),
										Constraints.equal(PortfolioType.IS_ALIVE, Boolean.TRUE))).selectAll(),
						moAccess.startQuery(GipsFirmAssocType.INSTANCE).selectAll(),
						moAccess.startQuery(PortfolioCompositionType.INSTANCE,
								Constraints.and(Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, PortfolioType.ID),
										Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE),
										Constraints.equal(PortfolioType.IS_ALIVE, Boolean.TRUE))).selectAll(),
						moAccess.startQuery(PortfolioType.INSTANCE,
								Constraints.and(Constraints.equal(GipsFirmAssocType.PORTFOLIO_ID, PortfolioType.ID),
										PortfolioConstraints.getAliveWithoutAllPortfolioConstraint()))
								.select(PortfolioType.PORTFOLIO_TYPE).select(PortfolioType.CODE).select(PortfolioType.NAME),
						getCompositePortfolioQuery() }))
				.getMoSet();

		// Must run after criteriaMoSet is filled, since it reads the firms and compositions from
		// it.
		createCriteriaCache();



		MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());

		// The cached currency objects are needed by the table's currency column, which goes from
		// PORTFOLIO_ID to the portfolio's CURRENCY_ID and on to the currency EXT_CODE.
		dataMoSet = builder.addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE))
				.addAll(criteriaMoSet.getAll(PortfolioCompositionType.INSTANCE))
				.addAll(criteriaMoSet.getAll(GipsFirmType.INSTANCE))
				.addAll(criteriaMoSet.getAll(GipsFirmAssocType.INSTANCE))
				.addAll(criteriaMoSet.getAll(PortfolioType.INSTANCE))
				.addAll(criteriaMoSet.getAll(GipsCompositeType.INSTANCE)).getMoSet();
	}

	/**
	 * createFilterPanel must run first: it creates editorFactory and the three combo fields, and
	 * createTablePanel later uses editorFactory to build the entity type filter combo.
	 */
	protected void createLayout() {
		setLayout(new BorderLayout());
		add(createFilterPanel(), BorderLayout.NORTH);
		add(createTablePanel(), BorderLayout.CENTER);
		add(dataLockingLabel, BorderLayout.SOUTH);
	}

	/**
	 * Package-level entry point that opens the view on a given composite and date range, using the
	 * composite combo.
	 */
	void showResultsFromComposite(Integer compositeId, Date fromDate, Date toDate) {
		showResults(compositeId, fromDate, toDate, GipsCompositeType.INSTANCE, compositeCombo);
	}

	void showResultsFromFirm(Integer firmId, Date fromDate, Date toDate) {
		showResults(firmId, fromDate, toDate, GipsFirmType.INSTANCE, firmCombo);
	}

	/**
	 * The id parameter is the key of an object of entityType, not always a firm. If no such object
	 * is in dataMoSet, the call does nothing. Otherwise it clears the filters, which may ask to
	 * save changes. If changes are still pending, it stops. If not, it selects the entity in its
	 * combo, sets both dates and loads.
	 */
	private void showResults(Integer firmId, Date fromDate, Date toDate, ObjectType entityType,
			JMoFilterableCombo entityCombo) {
		ManagedObject entityMo = dataMoSet.findMo(KeyBuilder.createSingle(entityType, firmId));

		if (entityMo == null) {
			// Entity not available in the loaded data
			return;
		}

		// Clearing all three combos first ensures that only the requested entity is selected when
		// loadCrossHoldings reads the selection handler.
		clearSelection();
		if (isModified()) {
			// The pending changes were kept, so the current view stays as it is.
			return;
		}
		entityCombo.setSelectedItem(entityMo);

		selectDates(fromDate, toDate);
		loadCrossHoldings();

	}

	private void selectDates(Date fromDate, Date toDate) {
		fromDateCombo.setDate(fromDate);
		toDateCombo.setDate(toDate);
	}

	/**
	 * The View button is enabled whenever any of firm, composite or portfolio has a last
	 * selection, and is re-evaluated on each selection of those types.
	 */
	private void addListeners() {
		MoSingleSelectionListener listener = new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				viewButton.setEnabled(isSomethingSelected());
			}

		};
		selectionHandler.addListener(GipsFirmType.INSTANCE, listener);
		selectionHandler.addListener(GipsCompositeType.INSTANCE, listener);
		selectionHandler.addListener(PortfolioType.INSTANCE, listener);
		selectionHandler.addListener(GipsCrossHoldingType.INSTANCE, gipsCrossHoldingSelectionListener);
	}

	/**
	 * Builds the search criteria box. The first grid holds the firm, composite and portfolio
	 * combos plus the Clear button, and the second row holds the From and To month combos and a
	 * right-aligned View button. The combo panels assign firmCombo, compositeCombo and
	 * portfolioCombo as a side effect, so the resize calls below must come after them.
	 */
	private JPanel createFilterPanel() {
		editorFactory = new JMoEditorFactory(criteriaMoSet, selectionHandler, descriptionHandler, false);

		JPanel firmCompositePortfolioPanel = GUIGridPanelBuilder
				.init().newRow().add(descriptionHandler.getName(GipsFirmType.INSTANCE), createSelectFirmPanel(), 2)
				.insertGlue().newRow()
				.add(descriptionHandler.getName(GipsCompositeType.INSTANCE), createSelectCompositePanel(), 2).insertGlue()
				.newRow().add(descriptionHandler.getName(PortfolioType.INSTANCE), createSelectPortfolioPanel(), 2)
				.add(createClearButton()).getFilledPanel();

		createDateComponents();
		JPanel panel = GUIGridPanelBuilder.init()
				.add(firmCompositePortfolioPanel, 6, new Insets(20, 20, 20, 0)).newRow()
				.add(new JLabel(ATRResource.getString("From")), new Insets(5, 10, 5, 5))
				.add(fromDateCombo).add(ATRResource.getString("To"), toDateCombo).add(
						GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel())
				.getFilledPanel();

		// All three criteria combos are given the same fixed 350 by 20 size.
		Dimension comboBoxDimension = new Dimension(350, 20);
		JComponentUtils.resizeComponent(firmCombo, comboBoxDimension);
		JComponentUtils.resizeComponent(compositeCombo, comboBoxDimension);
		JComponentUtils.resizeComponent(portfolioCombo, comboBoxDimension);

		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("SearchCriteria")));
		return panel;
	}

	/**
	 * Keeps a reference to the inner combo so other methods can select, clear and refresh it.
	 */
	private GipsFirmPanel createSelectFirmPanel() {
		GipsFirmPanel gipsFirmPanel = GipsFirmComboBoxBuilder.init(editorFactory).withName("firmCombo")
				.withIconProvider(criteriaMoSet).withPortfolioAssociation().get(moAccess, criteriaMoSet, selectionHandler);
		firmCombo = gipsFirmPanel.getCombo();

		return gipsFirmPanel;
	}

	private CompositePanel createSelectCompositePanel() {

		// Only composites of the selected firm, if any
		MoFilter filter = new MoFilter() {
			@Override
			public boolean accept(ManagedObject compositeMo) {
				// If firm 5 is selected, composite 12 is listed only when the pair (5, 12) was put
				// in compositeByFirm. With no firm selected, every non-null composite is listed.
				if (compositeMo == null) {
					return false;
				}
				ManagedObject selectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);

				boolean result = true;

				if (selectedFirmMo != null) {
					result = compositeByFirm.contains(
							new KeyPair<Integer, Integer>(selectedFirmMo.get(GipsFirmType.ID), compositeMo.get(GipsCompositeType.ID)));
				}
				return result;
			}
		};
		CompositePanel selectCompositeComboPanel = CompositeComboBoxBuilder.init(editorFactory).withName("compositeCombo")
				.withMoFilter(filter).withCompositeMemberships()
				.withStringificationSwitch(EntityStringificationSwitchListener.forComposite()).get(moAccess,
						selectionHandler, criteriaMoSet);
		compositeCombo = selectCompositeComboPanel.getCombo();

		// A new firm changes which composites pass the filter. The list is therefore refreshed,
		// and the selection is cleared because the previously chosen composite may not belong to
		// the new firm.
		selectionHandler.addListener(GipsFirmType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject firmMo) {
				compositeCombo.refresh();
				compositeCombo.clearSelection();
			}
		});
		// This refers to portfolioCombo, which is assigned later in createSelectPortfolioPanel.
		// That works because the listener only runs after construction.
		selectionHandler.addListener(GipsCompositeType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject compositeMo) {
				portfolioCombo.refresh();
				portfolioCombo.clearSelection();
			}
		});

		return selectCompositeComboPanel;
	}

	private PortfolioPanel createSelectPortfolioPanel() {
		MoFilter moFilter = new MoFilter() {
			@Override
			public boolean accept(ManagedObject portfolioMo) {
				// Only standard and aggregated portfolios are ever listed. Any other portfolio
				// type is rejected before the firm and composite tests run.
				if (portfolioMo == null || !(TPortfolioTypeType.isStandard(portfolioMo)
						|| TPortfolioTypeType.isAggregated(portfolioMo))) {
					return false;
				}
				ManagedObject selectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);

				boolean result = true;

				// The firm test and the composite test are applied one after the other. With both
				// selected, portfolio 40 is listed only if both (firm, 40) and (composite, 40) are
				// in their sets.
				if (selectedFirmMo != null) {
					result = portfoliosByFirm.contains(
							new KeyPair<Integer, Integer>(selectedFirmMo.get(GipsFirmType.ID), portfolioMo.get(PortfolioType.ID)));
				}
				// But also ptf in the entity of the selected comp.
				if (result) {

					ManagedObject selectedCompositeMo = selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
					if (selectedCompositeMo != null) {
						result = portfoliosByComposite.contains(new KeyPair<Integer, Integer>(
								selectedCompositeMo.get(GipsCompositeType.ID), portfolioMo.get(PortfolioType.ID)));
					}
				}
				return result;
			}
		};

		// Builds the portfolio panel through the builder. Unlike the firm and composite combos,
		// this one does not get criteriaMoSet directly.
		PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory)
				.withMoFilter(moFilter).withoutConfiguration().withCompositeAssignation().withHolding()
				.withName("portfolioCombo").get(moAccess, selectionHandler);
		portfolioCombo = portfolioPanel.getCombo();

		// A new firm changes which portfolios pass the filter, so the list is refreshed and the
		// old portfolio selection is dropped.
		selectionHandler.addListener(GipsFirmType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject firmMo) {
				portfolioCombo.refresh();
				portfolioCombo.clearSelection();
			}
		});

		return portfolioPanel;
	}

	/**
	 * Builds a Purge button for a caller to place. It opens the purge frame in composite mode with
	 * the selected composite's key, or null when none is selected, and the current From and To
	 * dates.
	 */
	JButton createPurgeButton() {
		JButton purgeButton = new JButton(ATRResource.getString("Purge") + "...");
		purgeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ManagedObject selectedMo = compositeCombo.getSelectedItem();
				Key selectedMoKey = selectedMo == null ? null : selectedMo.getKey();

				FrameManager.open(CrossHoldingsPurgeFrameType.frameMo(EntitySelectionMode.COMPOSITE,
						selectedMoKey, fromDateCombo.getDate(), toDateCombo.getDate()));
			}
		});
		purgeButton.setIcon(IconsResource.getImageIcon("purge"));
		return purgeButton;
	}

	private JButton createClearButton() {
		JButton clearButton = new JButton(ATRResource.getString("button.Clear"),
				IconsResource.getImageIcon("clear.icon"));

		clearButton.setName("clearButton");
		clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				clearSelection();
			}
		});
		return clearButton;
	}

	/**
	 * With no pending changes, it clears at once. Otherwise it asks whether to save first, and the
	 * result of that dialog decides whether the clear happens.
	 */
	private void clearSelection() {
		if (isModified()) {
			int choice = JOptionPane.showConfirmDialog(CrossHoldingsPanel.this,
					ATRResource.getString("answer.message.doYouWantToSaveModif"), ATRResource.getString("answer.message.title"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			// Closing the dialog leaves both the selection and the pending changes untouched.
			if (choice != JOptionPane.CLOSED_OPTION) {
				boolean keepModifications = false;
				if (choice == JOptionPane.YES_OPTION) {
					// Modifications are kept only when the user chose Yes and commit returned
					// false, for example when a check reported an error. This way a failed save
					// does not throw the edits away.
					keepModifications = !commit();
				}
				if (!keepModifications) {
					// Reached on No, or after a successful commit. The selection and the table are
					// cleared.
					clearSelectionAndCrossHoldingsTable();
				}
			}
		} else {
			clearSelectionAndCrossHoldingsTable();
		}
	}

	/**
	 * If the month combos start without a date, To defaults to today and From to ten days earlier.
	 * For example, a To date on the 20th gives a From date on the 10th.
	 */
	private void createDateComponents() {

		fromDateCombo = new GUIMonthComboBox(moAccess.getLocale());
		toDateCombo = new GUIMonthComboBox(moAccess.getLocale());
		fromDateCombo.setName("fromDate");
		toDateCombo.setName("toDate");
		Date toDate = toDateCombo.getDate();

		if (toDate == null) {
			toDate = new Date();
			toDateCombo.setDate(toDate);
		}

		Date fromDate = fromDateCombo.getDate();
		if (fromDate == null) {
			fromDate = DateUtils.addDays(toDate, -10);
			fromDateCombo.setDate(fromDate);
		}
	}

	/**
	 * Uses the same save prompt as clearSelection, but reloads the table instead of clearing it.
	 * Closing the dialog, or a failed commit after Yes, skips the reload.
	 */
	private JButton createViewButton() {
		viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
		viewButton.setName("view");
		viewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isModified()) {

					int choice = JOptionPane.showConfirmDialog(CrossHoldingsPanel.this,
							ATRResource.getString("answer.message.doYouWantToSaveModif"),
							ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);
					if (choice != JOptionPane.CLOSED_OPTION) {
						boolean keepModifications = false;
						if (choice == JOptionPane.YES_OPTION) {
							keepModifications = !commit();
						}
						if (!keepModifications) {
							loadCrossHoldings();
						}
					}
				} else {
					loadCrossHoldings();
				}

			}
		});
		// Starts disabled. The selection listener from addListeners enables it once any criterion
		// is selected.
		viewButton.setEnabled(false);
		return viewButton;
	}

	/**
	 * Clears the combos, then replaces the cross holding objects in dataMoSet with an empty list,
	 * which empties the table. Add and the entity type filter are disabled until the next
	 * successful load.
	 */
	private void clearSelectionAndCrossHoldingsTable() {
		portfolioCombo.clearSelection();
		compositeCombo.clearSelection();
		firmCombo.clearSelection();
		dataMoSet.reset(new ObjectType[] { GipsCrossHoldingType.INSTANCE }, Collections.<ManagedObject> emptyList());
		if (addAction != null) {
			addAction.setEnabled(false);
		}
		if (entityTypeFilterComboBox != null) {
			entityTypeFilterComboBox.setEnabled(false);
		}
	}

	private JPanel createTablePanel() {

		MoFilter tableMoFilter = new MoFilter() {

			@Override
			public boolean accept(ManagedObject mo) {
				// New or updated rows pass whatever filter is chosen, so an edited row stays
				// visible. For example, a new composite-only row still shows while the firm filter
				// is active.
				if (dataMoSet.isNew(mo.getKey()) || dataMoSet.isUpdated(mo.getKey())) {
					return true;
				}
				// The firm filter keeps rows that have a FIRM_ID and the composite filter keeps
				// rows that have a COMPOSITE_ID. A row with both passes either filter.
				switch (entityTypeFilterComboBox.getSelectedIndex()) {
				case FILTER_FIRM_INDEX:
					return mo.get(GipsCrossHoldingType.FIRM_ID) != null;
				case FILTER_COMPOSITE_INDEX:
					return mo.get(GipsCrossHoldingType.COMPOSITE_ID) != null;
				case FILTER_ALL_INDEX:
				default:
					return true;
				}
			}
		};

		// The column order is: audit button (0), loaded icon (1), portfolio, firm, composite,
		// date, editable percentage, editable amount, and currency. The portfolio column, marked
		// by sortOnNextColumn, orders rows by portfolio, then firm, then date. Multiple selection
		// feeds mosSelected in the selection listener.
		crossHoldingsTable = JMoTableBuilder
				.init(GipsCrossHoldingType.INSTANCE, dataMoSet, selectionHandler, descriptionHandler,
						MoStatusProvider.NULL, isRightReadOnly)
				.addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"),
						createAuditActionConverter())
				.addIconColumn("", IsLoadedIconConverter.Builder.initWithField(GipsCrossHoldingType.IS_LOADED).get())
				.setCurrentColumnHeaderToolTip(descriptionHandler.getName(GipsCrossHoldingType.IS_LOADED)).sortOnNextColumn()
				.addColumn(GipsCrossHoldingType.PORTFOLIO_ID, new MoComparableProviderImpl(new Field[] {
						GipsCrossHoldingType.PORTFOLIO_ID, GipsCrossHoldingType.FIRM_ID, GipsCrossHoldingType.DATE }))
				.addColumn(GipsCrossHoldingType.FIRM_ID).addColumn(GipsCrossHoldingType.COMPOSITE_ID)
				.addColumn(GipsCrossHoldingType.DATE).setFilter(tableMoFilter)
				.addEditableColumn(GipsCrossHoldingType.CROSS_HOLDING,
						createEditorProvider(GipsCrossHoldingType.CROSS_HOLDING))
				.addEditableColumn(GipsCrossHoldingType.CROSS_HOLDING_AMOUNT,
						createEditorProvider(GipsCrossHoldingType.CROSS_HOLDING_AMOUNT))
				.addColumn(descriptionHandler.getName(PortfolioType.CURRENCY_ID),
						descriptionHandler.getStringifier(
								new LinkField[] { GipsCrossHoldingType.PORTFOLIO_ID, PortfolioType.CURRENCY_ID },
								TCurrencyType.EXT_CODE))
				.setSelectionMultiple(true).getTable();

		// Indexes 0 and 1 are the audit button and loaded icon columns, which the builder added
		// first.
		TableUtils.resizeIconColumn(crossHoldingsTable, 0);
		TableUtils.resizeIconColumn(crossHoldingsTable, 1);

		JPanel jPanel = new JPanel(new BorderLayout());
		jPanel.add(createJToolBarAndPopUp(), BorderLayout.NORTH);
		jPanel.add(new JScrollPane(crossHoldingsTable), BorderLayout.CENTER);
		jPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("gips.crossHoldings")));
		jPanel.setName("table");
		return jPanel;
	}

	/**
	 * Every row gets an enabled audit button. Clicking it builds an AuditPanel, which runs
	 * queries, and opens the audit dialog under a busy cursor. The finally block restores the
	 * cursor even if building the panel throws.
	 */
	private ActionConverter createAuditActionConverter() {
		return new ActionConverter() {
			@Override
			public void process(ManagedObject gipsCrossHoldingMo) {
				if (gipsCrossHoldingMo != null) {
					GUIUtils.busyOn(CrossHoldingsPanel.this);
					try {
						AuditPanel auditPanel = new AuditPanel(dataMoSet, moAccess, gipsCrossHoldingMo);
						new DefaultAuditDialog(gipsCrossHoldingMo.getKey(), auditPanel, CrossHoldingsPanel.this, dataMoSet)
								.setVisible(true);
					} finally {
						GUIUtils.busyOff(CrossHoldingsPanel.this);
					}
				}
			}

			@Override
			public boolean hasAction(ManagedObject mo) {
				return true;
			}

			@Override
			public boolean isEnabled(ManagedObject mo) {
				return true;
			}

			@Override
			public boolean isVisible(ManagedObject mo) {
				return true;
			}

			@Override
			public String getToolTip(ManagedObject mo) {
				return null;
			}

			@Override
			public ImageIcon toIcon(ManagedObject mo) {
				return IconsResource.getImageIcon("audit.blue.12");
			}

			@Override
			public MoStringifier getStringifier() {
				return new MoStringifier() {
					@Override
					public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
						// Every row is rendered with the same constant text, whatever the object.
						return "TRUE";
					}
				};
			}

		};
	}

	/**
	 * Both editable numeric columns share this rule. A cell is read-only when the row's firm is
	 * locked at the row's date, or when its composite is. For example, a firm locked through the
	 * 10th makes a row dated the 3rd read-only.
	 */
	private CellEditorProvider createEditorProvider(DoubleField doubleField) {
		DefaultCellEditorProvider editorProvider = new DefaultCellEditorProvider(doubleField);

		editorProvider.setReadOnlyProvider(new ReadOnlyProvider() {
			@Override
			public boolean isReadOnly(ManagedObject crossHoldingMo) {
				Integer firmId = crossHoldingMo.get(GipsCrossHoldingType.FIRM_ID);
				Integer compositeId = crossHoldingMo.get(GipsCrossHoldingType.COMPOSITE_ID);
				Date beginDate = crossHoldingMo.get(GipsCrossHoldingType.DATE);

				return (firmId != null && firmDataLockingManager.getFirmEntityLockingDate(firmId).isLocked(beginDate))
						|| (compositeId != null
								&& firmDataLockingManager.getCompositeEntityLockingDate(compositeId).isLocked(beginDate));
			}
		});
		return editorProvider;
	}

	/**
	 * Creates the JToolbar for the cross holding panel.
	 *
	 * @return the JToolBar
	 */
	private JToolBar createJToolBarAndPopUp() {
		// AddAction receives the table, the locking manager and the shared selection listener, so
		// rows it adds can be handled like rows selected in the table.
		addAction = new AddAction(dataMoSet, selectionHandler, moAccess, crossHoldingsTable, firmDataLockingManager, this,
				gipsCrossHoldingSelectionListener);
		deleteAction = new DeleteAction(isRightReadOnly, dataMoSet, selectionHandler, this);

		MoOpenFrameAction openPtfAction = OpenFrameActionCreatorRepository.getOpenFrameAction(
				GipsCrossHoldingType.PORTFOLIO_ID, selectionHandler, moAccess, dataMoSet, this, ActionPropertiesProvider.NULL);
		// Only the portfolio action is given a name, taken from its short description.
		openPtfAction.putValue(Action.NAME, openPtfAction.getValue(Action.SHORT_DESCRIPTION));
		openPtfAction.setEnabled(false);

		MoOpenFrameAction openFirmCharacAction = OpenFrameActionCreatorRepository.getOpenFrameAction(
				GipsCrossHoldingType.FIRM_ID, selectionHandler, moAccess, dataMoSet, this, ActionPropertiesProvider.NULL);
		openFirmCharacAction.setEnabled(false);

		MoOpenFrameAction openCompositeCharacAction = OpenFrameActionCreatorRepository.getOpenFrameAction(
				GipsCrossHoldingType.COMPOSITE_ID, selectionHandler, moAccess, dataMoSet, this, ActionPropertiesProvider.NULL);
		openCompositeCharacAction.setEnabled(false);

		// Must be created before the toolbar adds it. The table filter reads its selected index on
		// each refresh.
		this.entityTypeFilterComboBox = createEntityTypeFilterComboBox();

		createPopUpMenu(openPtfAction, openFirmCharacAction, openCompositeCharacAction);

		JToolBar toolBar = new JToolBar();
		toolBar.add(addAction).setName("add");
		toolBar.add(deleteAction).setName("delete");
		toolBar.addSeparator();
		toolBar.add(openPtfAction);
		toolBar.add(openFirmCharacAction);
		toolBar.add(openCompositeCharacAction);
		toolBar.addSeparator();
		toolBar.add(entityTypeFilterComboBox);
		toolBar.add(Box.createGlue());
		return toolBar;
	}

	/**
	 * The popup repeats the toolbar actions, then appends the default table menu and Excel
	 * support, so all of them act on crossHoldingsTable.
	 */
	private void createPopUpMenu(MoOpenFrameAction openPtfAction, MoOpenFrameAction openFirmCharacAction,
			MoOpenFrameAction openCompositeCharacAction) {
		final JMoPopupMenu tablePopupMenu = new JMoPopupMenu();
		tablePopupMenu.add(addAction);
		tablePopupMenu.add(deleteAction);
		tablePopupMenu.addSeparator();
		tablePopupMenu.add(openPtfAction);
		tablePopupMenu.add(openFirmCharacAction);
		tablePopupMenu.add(openCompositeCharacAction);
		tablePopupMenu.addSeparator();
		tablePopupMenu.add(JMoPopupMenu.getDefaultTablePopupMenu(crossHoldingsTable));

		ExcelSupportBuilder.addExcelSupportToJMo(crossHoldingsTable, tablePopupMenu, dataMoSet);
		crossHoldingsTable.setPopupMenu(tablePopupMenu);
	}

	/**
	 * The labels are inserted at positions 0, 1 and 2, matching FILTER_ALL_INDEX,
	 * FILTER_FIRM_INDEX and FILTER_COMPOSITE_INDEX.
	 */
	private JComboBox<String> createEntityTypeFilterComboBox() {
		DefaultComboBoxModel<String> entityTypeFilterComboBoxModel = new DefaultComboBoxModel<>();

		entityTypeFilterComboBoxModel.insertElementAt(ATRResource.getString("gips.crossHoldings.filter.showAll"), 0);
		entityTypeFilterComboBoxModel.insertElementAt(ATRResource.getString("gips.crossHoldings.filter.firm"), 1);
		entityTypeFilterComboBoxModel.insertElementAt(ATRResource.getString("gips.crossHoldings.filter.composite"), 2);

		JComboBox<String> result = editorFactory.getJComboBox(entityTypeFilterComboBoxModel);
		result.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Refreshing the table re-runs tableMoFilter with the newly chosen index.
				crossHoldingsTable.refresh();
			}
		});
		result.setName("entityTypeFilterCombo");
		// Starts on show all and stays disabled until loadCrossHoldings enables it.
		result.setSelectedIndex(0);
		result.setEnabled(false);
		JComponentUtils.resizeComponent(result, new Dimension(200, 21));

		return result;
	}

	private boolean isSomethingSelected() {
		if (this.selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE) != null) {
			return true;
		}
		if (this.selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE) != null) {
			return true;
		}
		if (this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Turns the current selection into constraints. A chosen portfolio fixes the portfolio.
	 * Otherwise the portfolios are the composite's children, or failing that the portfolios
	 * associated with the firm and its children. A cross holding must also match the composite, or
	 * the firm condition, and fall inside the date range.
	 */
	private void loadCrossHoldings() {
		ManagedObject selectedPortfolioMo = this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
		ManagedObject selectedFirmMo = this.selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
		ManagedObject selectedCompositeMo = this.selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);

		// With no criterion selected, it disables Add and the filter, shows the
		// incomplete-criteria dialog and leaves the table as it is.
		if (selectedPortfolioMo == null && selectedFirmMo == null && selectedCompositeMo == null) {
			this.addAction.setEnabled(false);
			this.entityTypeFilterComboBox.setEnabled(false);
			MessageDialog.showCritereIncompletedDialog(CrossHoldingsPanel.this);
			return;
		}
		// Passes the three current selections to addAction; any of them may be null.
		this.addAction.setViewedManagedObject(selectedFirmMo, selectedCompositeMo, selectedPortfolioMo);

		Constraint portfolioConstraint = null;
		Constraint crossHoldingCompositeConstraint = null;
		Constraint crossHoldingFirmConstraint = null;
		if (selectedPortfolioMo != null) {
			portfolioConstraint = Constraints.equal(PortfolioType.ID, selectedPortfolioMo.get(PortfolioType.ID));
		}
		// For composite 12 of firm 5, this keeps rows with COMPOSITE_ID 12, or rows whose FIRM_ID
		// equals the FIRM_ID of composite 12, which is 5.
		if (selectedCompositeMo != null) {
			Integer compositeId = selectedCompositeMo.get(GipsCompositeType.ID);
			if (portfolioConstraint == null) {
				// Get porfolios from composite with PortfolioCompositionType
				portfolioConstraint = Constraints.and(Constraints.equal(PortfolioType.ID, PortfolioCompositionType.CHILD_PTF_ID),
						Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, compositeId));
			}

			// Get cross holdings of the composite
			crossHoldingCompositeConstraint = Constraints.equal(GipsCrossHoldingType.COMPOSITE_ID, compositeId);
			// OR cross holdings of the firm of the composite
			crossHoldingFirmConstraint = Constraints.and(
					Constraints.equal(GipsCompositeType.FIRM_ID, GipsCrossHoldingType.FIRM_ID),
					Constraints.equal(GipsCompositeType.ID, compositeId));
		}
		if (selectedFirmMo != null) {
			Integer firmId = selectedFirmMo.get(GipsFirmType.ID);
			// The set holds the selected firm's id together with the ids of its children, as found
			// in dataMoSet's firm objects.
			Set<Integer> firmAndChildren = GipsFirmType.getFirmAndChildren(this.dataMoSet.getAll(GipsFirmType.INSTANCE), firmId);

			if (portfolioConstraint == null) {
				// get portfolios from firms with GipsFirmAssocType
				portfolioConstraint = Constraints.and(Constraints.equal(PortfolioType.ID, GipsFirmAssocType.PORTFOLIO_ID),
						Constraints.in(GipsFirmAssocType.FIRM_ID, firmAndChildren));
			}
			if (crossHoldingCompositeConstraint == null) {
				// Composites belonging to the selected firm or one of its children
				crossHoldingCompositeConstraint = Constraints.and(Constraints.equal(GipsCompositeType.ID, GipsCrossHoldingType.COMPOSITE_ID),
						Constraints.in(GipsCompositeType.FIRM_ID, firmAndChildren));
			}
			// Set unconditionally, so when a composite is also selected, this firm-and-children
			// condition replaces the firm condition derived from the composite.
			crossHoldingFirmConstraint = Constraints.in(GipsCrossHoldingType.FIRM_ID, firmAndChildren);
		}

		// A missing date leaves that side of the range open; both bounds are inclusive,
		// so rows dated exactly on a bound are included.
		Constraint crossHoldingStartDateConstraint = Constraint.NULL_CONSTRAINT;
		Date startDate = fromDateCombo.getDate();
		if (startDate != null) {
			crossHoldingStartDateConstraint = Constraints.greaterThan(GipsCrossHoldingType.DATE, startDate);
		}

		Constraint crossHoldingEndDateConstraint = Constraint.NULL_CONSTRAINT;
		Date endDate = toDateCombo.getDate();
		if (endDate != null) {
			crossHoldingEndDateConstraint = Constraints.lesserThan(GipsCrossHoldingType.DATE, endDate);
		}

		// Joins the portfolio constraint to the cross holding's PORTFOLIO_ID, requires either the
		// composite or the firm condition, and adds both date bounds.
		Constraint crossHoldingConstraint = Constraints.and(
				Constraints.and(portfolioConstraint, Constraints.equal(PortfolioType.ID, GipsCrossHoldingType.PORTFOLIO_ID)),
				Constraints.or(crossHoldingCompositeConstraint, crossHoldingFirmConstraint), crossHoldingStartDateConstraint,
				crossHoldingEndDateConstraint);

		// Fetches the cross holdings, the portfolios that pass portfolioConstraint (with the
		// currency the table shows), and the composite portfolios.
		List<ManagedObject> dataMos = moAccess.runQueries(new MoQuery[] {
				moAccess.startQuery(GipsCrossHoldingType.INSTANCE, crossHoldingConstraint).selectAll(),
				moAccess.startQuery(PortfolioType.INSTANCE, portfolioConstraint).select(PortfolioType.NAME)
						.select(PortfolioType.CODE).select(PortfolioType.PORTFOLIO_TYPE).select(PortfolioType.CURRENCY_ID),
				getCompositePortfolioQuery() });

		// Only cross holding and portfolio objects are replaced. Firms, composites, compositions
		// and currencies loaded earlier stay. Because every portfolio object is replaced, the
		// composite portfolio query above is run again so those portfolios are not lost.
		this.dataMoSet.reset(new ObjectType[] { GipsCrossHoldingType.INSTANCE, PortfolioType.INSTANCE }, dataMos);
		this.addAction.setEnabled(true);
		this.entityTypeFilterComboBox.setEnabled(true);
	}

	/**
	 * Shared by loadData and loadCrossHoldings, so both loads fetch the same composite portfolio
	 * fields.
	 */
	private MoQuery getCompositePortfolioQuery() {
		return moAccess
				.startQuery(PortfolioType.INSTANCE,
						PortfolioConstraints.getGipsCompositeConstraint(false))
				.select(PortfolioType.PORTFOLIO_TYPE).select(PortfolioType.CODE).select(PortfolioType.NAME);
	}

	/**
	 * Each set is cleared before it is filled, so calling this again rebuilds the caches instead
	 * of adding to them. The first loop stores (firm id, composite id) pairs, even though its
	 * local variable is named for portfolios.
	 */
	private void createCriteriaCache() {
		MoList firmMos = criteriaMoSet.getAll(GipsFirmType.INSTANCE);

		compositeByFirm.clear();
		for (ManagedObject firmMo : firmMos) {

			final Set<Integer> portfolioIdsFromFirm = GipsUtils.getCompositeIdsFromFirm(firmMo.get(GipsFirmType.ID),
					criteriaMoSet);
			for (Integer compositeId : portfolioIdsFromFirm) {
				compositeByFirm.add(new KeyPair<Integer, Integer>(firmMo.get(GipsFirmType.ID), compositeId));
			}

		}

		portfoliosByFirm.clear();
		for (ManagedObject firmMo : firmMos) {

			final Set<Integer> portfolioIdsFromFirm = GipsUtils.getPortfolioIdsFromFirm(firmMo.get(GipsFirmType.ID),
					criteriaMoSet);
			for (Integer portfolioId : portfolioIdsFromFirm) {
				portfoliosByFirm.add(new KeyPair<Integer, Integer>(firmMo.get(GipsFirmType.ID), portfolioId));
			}

		}

		portfoliosByComposite.clear();

		MoList compositions = criteriaMoSet.getAll(PortfolioCompositionType.INSTANCE);
		for (ManagedObject composition : compositions) {

			portfoliosByComposite.add(new KeyPair<Integer, Integer>(composition.get(PortfolioCompositionType.PARENT_PTF_ID),
					composition.get(PortfolioCompositionType.CHILD_PTF_ID)));

		}

	}

	/**
	 * Checks the firm lock first. The composite lock is checked only when the row has a composite
	 * and the firm is not locked at the row's date. The message key depends on whether the
	 * composite's locking date is composite-level or firm-level, and the delete action is disabled
	 * whenever a lock applies.
	 */
	private void updateLockingDateLabel(ManagedObject gipsCrossHoldingMo) {
		Integer firmId = gipsCrossHoldingMo.get(GipsCrossHoldingType.FIRM_ID);
		Integer compositeId = gipsCrossHoldingMo.get(GipsCrossHoldingType.COMPOSITE_ID);
		Date beginDate = gipsCrossHoldingMo.get(GipsCrossHoldingType.DATE);

		// For example, a row dated the 3rd whose firm is locked through the 10th shows the firm
		// warning with that locking date and disables delete, without checking the composite.
		if (firmId != null) {
			EntityLockingDate firmEntityLockingDate = firmDataLockingManager.getFirmEntityLockingDate(firmId);
			if (firmEntityLockingDate.isLocked(beginDate)) {
				Date lockingDate = firmEntityLockingDate.getDate();
				dataLockingLabel.warning(ATRResource.getMessage("cross.holding.before.firm.locking.date",
						DateUtils.formatLocalised(lockingDate)), IconsResource.getImageIcon("closed"));
				deleteAction.setEnabled(false);
			} else if (compositeId != null) {
				EntityLockingDate compositeEntityLockingDate = firmDataLockingManager.getCompositeEntityLockingDate(compositeId);

				if (compositeEntityLockingDate.isLocked(beginDate)) {
					Date lockingDate = compositeEntityLockingDate.getDate();
					if (compositeEntityLockingDate.isComposite()) {
						dataLockingLabel.warning(ATRResource.getMessage("cross.holding.before.composite.locking.date",
								DateUtils.formatLocalised(lockingDate)), IconsResource.getImageIcon("closed"));
					} else {
						dataLockingLabel.warning(ATRResource.getMessage("cross.holding.before.firm.locking.date",
								DateUtils.formatLocalised(lockingDate)), IconsResource.getImageIcon("closed"));
					}
					deleteAction.setEnabled(false);
				} else {
					dataLockingLabel.clear();
					deleteAction.setEnabled(true);
				}

			} else {
				dataLockingLabel.clear();
				deleteAction.setEnabled(true);
			}
		} else if (compositeId != null) {
			EntityLockingDate entityLockingDate = firmDataLockingManager.getCompositeEntityLockingDate(compositeId);
			if (entityLockingDate.isLocked(beginDate)) {
				Date lockingDate = entityLockingDate.getDate();
				if (entityLockingDate.isComposite()) {
					dataLockingLabel.warning(ATRResource.getMessage("cross.holding.before.composite.locking.date",
							DateUtils.formatLocalised(lockingDate)), IconsResource.getImageIcon("closed"));
				} else {
					dataLockingLabel.warning(ATRResource.getMessage("cross.holding.before.firm.locking.date",
							DateUtils.formatLocalised(lockingDate)), IconsResource.getImageIcon("closed"));
				}
				deleteAction.setEnabled(false);
			} else {
				dataLockingLabel.clear();
				deleteAction.setEnabled(true);
			}
		} else {
			dataLockingLabel.clear();
			deleteAction.setEnabled(true);
		}

	}

	/**
	 * True while dataMoSet holds any pending change. Clear, View and showResults consult it before
	 * discarding the table.
	 */
	public boolean isModified() {
		return this.dataMoSet.containsChanges();
	}

	/**
	 * Returns false at once if checkData finds an error. Otherwise the impact trigger dialog runs
	 * the commit functor, which applies dataMoSet with an audit comment step and refreshes the
	 * table on save, and the dialog's result is returned.
	 */
	public boolean commit() {
		if (!checkData()) {
			return false;
		}

		return ResultImpactTriggerDialog
				.init(moAccess, CrossHoldingsPanel.this, new CommitFunctor() {
					@Override
					public boolean launchCommit() {
						return moAccess.applyChanges(dataMoSet, new AuditCommentFunctor() {
							@Override
							public void onSave() {
								crossHoldingsTable.refresh();
							}

							@Override
							public void onCancelWithoutSaving() {
							}
						});
					}
				}, IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
				.withImpactRetriever(new CrossHoldingImpactRetriever(dataMoSet)).showDialog(false);
	}

	// CHECKS

	private void registerChecks() {
		// check valeur et montant
		statusHandler.addCheck(new AbstractMoCheck(GipsCrossHoldingType.INSTANCE) {
			// Every cross holding needs either a percentage or an amount; only when both are null
			// is an error reported for its key.
			@Override
			public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
					QueryBuilderFactory queryBuilderFactory, MoReport report) {
				Double amount = mo.get(GipsCrossHoldingType.CROSS_HOLDING_AMOUNT);
				Double percent = mo.get(GipsCrossHoldingType.CROSS_HOLDING);
				if (amount == null && percent == null) {
					report.addMessage(mo.getKey(), null, Message.error("gips.crossHoldings.check.missing.valueOrAmount"));
				}
			}
		});
		// Evaluates the check once at construction so the handler starts with a current report.
		statusHandler.safeRefresh();
	}

	/**
	 * Any message opens the status dialog, but only errors block the commit. Warnings are shown
	 * and the commit goes on.
	 */
	private boolean checkData() {
		statusHandler.refresh();
		if (statusHandler.hasMessages()) {
			JMoStatusTableDialog.init(dataMoSet, statusHandler.getReportMessages(),
					moAccess.getDescriptionHandler(), this).get().showDialog();
			if (statusHandler.hasAtLeastOneError()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Audit view for one cross holding. Its local set combines the cached users, the audit linked,
	 * comment association and comment rows queried for that cross holding's id, and the comment
	 * objects already held in the panel's data set.
	 */
	private static class AuditPanel extends JPanel {

		private final MoAccess moAccess;
		private final MoSet localMoSet;

		private AuditPanel(MoSet moSet, MoAccess moAccess, ManagedObject gipsCrossHoldingMo) {
			this.moAccess = moAccess;

			Integer crossHoldingId = gipsCrossHoldingMo.get(GipsCrossHoldingType.ID);

			MoList auditCommentMos = moSet.getAll(AuditCommentType.INSTANCE);
			MoList auditCommentAssocMos = moSet.getAll(AuditCommentAssocType.INSTANCE);
			AuditInfo auditInfo = AuditUtils.getAuditInfo(GipsCrossHoldingType.INSTANCE);

			this.localMoSet = (MoSetBuilder.init(moAccess.getLocale()))
					.addAll(moAccess.getFromCache(TechUserType.INSTANCE))
					.addAll(moAccess.runQueries(new MoQuery[] {

							moAccess.startQuery(AuditLinkedType.INSTANCE,
									Constraints.and(Constraints.equal(AuditLinkedType.ENTITY_ID, crossHoldingId),
											Constraints.equal(AuditLinkedType.ENTITY_TYPE_ID, TEntityTypeType.CROSS_HOLDINGS),
											Constraints.in(AuditLinkedType.PARENT_ENTITY_TYPE_ID, new Object[] { 58, 60 })))
									.selectAll(),

							moAccess.startQuery(AuditCommentAssocType.INSTANCE, Constraints.and(
									Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
									Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId()),
									Constraints.equal(AuditLinkedType.ENTITY_ID, crossHoldingId),
									Constraints.equal(AuditLinkedType.ENTITY_TYPE_ID, TEntityTypeType.CROSS_HOLDINGS),
									Constraints.in(AuditLinkedType.PARENT_ENTITY_TYPE_ID, new Object[] { 58, 60 })))
									.selectAll(),

							moAccess.startQuery(AuditCommentType.INSTANCE,
									Constraints.and(Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
											Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
											Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId()),
											Constraints.equal(AuditLinkedType.ENTITY_ID, crossHoldingId),
											Constraints.equal(AuditLinkedType.ENTITY_TYPE_ID, TEntityTypeType.CROSS_HOLDINGS),
											Constraints.in(AuditLinkedType.PARENT_ENTITY_TYPE_ID, new Object[] { 58, 60 })))
									.selectAll()

					}))
					.addAll(auditCommentMos)
					.addAll(auditCommentAssocMos).getMoSet();

			createLayout();
		}

		/**
		 * A tab is added only when the local set has audit linked rows with entity type 83.
		 * Otherwise the tabbed pane is added with no tabs.
		 */
		private void createLayout() {

			GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();

			/* Audit History Linked to the Cross Holding */
			if (this.hasAudit(83)) {
				builder.add(moAccess.getDescriptionHandler().getName(GipsCrossHoldingType.INSTANCE),
						IconsResource.getImageIcon("audit.blue.16"),
						AuditTablePanel.init(moAccess, localMoSet, 83).complete());
			}

			JTabbedPane tabbedPane = builder.getPanel();
			tabbedPane.setName("tabbedPane");

			setLayout(new BorderLayout());
			add(tabbedPane, BorderLayout.CENTER);

		}

		/**
		 * Checks whether any audit linked object in the local set has the given ENTITY_TYPE_ID.
		 */
		private boolean hasAudit(Integer entityTypeId) {
			return localMoSet.hasObjects(AuditLinkedType.INSTANCE, AuditLinkedType.ENTITY_TYPE_ID, entityTypeId);
		}

	}

	/**
	 * Keeps the locking label and the delete action in step with the table selection. No selection
	 * clears the label and disables delete, and a single row goes through updateLockingDateLabel.
	 */
	private class GipsCrossHoldingSelectionListener implements MoSelectionListener {

		@Override
		public void moSelected(ManagedObject gipsCrossHoldingMo) {
			if (gipsCrossHoldingMo == null) {
				dataLockingLabel.clear();
				deleteAction.setEnabled(false);
			} else {
				updateLockingDateLabel(gipsCrossHoldingMo);
			}
		}

		@Override
		public void mosSelected(ManagedObject[] crossHoldingMos) {
			if (crossHoldingMos == null || crossHoldingMos.length == 0) {
				dataLockingLabel.clear();
				deleteAction.setEnabled(false);
			} else if (crossHoldingMos.length == 1) {
				// A one-row multi-selection is handled exactly like a single selection.
				moSelected(crossHoldingMos[0]);
			} else {

				// Starts from a cleared label with delete enabled. Delete is disabled again only
				// if the loop below finds a locking date after the earliest selected row.
				dataLockingLabel.clear();
				deleteAction.setEnabled(true);

				Set<EntityLockingDate> firmLockingDates = new HashSet<>();
				Set<EntityLockingDate> compositeLockingDates = new HashSet<>();

				Date minCrossHoldingBeginDate = null;

				Date lockingDate = null;

				for (ManagedObject crossHoldingMo : crossHoldingMos) {
					Integer firmId = crossHoldingMo.get(GipsCrossHoldingType.FIRM_ID);
					Integer compositeId = crossHoldingMo.get(GipsCrossHoldingType.COMPOSITE_ID);

					minCrossHoldingBeginDate = DateUtils.minDate(minCrossHoldingBeginDate,
							crossHoldingMo.get(GipsCrossHoldingType.DATE));

					// For each row, the firm's locking date is used if it is firm-level and has a
					// date. Otherwise the composite's locking date is used, counted as a firm lock
					// when firm-level and as a composite lock when composite-level. The latest
					// locking date is tracked across all rows.
					EntityLockingDate firmLockingDate = firmDataLockingManager.getFirmEntityLockingDate(firmId);
					EntityLockingDate compositeLockingDate = firmDataLockingManager.getCompositeEntityLockingDate(compositeId);

					if (firmLockingDate != null && firmLockingDate.isFirm() && firmLockingDate.getDate() != null) {
						firmLockingDates.add(firmLockingDate);
						lockingDate = DateUtils.maxDate(lockingDate, firmLockingDate.getDate());
					} else if (compositeLockingDate != null && compositeLockingDate.isFirm()
							&& compositeLockingDate.getDate() != null) {
						firmLockingDates.add(compositeLockingDate);
						lockingDate = DateUtils.maxDate(lockingDate, compositeLockingDate.getDate());
					} else if (compositeLockingDate != null && compositeLockingDate.isComposite()
							&& compositeLockingDate.getDate() != null) {
						compositeLockingDates.add(compositeLockingDate);
						lockingDate = DateUtils.maxDate(lockingDate, compositeLockingDate.getDate());
					}
				}

				// For example, rows dated the 3rd and the 20th with one firm locked through the
				// 10th give a latest lock on the 10th, after the earliest row (the 3rd). The
				// warning is shown and delete is disabled.
				if (DateUtils.isAfter(lockingDate, minCrossHoldingBeginDate)) {

					// One distinct firm lock and no composite lock shows the firm message with its
					// date. One composite lock and no firm lock shows the composite message. Any
					// other mix shows the generic message without a date.
					if (firmLockingDates.size() == 1 && compositeLockingDates.isEmpty()) {
						dataLockingLabel.warning(ATRResource.getMessage("cross.holdings.before.firm.locking.date",
								DateUtils.formatLocalised(lockingDate)), IconsResource.getImageIcon("closed"));
					} else if (compositeLockingDates.size() == 1 && firmLockingDates.isEmpty()) {
						dataLockingLabel.warning(ATRResource.getMessage("cross.holdings.before.composite.locking.date",
								DateUtils.formatLocalised(lockingDate)), IconsResource.getImageIcon("closed"));
					} else {
						dataLockingLabel.warning(ATRResource.getString("some.cross.holdings.before.firm.locking.date"),
								IconsResource.getImageIcon("closed"));
					}
					deleteAction.setEnabled(false);
				}

			}
		}
	}

}
