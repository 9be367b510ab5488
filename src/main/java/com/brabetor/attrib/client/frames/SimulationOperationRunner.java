/*
 * Runs a simulation operation and then fills a tabbed pane with panels built from its results. run
 * disables the execute button, runs the operation under a progress overlay and picks an effects
 * type: the equity flag forces the equity perf-effects type, otherwise it comes from the
 * calculation option values. If the results hold effects of that type, a simulation MoSet and
 * AttributionParameters are built from them and equity or fixed-income tabs are added. A messages
 * tab is added if the operation reported messages, the second tab is selected and the button is
 * enabled again. The nested Builder collects the constructor arguments, with the context and
 * restitution data set through optional fluent setters.
 */
package com.brabetor.attrib.client.frames;

import com.brabetor.attrib.client.panels.calcul.restitutionsimulation.SimulationMessagesPanel;
import com.brabetor.attrib.client.panels.calcul.restitutionsimulation.SimulationPanel;
import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParameters;
import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParametersBuilder;
import com.brabetor.attrib.client.panels.restitution.brinson.RestitutionBrinsonDetailedBuilder;
import com.brabetor.attrib.client.panels.restitution.brinson.RestitutionBrinsonSummaryBuilder;
import com.brabetor.attrib.client.panels.restitution.brinson.classifpanels.RestitutionBrinsonClassifPanel;
import com.brabetor.attrib.client.panels.restitution.brinson.data.BrinsonRestitutionData;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.fixedIncome.FirstLevelClassifBuilder;
import com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.RestitutionFIAClassifPanel;
import com.brabetor.attribtaux.client.restitution.fixedIncome.summarypanels.FixedIncomeResultsPanel;
import com.brabetor.attribtaux.client.restitution.fixedIncome.summarypanels.KeyRatesBrinsonAnalysisPanel;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.operations.MoOperationContext;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.eqafia.operations.SimulationContext;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.results.AttrAccountingEffectsType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

class SimulationOperationRunner implements Runnable {

    private final JTabbedPane simulationTabbedPane;
    /**
     * When true the runner takes the equity path: the effects type is always AttrPerfEffectsType,
     * its USER_DEFINED_GROUP_ID is the group field, and equity tabs are built instead of
     * fixed-income ones.
     */
    private final boolean eqa;
    private final LaunchInternalWithWatingPanelFrame simulationIFrame;
    /**
     * Passed to the operation as a MoOperationContext, then read afterwards for the results MoSet
     * and the messages, so it must be set before run is called.
     */
    private final SimulationContext context;
    private final Date calculDate;
    /**
     * Used only by the equity decomposition panel; Builder.build always supplies the same fixed
     * value.
     */
    private final Integer frequencyId;
    private final MoSelectionHandler selectionHandler;
    private final AttributionParametersBuilder parametersBuilder;
    /**
     * Read only by the equity summary builder; it stays null when the Builder's
     * withBrinsonRestitutionData is not called.
     */
    private final BrinsonRestitutionData restitutionData;


    private SimulationOperationRunner(AttributionParametersBuilder parametersBuilder,
                                      JTabbedPane simulationTabbedPane, LaunchInternalWithWatingPanelFrame simulationIFrame,
                                      SimulationContext context, Date calculDate, Integer frequencyId,
                                      MoSelectionHandler selectionHandler, boolean eqa,
                                      BrinsonRestitutionData restitutionData) {
        this.parametersBuilder = parametersBuilder;
        this.restitutionData = restitutionData;
        this.simulationTabbedPane = simulationTabbedPane;
        this.simulationIFrame = simulationIFrame;
        this.context = context;
        this.calculDate = calculDate;
        this.frequencyId = frequencyId;
        this.selectionHandler = selectionHandler;
        this.eqa = eqa;
    }

    @Override
    public void run() {
        // The button stays disabled for the whole run; it is enabled again at the end of run, or
        // in runSimulation's catch block when the operation throws.
        simulationIFrame.getBtnExecute().setEnabled(false);
        runSimulation();
        List<ManagedObject> calcOptionValueMos = parametersBuilder.getCalcOptionValueMos();
        ObjectType effectsType;
        if (eqa) {
            effectsType = AttrPerfEffectsType.INSTANCE;
        } else {
            effectsType = getEffectsTypeFromCalcOptionValues(calcOptionValueMos);
        }
        // The AttrResult is needed only on the fixed-income path, where it supplies the
        // user-defined group field for finding the root result.
        AttrResult attrResult = effectsType.getAdditionalData(AttrResult.ID);
        MoSet resultsMoSet = context.getResultsMoSet();
        // With no results set, or no effects of the chosen type, no result tabs are built and only
        // the messages tab can appear.
        if (resultsMoSet != null) {
            if (!resultsMoSet.getAll(effectsType).isEmpty()) {
                addResultsTabs(calcOptionValueMos, effectsType, attrResult, resultsMoSet);
            }
        }
        addMessagesTabsIfNeeded();
        // setSelectedIndex throws for an index outside the tab count, so index 1 (the second tab)
        // is selected only when at least two tabs exist.
        if (simulationTabbedPane.getTabCount() > 1) {
            simulationTabbedPane.setSelectedIndex(1);
        }
        simulationIFrame.getBtnExecute().setEnabled(true);
    }

