/*
 * Builds the equity tab of the calculation settings as a Swing panel of managed-object editors for
 * calc option fields, and keeps their enabled states consistent with each other. The constructor
 * stores its collaborators, then lays out four sub-panels: Brinson methodology, calculation
 * options, aggregated portfolio and transparency. Listeners on checkboxes and combos switch
 * dependent controls on and off. Some paths also write false back into the last selected calc
 * option in the shared MoSet. initialiseComponents is called with the selected calc option, or
 * null, to realign every dependent control with the stored values.
 */
package com.brabetor.attrib.client.panels.portfolio.calcsetting;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.NavigationShortcutBuilder;
import com.brabetor.client.framemanager.types.CarveOutSettingFrameType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPortfolioMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPtfCalculationModeType;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonArithmeticVersusGeometricType;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonMethodType;
import com.brabetor.metamodel.typology.internaltypology.TOptionOfficialNumbersType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Equity attribution panel.
 */
public class EquityAttribPanel extends JPanel
{

    /**
     * Equity Attribution panel.
     */
    static final String EQUITY_ATTRIB_PANEL = "Equity";

    /**
     * Size of button.
     */
    private static final Dimension BUTTON_PREFERRED_SIZE = new Dimension(30, 20);

    /**
     * Flag indicating whether no null values are allowed in combo box or not.
     */
    private static final boolean NULL_NOT_ALLOWED = false;

    /**
     * Editor factory instance.
     */
    private final JMoEditorFactory editorFactory;

    /**
     * Selection handler for MOs.
     */
    private final MoSelectionHandler selectionHandler;

    /**
     * MO access instance used to access underlying db-structures.
     */
    private final MoAccess moAccess;

    /**
     * Flag indicating whether rights are for read-only or not.
     */
    private final boolean isRightReadOnly;

    /**
     * Flag indicating if panel is for simulation.
     */
    private final boolean forSimulation;

    /**
     * Utility instance used for retrieving mo-descriptions.
     */
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Set of managed objects edited by this panel.
     */
    private final MoSet moSet;

    /**
     * Panel with transparency settings.
     */
    private BrinsonTransparencyPanel transparencyPanel;
    /**
     * Methodology sub-panel. Its geometric, Singer-Karnosky and local Brinson-Fachler state drives
     * the official numbers controls and is read again on each initialiseComponents call.
     */
    private EquityBrinsonMethodologyPanel equityBrinsonMethodologyPanel;

    /**
     * Button for navigation to duration view classification setting.
     */
    private JButton durationViewClassificationSettingBtn;

    /**
     * Checkbox to indicate if analysis duration analysis should be performed.
     */
    private JMoCheckBox durationAnalysisChk;

    /**
     * Combo box to indicate level for performance breakdown.
     */
    private JMoComboBox breakDownModeCombo;

    /**
     * Combo box headstock local return.
     */
    private JMoComboBox headStockLocalReturnCombo;

    /**
     * Combo box head stock drive sector.
     */
    private JMoComboBox headStockSectorCombo;

    /**
     * Panel with the benchmark official numbers checkbox and combo box.
     */
    private BenchmarkOfficialNumbersPanel bmkOfficialNumbersPanel;

    /**
     * All fields must be assigned before createLayout runs, because the layout code and the
     * listeners it registers read editorFactory, moSet, selectionHandler and both flags. The
     * description handler is taken from moAccess once, here.
     */
    public EquityAttribPanel(JMoEditorFactory editorFactory,
                             MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess, boolean isRightReadOnly,
                             boolean forSimulation)
    {
        this.editorFactory = editorFactory;
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.forSimulation = forSimulation;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.moSet = moSet;
        createLayout();
    }

