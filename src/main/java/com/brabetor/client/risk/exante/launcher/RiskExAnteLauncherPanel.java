/*
 * A Swing panel that collects an ex-ante risk request and launches it as a batch. The request is
 * one portfolio, a portfolio lot or all portfolios, plus a configuration, a calculation date and a
 * what-if flag. The constructor loads reference and query data into one in-memory MoSet. Later
 * lookups filter that set, except the lot composition operation, which is run on demand. Listeners
 * on the shared MoSelectionHandler react to selection changes: they reset the scenario selection,
 * show or hide date fields and re-select matching scenarios. commit validates the inputs and hands
 * them to RiskBatchWrapper.
 */
package com.brabetor.client.risk.exante.launcher;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.dialogs.AbstractCalculationOptionInfoDialog;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.risk.RiskBatchWrapper;
import com.brabetor.client.risk.RiskDateSelectionPanel;
import com.brabetor.client.risk.exante.RiskExAnteCalculationOptionInfoDialog;
import com.brabetor.client.risk.utils.InfoDialogFunctor;
import com.brabetor.client.risk.utils.SelectionPanel;
import com.brabetor.client.risk.utils.SelectionPanelBuilder;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.StringToFieldValueConverterVisitor;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.risk.AtrskScenarioType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RiskExAnteLauncherPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    /**
     * Filled once by loadData; the date panel, selection panel, stringifier and every later filter
     * read from this same set.
     */
    private MoSet moSet;
    private JMoEditorFactory editorFactory;
    private RiskDateSelectionPanel dateSelectionPanel;
    private JCheckBox whatIfEnabledCheckBox;
    private final MessageParamStringifier paramStringifier;
    private SelectionPanel selectionPanel;

    /**
     * Constructor
     *
     * @param moAcces MoAccess
     */
    public RiskExAnteLauncherPanel(MoAccess moAcces) {
        // Portfolio filtering is switched on before loadData runs its queries, so the portfolio
        // query is issued with these settings already in place.
        this.moAccess = moAcces;
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.moAccess.useReadOnlyFiltering(PortfolioType.INSTANCE);

        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        // loadData must run before the stringifier is built because the stringifier receives
        // moSet. createLayout must precede addListeners, since the listeners use the date panel,
        // its combo box and the checkbox created there.
        loadData();
        this.paramStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(), moAccess.getLocale());
        createLayout();
        addListeners();
    }

    @Override
    public boolean isModified() {
        // Always false, so the panel never reports unsaved edits.
        return false;
    }

    /**
     * Returns true only when validation passed and the launch call returned without an exception.
     * The busy cursor is switched off in the finally block on every path, including failures.
     */
    @Override
    public boolean commit() {
        try {
            GUIUtils.busyOn(this);
            Date calculDate = dateSelectionPanel.getCalculDate();
            Integer portfConfigId = selectionPanel.getPortfConfigId();
            boolean okToBeLaunch = checkDataReady(calculDate, portfConfigId);
            if (okToBeLaunch) {
                // The begin date is passed even when its field is hidden. The what-if flag is read
                // from the checkbox, which listeners enable only for a single portfolio.
                RiskBatchWrapper.getInstance().launchRiskExAnte(getEntityId(), selectionPanel.isPortfolioLotSelected(), portfConfigId, calculDate, dateSelectionPanel.getBeginDate(), whatIfEnabledCheckBox.isSelected(), moAccess.getUserId());
            }
            return okToBeLaunch;
        } catch (BsmApplicationException msgExc) {
            Message msg = msgExc.getFunctionalMessage();
            JOptionPane.showMessageDialog(this, msg.format(paramStringifier), ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
            return false;
        } catch (Exception e) {
            ExceptionDialog.showException(e);
            return false;
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    /**
     * Picks the id by selection mode. All-portfolios mode returns the ALL_PORTFOLIOS_ID sentinel,
     * lot mode returns the selected lot's id, and otherwise the selected portfolio's id is used.
     * It relies on checkDataReady having confirmed that a lot or portfolio is selected.
     */
    private int getEntityId() {
        if (selectionPanel.isAllPortfoliosSelected()) {
            return PortfolioType.ALL_PORTFOLIOS_ID;
        } else if (selectionPanel.isPortfolioLotSelected()) {
            return selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE).get(PortfolioLotType.ID);
        } else {
            return selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE).get(PortfolioType.ID);
        }
    }

    @Override
    protected void loadData() {
        // Only bench links with the ex-ante flag set are loaded. As a result, hasPeriodAdHoc and
        // getCalcOptionValueMos only ever see configurations enabled for ex-ante risk.
        Constraint flagConstraint = Constraints.equal(ATTRLinkAttrPtfBenchType.IS_EX_ANTE_RISK, Boolean.TRUE);

        // Typology types come from the cache while the rest are queried. Scenarios and calculation
        // option values are loaded in full, and portfolios are limited by the standard constraint
        // that also includes the all-portfolios entry.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.getFromCache(
                TPortfConfigType.INSTANCE,
                TPortfConfigLgType.INSTANCE,
                TFrequencyType.INSTANCE,
                TFrequencyLgType.INSTANCE
        )).addAll(moAccess.runQueries(
                moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME),
                moAccess.startQuery(PortfolioLotCompoType.INSTANCE).selectAll(),
                moAccess.startQuery(AtrskScenarioType.INSTANCE).selectAll(),
                moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, flagConstraint).select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                        .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).select(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                moAccess.startQuery(CalcOptionValueType.INSTANCE).selectAll(),
                moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribStandardConstraintWithAllPortfolios()).select(PortfolioType.NAME)
                        .select(PortfolioType.CODE)
        )).getMoSet();
    }

    protected void createLayout() {


        // Created before the what-if panel because that panel takes its scenario-name label from
        // this factory.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        setLayout(new BorderLayout());

        //what-if
        JPanel whatIfPanel = createWhatIfPanel();

        // selection
        selectionPanel = SelectionPanelBuilder.init(selectionHandler, moSet, moAccess).withDialog(new RiskExAnteDialogFunctor()).createPanel();

        //date
        dateSelectionPanel = new RiskDateSelectionPanel(moAccess, selectionHandler, moSet, 25);
        // Period/step and begin date start hidden; the listeners reveal them once a selection and
        // configuration allow it.
        dateSelectionPanel.setVisiblePeriodAndCalculationStep(false);
        dateSelectionPanel.setVisibleBeginDate(false);

        // The grid has three rows: the selection panel, the date panel spanning two cells, and the
        // what-if panel.
        add(GUIGridPanelBuilder.init().add(selectionPanel).newRow().add(dateSelectionPanel, 2).newRow().add(whatIfPanel).getFilledPanel(),
        BorderLayout.CENTER);
    }

    private JPanel createWhatIfPanel() {
        JPanel whatIfPanel = GUIGridPanelBuilder.init().add(createWhatIfCheckBox()).add(editorFactory.getJMoLabel(AtrskScenarioType.NAME))
                .getFilledPanel();
        whatIfPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("whatIf")));
        return whatIfPanel;
    }

    private JComponent createWhatIfCheckBox() {
        whatIfEnabledCheckBox = new JCheckBox(ATRResource.getString("risk.whatIf.enabled"));
        // Starts disabled and unchecked; only the portfolio listener enables it, and only for a
        // specific portfolio.
        whatIfEnabledCheckBox.setEnabled(false);
        whatIfEnabledCheckBox.setSelected(false);
        whatIfEnabledCheckBox.setName("whatIfEnabled");
        return whatIfEnabledCheckBox;
    }

    private void addListeners() {
        // Every portfolio change hides period and begin date and drops any scenario selection
        // first, so nothing stale survives. The checkbox is unchecked at the end of every branch.
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject portfMo) {
                dateSelectionPanel.setVisiblePeriodAndCalculationStep(false);
                dateSelectionPanel.setVisibleBeginDate(false);
                selectionHandler.clearSelection(AtrskScenarioType.INSTANCE);

                if (portfMo == null) {
                    dateSelectionPanel.clear();
                    whatIfEnabledCheckBox.setEnabled(false);
                } else if (PortfolioType.ALL_PORTFOLIOS_ID.equals(selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE).get(PortfolioType.ID))) {
                    hidePeriodAndStepAndShowBeginDateIfAdHoc();
                    whatIfEnabledCheckBox.setEnabled(false);
                } else {
                    whatIfEnabledCheckBox.setEnabled(true);
                    updateWhatIfInformation();
                }
                whatIfEnabledCheckBox.setSelected(false);
            }
        });

        // What-if is always disabled for lots, whether or not a lot is selected.
        selectionHandler.addListener(PortfolioLotType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject portfLotMo) {
                selectionHandler.clearSelection(AtrskScenarioType.INSTANCE);

                if (portfLotMo == null) {
                    dateSelectionPanel.clear();
                    dateSelectionPanel.setVisiblePeriodAndCalculationStep(false);
                } else {
                    hidePeriodAndStepAndShowBeginDateIfAdHoc();
                }
                whatIfEnabledCheckBox.setEnabled(false);
            }
        });

        // With a single portfolio, period and step come from that portfolio's calculation settings
        // and scenarios are re-matched. In the other modes, only the visibility of the begin date
        // is recomputed.
        selectionHandler.addListener(TPortfConfigType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject configMo) {
                selectionHandler.clearSelection(AtrskScenarioType.INSTANCE);
                if (configMo != null) {
                    if (selectionPanel.isPortfolioSelected()) {
                        updateDateSelectionPanel(configMo);
                        updateWhatIfInformation();
                    } else {
                        hidePeriodAndStepAndShowBeginDateIfAdHoc();
                    }
                } else if (dateSelectionPanel != null) {
                    dateSelectionPanel.clear();
                }
            }
        });

        // The scenario date is part of the match in updateWhatIfInformation, so changing the
        // calculation date clears the scenario selection and re-runs the match.
        dateSelectionPanel.getCalculDateComboBox().addActionListener(e -> {
            selectionHandler.clearSelection(AtrskScenarioType.INSTANCE);
            updateWhatIfInformation();
        });
    }

    /**
     * Matches scenarios on portfolio id, configuration id and calculation date, then force-selects
     * each match so the scenario label shows it. For example, portfolio 5, configuration 2 and
     * date D select the scenarios with PORTF_ID 5, CONFIG_ID 2 and SCENARIO_DATE D. If either
     * selection is missing, or nothing matches, nothing is selected.
     */
    private void updateWhatIfInformation() {
        ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
        if (portfolioMo != null && configMo != null) {
            MoList mos = moSet.getAll(AtrskScenarioType.INSTANCE, new AndFilter(
                    new MoFieldFilter(AtrskScenarioType.PORTF_ID, portfolioMo.get(PortfolioType.ID)),
                    new MoFieldFilter(AtrskScenarioType.CONFIG_ID, configMo.get(TPortfConfigType.ID)),
                    new MoFieldFilter(AtrskScenarioType.SCENARIO_DATE, dateSelectionPanel.getCalculDate())));
            mos.forEach(selectionHandler::forceSelect);
        }
    }

    /**
     * The begin date becomes visible only when an ex-ante configuration for the current selection
     * uses the ad hoc risk period; period and step are always hidden here.
     */
    private void hidePeriodAndStepAndShowBeginDateIfAdHoc() {
        dateSelectionPanel.setVisiblePeriodAndCalculationStep(false);

        boolean hasAdHocPeriod;
        if (selectionPanel.isPortfolioLotSelected()) {
            hasAdHocPeriod = hasAdHocPeriodInPortfLot();
        } else {
            hasAdHocPeriod = hasAdHocPeriodInPortfMos();
        }

        dateSelectionPanel.setVisibleBeginDate(hasAdHocPeriod);
    }

    /**
     * The lot's portfolio ids are obtained by running the composition operation, not from moSet.
     * The check then counts only bench links of those portfolios that use the selected
     * configuration. A missing selection or an empty lot yields false.
     */
    private boolean hasAdHocPeriodInPortfLot() {
        ManagedObject portfLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
        ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
        if (portfLotMo != null && configMo != null) {
            PortfolioLotCompositionOperationContext context = PortfolioLotCompositionOperationContext.resolveNoDate(portfLotMo.get(PortfolioLotType.ID));
            moAccess.runOperation(context);
            List<Integer> portfIdsInSelectedPtfLot = context.getPortfolioIds();
            return !portfIdsInSelectedPtfLot.isEmpty() && hasPeriodAdHoc(selectedConfigMo -> portfIdsInSelectedPtfLot.contains(selectedConfigMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID))
                    && selectedConfigMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
                    .equals(configMo.get(TPortfConfigType.ID)));
        }
        return false;
    }

    /**
     * In all-portfolios mode, any ex-ante link using the selected configuration counts, whatever
     * portfolio it belongs to.
     */
    private boolean hasAdHocPeriodInPortfMos() {
        ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
        return configMo != null && hasPeriodAdHoc(new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID)));
    }

    /**
     * Collects the calc setting ids of the matching links, then keeps their option values whose
     * code is the RISK_PERIOD_ID column name. Each stored string is converted to the field's type
     * before comparing. For example, links with settings 10 and 11 keep the risk-period values of
     * 10 and 11, and the first one equal to the ad hoc id returns true. No links or no period
     * options give false.
     */
    private boolean hasPeriodAdHoc(MoFilter filter) {
        MoList configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, filter);
        List<Integer> calcSettingIds = MoUtils.getValues(configMos, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);

        MoList calcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE, calcOptionValueMo -> calcSettingIds.contains(calcOptionValueMo.get(CalcOptionValueType.CALC_SETTING_ID))
                && calcOptionValueMo.get(CalcOptionValueType.CALC_OPTION_CODE).equals(CalcOptionType.RISK_PERIOD_ID.getColumnName()));

        for (ManagedObject calcOptionValueMo : calcOptionValueMos) {
            String value = calcOptionValueMo.get(CalcOptionValueType.VALUE);
            // The visitor turns the stored string into the value type declared by RISK_PERIOD_ID;
            // the cast below relies on that type being Integer.
            StringToFieldValueConverterVisitor visitor = new StringToFieldValueConverterVisitor(value);
            CalcOptionType.RISK_PERIOD_ID.safeVisitField(visitor);
            Integer periodId = (Integer) visitor.getConvertedValue();
            // 117 is the ad hoc period id
            if (117 == periodId.intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in order: the selected portfolio or lot, then the configuration, then the date.
     * The first failure shows its message and returns false. When neither portfolio nor lot mode
     * is active, only the configuration and date are checked.
     */
    boolean checkDataReady(Date calculDate, Integer portfConfigId) {
        if (selectionPanel.isPortfolioSelected()) {
            ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            if (portfMo == null) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("message.portfolio_empty"));
                return false;
            }
        } else if (selectionPanel.isPortfolioLotSelected()) {
            ManagedObject portfLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
            if (portfLotMo == null) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("message.portfolio_group_empty"));
                return false;
            }
        }
        if (portfConfigId == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("PurgeIFrame.dialog.config.msg"));
            return false;
        } else if (calculDate == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("RiskTreatmentFrame.InputCalculationDate"));
            return false;
        }
        return true;
    }




    /**
     * Reads the risk period and calculation step options from the selected portfolio's calculation
     * setting and selects both in the date panel.
     */
    private void updateDateSelectionPanel(ManagedObject configMo) {
        MoList calcOptionValueMos = getCalcOptionValueMos(configMo, selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));
        Integer periodId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.RISK_PERIOD_ID, calcOptionValueMos);

        Integer calculationStepId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.RISK_CALCULATION_STEP_ID, calcOptionValueMos);
        dateSelectionPanel.selectPeriodAndCalculationStep(periodId, calculationStepId, true);
    }

    /**
     * Uses the first ex-ante link matching both the configuration and the portfolio, then returns
     * all option values of that link's calc setting. An empty list comes back when either object
     * is null or no link matches, for example a portfolio not configured for that configuration.
     */
    private MoList getCalcOptionValueMos(ManagedObject configMo, ManagedObject selectedPortfMo) {
        if (selectedPortfMo != null && configMo != null) {
            MoList portfConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(
                    new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID)),
                    new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPortfMo.get(PortfolioType.ID)))
            );
            if (portfConfigMos.isEmpty()) {
                return MoList.empty();
            } else {
                ManagedObject currentPortfConfigMo = portfConfigMos.getFirstOrNull();
                Integer settingId = currentPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
                return moSet.find(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID, settingId);
            }
        } else {
            return MoList.empty();
        }
    }

    /**
     * Passed to SelectionPanelBuilder so the information dialog it opens is the ex-ante variant.
     * It holds no state and builds a new dialog on each call.
     */
    public static class RiskExAnteDialogFunctor implements InfoDialogFunctor {
        @Override
        public AbstractCalculationOptionInfoDialog process(MoList calcOptionValueMos, ManagedObject selectedPortfMo, MoAccess moAccess) {
            return new RiskExAnteCalculationOptionInfoDialog(calcOptionValueMos, selectedPortfMo, moAccess);
        }
    }
}
