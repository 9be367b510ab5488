/*
 * Swing panel that gathers the inputs for a fixed-income attribution simulation and passes them to
 * the frame's action handler. loadData fills the shared moSet from the cache and from one batch of
 * queries, and the other methods bind combos and a checkbox to that set. The portfolio listener
 * clears the benchmark, segment, template and configuration choices, then lets the config filter
 * pick the default configuration. selectLastConfigSettings copies the chosen configuration's
 * benchmark, segment, template, effect-override flag and calc setting into the widgets. loadData
 * must run before initialiseBeforeCreateLayout, which registers its listener on this.moSet.
 */
package com.brabetor.attrib.client.panels.calcul.restitutionsimulation;

import com.brabetor.attrib.client.frames.FixedIncomeSimulationIFrame;
import com.brabetor.attrib.client.panels.portfolio.calcsetting.CalculationSettingPanel;
import com.brabetor.attrib.client.panels.portfolio.calcsetting.FixedIncomeAttribPanel;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.components.benchmark.BenchmarkPanel;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.CachedReadOnlyMoSet;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.Insets;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FixedIncomeSimulationPanel extends SimulationPanel {

	/**
	 * Receives the collected selections when launchSimulation runs.
	 */
	private final FixedIncomeSimulationIFrame.FixedIncomeActionHandler fixedIncomeActionHandler;
	/**
	 * Built in createCalculationOptionPanel over the same moSet and selection handler, so option
	 * selections made there are the ones read at launch.
	 */
	private FixedIncomeAttribPanel calcOptionPanel;
	/**
	 * Set in createReferenceSelectionPanel; its selection supplies the reference entity id, and
	 * the portfolio listener clears it.
	 */
	private JMoFilterableCombo benchmarkCombo;
	/**
	 * Bound to the WITH_EFFECT_OVERRIDE field of the portfolio-benchmark link; its value is passed
	 * unchanged, so it may be null.
	 */
	private JMoCheckBox withEffectOverrideCheckBox;
	/**
	 * Template chooser whose enabled state follows the effect-override flag, both through the
	 * moSet listener and in selectEffectOverrideTemplate.
	 */
	private JMoComboBox effectOverrideTemplateCombo;

	public FixedIncomeSimulationPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler, final FixedIncomeSimulationIFrame.FixedIncomeActionHandler fixedIncomeActionHandler,
			final boolean isRightReadOnly) {
		super(isRightReadOnly, selectionHandler, moAccess);
		this.fixedIncomeActionHandler = fixedIncomeActionHandler;
	}

	@Override
	public void loadData() {
		// Busy cursor is switched back off at the end, also when the queries below throw.
		GUIUtils.busyOn(this);
		try {
		// The provider's inner-type initial mos are added below, so calc setting, option value and
		// option objects can be resolved in the set.
		final LinkedTypesProvider typesProvider = LinkedTypesProvider.initialise(CalcSettingType.INSTANCE, CalcOptionValueType.INSTANCE, CalcOptionType.INSTANCE).process(BrabetorTypesRepository.get());
		// Shared by the portfolio query and the link query, so links are only loaded for
		// portfolios that are themselves loaded.
		final Constraint portfolioConstraint = PortfolioConstraints.getAttribWithoutGipsConstraint();
		// Cached typologies and all query results go into a single locale-aware set, so later
		// lookups by key (benchmark, template) find them.
		final MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale())
			.addAll(moAccess.getFromCache(TEntityTypeType.INSTANCE, TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TPortfConfigType.INSTANCE,
					TPortfConfigLgType.INSTANCE, TValuationPointType.INSTANCE, TDataProviderType.INSTANCE, TechUserType.INSTANCE))
			.addAll(typesProvider.getInnerTypeInitialMos())
			.addAll(moAccess.runQueries(moAccess.startQuery(CalcSettingType.INSTANCE).selectAll(), moAccess.startQuery(CalcOptionValueType.INSTANCE).selectAll(),
					moAccess.startQuery(BenchmarkType.INSTANCE).select(BenchmarkType.BENCH_ID).select(BenchmarkType.BENCH_NAME).select(BenchmarkType.BENCH_CODE),
					moAccess.startQuery(UdSegmentType.INSTANCE, UdSegmentType.getIsNotExternalConstraint()).select(UdSegmentType.ID).select(UdSegmentType.EXT_NAME),
					moAccess.startQuery(PortfolioType.INSTANCE, portfolioConstraint).select(PortfolioType.NAME).select(PortfolioType.CODE).select(PortfolioType.CURRENCY_ID)
						.select(PortfolioType.CURRENCY_VALUATION_POINT_ID).select(PortfolioType.PORTFOLIO_TYPE),
					moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID), portfolioConstraint,
							Constraints.equal(ATTRLinkAttrPtfBenchType.IS_FIXED_INCOME, Boolean.TRUE))).select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
						.select(ATTRLinkAttrPtfBenchType.ATPTF_ID).select(ATTRLinkAttrPtfBenchType.IS_DEFAULT).select(ATTRLinkAttrPtfBenchType.BENCH_ID).select(ATTRLinkAttrPtfBenchType.CURRENCY_ID)
						.select(ATTRLinkAttrPtfBenchType.SEGMENT_ID).select(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID).select(ATTRLinkAttrPtfBenchType.WITH_EFFECT_OVERRIDE).select(ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID)
						.select(ATTRLinkAttrPtfBenchType.TEMPLATE_ID),
					moAccess.startQuery(ATTRParamType.INSTANCE).selectAll(),
					moAccess.startQuery(EffectOverrideTemplateType.INSTANCE).selectAll(),
					moAccess.startQuery(TCurrencyType.INSTANCE, Constraints.isNotNull(TCurrencyType.VALUATION_POINT_ID)).select(TCurrencyType.CURRENCY_ISO_CODE).select(TCurrencyType.VALUATION_POINT_ID)));
		// moSet is assigned before createOptionMos because that call reads the calc settings and
		// option values from it.
		this.moSet = moSetBuilder.addAll(CalculationSettingPanel.getOptionsInitialMos()).getMoSet();
		// The generated option mos are only in the builder at this point, hence the second
		// getMoSet below.
		moSetBuilder.addAll(CalculationSettingPanel.createOptionMos(this.moSet));

		this.moSet = moSetBuilder.getMoSet();
		// The read-only cache holds only the calc option mos of the final set.
		this.cachedReadOnlyMoSet = new CachedReadOnlyMoSet(MoSetBuilder.init().addAll(this.moSet.getAll(CalcOptionType.INSTANCE)).getMoSet());

		} finally {
			GUIUtils.busyOff(this);
		}
	}

	@Override
	protected void initialiseBeforeCreateLayout() {
		this.withEffectOverrideCheckBox = this.editorFactory.getJMoCheckBox(ATTRLinkAttrPtfBenchType.WITH_EFFECT_OVERRIDE, "");
		// Created here rather than in the layout step so the listener below can refer to it.
		this.effectOverrideTemplateCombo = this.editorFactory.getSelectionComboBox(EffectOverrideTemplateType.NAME, MoFilter.ALL, true, SelectionChange.NULL);
		// Listener : withEffect False / True
		this.moSet.addUpdateChangeListener(ATTRLinkAttrPtfBenchType.INSTANCE, (ManagedObject mo, Field field, Object value) -> {

			// Only an update of the flag changes the template combo state; it is enabled when the
			// flag is set to true.
			if (mo != null && ATTRLinkAttrPtfBenchType.WITH_EFFECT_OVERRIDE.equals(field) && Boolean.TRUE.equals(value)) {
				this.effectOverrideTemplateCombo.setEnabled(true);
			} else if (mo == null || ATTRLinkAttrPtfBenchType.WITH_EFFECT_OVERRIDE.equals(field)) {
				// A null mo, or the flag set to false or null, disables the combo; updates of any
				// other link field leave its state as it is.
				this.effectOverrideTemplateCombo.setEnabled(false);
			}

		});

	}

	@Override
	protected void createCalculationOptionPanel() {
		this.calcOptionPanel = new FixedIncomeAttribPanel(this.editorFactory, this.moSet, this.moAccess, this.selectionHandler, this.descriptionHandler, true);
	}

	@Override
	public JPanel getCalcOptionPanel() {
		return this.calcOptionPanel;
	}

	@Override
	protected void launchSimulation(final Date calculDate, final Date beginDate) {
		// Ids come from the inherited selection getters plus the benchmark and template helpers
		// below; the calculation date is passed after the begin date, in the reverse order of this
		// method's parameters.
		this.fixedIncomeActionHandler.launchSimulation(this.getSelectedPortfolioId(), this.getSelectedRefEntityId(), this.getSelectedConfigId(), this.getSelectedSegmentId(), this.getSelectedCurrencyId(),
				this.getSelectedCurrencyValuationPointId(), this.withEffectOverrideCheckBox.getCurrentFieldValue(), this.getSelectedEffectOverrideTemplateId(), beginDate, calculDate,
				this.getCalcOptionValueMos(), this.moAccess.getUserId());
	}

	@Override
	protected Integer getSelectedRefEntityId() {
		// Returns null when no benchmark is selected, otherwise the selected benchmark's BENCH_ID.
		final ManagedObject benchMo = this.benchmarkCombo.getSelectedItem();
		if (benchMo == null) {
			return null;
		}

		return benchMo.get(BenchmarkType.BENCH_ID);
	}

	private Integer getSelectedEffectOverrideTemplateId() {
		// The combo returns a plain Object; null means no template, which is also the state after
		// a portfolio change.
		final ManagedObject effectOverrideTemplateMo = (ManagedObject) this.effectOverrideTemplateCombo.getSelectedItem();
		if (effectOverrideTemplateMo == null) {
			return null;
		}
		return effectOverrideTemplateMo.get(EffectOverrideTemplateType.ID);
	}

	@Override
	protected void selectLastConfigSettings(final ManagedObject portfolioMo, final MoList configsMo) {

		// With an empty list, forceSelect receives null and none of the widgets below is touched.
		final ManagedObject lastConfigMo = configsMo.getLastOrNull();
		this.selectionHandler.forceSelect(lastConfigMo);

		if (lastConfigMo != null) {
			this.selectBenchmark(lastConfigMo.get(ATTRLinkAttrPtfBenchType.BENCH_ID));
			// Classification segment
			this.selectClassification(lastConfigMo.get(ATTRLinkAttrPtfBenchType.SEGMENT_ID));
			// The flag is passed along so the template combo's enabled state matches the stored
			// configuration.
			this.selectEffectOverrideTemplate(lastConfigMo.get(ATTRLinkAttrPtfBenchType.TEMPLATE_ID), lastConfigMo.get(ATTRLinkAttrPtfBenchType.WITH_EFFECT_OVERRIDE));

			// Loads the calc option values of the configuration's calc setting into the option
			// panel.
			this.selectCalcOptionMos(lastConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID));
		}
	}

	@Override
	protected JComponent createReferenceSelectionPanel() {
		// The builder wires the combo to the selection handler; only the combo is kept, for
		// reading and resetting the selection.
		final BenchmarkPanel benchmarkComboPanel = BenchmarkComboBoxBuilder.init(this.editorFactory).get(this.moAccess, this.selectionHandler);
		this.benchmarkCombo = benchmarkComboPanel.getCombo();
		return GUIGridPanelBuilder.init().add(benchmarkComboPanel, new Insets(0, 0, 0, 0)).getPanel();
	}

	@Override
	protected PortfolioPanel createPortfolioCombo() {
		// Fires on each portfolio selection; null selections are ignored, so clearing the
		// portfolio keeps the previous dependent choices.
		this.selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) (portfMo) -> {

			if (portfMo == null) {
				return;
			}
			// Skipped until the inherited config filter exists, which lets selections made while
			// the panel is still being built pass without a reset.
			if (this.configComboFilter != null) {
				// Dependent choices are cleared first, so values from the previous portfolio's
				// configuration cannot reach the next launch.
				this.configurationCombo.clearSelection();
				this.configComboFilter.resetConfigIdsForPortfolio();
				this.benchmarkCombo.clearSelection();
				this.selectionHandler.clearSelection(UdSegmentType.INSTANCE);
				this.effectOverrideTemplateCombo.setSelectedIndex(-1);

				((MoSelectionComboModel) this.configurationCombo.getModel()).update();
				// Runs after the filter reset and the model update, so the default is picked from
				// the new portfolio's configurations.
				this.configComboFilter.selectDefaultPortfiolConfig(this.configurationCombo);
			}
		});

		return PortfolioComboBoxBuilder.init(this.editorFactory).withSelectionHandler(this.selectionHandler).get(this.moAccess, this.selectionHandler);
	}

	@Override
	protected JLabel createReferenceLabel() {
		return new JLabel(this.descriptionHandler.getName(BenchmarkType.INSTANCE));
	}

	@Override
	protected void addSpecificParameterComponents(final GUIGridPanelBuilder builder) {
		// One row: flag label, checkbox with a 5 pixel left inset, template label and template
		// combo.
		builder.newRow().add(new JLabel(this.descriptionHandler.getName(ATTRLinkAttrPtfBenchType.WITH_EFFECT_OVERRIDE))).add(this.withEffectOverrideCheckBox, new Insets(0, 5, 0, 0))
				.add(new JLabel(this.descriptionHandler.getName(EffectOverrideTemplateType.INSTANCE)), 2).add(this.effectOverrideTemplateCombo);
	}

	@Override
	protected String getCurrencyValuationPointJLabelKey() {
		// Message key for the valuation point label text.
		return "fia.simulation.valuationPoint";
	}

	@Override
	protected void disableComponent() {
		this.benchmarkCombo.setEnabled(false);
		this.classificationCombo.setEnabled(false);
		this.withEffectOverrideCheckBox.setEnabled(false);
		this.effectOverrideTemplateCombo.setEnabled(false);
		// Clearing the calc option selection keeps disabled settings from being shown as still
		// chosen.
		this.selectionHandler.clearSelection(CalcOptionType.INSTANCE);
	}

	@Override
	protected void enableSpecificComponents(final ManagedObject calcOptionMo) {
		// The option panel decides which method components the given calc option enables.
		this.calcOptionPanel.enableMethodComponentsWithCalcOptionMo(calcOptionMo);
	}

	/**
	 * The combo is enabled only when withEffectOverride is Boolean.TRUE; a null flag counts as
	 * false, e.g. a stored template with a null flag stays selected but disabled.
	 */
	private void selectEffectOverrideTemplate(final Integer effectOverrideTemplateId, final Boolean withEffectOverride) {
		if (effectOverrideTemplateId == null) {
			this.effectOverrideTemplateCombo.setSelectedIndex(-1);
			this.effectOverrideTemplateCombo.setEnabled(Boolean.TRUE.equals(withEffectOverride));
			return;
		}
		final Key key = KeyBuilder.createSingle(EffectOverrideTemplateType.INSTANCE, effectOverrideTemplateId);
		final ManagedObject templateMo = this.moSet.findMo(key);
		this.effectOverrideTemplateCombo.setSelectedItem(templateMo);
		this.effectOverrideTemplateCombo.setEnabled(Boolean.TRUE.equals(withEffectOverride));
	}

	/**
	 * A null id clears the benchmark selection; an id not found in moSet leaves the current
	 * selection unchanged; the combo ends up enabled on every path.
	 */
	private void selectBenchmark(final Integer benchId) {
		if (benchId == null) {
			this.selectionHandler.clearSelection(BenchmarkType.INSTANCE);
			this.benchmarkCombo.setEnabled(true);
			return;
		}

		final ManagedObject benchmarkMo = this.moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId));

		if (benchmarkMo != null) {
			this.benchmarkCombo.setSelectedItem(benchmarkMo);
		}
		this.benchmarkCombo.setEnabled(true);
	}

	@Override
	protected void registerInSelectionHandler(final MoSet moSet, final MoSelectionHandler selectionHandler, final JMoFilterableCombo currencyCombo, final JMoFilterableCombo currencyValuationPointCombo,
			final JMoFilterableCombo portfolioCombo) {
		// Currency and valuation point behaviour is delegated to FixedIncomeCurrencyStateListener.
		FixedIncomeCurrencyStateListener.registerInSelectionHandler(moSet, selectionHandler, currencyCombo, currencyValuationPointCombo, portfolioCombo);
	}

	/**
	 * Portfolio, reference, configuration, segment, currency and user ids are primitive int, so
	 * they must be present; the valuation point, flag and template may be null.
	 */
	public interface ActionHandler {

		void launchSimulation(final int portfolioId, final int refEntityId, final int configId, final int segmentId, final int currencyId, final Integer currencyValuationPointId,
				Boolean withEffectOverride, final Integer effectOverrideTemplateId, final Date beginDate, final Date calculDate, final MoList calcOptionValueMos, final int userId);
	}
}