    /**
     * Realigns enabled states with a calc option. With null, every dependent control is disabled.
     * Otherwise the methodology panel is refreshed from its own current state, with arithmetic
     * passed as the negation of geometric. Each dependent control is enabled only when its driving
     * boolean option is exactly TRUE in the mo; for example, BRINSON_HEAD_STOCK_ANALYSIS set to
     * null or FALSE leaves both head stock combos disabled.
     */
    public void initialiseComponents(ManagedObject calcOptionMo)
    {
        if (calcOptionMo == null)
        {
            // The breakdown combo is only created when the breakdown mode is configured on the
            // calc option (see createBrinsonPerformanceBreakdownPanel), so it can be null here.
            if (breakDownModeCombo != null)
            {
                breakDownModeCombo.setEnabled(false);
            }
            // Disabling the official numbers panel also unselects its checkbox. If the selection
            // handler still reports a calc option, it stores false for the official numbers flag
            // in that mo.
            bmkOfficialNumbersPanel.setEnabled(false);
            headStockLocalReturnCombo.setEnabled(false);
            headStockSectorCombo.setEnabled(false);
            durationViewClassificationSettingBtn.setEnabled(false);
        }
        else
        {
            // Geometric is read once and inverted to give the arithmetic flag expected by the
            // refresh call.
            boolean isGeometric = equityBrinsonMethodologyPanel.isGeometricSelected();
            equityBrinsonMethodologyPanel.refreshEquityMethodPanelComponents(!isGeometric,
                                                                             equityBrinsonMethodologyPanel.isSingerKarnosky(),
                                                                             equityBrinsonMethodologyPanel.isLocalBrinsonFachler());
            if (breakDownModeCombo != null)
            {
                breakDownModeCombo.setEnabled(isEnabled(calcOptionMo, CalcOptionType.BRINSON_BREAKDOWN_ONLY));
            }
            // Reapplies the official numbers state for the methodology. This can still end with
            // the whole sub-panel disabled in separate aggregated mode or for Singer-Karnosky
            // arithmetic.
            bmkOfficialNumbersPanel.setOfficialNumberComboBoxState(!equityBrinsonMethodologyPanel
                                                                       .isGeometricSelected());
            headStockLocalReturnCombo.setEnabled(isEnabled(calcOptionMo, CalcOptionType.BRINSON_HEAD_STOCK_ANALYSIS));
            headStockSectorCombo.setEnabled(isEnabled(calcOptionMo, CalcOptionType.BRINSON_HEAD_STOCK_ANALYSIS));
            durationViewClassificationSettingBtn.setEnabled(isEnabled(calcOptionMo, CalcOptionType.BRINSON_DURATION_ANALYSIS));
        }
    }

    /**
     * The transparency panel is created first because the methodology panel's component handler
     * returns its fund-in-fund checkbox.
     */
    private void createLayout()
    {
        setLayout(new BorderLayout());
        this.transparencyPanel = new BrinsonTransparencyPanel(editorFactory, selectionHandler);

        NavigationShortcutBuilder shortcutBuilder = NavigationShortcutBuilder.init(moAccess, moSet,
                selectionHandler, forSimulation, this);
        // The options panel is built before the methodology panel, so bmkOfficialNumbersPanel, the
        // duration controls and the head stock combos are already assigned before any callback
        // through the methodology panel's component handler can reach them.
        JPanel brinsonOptionPanel = createBrinsonOptionPanel(shortcutBuilder);
        // !!! IMPORTANT TO CREATE PANEL BEFORE CALLING OTHER METHODS

        this.equityBrinsonMethodologyPanel = createBrinsonMethodologyPanel(shortcutBuilder);
        // Panel for eqa calculation methodology
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init().add( equityBrinsonMethodologyPanel, 1, null, 0)
                .add(brinsonOptionPanel, 1, null, 0).newRow().add(createAggregatedPortfolioPanel(shortcutBuilder), 1,
                        null, 0);
        // The aggregated portfolio panel and the transparency panel form the second row, under the
        // methodology and options panels on the first row.
        builder.add(this.transparencyPanel, 1, null, 0).insertGlue();
        JPanel panel = builder.getFilledPanel();

        setName(EQUITY_ATTRIB_PANEL);
        add(panel, BorderLayout.CENTER);
    }

