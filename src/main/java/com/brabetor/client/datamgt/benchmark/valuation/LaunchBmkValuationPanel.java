/*
 * Builds the panel that picks what to value and over which period: all benchmarks, one benchmark
 * lot, one benchmark, or one portfolio, plus a begin and an end date. The constructor loads
 * benchmarks, lots and portfolios into one MoSet, and the editor factory and selection handler are
 * built on it. Each radio button's callback sets one boolean flag. getSelectedEntity and
 * getSelectedEntityType read those flags, and the ids come from the last object the selection
 * handler recorded for each type. initialiseSelection presets the benchmark choice and dates, so
 * it can only run after the constructor has built the layout.
 */
package com.brabetor.client.datamgt.benchmark.valuation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.components.benchmark.BenchmarkGroupComboBoxBuilder;
import com.brabetor.client.components.benchmark.BenchmarkGroupPanel;
import com.brabetor.client.components.benchmark.BenchmarkPanel;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LaunchBmkValuationPanel extends AbstractJMoPanel {
	private final GUIDateComboBox beginDateCombo = new GUIDateComboBox();
	private final GUIDateComboBox endDateCombo = new GUIDateComboBox();
	// Selection content
	private MoSet moSet;
	/**
	 * Also supplies the queries, locale and description handler used by loadData and the combo
	 * builders.
	 */
	private final MoAccess moAccess;
	private final JMoEditorFactory editorFactory;
	/**
	 * Each of these four flags is written only by its radio button's callback in
	 * getRadioGroupPanel, and read by getSelectedEntity and getSelectedEntityType.
	 */
	private boolean lotBenchmarksSelected;
	private boolean benchmarkSelected;
	private boolean portfolioSelected;
	private final MoSelectionHandler selectionHandler;
	private boolean allBenchmarks;
	private JMoFilterableCombo benchmarkCombo;
	/**
	 * Set while the layout is built; initialiseSelection uses it to switch to the single-benchmark
	 * choice.
	 */
	private JRadioButton benchmarkRadioBtn;

	LaunchBmkValuationPanel(final MoAccess moAccess) {
		this.moAccess = moAccess;
		// Set before loadData so the benchmark and portfolio queries run after this filtering is
		// switched on.
		moAccess.useReadOnlyFiltering(PortfolioType.INSTANCE, BenchmarkType.INSTANCE);
		loadData();
		selectionHandler = new MoSelectionHandler();
		// Needs the loaded moSet and the selection handler, so loadData and the handler must come
		// first, and createLayout must come after, since every combo is made by this factory.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
		createLayout();
	}

	Date getSelectedBeginDate() {
		return beginDateCombo.getDate();
	}

	public Date getSelectedEndDate() {
		return endDateCombo.getDate();
	}

	/**
	 * Flags are tested in a fixed order (lot, benchmark, all, portfolio), so the first true one
	 * wins. A chosen radio with an empty combo shows a message and yields 0, and 0 is also
	 * returned when no flag is set. With all benchmarks chosen, the result is
	 * BenchmarkType.ALL_BENCHMARKS_ID and no combo is read.
	 */
	public int getSelectedEntity() {
		if (lotBenchmarksSelected) {
			final ManagedObject lotMo = selectionHandler.getLastSelectedMo(BenchmarkLotType.INSTANCE);
			if (lotMo == null) {
				JOptionPane.showMessageDialog(this, ATRResource.getString("BmkValuationDialog.Message.NoEmptyBenchmarkGroup"));
				return 0;
			}
			return lotMo.get(BenchmarkLotType.BENCH_LOT_ID);
		} else if (benchmarkSelected) {
			final ManagedObject benchMo = selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
			if (benchMo == null) {
				JOptionPane.showMessageDialog(this, ATRResource.getString("BmkValuationDialog.Message.NoEmptyBenchmark"));
				return 0;
			}
			return benchMo.get(BenchmarkType.BENCH_ID);
		} else if (allBenchmarks) {
			return BenchmarkType.ALL_BENCHMARKS_ID;
		}
		if (portfolioSelected) {
			final ManagedObject ptfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (ptfMo == null) {
				JOptionPane.showMessageDialog(this, ATRResource.getString("message.portfolio_empty"));
				return 0;
			}
			return ptfMo.get(PortfolioType.ID);
		}
		return 0;
	}

	// BENCHMARK for any benchmark selection, PORTFOLIO for a portfolio, -1 when nothing is selected
	int getSelectedEntityType() {
		if (lotBenchmarksSelected || benchmarkSelected || allBenchmarks) {
			return TEntityTypeType.BENCHMARK;
		} else if (portfolioSelected) {
			return TEntityTypeType.PORTFOLIO;
		}
		return -1;
	}

	public boolean isLot() {
		return lotBenchmarksSelected;
	}

	/**
	 * Lays out the selection radio panel in the first grid row and the titled from/to date panel
	 * in the row below.
	 */
	protected void createLayout() {
		setLayout(new BorderLayout());
		beginDateCombo.setName("sinceDate");
		endDateCombo.setName("toDate");
		final JPanel datePanel = GUIGridPanelBuilder.init().add(new JLabel(ATRResource.getString("Portfolio.from.date")))
				.add(beginDateCombo).add(new JLabel(ATRResource.getString("Portfolio.to.date"))).add(endDateCombo).getFilledPanel();
		datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));
		add(GUIGridPanelBuilder.init().add(getRadioGroupPanel()).newRow().add(datePanel).getFilledPanel(), BorderLayout.CENTER);
	}

	/**
	 * Nothing on this panel is saved as an edit, so it never reports changes and commit does no
	 * work.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	/**
	 * Each radio wraps its combo panel in an EntityRadioSelection whose callback stores the
	 * button's selected state in the matching flag. The all-benchmarks button has no combo and
	 * only sets allBenchmarks.
	 */
	private JPanel getRadioGroupPanel() {
		final GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);

		final JMoFilterableCombo benchmarkLotCombo = this.createBenchmarkLotCombo();

		benchmarkCombo = createBenchmarkCombo();

		final PortfolioPanel portfolioPanel = createPortfolioCombo();
		final EntityRadioSelection ptfRadioSelection = new EntityRadioSelection(portfolioPanel,
				isSelected -> portfolioSelected = isSelected);
		final BenchmarkComboBoxBuilder benchmarkComboBoxBuilder = BenchmarkComboBoxBuilder.init(editorFactory)
				.withName("Benchmark." + BenchmarkType.BENCH_NAME.getName());
		final BenchmarkPanel benchmarkPanel = benchmarkComboBoxBuilder.get(moAccess, selectionHandler);
		final EntityRadioSelection benchmarkRadioSelection = new EntityRadioSelection(benchmarkPanel,
				isSelected -> benchmarkSelected = isSelected);
		final BenchmarkGroupComboBoxBuilder benchGroupComboBoxBuilder = BenchmarkGroupComboBoxBuilder
				.init(editorFactory).withName("BenchmarkLot." + BenchmarkLotType.NAME.getName());
		final BenchmarkGroupPanel benchmarkGroupPanel = benchGroupComboBoxBuilder.get(moAccess, selectionHandler);
		final EntityRadioSelection benchGroupRadioSelection = new EntityRadioSelection(benchmarkGroupPanel,
				isSelected -> lotBenchmarksSelected = isSelected);
		final GUIGridRadioButtonPanelBuilder.RadioSelection allBenchmarkRadioSelection = isSelected -> allBenchmarks = isSelected;

		// The order of these calls decides each button's position, which the getRadioButton index
		// below relies on.
		final GUIGridRadioButtonPanelBuilder radioButtonPanelBuilder = guiGridRadioButtonPanelBuilder
				.addRadioButton(ATRResource.getString("AllBenchmarks"), allBenchmarkRadioSelection).newRow()
				.addRadioButton(ATRResource.getString("LotBenchmarks"), benchmarkGroupPanel, benchGroupRadioSelection).newRow()
				.addRadioButton(ATRResource.getString("SelectedBenchmark"), benchmarkPanel, benchmarkRadioSelection).newRow()
				.addRadioButton(ATRResource.getString("SelectedPortfolio"), portfolioPanel, ptfRadioSelection);

		// Index 2 follows the order of the addRadioButton calls above; reordering them changes
		// which button initialiseSelection selects.
		benchmarkRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(2);
		final JPanel panel = radioButtonPanelBuilder.getPanel();
		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));
		// Sizes the benchmark, benchmark-lot and portfolio components together through the shared
		// utility.
		MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{benchmarkCombo, benchmarkLotCombo, portfolioPanel});
		return panel;
	}

	private JMoFilterableCombo createBenchmarkCombo() {
		return BenchmarkComboBoxBuilder.init(editorFactory).get();
	}

	private JMoFilterableCombo createBenchmarkLotCombo() {
		return editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(BenchmarkLotType.NAME));
	}

	private PortfolioPanel createPortfolioCombo() {
		return PortfolioComboBoxBuilder.init(editorFactory).setToDefaultMaximumWidth().get(moAccess, selectionHandler);
	}

	/**
	 * Runs three queries in one runQueries call and merges the results into one MoSet under the
	 * user's locale. Benchmarks are filtered by BenchmarkConstraints and bring only code and name.
	 * Every benchmark lot comes with all fields. Portfolios use the constraints without the GIPS
	 * one and bring code and name.
	 */
	@Override
	protected void loadData() {
		moSet = MoSetBuilder
				.init(moAccess.getLocale())
				.addAll(moAccess.runQueries(
						moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get()).select(BenchmarkType.BENCH_CODE)
								.select(BenchmarkType.BENCH_NAME), moAccess.startQuery(BenchmarkLotType.INSTANCE).selectAll(),
						moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
								.select(PortfolioType.CODE).select(PortfolioType.NAME))).getMoSet();
	}

	/**
	 * Needs createLayout to have run, since benchmarkRadioBtn and benchmarkCombo are only assigned
	 * there. The benchmark is looked up in the loaded moSet by a single-field key built from
	 * benchId.
	 */
	public void initialiseSelection(final int benchId, final Date beginDate, final Date endDate) {
		beginDateCombo.setDate(beginDate);
		endDateCombo.setDate(endDate);
		benchmarkRadioBtn.setSelected(true);
		final ManagedObject benchMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId));
		benchmarkCombo.setSelectedItem(benchMo);
	}

	/**
	 * Points help at the PRE_CALC module's screen-based context.
	 */
	public HelpContextIDProvider getHelpIDProvider() {
		return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName());
	}
}
