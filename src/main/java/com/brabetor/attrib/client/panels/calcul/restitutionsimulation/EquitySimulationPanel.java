/*
 * Builds the equity variant of the simulation launcher panel. loadData fills the shared moSet with
 * typologies, calc settings, option values, benchmarks, segments, attribution portfolios and their
 * equity portfolio–benchmark links, and the option panel and reference chooser then read from that
 * set. The reference is picked in an entities chooser that switches between benchmark and
 * portfolio. Picking a portfolio disables official numbers in the option panel, and picking a
 * benchmark enables them again. When a portfolio is selected while the reference is a benchmark,
 * the configuration, reference, segment and currency selections are cleared and a default
 * configuration is selected again. launchSimulation collects the current selections and passes
 * them to the injected ActionHandler.
 */
package com.brabetor.attrib.client.panels.calcul.restitutionsimulation;

import com.brabetor.attrib.client.panels.portfolio.calcsetting.CalculationSettingPanel;
import com.brabetor.attrib.client.panels.portfolio.calcsetting.EquityAttribPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.CachedReadOnlyMoSet;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * This panel contains all the panels to launch an equity simulation.
 * Some of the inputs are in the {@link SimulationPanel} parent class : control {@link PortfolioType},
 * {@link CalcSettingType}, {@link UdSegmentType} combo box.
 * In this class, there will be : a combo box to choose the simulation reference (benchmark or a portfolio).
 * A panel to choose the calculation options ({@link CalcOptionValueType}).
 */
public class EquitySimulationPanel extends SimulationPanel {
	/**
	 * Set once in the constructor; launchSimulation hands it every collected selection.
	 */
	private final ActionHandler equitySimulationActionHandler;

	/**
	 * Modes offered by the entities chooser; getEntitySelectionMode reads the chosen one back from
	 * that chooser's combo box.
	 */
	private static final EntitySelectionMode[] ENTITY_SELECTION_MODES = new EntitySelectionMode[]{EntitySelectionMode.BENCHMARK, EntitySelectionMode.PORTFOLIO};
	/**
	 * Built in createCalculationOptionPanel from the shared moSet, so loadData must run first; the
	 * entity-selection listener calls it, so it must exist before a mode is chosen.
	 */
	private EquityAttribPanel calcOptionPanel;
	/**
	 * Built in createReferenceSelectionPanel; getEntitySelectionMode, selectBenchmark and the
	 * portfolio listener all dereference it, so that method must run before any of them.
	 */
	private EntitiesChoicePanel entitiesChoicePanel;

	/**
	 * Encapsulate the Equity Simulation launcher.
	 */
	public interface ActionHandler {
		/**
		 * refEntityTypeId is the TEntityTypeType id of the chosen mode, and
		 * currencyValuationPointId is boxed so it can be null.
		 */
		void launchSimulation(int portfolioId, int refEntity, int refEntityTypeId, int calculationConfigId, int segmentId,
					   int currencyId, Integer currencyValuationPointId, Date calculation, MoList calcOptionValues, Date beginDate, int userId);
	}