    /**
     * @param shortcutBuilder Builder for shortcut buttons
     *
     * @return The brinson methodology panel
     */
    private EquityBrinsonMethodologyPanel createBrinsonMethodologyPanel(NavigationShortcutBuilder shortcutBuilder)
    {

        // The handler gives the methodology panel access to controls owned elsewhere: the
        // transparency panel's fund-in-fund checkbox and the official numbers panel, which it
        // switches between arithmetic and geometric handling. The null check covers calls made
        // while bmkOfficialNumbersPanel is still unset.
        EquityBrinsonMethodologyPanel.ComponentHandler componentHandler =
                                                                         new EquityBrinsonMethodologyPanel.ComponentHandler()
                                                                         {
                                                                             @Override
                                                                             public JMoCheckBox getFundInFundCheckBox()
                                                                             {
                                                                                 return transparencyPanel.getFundInFundJMoCheckBox();
                                                                             }

                                                                             @Override
                                                                             public void updateBenchmarkOfficialNumbers(boolean isArithmetic)
                                                                             {
                                                                                 if (bmkOfficialNumbersPanel != null)
                                                                                 {
                                                                                     bmkOfficialNumbersPanel
                                                                                         .setOfficialNumberComboBoxState(isArithmetic);
                                                                                 }
                                                                             }

                                                                         };

        // The read-only and simulation flags are passed through unchanged.
        return new EquityBrinsonMethodologyPanel(editorFactory, shortcutBuilder,
                                                                                selectionHandler, descriptionHandler, moSet,
                                                                                componentHandler, isRightReadOnly,
                                                                                forSimulation);
    }