    private void addResultsTabs(List<ManagedObject> calcOptionValueMos,
                                ObjectType effectsType, AttrResult attrResult, MoSet resultsMoSet) {
        SimulationPanel simulationPanel = simulationIFrame.getSimulationPanel();
        // A new set is built from every MO of the simulation panel's set, so the resets below act
        // on this set and not on the panel's own set.
        MoSet simulationMoSet = MoSetBuilder.init()
                .addAll(MoSetUtils.getAllMos(simulationPanel.getMoSet())).getMoSet();
        LinkField user_defined_group_id = eqa ?
                AttrPerfEffectsType.USER_DEFINED_GROUP_ID :
                attrResult.getUserDefinedGroupField();
        // May be null when the set has no configuration with the builder's config id.
        ManagedObject selectedConfigMo = simulationMoSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, parametersBuilder.getConfigId()));
        // Takes the first effects result whose user-defined group link equals the builder's
        // segment id, or null if none matches; a null root later leads to a no-data dialog on the
        // fixed-income path.
        ManagedObject rootResultMo = resultsMoSet.getAll(effectsType)
                .filter(new MoFieldFilter(user_defined_group_id, parametersBuilder.getSegmentId())).getFirstOrNull();
        MoList attrAccountingEffectResultMo = resultsMoSet.getAll(AttrAccountingEffectsType.INSTANCE);
        // The configuration, effects, accounting-effects and option-value types are reset before
        // the parameters are built, so the builder reads the chosen config, the root result, every
        // accounting effect from the results and the option values from this set.
        simulationMoSet.reset(TPortfConfigType.INSTANCE, Collections.singletonList(selectedConfigMo));
        simulationMoSet.reset(effectsType, Collections.singletonList(rootResultMo));
        simulationMoSet.reset(AttrAccountingEffectsType.INSTANCE, attrAccountingEffectResultMo);
        simulationMoSet.reset(CalcOptionValueType.INSTANCE, calcOptionValueMos);
        // The builder is given the set before buildReferencePortfolioMo and build run, so both
        // work from the reset data.
        parametersBuilder.withMoSet(simulationMoSet);
        AttributionParameters parameters = parametersBuilder.buildReferencePortfolioMo(simulationMoSet).build();
        MoDescriptionHandler descriptionHandler = simulationIFrame.getMoAccess().getDescriptionHandler();
        JMoEditorFactory editorFactory = new JMoEditorFactory(simulationMoSet, selectionHandler, descriptionHandler, false);
        if (eqa) {
            addEquityTabs(resultsMoSet, calcOptionValueMos, simulationPanel, simulationMoSet, parameters, editorFactory);
        } else {
            addFixedIncomeTabs(resultsMoSet, effectsType, calcOptionValueMos, simulationMoSet, rootResultMo, parameters);
        }
        // Runs after all tabs are added, forcing the config and then the root result into the
        // selection handler; either may be null.
        selectMoToDisplayFieldsValues(selectedConfigMo, rootResultMo);
    }

    /**
     * Adds the tab only for a non-null, non-empty message list; it runs after the result tabs, so
     * this tab comes last.
     */
    private void addMessagesTabsIfNeeded() {
        List<Message> messages = context.getMessages();
        if (messages != null && !messages.isEmpty()) {
            MoAccess moAccess = simulationIFrame.getMoAccess();
            SimulationMessagesPanel messagesPanel = new SimulationMessagesPanel(messages, moAccess);
            simulationTabbedPane.addTab(ATRResource.getString("frame.Calcul.Simulation.Messages"), messagesPanel);
        }
    }

    /**
     * The progress overlay covers the parameters area while the operation runs synchronously on
     * this thread; it stops once runOperation returns or throws.
     */
    private void runSimulation() {
        InfiniteProgressPanel parametersGlassPanePanel = simulationIFrame.getParametersGlassPanePanel();
        parametersGlassPanePanel.start();
        MoAccess moAccess = simulationIFrame.getMoAccess();
        try {
            moAccess.runOperation((MoOperationContext) context);
        } catch (RuntimeException | Error e) {
            simulationIFrame.getBtnExecute().setEnabled(true);
            throw e;
        } finally {
            parametersGlassPanePanel.stop();
        }
    }

    /**
     * Tabs are added in this order: Synthesis (key-rates effects only), FixedIncome, Brinson
     * (key-rates effects with a Brinson method set), PriceIncome (key-rates effects only),
     * Configurations, then Decomposition.
     */
    private void addFixedIncomeTabs(MoSet resultsMoSet, ObjectType effectsType,
                                    List<ManagedObject> calcOptionValueMos, MoSet simualtionMoSet,
                                    ManagedObject rootResultMo, AttributionParameters parameters) {
        MoAccess moAccess = simulationIFrame.getMoAccess();
        Integer portfolioId = parameters.getPortfolioId();
        Integer configId = parameters.getConfigId();
        JPanel returnsSummaryReturnPanel = FixedIncomeResultsPanel.initialiseForSimulation(portfolioId, configId, effectsType, selectionHandler,
                moAccess, simualtionMoSet, calcOptionValueMos, parameters, false);
        JPanel detailedPanel = new JPanel(new BorderLayout());
        // Without a root result the Configurations tab is still added but its panel stays empty,
        // and a no-data dialog is shown instead.
        if (rootResultMo != null) {
            FirstLevelClassifBuilder firstLevelBuilder = FirstLevelClassifBuilder.initialise(rootResultMo, portfolioId, moAccess, resultsMoSet);
            detailedPanel.add(firstLevelBuilder.getPanel());
        } else {
            MessageDialog.showNoDataDialog(simulationIFrame);
        }
        // The synthesis panel is built for every effects type, but createSimulationSynthesisTab
        // only adds it to the pane for key-rates effects.
        JPanel returnsSynthesisPanel = FixedIncomeResultsPanel.initialiseForSynthesis(portfolioId, configId, effectsType, selectionHandler,
                moAccess, simualtionMoSet, calcOptionValueMos, parameters, true);
        createSimulationSynthesisTab(effectsType, returnsSynthesisPanel);
        // Uses the first effects MO of the results, which need not be the root result matched by
        // segment; run calls this only when that list is non-empty, so index 0 exists.
        JPanel classifPanel = RestitutionFIAClassifPanel.initialiseForSimulation(resultsMoSet.getAll(effectsType).get(0), resultsMoSet,
                parameters, TechWrapper.getInstance(), moAccess);
        simulationTabbedPane.addTab(ATRResource.getString("frame.Calcul.Simulation.FixedIncome"), returnsSummaryReturnPanel);
        if (AttxKeyRatesEffectsType.INSTANCE.equals(effectsType) && hasABrinsonMethod(calcOptionValueMos)) {
            FixedIncomeResultsPanel brinsonPanel = new KeyRatesBrinsonAnalysisPanel(
                    portfolioId, configId, selectionHandler, moAccess, calcOptionValueMos, simualtionMoSet, parameters);
            simulationTabbedPane.addTab(ATRResource.getString("RestitutionTauxFrame.Brinson"), brinsonPanel);
        }
        if (AttxKeyRatesEffectsType.INSTANCE.equals(effectsType)) {
            FixedIncomeResultsPanel priceIncomePanel = FixedIncomeResultsPanel.initialisePriceIncomeForSimulation(
                    portfolioId, configId, calcOptionValueMos, simualtionMoSet, parameters, selectionHandler, moAccess);
            simulationTabbedPane.addTab(ATRResource.getString("frame.Calcul.Simulation.PriceIncome"), priceIncomePanel);
        }
        simulationTabbedPane.addTab(ATRResource.getString("frame.Calcul.Simulation.Configurations"), detailedPanel);
        simulationTabbedPane.addTab(ATRResource.getString("button.PocheDecomposition"), classifPanel);
    }

    /**
     * For AttxPerfEffectsType (successive pricing) no Synthesis tab is added, so FixedIncome
     * becomes the first result tab.
     */
    private void createSimulationSynthesisTab(ObjectType effectsType, JPanel returnsSynthesisPanel) {
        if (AttxKeyRatesEffectsType.INSTANCE.equals(effectsType)) {
            simulationTabbedPane.addTab(ATRResource.getString("frame.Calcul.Simulation.Synthesis"), returnsSynthesisPanel);
        }
    }

    private void selectMoToDisplayFieldsValues(ManagedObject selectedConfigMo, ManagedObject rootResultMo) {
        selectionHandler.forceSelect(selectedConfigMo);
        selectionHandler.forceSelect(rootResultMo);
    }

    /**
     * Equity tabs are always Synthesis, Configurations and Decomposition, in that order, all using
     * AttrPerfEffectsType and the end-date combo of the simulation panel.
     */
    private void addEquityTabs(MoSet resultsMoSet, List<ManagedObject> calcOptionValueMos, SimulationPanel simulationPanel, MoSet rootMoSet, AttributionParameters parameters, JMoEditorFactory editorFactory) {
        MoAccess moAccess = simulationIFrame.getMoAccess();
        JPanel returnsSummaryReturnPanel = RestitutionBrinsonSummaryBuilder.initialiseForSimulation(
                selectionHandler, restitutionData, rootMoSet, moAccess, AttrPerfEffectsType.INSTANCE, editorFactory,
                new TitledBorder(""), Color.BLACK, simulationPanel.getEndDateCombo(), calcOptionValueMos, parameters).getPanel();
        JPanel detailedPanel = RestitutionBrinsonDetailedBuilder.initialiseForSimulation(selectionHandler,
                moAccess.getDescriptionHandler(), rootMoSet, parameters).getDetailedPanel();
        JPanel classifPanel = new RestitutionBrinsonClassifPanel(parameters, calculDate, frequencyId,
                TechWrapper.getInstance(), moAccess, resultsMoSet, calcOptionValueMos);
        simulationTabbedPane.addTab(ATRResource.getString("frame.Calcul.Simulation.Synthesis"), returnsSummaryReturnPanel);
        simulationTabbedPane.addTab(ATRResource.getString("frame.Calcul.Simulation.Configurations"), detailedPanel);
        simulationTabbedPane.addTab(ATRResource.getString("button.PocheDecomposition"), classifPanel);
    }

    /**
     * Takes the value of the first option whose code equals the factor-based option's column name,
     * or an empty string if no such option exists. Only a value equal to the string form of the
     * successive-pricing id selects AttxPerfEffectsType; any other value, including a missing one,
     * selects AttxKeyRatesEffectsType.
     */
    private ObjectType getEffectsTypeFromCalcOptionValues(List<ManagedObject> calcOptionValueMos) {
        String calcOption = calcOptionValueMos.stream()
                .filter(calcOptionValueMo -> CalcOptionType.FIA_FACTOR_BASED_OPTION.getColumnName().equals(calcOptionValueMo.get(CalcOptionValueType.CALC_OPTION_CODE)))
                .map(mo -> mo.get(CalcOptionValueType.VALUE))
                .findFirst()
                .orElse("");

        ObjectType effectsType = AttxKeyRatesEffectsType.INSTANCE;
        if (TFactorBasedOptionType.MO_SUCCESSIVE_PRICING.getId().toString().equals(calcOption)) {
            effectsType = AttxPerfEffectsType.INSTANCE;
        }
        return effectsType;
    }

    /**
     * Returns false when the Brinson method option is absent (null) or its value is "-1"; any
     * other value, for example "2", returns true. This decides whether the key-rates Brinson tab
     * is added.
     */
    private boolean hasABrinsonMethod(List<ManagedObject> calcOptionValueMos) {
        Object code = CalcOptionType.getOptionValue(CalcOptionType.FIA_BRINSON_METHOD, calcOptionValueMos);
        return code != null && !"-1".equals(code.toString());
    }


    /**
     * Collects the fixed arguments in the constructor; the context and restitution data default to
     * null until their setters are called, and the fluent setters return this so they can be
     * chained before build.
     */
    public static class Builder {
        private final AttributionParametersBuilder parametersBuilder;
        private final JTabbedPane simulationTabbedPane;
        private final LaunchInternalWithWatingPanelFrame simulationFrame;
        private final Date calculDate;
        private final MoSelectionHandler selectionHandler;
        private final boolean eqa;
        private BrinsonRestitutionData restitutionData;
        private SimulationContext context;

        public Builder(AttributionParametersBuilder parametersBuilder, JTabbedPane simulationTabbedPane,
                       LaunchInternalWithWatingPanelFrame equitySimulationIFrame, Date calculDate,
                       MoSelectionHandler selectionHandler, boolean eqa) {
            this.parametersBuilder = parametersBuilder;
            this.simulationTabbedPane = simulationTabbedPane;
            this.simulationFrame = equitySimulationIFrame;
            this.calculDate = calculDate;
            this.selectionHandler = selectionHandler;
            this.eqa = eqa;
        }

        /**
         * Needed before the runner runs, since run reads the results and messages from this
         * context after the operation.
         */
        Builder withContext(SimulationContext context) {
            this.context = context;
            return this;
        }

        Builder withBrinsonRestitutionData(BrinsonRestitutionData restitutionData) {
            this.restitutionData = restitutionData;
            return this;
        }

        /**
         * Passes a fixed frequency id rather than one set on the builder; context and restitution
         * data are passed as they stand, null if never set.
         */
        public SimulationOperationRunner build() {
            return new SimulationOperationRunner(parametersBuilder, simulationTabbedPane, simulationFrame, context,
                    calculDate, 117,
                    selectionHandler, eqa, restitutionData);
        }
    }
}