	public EquitySimulationPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, ActionHandler equitySimulationActionHandler, boolean isRightReadOnly) {
		// isRightReadOnly is kept by the superclass and passed on later to the option panel.
		super(isRightReadOnly, selectionHandler, moAccess);
		this.equitySimulationActionHandler = equitySimulationActionHandler;
	}

	@Override
	public void loadData() {
		// The busy indicator is turned off in the finally block, even if a query throws.
		GUIUtils.busyOn(this);
		try {
		// Its initial MOs for calc setting, option value and option types are added to the set
		// below.
		LinkedTypesProvider typesProvider = LinkedTypesProvider.initialise(CalcSettingType.INSTANCE, CalcOptionValueType.INSTANCE, CalcOptionType.INSTANCE)
				.process(BrabetorTypesRepository.get());

		// The same constraint filters both the portfolio query and the link query, so every loaded
		// link points at a loaded portfolio.
		Constraint portfolioConstraint = PortfolioConstraints.getAttribWithoutGipsConstraint();
		MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TEntityTypeType.INSTANCE, TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE, TCurrencyType.INSTANCE,
						TCurrencyLgType.INSTANCE, TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TValuationPointType.INSTANCE, TDataProviderType.INSTANCE))
				.addAll(typesProvider.getInnerTypeInitialMos())
				.addAll(moAccess.runQueries(moAccess.startQuery(CalcSettingType.INSTANCE).selectAll(),
						moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_EQA_BREAKDOWN_MODE.getParamName()))
								.selectAll(),
						moAccess.startQuery(CalcOptionValueType.INSTANCE).selectAll(),
						moAccess.startQuery(BenchmarkType.INSTANCE).select(BenchmarkType.BENCH_ID).select(BenchmarkType.BENCH_NAME).select(BenchmarkType.BENCH_CODE),
						moAccess.startQuery(UdSegmentType.INSTANCE, UdSegmentType.getIsNotExternalConstraint()).select(UdSegmentType.ID).select(UdSegmentType.EXT_NAME),
						moAccess.startQuery(PortfolioType.INSTANCE, portfolioConstraint).select(PortfolioType.NAME).select(PortfolioType.CODE)
								.select(PortfolioType.CURRENCY_ID).select(PortfolioType.CURRENCY_VALUATION_POINT_ID).select(PortfolioType.PORTFOLIO_TYPE),
						moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints
								.and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID), portfolioConstraint, Constraints
										.equal(ATTRLinkAttrPtfBenchType.IS_EQUITY, Boolean.TRUE)))
								.select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
								.select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
								.select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
								.select(ATTRLinkAttrPtfBenchType.IS_DEFAULT)
								.select(ATTRLinkAttrPtfBenchType.BENCH_ID)
								.select(ATTRLinkAttrPtfBenchType.CURRENCY_ID)
								.select(ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID)
								.select(ATTRLinkAttrPtfBenchType.SEGMENT_ID)
								.select(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
						moAccess.startQuery(TCurrencyType.INSTANCE, Constraints.isNotNull(TCurrencyType.VALUATION_POINT_ID))
								.select(TCurrencyType.CURRENCY_ISO_CODE)
								.select(TCurrencyType.VALUATION_POINT_ID),
						moAccess.startQuery(ATTRParamType.INSTANCE).selectAll()));
		// The option initial MOs are snapshotted first because createOptionMos reads that
		// snapshot; the set is then rebuilt so it also holds the created options.
		moSet = moSetBuilder.addAll(CalculationSettingPanel.getOptionsInitialMos()).getMoSet();
		moSetBuilder.addAll(CalculationSettingPanel.createOptionMos(moSet));
		moSet = moSetBuilder.getMoSet();
		// The cache holds only the CalcOptionType objects of the final set.
		cachedReadOnlyMoSet = new CachedReadOnlyMoSet(MoSetBuilder.init().addAll(moSet.getAll(CalcOptionType.INSTANCE)).getMoSet());

		} finally {
			GUIUtils.busyOff(this);
		}
	}

	/**
	 * Initialise child before creating layout
	 */
	@Override
	protected void initialiseBeforeCreateLayout() {
	}

	@Override
	protected void createCalculationOptionPanel() {
		calcOptionPanel = new EquityAttribPanel(editorFactory, selectionHandler, moSet, moAccess, isRightReadOnly, true);
	}

	@Override
	public JPanel getCalcOptionPanel() {
		return calcOptionPanel;
	}

	@Override
	protected void launchSimulation(Date calculDate, Date beginDate) {

		// The argument order must match ActionHandler.launchSimulation; the user id comes from
		// moAccess, not from the panel.
		equitySimulationActionHandler.launchSimulation(
				getSelectedPortfolioId(),
				getSelectedRefEntityId(),
				getEntitySelectionMode().getEntityTypeId(),
				getSelectedConfigId(),
				getSelectedSegmentId(),
				getSelectedCurrencyId(),
				getSelectedCurrencyValuationPointId(),
				calculDate,
				getCalcOptionValueMos(),
				beginDate,
				moAccess.getUserId()
		);
	}

	@Override
	protected Integer getSelectedRefEntityId() {
		// Reads the last MO selected in the local handler for the current mode's object type, so
		// the result is null until the user picks a reference.
		ManagedObject refEntityMo = getSelectedEntityMo();
		if(refEntityMo == null) {
			return null;
		}

		// Entity type 1 is a portfolio, 2 is a benchmark
		if (TEntityTypeType.PORTFOLIO == getEntitySelectionMode().getEntityTypeId()) {
			// A portfolio and a benchmark carry their id in different fields, so the field read
			// depends on the mode.
			return refEntityMo.get(PortfolioType.ID);
		} else if (TEntityTypeType.BENCHMARK == getEntitySelectionMode().getEntityTypeId()) {
			return refEntityMo.get(BenchmarkType.BENCH_ID);
		}else {
			// Any other mode is rejected; only BENCHMARK and PORTFOLIO are offered through
			// ENTITY_SELECTION_MODES.
			throw new InvalidCodeException("Object Type '" + getEntitySelectionMode().getObjectType().getName() + "' " +
					"is not handled as reference for Simulation");
		}
	}

	@Override
	protected void selectLastConfigSettings(ManagedObject portfolioMo, MoList configsMo) {
		// The last link in the list wins; with an empty list it is null and is still passed to
		// forceSelect.
		ManagedObject lastConfigMo = configsMo.getLastOrNull();
		selectionHandler.forceSelect(lastConfigMo);
		if(lastConfigMo != null) {
			// Copies the benchmark, segment and calc setting of that link into their choosers; a
			// null benchmark resets the mode combo to its first entry.
			selectBenchmark(lastConfigMo.get(ATTRLinkAttrPtfBenchType.BENCH_ID));
			selectClassification(lastConfigMo.get(ATTRLinkAttrPtfBenchType.SEGMENT_ID));
			selectCalcOptionMos(lastConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID));
		}
	}

	@Override
	protected JComponent createReferenceSelectionPanel() {

		// Uses the local editor factory and selection handler, so the reference selection lives
		// apart from the main handler that getSelectedEntityMo does not read.
		EntitiesChoicePanelBuilder entitiesChoicePanelBuilder = EntitiesChoicePanelBuilder.init(ENTITY_SELECTION_MODES,
				localEditorFactory, localSelectionHandler, moAccess, this, moSet);
		// The mode id decides the state of official numbers; for example, choosing PORTFOLIO calls
		// disableOfficialNumbers.
		entitiesChoicePanelBuilder.addListenerOnEntitySelection(entitySelectionMode -> {
			// We disabled eqa official numbers when portfolio is selected
			if (IntegerUtils.equals(entitySelectionMode.getEntityTypeId(), TEntityTypeType.PORTFOLIO)) {
				calcOptionPanel.disableOfficialNumbers();
			} else {
				//resume it for benchmark
				calcOptionPanel.enableOfficialNumbers();
			}
		});
		// Stored in the field, because the other methods reach the mode combo and selection
		// manager through it.
		entitiesChoicePanel = entitiesChoicePanelBuilder.withoutBorder().displayOnOneLine().getPanel();

		JComponentUtils.resizeAllPanelLabels(entitiesChoicePanel);

		return entitiesChoicePanel;
	}

	@Override
	protected PortfolioPanel createPortfolioCombo() {

		// Registered before the portfolio combo is built; a null selection or a portfolio
		// reference leaves everything untouched.
		selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfMo -> {
			if (portfMo == null) {
				return;
			}
			// Only reset when the reference is a benchmark
			if (TEntityTypeType.BENCHMARK != getEntitySelectionMode().getEntityTypeId()) {
				return;
			}

			// Runs only once a config filter exists.
			if (configComboFilter != null) {
				// Clears the config selection and resets the filter for the new portfolio, then
				// clears the reference, segment and currency.
				configurationCombo.clearSelection();
				configComboFilter.resetConfigIdsForPortfolio();
				localSelectionHandler.clearSelection(getEntitySelectionMode().getObjectType());
				entitiesChoicePanel.clearComboBoxes();
				selectionHandler.clearSelection(UdSegmentType.INSTANCE);
				currencyCombo.clearSelection();
				((MoSelectionComboModel) configurationCombo.getModel()).update();
				configComboFilter.selectDefaultPortfiolConfig(configurationCombo);
			}
		});
		return PortfolioComboBoxBuilder.init(editorFactory)
				.withSelectionHandler(selectionHandler)
				.get(moAccess, selectionHandler);
	}

	@Override
	protected void disableComponent() {
	}

	@Override
	protected void enableSpecificComponents(ManagedObject calcOptionMo) {
	}

	@Override
	protected JLabel createReferenceLabel() {
		return new JLabel(ATRResource.getString("SimulationPanel.Label.BenchmarkType"));
	}

	@Override
	protected void addSpecificParameterComponents(GUIGridPanelBuilder builder) {
	}

	@Override
	protected String getCurrencyValuationPointJLabelKey() {
		// Resource key for the valuation point label of the equity variant.
		return "eqa.simulation.valuationPoint";
	}

	private void selectBenchmark(Integer benchId){
		// Without a benchmark id, index 0 of the mode combo is selected instead of a specific
		// benchmark.
		if(benchId == null) {
			entitiesChoicePanel.getEntitySelectionComboBox().setSelectedIndex(0);
			return;
		}

		// Builds a benchmark key from the id alone and selects it in BENCHMARK mode, looking it up
		// in moSet.
		Key benchKey = KeyBuilder.init(BenchmarkType.INSTANCE).set(BenchmarkType.BENCH_ID, benchId).getKey();
		entitiesChoicePanel.getEntityChoiceSelectionManager().select(EntitySelectionMode.BENCHMARK, benchKey, moSet, false);
	}

	private EntitySelectionMode getEntitySelectionMode() {
		// The cast holds because the combo is filled from ENTITY_SELECTION_MODES.
		return (EntitySelectionMode) entitiesChoicePanel.getEntitySelectionComboBox().getSelectedItem();
	}

	private ManagedObject getSelectedEntityMo(){
		return localSelectionHandler.getLastSelectedMo(getEntitySelectionMode().getObjectType());
	}
}
