/*
 * Swing panel for browsing ex-ante risk results. The user picks a portfolio, a configuration and a
 * date range, and the View button loads the standard and what-if indicator objects into the shared
 * MoSet. It merges them into unified result rows and lists those in a summary table. Selecting a
 * row drives the breakdown tree tab and the graph tab through a results manager that is shared
 * with the table model listener. The constructor loads reference data, then builds the layout,
 * then wires listeners, and later steps read fields set by earlier ones.
 */
package com.brabetor.client.risk.exante.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.tablemodels.BeforeAddingTableModelColumnFunctor;
import com.brabetor.client.tablemodels.TableModelBuilder;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.tableModels.ColumnFilter;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.AttrskExanteIndicType;
import com.brabetor.metamodel.results.AttrskExanteIndicWhatIfType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteResultType;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class RestitutionRiskExAntePanel extends AbstractJMoPanel {
	/**
	 * Icon drawn in the summary table's first column for rows whose HAS_WHAT_IF flag is true.
	 */
	private static final ImageIcon WHAT_IF_ICON = IconsResource.getImageIcon("whatIf");
	/**
	 * Index of the breakdown tab, which is 0 because createTabbedPanel adds it before the graph
	 * tab; the selection listener retitles this tab with the chosen result's date.
	 */
	private static final int TAB_BREAKDOWN = 0;
	private final MoAccess moAccess;
	private final TechWrapper techWrapper;
	/**
	 * Not final because loadData assigns it. After that, types are only swapped in and out through
	 * reset, so the editor factory and the summary table keep working on the same set.
	 */
	private MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Built in addListeners and handed both to every summary table model and to the breakdown
	 * panel, so model switches and breakdown refreshes share one listener.
	 */
	private TableModelChangesListener riskExAnteResultTableModelChangesListener;
	/**
	 * Table model instance in use; createLayout takes the default from techWrapper and
	 * newModelSelected replaces it, and each createSummaryTable call reads it.
	 */
	private Integer modelId;

	private RiskExAnteTreeGraphPanel riskExAnteTreeGraphPanel;
	private JPanel topTablePanel;
	private JMoTable summaryTable;
	private JMoFilterableCombo portfolioCombo;
	private JMoFilterableCombo configCombo;
	private JTabbedPane tabbedPanel;

	private GUIDateComboBox beginDateCombo;
	private GUIDateComboBox endDateCombo;
	private RiskExAnteBreakdownTreePanel riskExAnteBreakdownTreePanel;

	/**
	 * loadData must run before createLayout because the combos and the config filter read moSet.
	 * addListeners must come last because its listeners touch configCombo, tabbedPanel and both
	 * result panels.
	 */
	public RestitutionRiskExAntePanel(MoAccess moAccess, TechWrapper techWrapper) {
		this.moAccess = moAccess;
		// Called before loadData so that its portfolio query runs with filtering already enabled
		// on this access object.
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.techWrapper = techWrapper;

		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();

		loadData();
		createLayout();
		addListeners();
	}

	private void addListeners() {
		// A one-element array lets the anonymous selection listener replace the manager while
		// RiskExAnteResultTableModelChangesListener, holding the same array, always reads the
		// current one in slot 0.
		final RiskExAnteResultsManager[] resultsManager = new RiskExAnteResultsManager[1];

		selectionHandler.addListener(RiskExAnteResultType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject resultMo) {
				// A null selection empties both lower tabs instead of building a manager; this
				// happens when the selection of result rows is cleared.
				if (resultMo == null) {
					riskExAnteBreakdownTreePanel.removeAll();
					riskExAnteTreeGraphPanel.removeAll();
					repaint();
					return;
				}

				// Stored before refreshBreakdownTreePanel runs because that method reads slot 0
				// rather than taking the manager directly.
				resultsManager[0] = RiskExAnteResultsManager.initForResults(resultMo, moAccess);
				refreshBreakdownTreePanel(resultMo, resultsManager);
				tabbedPanel.setTitleAt(TAB_BREAKDOWN, createBreakdownTitle(resultMo));
				if (riskExAnteTreeGraphPanel != null)
					riskExAnteTreeGraphPanel.refreshResultsFromTopSelection(resultsManager[0], resultMo);
			}
		});

		riskExAnteResultTableModelChangesListener = new RiskExAnteResultTableModelChangesListener(resultsManager);

		// The config combo's filter depends on the last selected portfolio, so a portfolio change
		// must refresh the combo to re-run that filter over the configurations.
		selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				configCombo.refresh();
				configCombo.resize();
				configCombo.updateUI();
			}
		});

	}

	/**
	 * The portfolio comes from the current portfolio selection, not from the result row, while the
	 * config id and calculation date come from the row. ColumnFilter.ALL means the breakdown shows
	 * every column, unlike the summary table.
	 */
	private void refreshBreakdownTreePanel(ManagedObject resultMo, RiskExAnteResultsManager[] resultsManager) {
		final ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
		final Integer configId = resultMo.get(RiskExAnteResultType.PORTF_CONFIG_ID);
		final Date calculDate = resultMo.get(RiskExAnteResultType.CALCUL_DATE);

		riskExAnteBreakdownTreePanel.refreshResults(portfMo, resultsManager[0], configId, calculDate, ColumnFilter.ALL, riskExAnteResultTableModelChangesListener);
	}

	/**
	 * The title joins the localised breakdown label and the row's calculation date, so the tab
	 * shows which date's breakdown is open.
	 */
	private String createBreakdownTitle(ManagedObject resultMo) {
		final Date calculDate = resultMo.get(RiskExAnteResultType.CALCUL_DATE);
		return ATRResource.getString("RestitutionFrame.Breakdown") + " - " + DateUtils.formatLocalised(calculDate);
	}

	/**
	 * The panel only displays results, so it never reports pending edits.
	 */
	public boolean isModified() {
		return false;
	}

	/**
	 * Nothing is saved here, so commit reports false.
	 */
	public boolean commit() {
		return false;
	}

	/**
	 * Ids are looked up only among the objects loaded by loadData. A null id leaves that combo as
	 * it is, while both dates are set even when null. Nothing is loaded until View is pressed.
	 */
	public void initSelection(Integer portfId, Integer configId, Date beginDate, Date endDate) {
		if (portfId != null)
			portfolioCombo.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId)));

		if (configId != null)
			configCombo.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId)));

		beginDateCombo.setDate(beginDate);
		endDateCombo.setDate(endDate);
	}

	@Override
	protected void loadData() {
		// One MoSet is filled from the cache (configurations, their language rows, users) and from
		// three queries. The queries are: portfolios under the standard attribution constraint,
		// portfolio-to-configuration links (read later by the config filter), and benchmark names
		// under a benchmark constraint.
		this.moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TechUserType.INSTANCE))
				.addAll(moAccess.runQueries(
						moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribStandardConstraint()).select(PortfolioType.NAME).select(PortfolioType.CODE)
								.select(PortfolioType.ID),
						moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE).select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).select(ATTRLinkAttrPtfBenchType.ATPTF_ID),
						moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark()).select(BenchmarkType.BENCH_NAME))).getMoSet();
	}

	protected void createLayout() {
		// Resolved before any summary table exists, since createSummaryTable passes modelId to the
		// builder.
		modelId = techWrapper.getDefaultTableModelInstance(RiskExAnteTableType.INSTANCE);
		setLayout(new BorderLayout());
		tabbedPanel = createTabbedPanel();
		// The summary area sits above the tabs with its divider at 150 pixels, and the whole block
		// goes below the selection panel, whose divider is at 165.
		JSplitPane bottomSplitPane = GUISplitPanelBuilder.initVertical().setTop(createSummaryPanel()).setBottom(tabbedPanel).setDividerLocation(150).getSplitPane();

		final JSplitPane topSplitPane = GUISplitPanelBuilder.initVertical().setTop(createSelectionPanel()).setBottom(bottomSplitPane).setDividerLocation(165).getSplitPane();
		add(topSplitPane, BorderLayout.CENTER);
	}

	/**
	 * The order of the add calls fixes the tab indexes, and TAB_BREAKDOWN depends on the breakdown
	 * panel coming first.
	 */
	private JTabbedPane createTabbedPanel() {
		riskExAnteBreakdownTreePanel = createBreakdownPanel();
		riskExAnteTreeGraphPanel = createTreeGraphPanel();
		JTabbedPane tabbedPane = GuiTabbedPanelBuilder.initHorizontal().add(ATRResource.getString("RestitutionFrame.Breakdown"), riskExAnteBreakdownTreePanel)
				.add(ATRResource.getString("risk.exAnte.restitution.graphs"), riskExAnteTreeGraphPanel).getPanel();
		tabbedPane.setBorder(new TitledBorder(ATRResource.getString("risk.exAnte.restitution.tab.title")));
		tabbedPane.setName("MAIN_TAB");
		return tabbedPane;
	}

	private RiskExAnteTreeGraphPanel createTreeGraphPanel() {
		return new RiskExAnteTreeGraphPanel(descriptionHandler, moAccess);
	}

	private RiskExAnteBreakdownTreePanel createBreakdownPanel() {
		return new RiskExAnteBreakdownTreePanel(moAccess, false, techWrapper);
	}

	private JComponent createSelectionPanel() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

		beginDateCombo = new GUIDateComboBox();
		beginDateCombo.setName("beginDate");
		endDateCombo = new GUIDateComboBox();
		endDateCombo.setName("endDate");
		// A configuration passes only if its ID is not -1 and a link row ties it to the last
		// selected portfolio; with no portfolio selected, none passes. Example: with portfolio 12
		// selected, configuration 3 is offered only if a link has ATPTF_ID 12 and PORTF_CONFIG_ID
		// 3.
		final MoFilter filter = new AndFilter(new MoFieldExcludedFilter(TPortfConfigType.ID, -1), new MoFilter() {

			public boolean accept(ManagedObject mo) {
				ManagedObject selectedPtfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
				if (selectedPtfMo == null)
					return false;
				List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPtfMo
						.get(PortfolioType.ID)), new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, mo.get(TPortfConfigType.ID))));
				return !configMos.isEmpty();
			}

		});

		final PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
		portfolioCombo = portfolioPanel.getCombo();

		configCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(TPortfConfigType.EXT_NAME).withMoFilter(filter));

		final JPanel selectionPanel = GUIGridPanelBuilder.init().add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE)))
				.add(portfolioPanel, 3, new Insets(5, 0, 5, 5)).newRow().add(descriptionHandler.getName(TPortfConfigType.INSTANCE), configCombo).newRow()
				.add(ATRResource.getString("beginDate"), beginDateCombo).add(ATRResource.getString("endDate"), endDateCombo).newRow()
				.add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getPanel(), 4).getFilledPanel();

		selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection.Criteria")));

		// Both minimum and preferred sizes are pinned to 300x24 so the grid layout keeps the
		// portfolio combo readable.
		portfolioCombo.setMinimumSize(new Dimension(300, 24));
		portfolioCombo.setPreferredSize(new Dimension(300, 24));

		// Wrapped in a scroll pane so the criteria stay reachable when the split divider shrinks
		// this area.
		return new JScrollPane(selectionPanel);
	}

	private JButton createViewButton() {
		final JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
		viewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Old results are cleared first, so an incomplete selection leaves empty panels
				// rather than stale rows from a previous portfolio.
				resetPanels();
				final ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
				final ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
				if (portfMo == null || configMo == null) {
					MessageDialog.showCritereIncompletedDialog(RestitutionRiskExAntePanel.this);
					return;
				}

				final Integer configId = configMo.get(TPortfConfigType.ID);
				final Integer portfId = portfMo.get(PortfolioType.ID);
				final Date beginDate = beginDateCombo.getDate();
				final Date endDate = endDateCombo.getDate();
				refreshSummary(configId, portfId, beginDate, endDate);
			}
		});
		return viewButton;
	}

	private JComponent createSummaryPanel() {
		topTablePanel = new JPanel(new BorderLayout());
		topTablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("RiskRestitutionFrame.AvailableDates")));
		return topTablePanel;
	}

	/**
	 * The table is rebuilt on each call with the current modelId and the shared listener. The
	 * functor puts the what-if icon column first, then begin and end dates, so resizeIconColumn
	 * can target column 0.
	 */
	private void createSummaryTable() {
		topTablePanel.removeAll();

		final SummaryColumnFilter columnFilter = new SummaryColumnFilter();
		final TableModelBuilder builder = TableModelBuilderFactory.initTable(RiskExAnteTableType.INSTANCE, techWrapper, modelId, riskExAnteResultTableModelChangesListener,
				selectionHandler, moSet, moAccess, false).setColumnFiltering(columnFilter);
		builder.setBeforeAddingColumnFunctor(new BeforeAddingTableModelColumnFunctor() {
			public void process(JMoTableBuilder jMoTableBuilder) {
				jMoTableBuilder.addIconColumn("", new WhatIfIconConverter()).setCurrentColumnHeaderToolTip(descriptionHandler.getName(RiskExAnteResultType.HAS_WHAT_IF))
						.sortOnNextColumn().addColumn(RiskExAnteResultType.BEGIN_DATE).addColumn(RiskExAnteResultType.END_DATE);
			}
		});
		summaryTable = builder.getJMoTable();
		TableUtils.resizeIconColumn(summaryTable, 0);
		topTablePanel.add(new JScrollPane(summaryTable), BorderLayout.CENTER);
		summaryTable.setName("summaryTable");
	}

	/**
	 * Removes the summary table and both tabs' content and drops the result selection, so no row
	 * from a previous view stays selected.
	 */
	private void resetPanels() {
		topTablePanel.removeAll();
		riskExAnteBreakdownTreePanel.removeAll();
		riskExAnteTreeGraphPanel.removeAll();
		selectionHandler.clearSelection(RiskExAnteResultType.INSTANCE);
		repaint();
	}

	/**
	 * Steps run in a fixed order. The table is rebuilt first, so invalid dates leave an empty
	 * table. The old indicator objects are cleared, both kinds are loaded, and then they are
	 * merged; with no merged rows a no-data dialog shows and the result type is left untouched.
	 */
	private void refreshSummary(Integer configId, Integer portfId, Date beginDate, Date endDate) {

		createSummaryTable();
		if (checkDatesAreKO(beginDate, endDate))
			return;

		moSet.reset(new ObjectType[] { AttrskExanteIndicType.INSTANCE, AttrskExanteIndicWhatIfType.INSTANCE }, Collections.<ManagedObject> emptyList());
		loadAttrskExanteIndicMosAccordingToTag(configId, portfId, beginDate, endDate);
		List<ManagedObject> resultMos = createAndLoadRiskExAnteResultMos();

		if (resultMos.isEmpty()) {
			MessageDialog.showNoDataDialog(this);
			return;
		}

		// Putting the merged rows into moSet under the result type is what the summary table lists
		// when refreshed.
		moSet.reset(new ObjectType[] { RiskExAnteResultType.INSTANCE }, resultMos);

		summaryTable.refresh();
		topTablePanel.add(new JScrollPane(summaryTable), BorderLayout.CENTER);
		// Revalidate makes the layout pick up the component added after the panel was first shown.
		topTablePanel.revalidate();
	}

	/**
	 * Returns true when the view must stop, after showing a message. A null date gives the
	 * incomplete-criteria dialog, and a begin date after the end date gives the wrong-dates
	 * message; equal dates pass.
	 */
	private boolean checkDatesAreKO(Date beginDate, Date endDate) {
		if (beginDate == null || endDate == null) {
			MessageDialog.showCritereIncompletedDialog(this);
			return true;
		}
		if (DateUtils.isAfter(beginDate, endDate)) {
			MessageDialog.showMessageDialog(this, ATRResource.getString("PurgeIFrame.dialog.wrongDates.msg"));
			return true;
		}
		return false;
	}

	/**
	 * Standard results must load before what-if results, because the what-if pass keeps whatever
	 * segments the first pass placed in moSet.
	 */
	private void loadAttrskExanteIndicMosAccordingToTag(Integer configId, Integer portfId, Date beginDate, Date endDate) {
		loadResultMos(configId, portfId, beginDate, endDate, AttrskExanteIndicType.INSTANCE);
		loadResultMos(configId, portfId, beginDate, endDate, AttrskExanteIndicWhatIfType.INSTANCE);
	}

	private void loadResultMos(Integer configId, Integer portfId, Date beginDate, Date endDate, ObjectType resultsObjectType) {
		// Field names come from the AttrResult metadata attached to the object type, so one method
		// serves both result types.
		final AttrResult attrRiskResult = resultsObjectType.getAdditionalData(AttrResult.ID);
		// Rows must belong to the chosen configuration and portfolio and have a calculation date
		// bounded by the two dates. The first term compares the segment field with the
		// user-defined group field of the same row.
		Constraint resultConstraint = Constraints.and(Constraints.equal(attrRiskResult.getUdSegmentField(), attrRiskResult.getUserDefinedGroupField()),
				Constraints.equal(attrRiskResult.getConfigurationField(), configId), Constraints.equal(attrRiskResult.getPortfolioField(), portfId),
				Constraints.greaterThan(attrRiskResult.getCalculDateField(), beginDate), Constraints.lesserThan(attrRiskResult.getCalculDateField(), endDate));
		// What-if rows are also limited to those of the logged-in user.
		if (AttrskExanteIndicWhatIfType.INSTANCE.equals(resultsObjectType)) {
			resultConstraint = Constraints.and(resultConstraint, Constraints.equal(AttrskExanteIndicWhatIfType.USER_ID, moAccess.getUserId()));
		}
		// The second query fetches the external names of the segments the matching results refer
		// to, under the same constraint, and both queries' objects come back in one list.
		final List<ManagedObject> resultMos = moAccess.runQueries(moAccess.startQuery(resultsObjectType, resultConstraint).selectAll(),
				moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.and(Constraints.equal(UdSegmentType.ID, attrRiskResult.getUserDefinedGroupField()), resultConstraint)).select(
						UdSegmentType.EXT_NAME));

		// This reset covers the segment type as well, so the what-if load keeps the segments
		// loaded for the standard results alongside its own.
		final List<ManagedObject> loadedMos = new ArrayList<ManagedObject>(resultMos);
		if (AttrskExanteIndicWhatIfType.INSTANCE.equals(resultsObjectType)) {
			for (ManagedObject segmentMo : moSet.getAll(UdSegmentType.INSTANCE)) {
				// The contains check stops a segment from appearing twice when both loads return
				// it.
				if (!loadedMos.contains(segmentMo))
					loadedMos.add(segmentMo);
			}
		}
		// Replaces every object of the result type and of the segment type with loadedMos, so
		// earlier objects of these types are gone afterwards.
		moSet.reset(new ObjectType[] { resultsObjectType, UdSegmentType.INSTANCE }, loadedMos);
	}

	/**
	 * Reads both indicator types straight from moSet, so it only sees what the two loadResultMos
	 * calls just put there.
	 */
	private List<ManagedObject> createAndLoadRiskExAnteResultMos() {
		List<ManagedObject> whatIfResultMos = moSet.getAll(AttrskExanteIndicWhatIfType.INSTANCE);
		List<ManagedObject> resultMos = moSet.getAll(AttrskExanteIndicType.INSTANCE);
		return RiskResultMoConverter.mergeRiskResultsToUnifiedResultMos(1, resultMos, whatIfResultMos);
	}

	/**
	 * Decides which table model columns the summary shows. Listed accepted fields always win.
	 * Otherwise a column is dropped if it carries a CONTRIB or REL tag or is one of the four
	 * weight fields, and every other column is kept. Example: PORTF_ID stays even if tagged,
	 * PORTF_WEIGHT is removed.
	 */
	private static class SummaryColumnFilter implements ColumnFilter {
		private final Tag[] excludedTags = { Tag.CONTRIB, Tag.REL };
		private final Field[] excludedFields = { RiskExAnteTableType.PORTF_WEIGHT, RiskExAnteTableType.BENCH_WEIGHT, RiskExAnteTableType.WI_PORTF_WEIGHT, RiskExAnteTableType.WI_BENCH_WEIGHT };
		private final List<Field> acceptedFields = Arrays.asList(RiskExAnteTableType.PORTF_ID, RiskExAnteTableType.BENCH_ID, RiskExAnteTableType.PORTF_CONFIG_ID,
				RiskExAnteTableType.RUNNING_DATE, RiskExAnteTableType.USER_ID);

		public boolean accept(Field tableColumnField) {
			if (acceptedFields.contains(tableColumnField))
				return true;
			if (excludedTags != null) {
				for (Tag excludedTag : excludedTags) {
					if (TableModels.isMatchingTag(tableColumnField, excludedTag)) {
						return false;
					}
				}
			}
			if (excludedFields != null) {
				for (Field excludedField : excludedFields) {
					if (tableColumnField.equals(excludedField)) {
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Shows the what-if icon only for rows whose HAS_WHAT_IF is true and no icon otherwise. Its
	 * stringifier gives the localised what-if label in the same cases and an empty string for the
	 * rest.
	 */
	private static class WhatIfIconConverter implements IconConverter {
		public ImageIcon toIcon(ManagedObject riskExAnteResultMo) {
			if (riskExAnteResultMo != null && riskExAnteResultMo.get(RiskExAnteResultType.HAS_WHAT_IF))
				return WHAT_IF_ICON;
			return null;
		}

		public MoStringifier getStringifier() {
			return new MoStringifier() {
				@Override
				public String toString(ManagedObject riskExAnteResultMo, ReadOnlyMoSet moSet) {
					if (riskExAnteResultMo != null && riskExAnteResultMo.get(RiskExAnteResultType.HAS_WHAT_IF)) {
						return ATRResource.getString("whatIf");
					}
					return "";
				}
			};
		}
	}

	/**
	 * Keeps the panel in step when the user switches table models. It shares the results manager
	 * array built in addListeners, so the breakdown refresh uses the manager of the last selected
	 * row.
	 */
	private class RiskExAnteResultTableModelChangesListener implements TableModelChangesListener {
		private final RiskExAnteResultsManager[] resultsManager;

		private RiskExAnteResultTableModelChangesListener(final RiskExAnteResultsManager[] resultsManager) {
			this.resultsManager = resultsManager;
		}

		public Integer getCurrentModelId() {
			return RestitutionRiskExAntePanel.this.modelId;
		}

		/**
		 * Stores the new id before createSummaryTable reads it. If a row was selected, the
		 * breakdown is refreshed and the row is reselected. The finally block refreshes the UI
		 * even on the early return or an exception.
		 */
		public void newModelSelected(ObjectType tableType, Integer modelId) {
			try {
				RestitutionRiskExAntePanel.this.modelId = modelId;
				// Read before the summary table is rebuilt, so the previously selected row can be
				// reselected afterwards.
				final ManagedObject resultMo = selectionHandler.getLastSelectedMo(RiskExAnteResultType.INSTANCE);
				createSummaryTable();
				if (resultMo == null)
					return;
				refreshBreakdownTreePanel(resultMo, resultsManager);
				selectionHandler.forceSelect(resultMo);
			} finally {
				updateUI();
			}
		}
	}
}
