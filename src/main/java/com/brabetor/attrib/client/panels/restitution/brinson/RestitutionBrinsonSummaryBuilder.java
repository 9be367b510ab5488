/*
 * Builds the Brinson attribution summary panel: an information block, a returns block and an
 * effects block, all stacked in one grid. Picking a configuration in the combo selects the first
 * matching attribution result on the shared selection handler. The result listener then fills the
 * benchmark and classification fields and retitles the borders. It either computes total returns
 * through an external operation or, when a carve-out exists, clears them, and it rebuilds the
 * effects block. The standard factory derives each result's context from the stored link, setting
 * and option rows, while the simulation factory uses the parameters and option values it is given.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.panels.restitution.brinson.data.BrinsonRestitutionData;
import com.brabetor.attrib.client.panels.restitution.brinson.data.BrinsonResultType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.NavigationShortcutBuilder;
import com.brabetor.client.eqafia.restitution.AbstractRestitutionPeriodPanel;
import com.brabetor.client.framemanager.types.CarveOutSettingFrameType;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.interfaces.totalreturn.operations.DynamicTotalReturnType;
import com.brabetor.interfaces.totalreturn.operations.ExternalReturnCalculationOpeContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.EQABrinsonResultData;
import com.brabetor.metamodel.segmentation.CarveOutType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPortfolioMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonMethodType;
import com.brabetor.metamodel.typology.internaltypology.TOptionBreakdownModeType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NotNull;

public class RestitutionBrinsonSummaryBuilder {

    /**
     * Emptied and refilled with a new effects builder each time a result is selected, so it only
     * ever holds the effects of the current result.
     */
    private final JPanel effectPanel = new JPanel(new BorderLayout());
    private final MoSelectionHandler selectionHandler;
    private final BrinsonRestitutionData restitutionData;
    private final TitledBorder synthesisPanelBorder;
    private final Color titleColor;
    private final GUIDateComboBox endDateCombo;
    private final AttributionParameters parameters;
    /**
     * Fixed to BENCHMARK in standard mode and taken from the parameters in simulation mode; when
     * it is PORTFOLIO, the benchmark label gains a suffix and the benchmark field shows the
     * reference portfolio's name.
     */
    private final int refEntityTypeId;
    private final boolean isSimulation;
    /**
     * Null in standard mode, where option values are looked up per configuration; code that reads
     * it is reached only when isSimulation is true.
     */
    private final List<ManagedObject> calcOptionValueMos;

    private final MoDescriptionHandler descriptionHandler;

    /**
     * Field descriptors read from the result type's additional data; every lookup of portfolio,
     * configuration, dates, benchmark and segment on a result goes through them.
     */
    private final AttrResult attrResult;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final ObjectType resultType;
    private final MessageParamStringifier paramStringifier;
    private final JMoEditorFactory editorFactory;
    /**
     * Supplies the portfolio, benchmark and excess performance fields that loadTotalReturnValues
     * subtracts from the computed total returns.
     */
    private final EQABrinsonResultData equityResultData;
    private final JPanel summaryPanel;
    /**
     * Shared and mutated: updateBorders resets its title and colour on every selection, and the
     * result listener may then append the carve-out suffix and turn it red.
     */
    private final TitledBorder returnPanelBorder = BorderFactory.createTitledBorder(ATRResource.getString("Restitution.Returns"));
    /**
     * Null in standard mode; read only under the PORTFOLIO reference type, which standard mode
     * never uses.
     */
    private final ManagedObject referencePortfolioMo;
    /**
     * Assigned while the constructor builds the information panel, so getConfigCombo returns null
     * only if called during construction.
     */
    private JMoComboBox configCombo;

    /**
     * Standard mode: the selection handler, object set and access come from the panel context, and
     * simulation parameters and option values are null.
     */
    public static RestitutionBrinsonSummaryBuilder initialise(MoPanelContext moPanelContext, BrinsonRestitutionData restitutionData,
                                                              ObjectType resultType, JMoEditorFactory editorFactory, TitledBorder synthesisPanelBorder,
                                                              Color titleColor, GUIDateComboBox endDateCombo) {
        return new RestitutionBrinsonSummaryBuilder(moPanelContext.getSelectionHandler(),
                restitutionData, moPanelContext.getMoSet(), moPanelContext.getMoAccess(),
                resultType, editorFactory, synthesisPanelBorder, titleColor, endDateCombo, false, null, null);
    }

    /**
     * Simulation mode: parameters must be non-null, because the constructor and later lookups read
     * the reference type, reference portfolio, portfolio and currencies from them.
     */
    public static RestitutionBrinsonSummaryBuilder initialiseForSimulation(MoSelectionHandler selectionHandler,
                                                                           BrinsonRestitutionData restitutionData,
                                                                           MoSet moSet, MoAccess moAccess,
                                                                           ObjectType resultType,
                                                                           JMoEditorFactory editorFactory,
                                                                           TitledBorder synthesisPanelBorder,
                                                                           Color titleColor, GUIDateComboBox endDateCombo,
                                                                           List<ManagedObject> calcOptionValueMos, AttributionParameters parameters) {
        return new RestitutionBrinsonSummaryBuilder(selectionHandler,
                restitutionData, moSet, moAccess, resultType, editorFactory,
                synthesisPanelBorder, titleColor, endDateCombo, true, calcOptionValueMos, parameters);
    }

    private RestitutionBrinsonSummaryBuilder(MoSelectionHandler selectionHandler,
                                             BrinsonRestitutionData restitutionData, MoSet moSet, MoAccess moAccess,
                                             ObjectType resultType, JMoEditorFactory editorFactory, TitledBorder synthesisPanelBorder,
                                             Color titleColor, GUIDateComboBox endDateCombo, boolean isSimulation,
                                             List<ManagedObject> calcOptionValueMos, AttributionParameters parameters) {
        this.selectionHandler = selectionHandler;
        this.restitutionData = restitutionData;
        this.synthesisPanelBorder = synthesisPanelBorder;
        this.titleColor = titleColor;
        this.endDateCombo = endDateCombo;
        this.isSimulation = isSimulation;
        this.calcOptionValueMos = calcOptionValueMos;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.attrResult = resultType.getAdditionalData(AttrResult.ID);
        this.equityResultData = resultType.getAdditionalData(EQABrinsonResultData.ID);
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.resultType = resultType;
        this.editorFactory = editorFactory;
        // The mode decides whether the reference entity is fixed to a benchmark or comes from the
        // simulation parameters.
        if (isSimulation) {
            refEntityTypeId = parameters.getRefEntityTypeId();
            referencePortfolioMo = parameters.getReferencePortfolioMo();
            this.parameters = parameters;
        } else {
            refEntityTypeId = TEntityTypeType.BENCHMARK;
            referencePortfolioMo = null;
            this.parameters = null;
        }
        // Used to format the border date range and the exception dialog raised when the total
        // return cannot be computed.
        paramStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler,
                BrabetorObjectTypeProvider.get(), moAccess.getLocale());

        // The returns builder receives the same selection handler on which loadTotalReturnValues
        // clears and selects total-return and difference objects.
        RestitutionBrinsonReturnsSummaryBuilder returnsSummaryReturnBuilder = RestitutionBrinsonReturnsSummaryBuilder.initialise(selectionHandler,
                descriptionHandler, restitutionData, false, calcOptionValueMos);
        JPanel returnsPanel = createReturnsPanel(returnsSummaryReturnBuilder);

        effectPanel.setName("effectPanel");
        // Must be assigned before createInformationPanel runs, because the carve-out shortcut, the
        // info dialog and the exception handler all reference summaryPanel.
        summaryPanel = new JPanel(new GridBagLayout());
        summaryPanel.add(createInformationPanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        summaryPanel.add(returnsPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        summaryPanel.add(effectPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // The glue spans two columns with weights 1.0, so it absorbs spare space and the three
        // blocks stay packed at the top left.
        summaryPanel.add(Box.createGlue(), new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    }

    @NotNull
    private JPanel createReturnsPanel(RestitutionBrinsonReturnsSummaryBuilder returnsSummaryReturnBuilder) {
        JPanel returnsPanel = new JPanel(new BorderLayout());
        returnsPanel.setName("returnsPanel");
        returnsPanel.setBorder(returnPanelBorder);
        returnsPanel.add(returnsSummaryReturnBuilder.getSummaryReturnPanel());
        return returnsPanel;
    }

    public JPanel getPanel() {
        return summaryPanel;
    }

    /**
     * Lays out the combo and buttons on one row, then the benchmark and classification fields,
     * each spanning four columns; the combo is created first, and the result listener is
     * registered only after both text fields exist.
     */
    private JPanel createInformationPanel() {

        JTextField bmkTextField = JMoEditorFactory.getJTextFieldReadOnly("bmkTextField");
        JTextField classifTextField = JMoEditorFactory.getJTextFieldReadOnly("classifTextField");
        configCombo = createConfigurationComboBox();
        GUIGridPanelBuilder informationsPanelBuilder = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(attrResult.getConfigurationField()), configCombo)
                .add(createViewCalcOptionInfoButton());
        // The carve-out shortcut is offered only outside simulation, where a real configuration
        // context exists.
        if (!isSimulation) {
            informationsPanelBuilder.add(createViewCarveOutButton());
        }
        JPanel informationsPanel = informationsPanelBuilder.insertGlue().newRow()
                .add(createBenchmarkLabelString(), bmkTextField, 4)
                .newRow()
                .add(descriptionHandler.getName(attrResult.getUdSegmentField()), classifTextField, 4)
                .getFilledPanel();
        informationsPanel.setBorder(BorderFactory.createTitledBorder(
                ATRResource.getString("Restitution.Informations")));
        bmkTextField.setPreferredSize(new Dimension(350, 20));
        classifTextField.setPreferredSize(new Dimension(350, 20));

        createResultListener(bmkTextField, classifTextField);

        return informationsPanel;
    }

    /**
     * With a PORTFOLIO reference type, the benchmark field name is followed by the stringified
     * entity type in parentheses, giving a label of the form "name (type)"; otherwise the plain
     * field name is used.
     */
    private String createBenchmarkLabelString() {
        String benchString = descriptionHandler.getName(attrResult.getBenchmarkField());
        if (refEntityTypeId == TEntityTypeType.PORTFOLIO) {
            MoStringifier stringifier = TypeStringifiers.getStringifier(TEntityTypeType.INSTANCE);
            ManagedObject refEntityMo = moSet.findMo(KeyBuilder.createSingle(TEntityTypeType.INSTANCE, refEntityTypeId));
            benchString += " (" + stringifier.toString(refEntityMo, moSet) + ")";
        }
        return benchString;
    }

    /**
     * The config context reads the last selected portfolio and configuration when the shortcut
     * asks for them, not when the button is built.
     */
    private JMoFrameButton createViewCarveOutButton() {
        NavigationShortcutBuilder shortcutBuilder = NavigationShortcutBuilder.init(moAccess, moSet, selectionHandler, false, summaryPanel);
        RestitutionBrinsonConfigContext configurationDataContainer = new RestitutionBrinsonConfigContext(selectionHandler);

        JMoFrameButton button = shortcutBuilder.createCarveOutShortcut(CarveOutSettingFrameType.Type.EQA, TPortfConfigType.INSTANCE,
                configurationDataContainer, TPortfConfigType.INSTANCE);
        button.setPreferredSize(new Dimension(30, 20));
        return button;
    }

    /**
     * The button starts disabled, and its action receives a configuration object; it opens the
     * option dialog for the stored setting (standard) or the supplied option values (simulation).
     */
    private JButton createViewCalcOptionInfoButton() {
        JButton viewInfoBtn = new JMoButton(IconsResource.getImageIcon("help.icon"),
                TPortfConfigType.INSTANCE, selectionHandler,
                tPortfConfigMo -> {
                    ManagedObject currentPortfConfigMo = findConfiguration(tPortfConfigMo);
                    // With no link row for this configuration there is no setting to show, so the
                    // click does nothing.
                    if (currentPortfConfigMo == null) {
                        return;
                    }
                    List<ManagedObject> localCalcOptionValueMos;
                    ManagedObject selectedPortfMo;
                    // Standard mode resolves the option values through the link row's setting ID
                    // and the portfolio through its portfolio ID; simulation mode uses the given
                    // option values and the parameters' portfolio.
                    if (!isSimulation) {
                        Integer settingId = currentPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
                        localCalcOptionValueMos = moSet.find(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID, settingId);
                        Integer ptfId = currentPortfConfigMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID);
                        selectedPortfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
                    } else {
                        localCalcOptionValueMos = calcOptionValueMos;
                        selectedPortfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, parameters.getPortfolioId()));
                    }

                    BrinsonCalculationOptionInfoDialog infoDialog = new BrinsonCalculationOptionInfoDialog(localCalcOptionValueMos, selectedPortfMo, moAccess);
                    infoDialog.show(SwingUtilities.getRoot(summaryPanel));
                });
        viewInfoBtn.setPreferredSize(new Dimension(30, 20));
        viewInfoBtn.setEnabled(false);
        viewInfoBtn.setName("viewInfoBtn");
        viewInfoBtn.setToolTipText(descriptionHandler.getName(CalcOptionType.INSTANCE)
                + " " + ATRResource.getString("Restitution.Informations"));
        return viewInfoBtn;
    }

    /**
     * Returns the first link row whose configuration ID equals the given configuration's ID, or
     * null when none match; if several match, only the first is used.
     */
    private ManagedObject findConfiguration(ManagedObject configMo) {
        MoList portfConfigMos = moSet.find(ATTRLinkAttrPtfBenchType.INSTANCE, ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID,
                configMo.get(TPortfConfigType.ID));
        return portfConfigMos.getFirstOrNull();
    }

    private void createResultListener(final JTextField bmkTextField, final JTextField classifTextField) {

        final MoStringifier bmkStringifier = descriptionHandler.getStringifier(attrResult.getBenchmarkField());
        final MoStringifier classifStringifier = descriptionHandler.getStringifier(attrResult.getUdSegmentField());
        // Created once and reused for every selected result; computation failures are shown in an
        // exception dialog anchored on the summary panel.
        final ExternalReturnCalculationOpeContext opeContext = ExternalReturnCalculationOpeContext.init(t -> GUIDialog.showExceptionDialog(
                summaryPanel, t, ATRResource.getString("unableToCompute.totalReturn"), paramStringifier));

        selectionHandler.addListener(resultType, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject resultMo) {

                // A nested-benchmark label, when the configuration's aggregated methodology calls
                // for one, replaces the benchmark shown in the field.
                String nestedBmk = getNestedBmkOptionStringification(resultMo);
                if (StringUtils.isEmptyString(nestedBmk)) {
                    if (refEntityTypeId == TEntityTypeType.PORTFOLIO) {
                        // A portfolio reference shows the reference portfolio's name instead of
                        // the result's benchmark field.
                        bmkTextField.setText(descriptionHandler.getStringifier(PortfolioType.NAME).toString(referencePortfolioMo, moSet));
                    } else {
                        bmkTextField.setText(bmkStringifier.toString(resultMo, moSet));
                    }
                } else {
                    // Nested bmk
                    bmkTextField.setText(nestedBmk);
                }
                classifTextField.setText(classifStringifier.toString(resultMo, moSet));
                // Must run before the carve-out branch, because it resets the returns border title
                // that the branch then appends to; without the reset, the suffix would pile up on
                // each selection.
                updateBorders(resultMo);

                // With a carve-out, returns are cleared rather than computed, and the returns
                // border is marked in red.
                if (hasCarveOut(resultMo, moSet)) {
                    selectionHandler.clearSelection(DynamicTotalReturnType.INSTANCE);
                    selectionHandler.clearSelection(BrinsonResultType.INSTANCE);
                    returnPanelBorder.setTitle(returnPanelBorder.getTitle() + " - " + ATRResource.getString("carve.out.enabled"));
                    returnPanelBorder.setTitleColor(Color.RED);
                } else {
                    loadTotalReturnValues(resultMo, opeContext);
                }

                // The effects panel is rebuilt for every selection, including null, which leaves
                // it empty; updateUI then refreshes the panel after its contents change.
                refreshEffectPanel(resultMo);
                summaryPanel.updateUI();
            }
        });
    }

    /**
     * Resets both borders. The synthesis title becomes the result's date range, and the returns
     * title carries the currency ISO code when one can be found.
     */
    private void updateBorders(ManagedObject resultMo) {
        returnPanelBorder.setTitleColor(titleColor);
        if (resultMo == null) {
            synthesisPanelBorder.setTitle(ATRResource.getString("results"));
            synthesisPanelBorder.setTitleColor(titleColor);
            returnPanelBorder.setTitle(ATRResource.getString("Restitution.Returns"));
            return;
        }
        AttrResult equityResultType = resultMo.getObjectType().getAdditionalData(AttrResult.ID);
        synthesisPanelBorder.setTitle(Message.info("msg.restitution.fromTo")
                .set("FROM",resultMo.get(equityResultType.getBeginDateField()))
                .set("TO",resultMo.get(equityResultType.getEndDateField())).format(paramStringifier));

        // Red flags a result whose end date differs from the date chosen in the end-date combo,
        // for example a result ending on one month-end while the combo shows the next.
        if (!DateUtils.equals(endDateCombo.getDate(), resultMo.get(equityResultType.getEndDateField()))) {
            synthesisPanelBorder.setTitleColor(Color.RED);
        } else {
            synthesisPanelBorder.setTitleColor(titleColor);
        }

        String isoCode;
        // In simulation, the valuation-point currency wins and is formatted by
        // CurrencyStringifier; otherwise the third currency's raw ISO code is used, or null when
        // that currency is not found.
        if (isSimulation) {
            Integer currencyWithValuationPointForEquitySimu = parameters.getCurrencyWithValuationPointForEquitySimu();
            ManagedObject currencyWithValuationPointMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyWithValuationPointForEquitySimu));
            if (currencyWithValuationPointForEquitySimu != null) {
                isoCode = new CurrencyStringifier(true).toString(currencyWithValuationPointMo, moSet);
            } else {
                ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, parameters.getThirdCurrencyId()));
                isoCode = (currencyMo == null) ? null : (String) currencyMo.get(TCurrencyType.CURRENCY_ISO_CODE);
            }
        } else {
            isoCode = AbstractRestitutionPeriodPanel.getCurrencyIsoCode(findSelectedPortfConfig(resultMo), moSet);
        }
        // Without an ISO code the plain returns title is kept.
        if (isoCode == null) {
            returnPanelBorder.setTitle(ATRResource.getString("Restitution.Returns"));
        } else {
            returnPanelBorder.setTitle(ATRResource.getMessage("msg.restitution.return", isoCode));
        }
    }

    /**
     * A fresh selection handler is made on each refresh, so the effects builder's selections stay
     * separate from the shared handler.
     */
    private void refreshEffectPanel(ManagedObject resultMo) {
        effectPanel.removeAll();

        if (resultMo == null) {
            return;
        }
        MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
        AttributionParameters localParameters;
        if (isSimulation) {
            localParameters = parameters;
        } else {
            // Standard mode derives the attribution parameters from the selected result itself.
            localParameters = createParameters(resultMo);
        }
        RestitutionBrinsonEffectsSummaryBuilder effectsSummaryBuilder = RestitutionBrinsonEffectsSummaryBuilder.initialise(localParameters,
                restitutionData, localSelectionHandler, moAccess.getDescriptionHandler(), moSet);

        effectPanel.add(effectsSummaryBuilder.getSummaryEffectPanel());

        String brinsonMethodName = getBrinsonMethodName(localParameters.getBrinsonMethodId(), localParameters.isGeometric(), descriptionHandler, moSet);
        effectPanel.setBorder(BorderFactory.createTitledBorder(
                ATRResource.getString("Restitution.AttributionEffects") + " " + brinsonMethodName));
        // The result is force-selected after the builder exists, so listeners registered by the
        // builder on the local handler receive it.
        localSelectionHandler.forceSelect(resultMo);

    }

    /**
     * Geometric attribution gets a fixed label; otherwise the method ID is resolved to its
     * typology object and stringified.
     */
    private static String getBrinsonMethodName(Integer brinsonMethodId, boolean isGeometric, MoDescriptionHandler descriptionHandler, MoSet moSet) {
        if (isGeometric) {
            return ATRResource.getString("Geometric");
        }
        ManagedObject brinsonMethodMo = moSet.findMo(KeyBuilder.createSingle(TBrinsonMethodType.INSTANCE, brinsonMethodId));
        MoStringifier stringifier = descriptionHandler.getStringifier(TBrinsonMethodType.INSTANCE);
        return stringifier.toString(brinsonMethodMo, moSet);
    }

    /**
     * Maps a result to the first link row for its configuration ID, or null for a null result or
     * when there is no such row.
     */
    private ManagedObject findSelectedPortfConfig(ManagedObject resultMo) {
        if (resultMo == null) {
            return null;
        }
        Integer portfConfigId = resultMo.get(attrResult.getConfigurationField());
        MoList portfConfigMos = moSet.find(ATTRLinkAttrPtfBenchType.INSTANCE,
                ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfConfigId);
        if (portfConfigMos.isEmpty()) {
            return null;
        }
        return portfConfigMos.getFirstOrNull();
    }

    /**
     * The filter limits the combo to configurations that have at least one result; the selection
     * change routes a picked configuration to its results.
     */
    private JMoComboBox createConfigurationComboBox() {

        JMoComboBox configComboBox = editorFactory.getSelectionComboBox(TPortfConfigType.ID, getConfigFilter(), false, getConfigurationSelectionChange());

        // Runs on object-set resets; it returns early unless the reset concerns the result type.
        moSet.addResetChangeListener(resultType, modifiedType -> {

            if (!modifiedType.contains(resultType)) {
                // no effects if the type is not concerned
                return;
            }

            // The selection is cleared before the model update, so the combo never points at an
            // item the update removed.
            configComboBox.setSelectedIndex(-1);

            // Refresh the combo
            Key key = null;
            // The last selected configuration is kept as a key, and a fresh object is looked up
            // after the update to restore it.
            ManagedObject selectedConfig = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
            if (selectedConfig != null) {
                key = selectedConfig.getKey();
            }

            ComboBoxModel comboModel = configComboBox.getModel();
            if (comboModel instanceof MoSelectionComboModel) {
                ((MoSelectionComboModel) comboModel).update();
            }

            if (key != null) {
                configComboBox.setSelectedItem(moSet.findMo(key));
            }

            // force a selection if one is possible
            if ((configComboBox.getSelectedIndex() < 0) && (configComboBox.getItemCount() > 0)) {
                configComboBox.setSelectedIndex(0);
            }

        });

        // update the combobox when a configuration is selected
        selectionHandler.addListener(TPortfConfigType.INSTANCE, (MoSingleSelectionListener) configMo -> {
            if (configMo == null) {
                configComboBox.clearSelection();
                return;
            }

            if (configMo.equals(configComboBox.getSelectedItem())) {
                return;
            }

            configComboBox.setSelectedItem(configMo);
        });

        // set a selection for the comboBox
        if (configComboBox.getItemCount() > 0) {
            configComboBox.setSelectedIndex(0);
        }

        return configComboBox;
    }

    @NotNull
    private SelectionChange getConfigurationSelectionChange() {
        return configMo -> {
            if (configMo == null) {
                selectionHandler.clearSelection(resultType);
                return;
            }
            MoList resultMos = moSet.find(resultType, attrResult.getConfigurationField(),
                    configMo.get(TPortfConfigType.ID));
            if (resultMos.isEmpty()) {
                selectionHandler.clearSelection(resultType);
            } else {
                selectionHandler.select(Objects.requireNonNull(resultMos.getFirstOrNull()));
            }
            selectionHandler.forceSelect(configMo);
        };
    }

    @NotNull
    private MoFilter getConfigFilter() {
        return configMo -> {
            Integer configId = configMo.get(TPortfConfigType.ID);
            return moSet.hasObjects(resultType, attrResult.getConfigurationField(), configId);
        };
    }

    /**
     * True only when a carve-out row matches both the result's portfolio ID and its configuration
     * ID; a null result yields false.
     */
    private boolean hasCarveOut(ManagedObject resultMo, MoSet moSet) {
        if (resultMo == null) {
            return false;
        }
        Integer portfolioId = resultMo.get(attrResult.getPortfolioField());
        Integer portfolioConfigId = resultMo.get(attrResult.getConfigurationField());
        return Boolean.TRUE.equals(moSet.hasObjects(CarveOutType.INSTANCE, new AndFilter(
                new MoFieldFilter(CarveOutType.PORTF_ID, portfolioId),
                new MoFieldFilter(CarveOutType.CONFIG_ID, portfolioConfigId))));
    }

    /**
     * Clears previous total-return and difference selections first, so a result that is skipped
     * never shows stale figures.
     */
    private void loadTotalReturnValues(ManagedObject resultMo, ExternalReturnCalculationOpeContext opeContext) {

        selectionHandler.clearSelection(DynamicTotalReturnType.INSTANCE);
        selectionHandler.clearSelection(BrinsonResultType.INSTANCE);

        if (resultMo == null) {
            return;
        }

        Integer segmentId = resultMo.get(attrResult.getUdSegmentField());
        Integer groupId = resultMo.get(attrResult.getUserDefinedGroupField());

        // Returns are computed only when the result's segment ID equals its user-defined group ID;
        // for any other result they stay cleared.
        if (!segmentId.equals(groupId)) {
            return;
        }


        // In simulation, the reference ID is the result's benchmark when there is no reference
        // portfolio, and the reference portfolio's ID otherwise, each paired with its own type
        // code.
        if (isSimulation) {
            Integer referenceTypeId;
            Integer referenceId;
            if (parameters.getReferencePortfolioMo() == null) {
                referenceTypeId = 2;
                referenceId = resultMo.get(attrResult.getBenchmarkField());
            } else {
                referenceTypeId = 1;
                referenceId = parameters.getReferencePortfolioMo().get(PortfolioType.ID);

            }
            opeContext.initialiseForSimulation(resultMo.get(attrResult.getPortfolioField()),
                    referenceTypeId, referenceId, getCurrency(parameters),
                    resultMo.get(attrResult.getBeginDateField()),
                    resultMo.get(attrResult.getEndDateField()));
        } else {
            AttributionParameters localParameters = createParameters(resultMo);
            opeContext.initialiseForBrinson(resultMo.get(attrResult.getPortfolioField()),
                    resultMo.get(attrResult.getConfigurationField()), getCurrency(localParameters),
                    resultMo.get(attrResult.getBeginDateField()),
                    resultMo.get(attrResult.getEndDateField()));
        }

        // The external return is read right after the operation runs; a null return leaves the
        // returns cleared.
        moAccess.runOperation(opeContext);

        ManagedObject externalReturnMo = opeContext.getExternalReturn();

        if (externalReturnMo == null) {
            return;
        }

        // Under portfolio-only breakdown, the benchmark and excess figures are blanked before
        // being shown.
        externalReturnMo = setTotalReturnToNullWhenPortfolioBreakdownModeEnabled(resultMo, externalReturnMo);

        selectionHandler.select(externalReturnMo);

        // Each difference is the computed total return minus the matching Brinson performance; for
        // example, a gross return of 0.052 against a portfolio performance of 0.050 gives a
        // DIFF_PTF_RETURN of 0.002.
        ManagedObject mo = ManagedObjectBuilder.init(BrinsonResultType.INSTANCE)
                .set(BrinsonResultType.DIFF_PTF_RETURN,
                        DoubleUtils.substractNullSafe(externalReturnMo.get(DynamicTotalReturnType.PTF_GROSS_RETURN),
                                resultMo.get(equityResultData.getPortfPerfField())))
                .set(BrinsonResultType.DIFF_BMK_RETURN,
                        DoubleUtils.substractNullSafe(externalReturnMo.get(DynamicTotalReturnType.BMK_RETURN),
                                resultMo.get(equityResultData.getBenchPerfField())))
                .set(BrinsonResultType.DIFF_EXCESS_RETURN,
                        DoubleUtils.substractNullSafe(externalReturnMo.get(DynamicTotalReturnType.EXCESS_RETURN),
                                resultMo.get(equityResultData.getExcessReturnAbsField()))).getMo();

        selectionHandler.select(mo);

    }

    /**
     * Portfolio-only breakdown is detected first from the portfolio's own flags, and only if those
     * do not match, from the calculation options (given in simulation, or looked up through the
     * configuration's setting).
     */
    private ManagedObject setTotalReturnToNullWhenPortfolioBreakdownModeEnabled(ManagedObject resultMo,
                                                                                ManagedObject externalReturnMo) {
        // The result's portfolio must exist in the set, because its flags are read without a null
        // check.
        ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, resultMo.get(attrResult.getPortfolioField())));

        if (BooleanUtils.getBoolean(portfolioMo.get(PortfolioType.BRINSON_BREAKDOWN_ONLY))
                && (TOptionBreakdownModeType.MO_PORTFOLIO.getId().equals(portfolioMo.get(PortfolioType.BRINSON_BREAKDOWN_MODE)))) {
            externalReturnMo = setBmkReturnAndExcessReturnToNull(externalReturnMo);

        } else {
            boolean isPortfolioBreakdownEnabled = false;
            if (isSimulation) {
                isPortfolioBreakdownEnabled = isPortfolioBreakdownEnabled(calcOptionValueMos);
            } else {
                Integer configId = resultMo.get(attrResult.getConfigurationField());
                ManagedObject tPortfConfigMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));
                if (tPortfConfigMo != null) {
                    ManagedObject currentPortfConfigMo = findConfiguration(tPortfConfigMo);
                    if (currentPortfConfigMo != null) {
                        Integer settingId = currentPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
                        MoList localCalcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE,
                                new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, settingId));
                        isPortfolioBreakdownEnabled = isPortfolioBreakdownEnabled(localCalcOptionValueMos);
                    }
                }
            }

            if (isPortfolioBreakdownEnabled) {
                externalReturnMo = setBmkReturnAndExcessReturnToNull(externalReturnMo);
            }
        }

        return externalReturnMo;
    }

    /**
     * Builds an object from the return's clone builder with BMK_RETURN and EXCESS_RETURN set to
     * null; callers must use the returned object.
     */
    private ManagedObject setBmkReturnAndExcessReturnToNull(ManagedObject externalReturnMo) {
        externalReturnMo = externalReturnMo.cloneBuilder()
                .set(DynamicTotalReturnType.BMK_RETURN, null)
                .set(DynamicTotalReturnType.EXCESS_RETURN, null).getMo();
        return externalReturnMo;
    }

    /**
     * True only when the breakdown-only option is Boolean.TRUE and the breakdown-mode option
     * equals the portfolio mode's ID; any other combination, including a missing option, gives
     * false.
     */
    private static boolean isPortfolioBreakdownEnabled(List<ManagedObject> calcOptionValueMos) {
        Object optionValue = CalcOptionType.getOptionValue(CalcOptionType.BRINSON_BREAKDOWN_ONLY, calcOptionValueMos);
        boolean isPerformanceBreakdownEnabled = Boolean.TRUE.equals(optionValue) ? true : false;
        if (isPerformanceBreakdownEnabled) {
            return TOptionBreakdownModeType.MO_PORTFOLIO.getId()
                    .equals(CalcOptionType.getOptionValue(CalcOptionType.BRINSON_BREAKDOWN_MODE, calcOptionValueMos));
        }
        return false;
    }

    /**
     * The valuation-point currency takes precedence; for example, valuation-point 12 with third
     * currency 5 returns 12, while a null valuation-point returns 5.
     */
    private Integer getCurrency(AttributionParameters parameters) {
        Integer currencyWithValuationPointForEquitySimu = parameters.getCurrencyWithValuationPointForEquitySimu();
        Integer thirdCurrencyId;
        if (currencyWithValuationPointForEquitySimu == null) {
            thirdCurrencyId = parameters.getThirdCurrencyId();
        } else {
            thirdCurrencyId = currencyWithValuationPointForEquitySimu;
        }
        return thirdCurrencyId;
    }

    /**
     * Returns an empty string for a null result, and null when the configuration, its link row or
     * the aggregated-methodology option is missing. Otherwise it parses the first option's VALUE
     * as an integer typology ID.
     */
    private String getNestedBmkOptionStringification(ManagedObject resultMo) {
        if (resultMo == null) {
            return "";
        }
        Integer configId = resultMo.get(attrResult.getConfigurationField());
        ManagedObject tPortfConfigMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));
        if (tPortfConfigMo == null) {
            return null;
        }
        ManagedObject currentPortfConfigMo = findConfiguration(tPortfConfigMo);
        if (currentPortfConfigMo == null) {
            return null;
        }
        Integer settingId = currentPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
        MoList localCalcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(CalcOptionValueType.CALC_OPTION_CODE,
                                CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_METHODOLOGY.getColumnName()),
                        new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, settingId)));

        if (localCalcOptionValueMos.isEmpty()) {
            return null;
        }
        return getNestedBmkStringification(Integer.parseInt(localCalcOptionValueMos.get(0).get(CalcOptionValueType.VALUE)));
    }

    /**
     * Only the two sub-portfolio benchmark methodologies produce the nested-benchmark label; any
     * other ID gives null.
     */
    private String getNestedBmkStringification(Integer typoId) {
        if (TAggregatedPortfolioMethodologyType.MO_SUB_PTF_BMKS_STRATEGIC_WEIGHTS.getId().equals(typoId)
                || TAggregatedPortfolioMethodologyType.MO_SUB_PTF_BMKS_SUB_PTF_WEIGHTS.getId().equals(typoId)) {
            return ATRResource.getString("stratWeight.nestedBmk");
        }
        return null;
    }

    public JMoComboBox getConfigCombo() {
        return configCombo;
    }

    /**
     * Standard-mode parameters are derived from the result row through the Brinson restitution
     * builder.
     */
    private AttributionParameters createParameters(ManagedObject resultMo) {
        return AttributionParametersBuilder.initialiseForRestitutionBrinsonMain(resultMo, attrResult, moSet);
    }

    /**
     * Package-private access to the stringifier used for messages built by this panel.
     */
    MessageParamStringifier getParamStringifier() {
        return paramStringifier;
    }

    /**
     * Feeds the carve-out shortcut the last selected portfolio and configuration IDs; both lookups
     * require that a portfolio and a configuration have already been selected on the handler.
     */
    private static class RestitutionBrinsonConfigContext implements CarveOutSettingFrameType.PortfolioConfigContext {

        private final MoSelectionHandler selectionHandler;

        private RestitutionBrinsonConfigContext(MoSelectionHandler selectionHandler) {
            this.selectionHandler = selectionHandler;
        }

        @Override
        public Integer getPortfolioId() {
            return selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE).get(PortfolioType.ID);
        }

        @Override
        public Integer getPortfolioConfigId() {
            return selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE).get(TPortfConfigType.ID);
        }
    }
}
