/*
 * Builds a read-only Swing panel that shows multi-factor audit results for one benchmark: a top
 * strip with the benchmark name, buttons that open the benchmark's characteristics and valuation
 * frames, and curve fields from the subclass, above a scrollable result table. The constructor
 * runs loadData before createLayout, so the shared MoSet and object type builder exist before any
 * component reads them. Subclasses supply the result object type, the table columns, the title
 * text, the curve fields and the export hook. The base class adds the risk-factor header groups
 * and sets the table title and its colour from the context's dates.
 */
package com.brabetor.client.risk.multifactor.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.classifications.EntityClassificationType;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BenchmarkDashBoardActionsFrameType;
import com.brabetor.client.framemanager.types.BenchmarkFrameType;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.risk.operations.multifactor.MultiFactorAuditOperationContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public abstract class AbstractRiskExAnteMultiFactorAuditResultPanel extends AbstractJMoPanel {
	final MultiFactorAuditOperationContext operationContext;
	final MoAccess moAccess;
	final MoSelectionHandler selectionHandler;
	final MoList riskFactorMos;
	/**
	 * Assigned in loadData from createAuditResultObjectType, so it cannot be final;
	 * createTablePanel reads its object type to build the table.
	 */
	RiskExAnteMultiFactorAuditResultTypeBuilder objectTypeBuilder;
	/**
	 * Holds the cached currencies, the queried yield curves and benchmarks, and the audit result
	 * objects; the information panel, the table and the stringifiers all read from it.
	 */
	MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * One border instance is reused for the table panel; setTitle changes its text and colour in
	 * place.
	 */
	private final TitledBorder panelBorder = BorderFactory.createTitledBorder("");
	/**
	 * Default title colour, captured at construction so setTitle can switch back from red.
	 */
	private final Color titleColor = panelBorder.getTitleColor();
	private final Date calculDate;
	/**
	 * Set by setTitle to the earliest context date and read by the valuation action when clicked;
	 * stays null if the context has no dates.
	 */
	private Date realBeginDate;

	AbstractRiskExAnteMultiFactorAuditResultPanel(MoAccess moAccess, MultiFactorAuditOperationContext operationContext, Date calculDate) {
		super();
		this.moAccess = moAccess;
		this.operationContext = operationContext;
		this.calculDate = calculDate;
		this.selectionHandler = new MoSelectionHandler();
		descriptionHandler = moAccess.getDescriptionHandler();
		riskFactorMos = operationContext.getRiskFactorMos();

		// Order matters: createLayout reads moSet and objectTypeBuilder, which loadData fills.
		// Subclass overrides called from here run inside the super constructor, before the
		// subclass's own field initializers.
		loadData();
		createLayout();
	}

	//abstract
	protected abstract void setExcelExportSupport(final JMoTable table);

	protected abstract void addColumnsAndSubGroups(JMoTableBuilder moTableBuilder);

	protected abstract String getTitle();

	protected abstract RiskExAnteMultiFactorAuditResultTypeBuilder createAuditResultObjectType();

	protected abstract JPanel createCurveFields();


	/**
	 * The information panel is built before the table, so createCurveFields runs before
	 * addColumnsAndSubGroups and before setTitle assigns realBeginDate.
	 */
	protected void createLayout() {
		setLayout(new BorderLayout());
		add(createInformationPanel(), BorderLayout.NORTH);
		add(createTablePanel(), BorderLayout.CENTER);

	}

	/**
	 * The panel only displays results, so it always reports no changes and commit always returns
	 * false.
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
	 * Currencies come from the cache, and yield curves and constrained benchmarks come from two
	 * queries run together. The subclass's builder then adds its audit result objects to the same
	 * builder before the set is read out, so every lookup shares one MoSet.
	 */
	@Override
	protected void loadData() {
		final MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());
		moSetBuilder.addAll(moAccess.getFromCache(new ObjectType[]{TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE}))
				.addAll(
						moAccess.runQueries(new MoQuery[]{
								moAccess.startQuery(YieldCurveType.INSTANCE)
										.select(YieldCurveType.CURVE_TYPE_ID)
										.select(YieldCurveType.NAME),
								moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get())
										.select(BenchmarkType.BENCH_NAME)
										.select(BenchmarkType.BENCH_CODE)
						})
				);
		objectTypeBuilder = createAuditResultObjectType();
		objectTypeBuilder.createAuditResultMos(moSetBuilder, operationContext);
		moSet = moSetBuilder.getMoSet();
	}

	/**
	 * Header groups must exist before addColumnsAndSubGroups, because the added columns are
	 * attached to those group ids. The export hook gets the finished table, and setTitle runs last
	 * so it can put the border on the panel it returns.
	 */
	private JPanel createTablePanel() {
		final JMoTableBuilder moTableBuilder = JMoTableBuilder.init(objectTypeBuilder.getObjectType(),
				moSet,
				selectionHandler,
				descriptionHandler,
				MoStatusProvider.NULL,
				false
		);

		addHeaderGroups(moTableBuilder);
		addColumnsAndSubGroups(moTableBuilder);

		moTableBuilder.setScrollable(true);
		final JMoTable table = moTableBuilder.getTable();
		table.resizeAllColumns();

		setExcelExportSupport(table);

		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		setTitle(panel);
		return panel;
	}

	private JPanel createInformationPanel() {

		// The benchmark is looked up by the context's bench id among the benchmarks that loadData
		// queried.
		final ManagedObject benchmarkMo = moSet.findMo(KeyBuilder.
				createSingle(BenchmarkType.INSTANCE, operationContext.getBenchId()));

		final GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
				.add(createBenchmarkPanel(benchmarkMo))
				.add(createCurveFields());

		final JPanel informationPanel = builder.getFilledPanel();
		informationPanel.setBorder(new TitledBorder(ATRResource.getString("Restitution.Informations")));
		return informationPanel;
	}

	private JPanel createBenchmarkPanel(final ManagedObject benchmarkMo) {
		final MoStringifier benchmarkMoStringifier = descriptionHandler.getStringifier(BenchmarkType.BENCH_NAME);
		final JTextField benchmarkTextField = new JTextField(benchmarkMoStringifier.toString(benchmarkMo, moSet));
		benchmarkTextField.setEditable(false);
		benchmarkTextField.setBackground(Color.LIGHT_GRAY);
		benchmarkTextField.setName("benchmarkTextField");
		benchmarkTextField.setPreferredSize(new Dimension(350, 20));

		final JMoFrameButton benchmarkCharacteristicsButton = createOpenBenchmarkCharacteristicsButton(benchmarkMo);

		final JMoFrameButton benchmarkValuationButton = createOpenBenchmarkValuationButton(benchmarkMo);
		// When the stringified benchmark name is empty, both buttons are disabled; otherwise they
		// keep the enabled state set when they were created.
		if (StringUtils.isEmptyString(benchmarkTextField.getText())) {
			benchmarkCharacteristicsButton.setEnabled(false);
			benchmarkValuationButton.setEnabled(false);
		}

		return GUIGridPanelBuilder.init()
				.add(ATRResource.getString("benchmark.label"), benchmarkTextField)
				.add(benchmarkCharacteristicsButton)
				.add(benchmarkValuationButton)
				.insertGlue()
				.getFilledPanel();
	}

	/**
	 * Group ids 0 to 4 and 6 match the ids ColumnRiskFactorVisitor uses: currency 0, duration 1,
	 * gov curve 2, swap curve 3, systematic spread 4, paydown 6. No group 5 is created, and the
	 * specific spread visit adds no columns.
	 */
	private void addHeaderGroups(final JMoTableBuilder moTableBuilder) {
		moTableBuilder.addHeaderGroup(0, TRiskFactorTypeType.getRiskFactorTypeName(0));
		moTableBuilder.addHeaderGroup(1, TRiskFactorTypeType.getRiskFactorTypeName(1));
		moTableBuilder.addHeaderGroup(2, TRiskFactorTypeType.getRiskFactorTypeName(2));
		moTableBuilder.addHeaderGroup(3, TRiskFactorTypeType.getRiskFactorTypeName(3));
		moTableBuilder.addHeaderGroup(4, TRiskFactorTypeType.getRiskFactorTypeName(4));
		moTableBuilder.addHeaderGroup(6, TRiskFactorTypeType.getRiskFactorTypeName(6));
	}

	/**
	 * The context's dates are taken as sorted ascending, so the first is the real begin date and
	 * the last is the real calculation date. With an empty list the method returns at once: no
	 * border is set and realBeginDate stays null.
	 */
	private void setTitle(final JPanel panel) {
		final List<Date> allSortedDates = operationContext.getAllSortedDates();
		if (allSortedDates.isEmpty()) {
			return;
		}
		final Date realCalculDate = allSortedDates.get(allSortedDates.size() - 1);
		realBeginDate = allSortedDates.get(0);
		final String backDateMessage =
				" - " + Message.error("msg.restitution.fromTo")
						.set("FROM", realBeginDate)
						.set("TO", realCalculDate)
						.format(MessageParamStringifier.NULL);
		// The title reads as the subclass title followed by " - " and the formatted from/to
		// message built from the two dates.
		panelBorder.setTitle(getTitle() + backDateMessage);
		// The title turns red when the last available date is earlier than the requested
		// calculation date, meaning results stop short of it. The else branch restores the default
		// colour, because the border is shared and may still be red from an earlier call.
		if (DateUtils.isBefore(realCalculDate, calculDate)) {
			panelBorder.setTitleColor(Color.RED);
		} else {
			panelBorder.setTitleColor(titleColor);
		}

		panel.setBorder(panelBorder);
	}

	/**
	 * Gives package code access to the shared border, whose title and colour setTitle changes.
	 */
	TitledBorder getPanelBorder() {
		return panelBorder;
	}

	/**
	 * Requires the BENCHMARK_DATA right. It starts disabled and turns on only when an entity
	 * classification with a non-null entity id is selected. It is static because it needs no state
	 * from the panel.
	 */
	private static class OpenBenchmarkCharacteristicsAction extends MoOpenFrameAction {

		private final ManagedObject benchmarkMo;

		private OpenBenchmarkCharacteristicsAction(final MoSelectionHandler selectionHandler,
		                                           final ManagedObject benchmarkMo,
		                                           final MoAccess moAccess) {
			super();
			this.benchmarkMo = benchmarkMo;
			putValue(Action.SMALL_ICON, IconsResource.getImageIcon("action.bench-caract"));
			putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.benchmark"));
			putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.benchmark"));
			changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.BENCHMARK_DATA));
			setEnabled(false);
			selectionHandler.addListener(EntityClassificationType.INSTANCE, new MoSingleSelectionListener() {
				@Override
				public void moSelected(final ManagedObject entityClassifMo) {
					setEnabled(entityClassifMo != null
							&& entityClassifMo.get(EntityClassificationType.ENTITY_ID) != null);
				}
			});
		}

		@Override
		public void actionPerformed() {
			// With no benchmark object the click does nothing.
			if (benchmarkMo != null) {
				final ManagedObject frameMo = BenchmarkFrameType.frameMo(benchmarkMo.get(BenchmarkType.BENCH_ID));
				FrameManager.open(frameMo);
			}
		}
	}

	/**
	 * Not static, because actionPerformed reads the outer realBeginDate. Its access rule and
	 * selection-driven enabling match the characteristics action.
	 */
	private class OpenBenchmarkValuationAction extends MoOpenFrameAction {

		private final ManagedObject benchmarkMo;

		private OpenBenchmarkValuationAction(final MoSelectionHandler selectionHandler,
		                                     final ManagedObject benchmarkMo,
		                                     final MoAccess moAccess) {
			super();
			this.benchmarkMo = benchmarkMo;
			putValue(Action.LONG_DESCRIPTION, ATRResource.getString("key.Valorisation") + "...");
			putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("key.Valorisation") + "...");
			changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.BENCHMARK_DATA));
			setEnabled(false);
			selectionHandler.addListener(EntityClassificationType.INSTANCE, new MoSingleSelectionListener() {
				@Override
				public void moSelected(final ManagedObject entityClassifMo) {
					setEnabled(entityClassifMo != null
							&& entityClassifMo.get(EntityClassificationType.ENTITY_ID) != null);
				}
			});
		}

		@Override
		public void actionPerformed() {

			// Opens the valuation screen from realBeginDate as read at click time, with null as
			// the last argument; the date is null if the context had no dates.
			final ManagedObject frameMo = BenchmarkDashBoardActionsFrameType.frameMo(benchmarkMo, BenchmarkDashBoardActionsFrameType.Screen.VALUATION, realBeginDate, null);
			FrameManager.open(frameMo);

		}
	}

	/**
	 * Wraps the action in a button bound to BenchmarkType and the selection handler. The button is
	 * explicitly enabled after creation, and createBenchmarkPanel may disable it again.
	 */
	private JMoFrameButton createOpenBenchmarkCharacteristicsButton(final ManagedObject benchmarkMo) {

		final OpenBenchmarkCharacteristicsAction openBenchmarkCharacteristicsAction = new OpenBenchmarkCharacteristicsAction(selectionHandler, benchmarkMo, moAccess);
		final JMoFrameButton viewBenchmarkBtn = new JMoFrameButton(openBenchmarkCharacteristicsAction, BenchmarkType.INSTANCE, selectionHandler);
		viewBenchmarkBtn.setName("viewBenchmarkCharacteristicsBtn");
		viewBenchmarkBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		viewBenchmarkBtn.setEnabled(true);

		return viewBenchmarkBtn;
	}

	/**
	 * Same wiring as the characteristics button, but it shows a text label and keeps its default
	 * size.
	 */
	private JMoFrameButton createOpenBenchmarkValuationButton(final ManagedObject benchmarkMo) {

		final OpenBenchmarkValuationAction openBenchmarkValuationAction = new OpenBenchmarkValuationAction(selectionHandler, benchmarkMo, moAccess);
		final JMoFrameButton viewBenchmarkValuatioBtn = new JMoFrameButton(openBenchmarkValuationAction, BenchmarkType.INSTANCE, selectionHandler);
		viewBenchmarkValuatioBtn.setName("viewBenchmarkValuationBtn");
		viewBenchmarkValuatioBtn.setText(ATRResource.getString("key.Valorisation"));
		viewBenchmarkValuatioBtn.setEnabled(true);

		return viewBenchmarkValuatioBtn;
	}


}