    /**
     * @param shortcutBuilder Builder for shortcut buttons
     *
     * @return the created panel.
     */
    private JPanel createBrinsonOptionPanel(NavigationShortcutBuilder shortcutBuilder)
    {
        // Building the breakdown panel may set breakDownModeCombo as a side effect. The controls
        // stored in fields here are used later by initialiseComponents and by the aggregated
        // portfolio listener.
        JPanel breakdownPanel = createBrinsonPerformanceBreakdownPanel();
        this.bmkOfficialNumbersPanel = new BenchmarkOfficialNumbersPanel();
        this.durationViewClassificationSettingBtn =
                                                    shortcutBuilder.createDurationViewClassificationSettingShortcut();
        this.durationAnalysisChk = (JMoCheckBox)editorFactory.getEditor(CalcOptionType.BRINSON_DURATION_ANALYSIS);
        // On user clicks the duration settings button follows the checkbox. initialiseComponents
        // sets it from the stored option value instead.
        durationAnalysisChk.addActionListener(e ->
                                                  durationViewClassificationSettingBtn
                                                      .setEnabled(durationAnalysisChk.isSelected()));

        // The breakdown, official numbers and head stock panels each span three columns. Single
        // option fields follow, one per row, except that the duration checkbox and its button
        // share a row.
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init().add(breakdownPanel, 3, new Insets(0, 0, 0, 0)).newRow()
                .add(this.bmkOfficialNumbersPanel, 3, new Insets(0, 0, 0, 0)).newRow().add(
                        createBrinsonHeadStockPanel(), 3, new Insets(0, 0, 0, 0)).newRow()
                .addField(editorFactory, CalcOptionType.BRINSON_RETURN_FILTER).newRow().add(this.durationAnalysisChk)
                .add(durationViewClassificationSettingBtn).newRow().addField(editorFactory,
                CalcOptionType.BRINSON_LOCAL_CURRENCY_AT_CLASS_ENABLE).newRow().addField(editorFactory,
                CalcOptionType.GROSS_UP_FOR_MUTUAL_FUND);

        // In simulation mode the elementary results save, Java plugin and carve-out rows are
        // omitted; every other row is the same in both modes.
        if (!forSimulation)
        {
            builder.newRow().addField(editorFactory,
                                      CalcOptionType.EQUITY_SKIP_ELEMENTARY_RESULTS_SAVE);
        }

        builder.newRow().addField(editorFactory,
                                  CalcOptionType.EQUITY_ANNUALISATION_ENABLE).newRow().addField(editorFactory,
                                                                                                CalcOptionType.EQUITY_TURNOVER)
            .newRow();

        if (!forSimulation)
        {
            builder.addField( editorFactory,
                              CalcOptionType.ENABLE_JAVA_PLUGIN).
                    newRow();
        }

        // Both branches above end with newRow, so the hide returns panel always starts a fresh row
        // spanning three columns.
        builder.add(createHideReturnsPanel(shortcutBuilder), 3, new Insets(0, 0, 0, 0));

        if (!forSimulation)
        {
            builder.newRow().add(createCarveOutPanel(shortcutBuilder), 3);
        }
        JPanel panel = builder.getFilledPanel();

        // The titled border text comes from the ATRResource key "options".
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("options")));
        panel.setName("calculationOptions");

        return panel;
    }

    /**
     * @param shortcutBuilder Builder for shortcut buttons
     *
     * @return the carve out panel
     */
    private JPanel createCarveOutPanel(NavigationShortcutBuilder shortcutBuilder)
    {
        // The carve-out shortcut is created for the EQA carve-out type with the aggregated
        // configuration type.
        JMoFrameButton carveOutEqaButton = shortcutBuilder.createCarveOutShortcut(CarveOutSettingFrameType.Type.EQA,
                                                                                  AggregatedConfigurationType.INSTANCE);

        // The button is added once, as the labelled component, followed by a blank cell.
        return GUIGridPanelBuilder.init().add(ATRResource.getString("carve.out"), carveOutEqaButton)
            .insertBlank()
            .insertGlue()
            .getFilledPanel();
    }

    /**
     * @param shortcutBuilder Builder for shortcut buttons
     *
     * @return the created panel with a checkbox to activate hiding returns and a button to configure the asset classes that should be hidden
     */
    private JPanel createHideReturnsPanel(NavigationShortcutBuilder shortcutBuilder)
    {
        // The shortcut button sits next to the HIDE_RETURNS field. Unlike the duration button, no
        // listener here ties its enabled state to the checkbox.
        JButton hideReturnsClassificationSettingBtn =
                                                    shortcutBuilder.createHideReturnsViewClassificationSettingShortcut();

        return GUIGridPanelBuilder.init().addField(editorFactory,CalcOptionType.HIDE_RETURNS)
                                .add(hideReturnsClassificationSettingBtn)
                                .insertGlue()
                                .getFilledPanel();
    }

    /**
     * @return The panel for the Brinson performance breakdown settings.
     */
    private JPanel createBrinsonPerformanceBreakdownPanel()
    {
        // Looks up in the MoSet the ATTRParam mo keyed by the equity breakdown mode parameter
        // name. ATTRParamType.isBreakdownModeOnCalcOption then decides from that mo whether the
        // breakdown is edited per calc option.
        ManagedObject attrParamMo = this.moSet.findMo(KeyBuilder.createSingle(ATTRParamType.INSTANCE,
                                                                              ATTRParamType.MO_EQA_BREAKDOWN_MODE.getParamName()));
        boolean isSetOnCalcOption = ATTRParamType.isBreakdownModeOnCalcOption(attrParamMo);

        if (isSetOnCalcOption)
        {

            // Both the checkbox and the combo edit the calc option. The listener enables the combo
            // only while the checkbox is selected.
            JMoCheckBox breakDownCheckBox = (JMoCheckBox)editorFactory.getEditor(CalcOptionType.BRINSON_BREAKDOWN_ONLY);
            this.breakDownModeCombo = (JMoComboBox)editorFactory.getEditor(CalcOptionType.BRINSON_BREAKDOWN_MODE,
                                                                            NULL_NOT_ALLOWED);

            breakDownCheckBox.addActionListener(e -> this.breakDownModeCombo
                .setEnabled(breakDownCheckBox.isSelected()));

            // The empty label keeps the same checkbox, label, combo column pattern used by the
            // head stock and official numbers panels.
            return GUIGridPanelBuilder.init().add(breakDownCheckBox, new Insets(5, 5, 5, 2))
                .add(new JLabel(""), new Insets(5, 2, 5, 5))
                .add(breakDownModeCombo)
                .getFilledPanel();
        }
        else
        {

            // Otherwise an alert label is shown and breakDownModeCombo stays null, which is why
            // initialiseComponents checks it.
            return AlertLabelBuilder.init("breakdown.mode").name("breakdown").get();
        }
    }

    /**
     * @param shortcutBuilder Builder for shortcut buttons
     *
     * @return the combined fund method panel
     */
    private JPanel createAggregatedPortfolioPanel(NavigationShortcutBuilder shortcutBuilder)
    {
        JMoComboBox classifLevelCBox = (JMoComboBox)editorFactory.getEditor(CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_ClASSIFICATION_LEVEL, NULL_NOT_ALLOWED);
        JMoComboBox aggregatedPtfMethodoCBox = (JMoComboBox)editorFactory.getEditor(CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_METHODOLOGY, NULL_NOT_ALLOWED);
        JMoComboBox combinedFundMethodCBox = (JMoComboBox)editorFactory.getEditor(CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE, NULL_NOT_ALLOWED);

        // The calculation mode listener decides from the mode stored in the last selected calc
        // option mo, not from the combo's displayed item.
        combinedFundMethodCBox.addActionListener(e -> {
            ManagedObject calcOptionMo = this.selectionHandler.getLastSelectedMo(CalcOptionType.INSTANCE);
            // Both dependent combos are disabled first, so they stay disabled when no calc option
            // is selected.
            aggregatedPtfMethodoCBox.setEnabled(false);
            classifLevelCBox.setEnabled(false);
            if (calcOptionMo == null) {
                return;
            }
            // Separate mode enables classification level and methodology. It also turns duration
            // analysis off on screen and in the mo, and leaves the checkbox and its settings
            // button disabled.
            if (TAggregatedPtfCalculationModeType.MO_SEPARATE.getId().equals(calcOptionMo.get(CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE))) {
                aggregatedPtfMethodoCBox.setEnabled(true);
                classifLevelCBox.setEnabled(true);
                this.durationAnalysisChk.setSelected(false);
                this.durationAnalysisChk.setEnabled(false);
                this.durationViewClassificationSettingBtn.setEnabled(false);
                updateDurationAdjustedWeight();
            } else {
                this.durationAnalysisChk.setEnabled(true);
                this.durationViewClassificationSettingBtn.setEnabled(durationAnalysisChk.isSelected());
                aggregatedPtfMethodoCBox.setSelectedItem(TAggregatedPortfolioMethodologyType.MO_WITH_COMMON_CHARACTERISTICS);
            }

            // The official numbers state is recomputed on every mode change because
            // setOfficialNumberComboBoxState disables the whole panel in separate mode. For
            // example, switching from separate to another mode with an arithmetic methodology
            // enables the official numbers checkbox again.
            boolean isArithmetic = TBrinsonArithmeticVersusGeometricType.MO_ARITHMETIC.getId().equals(calcOptionMo.get(CalcOptionType.BRINSON_ARITHMETIC_VERSUS_GEOMETRIC));
            this.bmkOfficialNumbersPanel.setOfficialNumberComboBoxState(isArithmetic);
        });

        // The strategic weights shortcut goes after the methodology combo. Its size is fixed
        // further down.
        JMoFrameButton weightSettingButton = shortcutBuilder.createViewStrategicWeightsSettingShortcut();

        GUIGridPanelBuilder initAggretedPtfPanel = GUIGridPanelBuilder.init();
        // The informational alert label is shown only outside simulation, spanning four columns
        // above the combos.
        if (!forSimulation) {
            initAggretedPtfPanel.add(AlertLabelBuilder.init("equity.calcOptionInfo").name("alerteLabelInEquityTab").get(), 4)
                    .newRow();
        }

        // Each combo's label is the field name supplied by the description handler.
        JPanel panel = initAggretedPtfPanel.add(this.descriptionHandler.getName(CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE), combinedFundMethodCBox)
                .newRow()
                .add(this.descriptionHandler.getName(CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_ClASSIFICATION_LEVEL), classifLevelCBox)
                .newRow()
                .add(this.descriptionHandler.getName(CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_METHODOLOGY), aggregatedPtfMethodoCBox)
                .add(weightSettingButton)
                .insertBlank()
                .insertGlue()
                .newRow()
                .getFilledPanel();

        panel.setBorder(BorderFactory.createTitledBorder(ATRResource
                                                             .getString("calculation.option.aggregatedPtf")));
        panel.setName("aggregatedPortfolio");
        // Setting both preferred and maximum size to 30 by 20 keeps the button from stretching in
        // the grid.
        weightSettingButton.setPreferredSize(BUTTON_PREFERRED_SIZE);
        weightSettingButton.setMaximumSize(BUTTON_PREFERRED_SIZE);

        return panel;
    }

    /**
     * @return the panel for the head stock analysis settings.
     */
    private JPanel createBrinsonHeadStockPanel()
    {

        JMoCheckBox headStockCheckBox = (JMoCheckBox)editorFactory.getEditor(CalcOptionType.BRINSON_HEAD_STOCK_ANALYSIS);
        this.headStockLocalReturnCombo =
                                       (JMoComboBox)editorFactory.getEditor(CalcOptionType.BRINSON_HEAD_STOCK_LOCAL_RETURN,
                                                                            NULL_NOT_ALLOWED);
        this.headStockSectorCombo = (JMoComboBox)editorFactory.getEditor(CalcOptionType.BRINSON_HEAD_STOCK_SECTOR,
                                                                         NULL_NOT_ALLOWED);
        // On user clicks both head stock combos follow the checkbox; initialiseComponents sets
        // them from the stored option.
        headStockCheckBox.addActionListener(e -> {
            headStockLocalReturnCombo.setEnabled(headStockCheckBox.isSelected());
            headStockSectorCombo.setEnabled(headStockCheckBox.isSelected());
        });

        // Two rows: checkbox, local return label, local return combo; then a blank cell under the
        // checkbox, sector label, sector combo.
        return GUIGridPanelBuilder.init().add(headStockCheckBox, new Insets(5, 5, 5, 2))
            .add(new JLabel(ATRResource.getString("headStock.local.return")), new Insets(5, 2, 5, 5))
            .add(headStockLocalReturnCombo)
            .newRow()
            .insertBlank()
            .add(new JLabel(ATRResource.getString("headStock.drive.sector")), new Insets(5, 2, 5, 5))
            .add(headStockSectorCombo)
            .getFilledPanel();
    }

    /**
     * Stores FALSE for duration analysis in the last selected calc option. There is no null check
     * because its only caller, the calculation mode listener, has already returned when
     * getLastSelectedMo gave null.
     */
    private void updateDurationAdjustedWeight() {
        ManagedObject calcOptionTypeMo = this.selectionHandler.getLastSelectedMo(CalcOptionType.INSTANCE);
        this.moSet.update(calcOptionTypeMo.getKey(), CalcOptionType.BRINSON_DURATION_ANALYSIS, Boolean.FALSE);
    }

    /**
     * Used to check if an option is set to <code>true</code> in the actual calc option mo
     *
     * @param calcOptionMo the calc option mo
     * @param optionField  The option to check for
     *
     * @return <code>True</code> if the option value is <code>Boolean.TRUE</code>
     */
    private static boolean isEnabled(ManagedObject calcOptionMo, BooleanField optionField)
    {
        // A null field value and FALSE both give false, and comparing with Boolean.TRUE.equals
        // avoids unboxing a null.
        return Boolean.TRUE.equals(calcOptionMo.get(optionField));
    }

    /**
     * Unselects and disables both official numbers controls without writing to the mo.
     */
    public void disableOfficialNumbers()
    {
        bmkOfficialNumbersPanel.disableOfficialNumbers();
    }

    /**
     * Only the checkbox is enabled again. The mode combo stays disabled until the checkbox is
     * clicked or the state is recomputed.
     */
    public void enableOfficialNumbers()
    {
        bmkOfficialNumbersPanel.enableOfficialNumbers();
    }

    /**
     * The panel that contains the official number checkbox and the official number combo box.
     */
    public class BenchmarkOfficialNumbersPanel extends JPanel
    {

        /**
         * Edits BRINSON_OFFICIAL_NUMBERS_ENABLE; while it is selected, the mode combo can become
         * editable.
         */
        private JMoCheckBox officialNumbersEnableCheckBox;

        /**
         * Edits BRINSON_OFFICIAL_NUMBERS_MODE; it is forced to residual and disabled for geometric
         * methodologies.
         */
        private JMoComboBox officialNumbersModeCombo;

        /**
         * Only the outer panel creates this inner panel. It relies on the outer editorFactory,
         * selectionHandler, moSet and methodology panel.
         */
        private BenchmarkOfficialNumbersPanel()
        {
            createLayout();
        }

        private void createLayout()
        {
            setLayout(new BorderLayout());

            officialNumbersEnableCheckBox =
                                          (JMoCheckBox)editorFactory.getEditor(CalcOptionType.BRINSON_OFFICIAL_NUMBERS_ENABLE);
            officialNumbersModeCombo =
                                     (JMoComboBox)editorFactory.getEditor(CalcOptionType.BRINSON_OFFICIAL_NUMBERS_MODE,
                                                                          NULL_NOT_ALLOWED);

            // The listener reads equityBrinsonMethodologyPanel at click time, so it is already
            // assigned then, even though this panel is constructed before it.
            officialNumbersEnableCheckBox.addActionListener(e -> officialNumbersModeCombo.setEnabled(officialNumbersEnableCheckBox.isSelected()
                                                                                                     && !equityBrinsonMethodologyPanel.isGeometricSelected()));
            // The combo starts disabled until a checkbox click or a state recomputation enables
            // it.
            officialNumbersModeCombo.setEnabled(false);

            add(GUIGridPanelBuilder.init().add(officialNumbersEnableCheckBox, new Insets(5, 5, 5, 2))
                    .add(new JLabel(""), new Insets(5, 2, 5, 5))
                    .add(officialNumbersModeCombo)
                    .getFilledPanel(),
                BorderLayout.CENTER);
        }

        /**
         * Turns the feature off in the UI only. Unlike setEnabled(false), it stores nothing in the
         * calc option.
         */
        public void disableOfficialNumbers()
        {
            officialNumbersEnableCheckBox.setSelected(false);
            officialNumbersEnableCheckBox.setEnabled(false);
            officialNumbersModeCombo.setEnabled(false);
        }

        public void enableOfficialNumbers()
        {
            officialNumbersEnableCheckBox.setEnabled(true);
        }

        /**
         * The checkbox follows the flag. The mode combo needs the checkbox selected and enabled
         * and a non-geometric methodology: enabled true with a selected checkbox gives an editable
         * combo for arithmetic and a disabled one for geometric.
         */
        @Override
        public void setEnabled(boolean enabled)
        {
            super.setEnabled(enabled);
            officialNumbersEnableCheckBox.setEnabled(enabled);
            officialNumbersModeCombo.setEnabled(officialNumbersEnableCheckBox.isSelected() && officialNumbersEnableCheckBox.isEnabled() && !equityBrinsonMethodologyPanel
                .isGeometricSelected());
            // Disabling also clears the checkbox and, when a calc option is selected, stores FALSE
            // for the flag, so the saved option matches the screen.
            if (!enabled)
            {
                officialNumbersEnableCheckBox.setSelected(false);
                ManagedObject calcOptionMo = selectionHandler.getLastSelectedMo(CalcOptionType.INSTANCE);
                if (calcOptionMo != null)
                {
                    moSet.update(calcOptionMo.getKey(),
                                 CalcOptionType.BRINSON_OFFICIAL_NUMBERS_ENABLE,
                                 Boolean.FALSE);
                }
            }
        }

        /**
         * Sets the attribute for the combo boxes of the official numbers in the attribution frame.
         *
         * @param isArithmetic True if the calculation methodology is arithmetic attribution, false if the calculation
         *                     methodology is geometric attribution
         */
        public void setOfficialNumberComboBoxState(boolean isArithmetic)
        {
            // Enabling first gives every call the same starting state. A geometric methodology
            // then forces the residual mode and disables the combo, while the checkbox stays
            // usable.
            setEnabled(true);
            if (!isArithmetic)
            {
                officialNumbersModeCombo.setSelectedItem(TOptionOfficialNumbersType.MO_RESIDUAL);
                officialNumbersModeCombo.setEnabled(false);
            }
            // With no calc option selected, the panel is left enabled as set above.
            ManagedObject calcOptionMo = selectionHandler.getLastSelectedMo(CalcOptionType.INSTANCE);
            if (calcOptionMo == null)
            {
                return;
            }
            // Separate aggregated mode, or Singer-Karnosky with arithmetic, disables the whole
            // panel and clears the flag. Trace: arithmetic with BRINSON_METHOD equal to
            // Singer-Karnosky runs setEnabled(true), then setEnabled(false), which unselects the
            // checkbox and stores FALSE.
            if (TAggregatedPtfCalculationModeType.MO_SEPARATE.getId()
                                                             .equals(calcOptionMo.get(CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE)) ||
                isSingerKarnosky(isArithmetic, calcOptionMo))
            {
                setEnabled(false);
            }
        }

        /**
         * Only the arithmetic case counts: a geometric methodology with the Singer-Karnosky method
         * returns false, so the panel stays enabled with its combo locked to residual.
         */
        private boolean isSingerKarnosky(boolean isArithmetic, ManagedObject calcOptionMo)
        {
            return isArithmetic &&
                   TBrinsonMethodType.MO_SINGER_KARNOSKY.getId().equals(calcOptionMo.get(CalcOptionType.BRINSON_METHOD));
        }

    }

}
