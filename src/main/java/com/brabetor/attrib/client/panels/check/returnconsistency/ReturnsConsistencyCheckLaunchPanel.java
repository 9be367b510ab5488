/*
 * Builds the Swing form used to launch a returns consistency check and passes the chosen settings
 * to an ActionHandler. The constructor loads reference data into a shared MoSet before building
 * the layout, because the editor factory, entity chooser and periods builder all read from that
 * set. The form has four areas: entity choice, periods or dates, tolerance and benchmark settings
 * with a currency mode, and the modules to compare. The periods area is rebuilt whenever the
 * entity selection mode changes, which also replaces the retrievers that launch() reads. launch()
 * checks the inputs, throws CheckException with a localized message on the first failure, and
 * otherwise hands every value to the handler in one call.
 */
package com.brabetor.attrib.client.panels.check.returnconsistency;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.client.totalreturn.externalperf.launch.PeriodsChoicePanelBuilder;
import com.brabetor.client.totalreturn.externalperf.launch.TotalReturnLauncherPanel;
import com.brabetor.client.totalreturn.externalperf.launch.TotalReturnPeriodsPanelBuilder;
import com.brabetor.client.totalreturn.externalperf.launch.simulation.EntityChoicePanelBuilder;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechModuleDefinitionType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;
import com.brabetor.metamodel.typology.internaltypology.GipsCompositeConstraints;
import com.brabetor.metamodel.typology.internaltypology.GipsFirmConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TYesNoType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class ReturnsConsistencyCheckLaunchPanel extends AbstractJMoPanel implements ActionListener {

    /**
     * Preferred size for the launch panel
     */
    public static final Dimension PREFERRED_SIZE = new Dimension(1000, 450);

    /**
     * Action commands for the four radio buttons; actionPerformed stores them in the two mode
     * fields, and launch() compares those fields against them.
     */
    private static final String ACTION_ALL_CURRENCIES = "allCurrencies";
    private static final String ACTION_BASE_CURRENCY = "baseCurrency";
    private static final String ACTION_PORTFOLIO_ONLY = "portfolioOnly";
    private static final String ACTION_PORTFOLIO_BENCHMARK = "portfolioBenchmark";

    /**
     * Portfolios may also be checked on several explicit dates, while every other entity mode
     * offers only selected periods; the entity-mode listener in createLayout picks between these
     * two lists.
     */
    public static final List<TotalReturnLauncherPanel.DateSelectionMode> PORTFOLIO_DATE_SELECTION_MODES =
            Arrays.asList(TotalReturnLauncherPanel.DateSelectionMode.SELECTED_PERIODS,TotalReturnLauncherPanel.DateSelectionMode.MULTI_DATES);
    public static final List<TotalReturnLauncherPanel.DateSelectionMode> OTHER_DATE_SELECTION_MODES =
            Arrays.asList(TotalReturnLauncherPanel.DateSelectionMode.SELECTED_PERIODS);
    
    /**
     * MoSet containing all needed data
     */
    private MoSet moSet;

    /**
     * MoAccess used to load data
     */
    private final MoAccess moAccess;

    /**
     * Editor Factory
     */
    private JMoEditorFactory editorFactory;

    /**
     * Is the right read only
     */
    private final boolean isRightReadOnly;
    /**
     * Action handler used to bridge the module
     */
    private final ActionHandler actionHandler;

    /**
     * MoSelectionHandler object
     */
    private final MoSelectionHandler selectionHandler;

    /**
     * MoDescriptionHandler object
     */
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Change listener
     */
    private final LocalChangesListener changesListener;
    
    /**
     * Component used to retrieve the selected entity
     */
    private EntityChoicePanelBuilder.EntityParamRetriever entityParamRetriever;

    /**
     * Component used to retrieve the selected periods
     */
    private PeriodsChoicePanelBuilder.PeriodParamRetriever periodParamRetriever;

    /**
     * Component used to retrieve the selected start and end dates
     */
    private TotalReturnPeriodsPanelBuilder.DateParamRetriever dateParamRetriever;
    
    /**
     * Threshold box
     */
    private GUINumericField thresholdBox;
    /**
     * When selected, launch() uses a tolerance of 0 and skips the tolerance checks; its change
     * listener also disables the tolerance box.
     */
    private JCheckBox displayAllReturnsCheckBox;

    /**
     * One box per module to compare; createModuleCheckBox disables any box whose module is not
     * installed, and launch() requires at least two of the three to be ticked.
     */
    private JCheckBox checkTotalReturnCheckBox;
    private JCheckBox checkEQACheckBox;
    private JCheckBox checkCompositeCheckBox;

    /**
     * Set again each time createPeriodsPanel runs, so it refers to the combo of the last periods
     * panel built.
     */
    private JMoFilterableCombo periodLotComboBox = null;
    /**
     * Holds the action command of the last clicked currency button; it stays null until a click,
     * and launch() then reads it as "not base currency", which matches the default selection.
     */
    private String currencyCheckMode;

    /**
     * Holds the action command of the last clicked benchmark button; while null, launch() treats
     * it as portfolio only, which matches the default selection.
     */
    private String benchmarkCheckMode;

    /**
     * Setting-group object created inside moSet by loadData and passed to every periods panel
     * builder.
     */
    private ManagedObject temporaryShareGroupMo;
    private JRadioButton portfolioOnlyBtn;
    private JRadioButton portfolioBenchmarkBtn;
    private JRadioButton allCurrenciesBtn;
    private JRadioButton baseCurrencyBtn;
    private JPanel periodsPanel;


    /**
     * Filtering is switched on for PortfolioType before loadData runs its portfolio queries. The
     * changes listener is made only after createLayout, because it needs the period lot combo that
     * the layout creates.
     */
    public ReturnsConsistencyCheckLaunchPanel(MoAccess moAccess, ActionHandler returnsConsistencyCheckActionHandler, boolean isRightReadOnly) {
        this.isRightReadOnly = isRightReadOnly;
        this.moAccess = moAccess;
        moAccess.useFiltering(PortfolioType.INSTANCE);
        moAccess.useReadOnlyFiltering(PortfolioType.INSTANCE);
        this.actionHandler = returnsConsistencyCheckActionHandler;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        loadData();
        createLayout();
        changesListener = new LocalChangesListener(moSet,periodLotComboBox);
        moAccess.registerChangesListener(changesListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadData() { // NO_UCD
        // One MoSet holds cached frequency and entity-type typologies, portfolio configurations
        // except the row with id -1, period lots and their components, alive portfolios that have
        // an alive share class, GIPS composite portfolios, firms, composites, portfolio lots and
        // the yes/no values. The editors and choice panels built later read from it.
        moSet = MoSetBuilder.init(getLocale())
                .addAll(moAccess.getFromCache(TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE,
                        TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE))
                .addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, new NotFilter(new MoFieldFilter(TPortfConfigType.ID, Integer.valueOf(-1)))))
                .addAll(moAccess.getFromCache(TPortfConfigLgType.INSTANCE, new NotFilter(new MoFieldFilter(TPortfConfigLgType.ID, Integer.valueOf(-1)))))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(PeriodLotType.INSTANCE).select(PeriodLotType.NAME),
                        moAccess.startQuery(PeriodLotCompoType.INSTANCE),
                        moAccess
                                .startQuery(
                                        PortfolioType.INSTANCE,
                                        Constraints.and(PortfolioConstraints.getAliveWithoutAllPortfolioConstraint(), Constraints.equal(
                                                PortfolioType.ID, PortfolioShareClassType.PORTF_ID), Constraints.equal(PortfolioShareClassType.IS_ALIVE, Boolean.TRUE)))
                                .select(PortfolioType.NAME).select(PortfolioType.CODE).select(PortfolioType.PORTFOLIO_TYPE),
                        moAccess
                                .startQuery(
                                        PortfolioType.INSTANCE,
                                        Constraints.and(Constraints.equal(PortfolioType.ID, GipsCompositeType.ID),
                                                GipsCompositeConstraints.get())).select(PortfolioType.NAME)
                                .select(PortfolioType.CODE).select(PortfolioType.PORTFOLIO_TYPE),
                        moAccess.startQuery(GipsFirmType.INSTANCE, GipsFirmConstraints.get())
                                .select(GipsFirmType.NAME).select(GipsFirmType.CODE),
                        moAccess.startQuery(GipsCompositeType.INSTANCE, Constraint.NULL_CONSTRAINT).selectAll(),
                        moAccess.startQuery(PortfolioLotType.INSTANCE, Constraint.NULL_CONSTRAINT).select(PortfolioLotType.NAME)))
                .addAll(TYesNoType.INSTANCE.getInitialMos()).getMoSet();

        // Must follow the MoSet build, because the temporary object is created inside moSet.
        temporaryShareGroupMo = createTemporaryShareGroupMo();
    }

    /**
     * The editor factory is built first, because the settings and modules panels take their check
     * boxes and numeric field from it.
     */
    protected void createLayout() {
        setName("ReturnsConsistencyCheck");
        setLayout(new BorderLayout());
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        EntitySelectionMode[] entitySelectionModes = getEntitySelectionModes();
        // The modes offered depend on whether the GIPS module is installed; this panel is passed
        // in as the parent component.
        EntityChoicePanelBuilder entityChoicePanelBuilder = EntityChoicePanelBuilder.init(entitySelectionModes,moAccess, moSet, this);



        // On a mode change, the periods panel is built anew with the date modes for that entity
        // kind and swapped into periodsPanel. This refreshes the period and date retrievers that
        // launch() reads. The listener reads periodsPanel only when it runs, so that field must be
        // set before any change is fired.
        entityChoicePanelBuilder.addListenerOnEntitySelection(new EntitiesChoicePanel.EntitySelectionModeChangeListener(){


            @Override
            public void entitySelectionModeChanged(EntitySelectionMode entitySelectionMode) {
                JPanel panel;
                if (entitySelectionMode == EntitySelectionMode.PORTFOLIO)
                    panel =  createPeriodsPanel(entityChoicePanelBuilder.getEntitySelectionModeRetriever(),PORTFOLIO_DATE_SELECTION_MODES);
                else
                    panel =  createPeriodsPanel(entityChoicePanelBuilder.getEntitySelectionModeRetriever(),OTHER_DATE_SELECTION_MODES);
                periodsPanel.removeAll();
                periodsPanel.add(panel,BorderLayout.CENTER);
                periodsPanel.revalidate();
                repaint();
            }
        });


        // The first periods panel uses the portfolio date modes, on the assumption that portfolio
        // is the starting entity mode.
        periodsPanel = new JPanel(new BorderLayout());
        periodsPanel.add(createPeriodsPanel(entityChoicePanelBuilder.getEntitySelectionModeRetriever(),PORTFOLIO_DATE_SELECTION_MODES),BorderLayout.CENTER);



        JPanel entitiesPanel = createBaseEntityPanel(entityChoicePanelBuilder);
        JPanel settingsPanel = createSettingsPanel();
        JPanel currencyPanel = createCurrencyPanel();
        JPanel modulesPanel = createModulesPanel();

        // Four rows: entities and periods each span two columns, settings and currency share one
        // row, and modules span the last row.
        add(GUIGridPanelBuilder.init()
                .add(entitiesPanel, 2).newRow()
                .add(periodsPanel,2).newRow()
                .add(settingsPanel).add(currencyPanel).newRow()
                .add(modulesPanel, 2).newRow()
                .getFilledPanel());
    }

    /**
     * With GIPS installed, FIRM and COMPOSITE are added to PORTFOLIO and PORTFOLIO_LOT; otherwise
     * only those two are offered.
     */
    private EntitySelectionMode[] getEntitySelectionModes() {
        if (moAccess.hasModule(TechModuleDefinitionType.GIPS))
            return new EntitySelectionMode[]{
                    EntitySelectionMode.PORTFOLIO,
                    EntitySelectionMode.PORTFOLIO_LOT,
                    EntitySelectionMode.FIRM,
                    EntitySelectionMode.COMPOSITE
            };
        else
             return new EntitySelectionMode[]{
                    EntitySelectionMode.PORTFOLIO,
                    EntitySelectionMode.PORTFOLIO_LOT
            };
    }

    /**
     * The launch form has nothing to save, so it always reports no changes and commit always
     * returns false.
     */
    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return false;
    }

    /**
     * @throws com.brabetor.client.totalreturn.externalperf.launch.TotalReturnLauncherPanel.CheckException Message exception
     */
    public void launch() throws TotalReturnLauncherPanel.CheckException {

        // The entity and the dates come from the retrievers of the panels currently on screen.
        EntitySelectionModeUtils.EntityContainer entityContainer = entityParamRetriever.getEntityContainer();
        Integer entityId = entityContainer.getEntityId();
        Integer entityTypeId = entityContainer.getEntityTypeId();

        Date startDate = dateParamRetriever.getStartDate();
        Date endDate = dateParamRetriever.getEndDate();
        // A missing start date falls back to the end date, so the check covers that single date.
        if (startDate == null) {
            startDate = endDate;
        }
        // An end date earlier than the start date is refused before any other setting is checked.
        if (endDate.before(startDate)) {
            throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("Message.InvalidBeginOrEndDate")); // NO_UCD
        }

        int[] periods = periodParamRetriever.getPeriods();
        boolean checkTotalReturn = checkTotalReturnCheckBox.isSelected();
        boolean checkEqa = checkEQACheckBox.isSelected();
        boolean checkComposite = checkCompositeCheckBox.isSelected();
        boolean checkBenchmark = ACTION_PORTFOLIO_BENCHMARK.equals(benchmarkCheckMode);
        boolean useBaseCurrency = ACTION_BASE_CURRENCY.equals(currencyCheckMode);

        double threshold;
        // Tolerance rules: with "all returns" ticked the value is 0; otherwise an empty box or a
        // value of 0 or less is refused, so 0 reaches the handler only in the all-returns case.
        if (displayAllReturnsCheckBox.isSelected()){
            threshold = 0;
        } else {
            if (StringUtils.isEmptyString(thresholdBox.getText())) {
                throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("Message.ToleranceFieldEmpty")); // NO_UCD
            }
            threshold = thresholdBox.getValue();
            if (DoubleUtils.equals(threshold, 0.0) || DoubleUtils.isLesserThan(threshold, 0.0)) {
                throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("Message.ToleranceFieldZero")); // NO_UCD
            }
        }
        // Throws when any pair of modules are both unticked, that is when fewer than two are
        // ticked. With only Total Return ticked, the third test (!EQA && !Composite) is true and
        // the call throws. With Total Return and EQA ticked, all three tests are false.
        if ((!checkTotalReturn && !checkComposite) || ( !checkTotalReturn && !checkEqa) || (!checkEqa && !checkComposite))
            throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("Message.NoTwoModules")); // NO_UCD

        // The first-period argument is always passed as null, and the period ids are boxed to
        // match the interface.
        actionHandler.launchReturnsConsistencyCheck(entityTypeId, entityId, startDate, endDate, convertPeriods(periods), null, threshold, checkBenchmark, useBaseCurrency, checkTotalReturn, checkComposite, checkEqa);
    }

    /**
     * Dispose method
     */
    public void dispose() {
        // Removes the listener registered by the constructor, so the caller should call this once
        // the panel is no longer used.
        moAccess.unregisterChangesListener(changesListener);
    }
    
    /**
     * Also stores the entity retriever that launch() reads; the labels are resized together so the
     * two rows line up.
     */
    private JPanel createBaseEntityPanel(EntityChoicePanelBuilder entityChoicePanelBuilder) {
        entityParamRetriever = entityChoicePanelBuilder.getEntityParamRetriever();

        JPanel baseEntityPanel = GUIGridPanelBuilder.init()
                .add(entityChoicePanelBuilder.getEntityTypeSelectionPanel()).newRow()
                .add(entityChoicePanelBuilder.getEntitySelectionPanel())
                .getFilledPanel();
        baseEntityPanel.setBorder(new TitledBorder(ATRResource.getString("entities"))); // NO_UCD

        JComponentUtils.resizeAllPanelLabels(baseEntityPanel);
        return baseEntityPanel;
    }
    
    /**
     * Each call builds a new periods panel and replaces the period lot combo and the period and
     * date retrievers. Only the last panel built is read by launch().
     */
    private JPanel createPeriodsPanel(EntitySelectionModeRetriever entitySelectionModeRetriever,List<TotalReturnLauncherPanel.DateSelectionMode> dateSelectionModes) {

        TotalReturnPeriodsPanelBuilder periodsPanelBuilder = TotalReturnPeriodsPanelBuilder.initForCheck(moAccess, moSet, this, temporaryShareGroupMo, entitySelectionModeRetriever, false, isRightReadOnly,dateSelectionModes);

        periodLotComboBox = periodsPanelBuilder.getPeriodsChoicePanelBuilder().getPeriodLotComboBox();

        periodParamRetriever = periodsPanelBuilder.getPeriodParamRetriever();
        dateParamRetriever = periodsPanelBuilder.getDateParamRetriever();

        return periodsPanelBuilder.getPanel();
    }
    
    /**
     * The tolerance box has to exist before the all-returns check box, whose listener enables or
     * disables it.
     */
    private JPanel createSettingsPanel() {
        thresholdBox = createThresholdBox();

        portfolioOnlyBtn= new JRadioButton(ATRResource.getString("portfolio"));
        portfolioOnlyBtn.setName("portfolioOnlyBtn");
        portfolioOnlyBtn.setActionCommand(ACTION_PORTFOLIO_ONLY);
        // Selecting a button in code fires no ActionEvent, so benchmarkCheckMode stays null until
        // the user clicks.
        portfolioOnlyBtn.setSelected(true);
        portfolioBenchmarkBtn= new JRadioButton(ATRResource.getString("ptf.and.bench.instr"));
        portfolioBenchmarkBtn.setName("portfolioBenchmarkBtn");
        portfolioBenchmarkBtn.setActionCommand(ACTION_PORTFOLIO_BENCHMARK);
        ButtonGroup returnsGroup = new ButtonGroup();
        returnsGroup.add(portfolioOnlyBtn);
        returnsGroup.add(portfolioBenchmarkBtn);
        portfolioOnlyBtn.addActionListener(this);
        portfolioBenchmarkBtn.addActionListener(this);

        JLabel thresholdLabel  = new JLabel(ATRResource.getString("returns.consistency.check.tolerance")); // NO_UCD
        thresholdLabel.setName("thresholdLabel");

        displayAllReturnsCheckBox = editorFactory.getJCheckBox(ATRResource.getString("returns.consistency.check.allReturns"));
        displayAllReturnsCheckBox.setSelected(false);
        displayAllReturnsCheckBox.setName("displayAllReturnsCheckBox");

        // The tolerance box is enabled only while the all-returns box is clear, matching launch(),
        // which ignores the box when all returns are shown.
        displayAllReturnsCheckBox.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                thresholdBox.setEnabled(!displayAllReturnsCheckBox.isSelected());
            }
        });

        JLabel returnsLabel  = new JLabel(ATRResource.getString("performances.label")); // NO_UCD
        returnsLabel.setName("returnsLabel");
        JLabel bpsLabel = new JLabel( ATRResource.getString("bps.with.paranthesis"));
        // The first row holds the tolerance label and, in a nested row, the box, its bps unit
        // label and the all-returns box. The second row holds the benchmark radio pair.
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init(GridBagConstraints.WEST,true)
                .add(thresholdLabel)
                .add(GUIGridPanelBuilder.init(GridBagConstraints.WEST,true)
                        .add(thresholdBox).add(bpsLabel,new Insets(0,0,0,0) ).add(displayAllReturnsCheckBox).getFilledPanel())
                .newRow()
                .add(returnsLabel).add(GUIGridPanelBuilder.init()
                        .add(portfolioOnlyBtn).add(portfolioBenchmarkBtn,new Insets(0,10,0,5)).getFilledPanel());

        JPanel settingsPanel = GUIGridPanelBuilder.init()
                .add(builder.getFilledPanel())
                .getFilledPanel();

        settingsPanel.setBorder(new TitledBorder(ATRResource.getString("totalReturn.settings")));

        return settingsPanel;
    }

    /**
     * Both buttons share one ButtonGroup, so only one can be selected, and this panel records the
     * chosen command through actionPerformed.
     */
    private JPanel createCurrencyPanel() {
        allCurrenciesBtn = new JRadioButton(ATRResource.getString("returns.consistency.check.allCurrencies"));
        allCurrenciesBtn.setName("allCurrenciesBtn");
        allCurrenciesBtn.setActionCommand(ACTION_ALL_CURRENCIES);
        // This default is set in code, so currencyCheckMode remains null until a click; launch()
        // treats null as all currencies.
        allCurrenciesBtn.setSelected(true);
        baseCurrencyBtn = new JRadioButton(ATRResource.getString("returns.consistency.check.baseCurrency"));
        baseCurrencyBtn.setName("baseCurrencyBtn");
        baseCurrencyBtn.setActionCommand(ACTION_BASE_CURRENCY);
        ButtonGroup currenciesGroup = new ButtonGroup();
        currenciesGroup.add(allCurrenciesBtn);
        currenciesGroup.add(baseCurrencyBtn);
        allCurrenciesBtn.addActionListener(this);
        baseCurrencyBtn.addActionListener(this);

        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init(GridBagConstraints.WEST,true)
                .add(GUIGridPanelBuilder.init()
                .add(allCurrenciesBtn)
                .newRow()
                .add(baseCurrencyBtn).getFilledPanel()) ;

        JPanel currencyPanel = builder.getFilledPanel();

        currencyPanel.setBorder(new TitledBorder(ATRResource.getString("returns.consistency.check.currency")));

        return currencyPanel;
    }

    /**
     * Each box starts ticked only if its module is installed. With fewer than two modules
     * installed, launch() always throws the two-modules error.
     */
    private JPanel createModulesPanel() {
        checkTotalReturnCheckBox = createModuleCheckBox("checkTotalReturnCheckBox", "externalPerf", TechModuleDefinitionType.TOTAL_RETURN);
        checkCompositeCheckBox = createModuleCheckBox("checkCompositeCheckBox", "gips", TechModuleDefinitionType.GIPS);
        checkEQACheckBox = createModuleCheckBox("checkEQACheckBox", "menu.attrib_action", TechModuleDefinitionType.EQUITY_ATTRIB);

        JPanel modulesPanel = GUIGridPanelBuilder.init(GridBagConstraints.WEST,true)
            .add(checkTotalReturnCheckBox).add(checkCompositeCheckBox).add(checkEQACheckBox).getFilledPanel();

        modulesPanel.setBorder(new TitledBorder(ATRResource.getString("returns.consistency.check.module")));

        return modulesPanel;
    }

    /**
     * The label argument is a resource key, resolved through ATRResource.
     */
    private JCheckBox createModuleCheckBox(String name,String label,TechModuleDefinitionType.MoTechModuleDefinition module) {
        JCheckBox checkBox = editorFactory.getJCheckBox(ATRResource.getString(label));
        checkBox.setName(name);
        // An installed module is pre-selected. A missing one is unticked and disabled, so the user
        // cannot select it.
        if(moAccess.hasModule(module)) {
            checkBox.setSelected(true);
        } else {
            checkBox.setSelected(false);
            checkBox.setEnabled(false);
        }
        return checkBox;
    }

    /**
     * Returns a five-wide numeric field with a floor of 0 and a starting tolerance of 1.
     */
    private GUINumericField createThresholdBox() {
        GUINumericField box = editorFactory.getGUINumericField(5);
        box.setName(ATRResource.getString("stringifier.floor"));
        // Only insertions are filtered. Each one is tested against the full text it would produce,
        // and deletions pass unchecked.
        box.setDocument(new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                // A null insertion is ignored and leaves the text unchanged.
                if (str == null) {
                    return;
                }
                String oldString = getText(0, getLength());
                String newString = oldString.substring(0, offs) + str + oldString.substring(offs);
                // A "0" is appended before parsing, so a partial entry is judged as if completed.
                // For example, typing "." after "1" checks "1.0" instead of "1.". Text that still
                // does not parse is dropped without notice.
                if (DoubleUtils.parseDouble(newString + "0") != null) {
                    super.insertString(offs, str, a);
                }
            }
        });
        box.setMinValue(0);
        box.setValue(1);
        return box;
    }
    
    /**
     * Boxes each int into an Integer in the same order; an empty array gives an empty array.
     */
    private Integer[] convertPeriods(int[] periods) {
        Integer[] integers = new Integer[periods.length];
        for (int i = 0; i < periods.length; i++) {
            integers[i] = periods[i];
        }
        return integers;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The source decides which mode field is updated, so benchmark clicks never overwrite the
        // currency mode, and currency clicks never overwrite the benchmark mode.
        if (Objects.equals(e.getSource(), portfolioOnlyBtn) || Objects.equals(e.getSource(), portfolioBenchmarkBtn)) {
            benchmarkCheckMode = e.getActionCommand();
        }
        if (Objects.equals(e.getSource(), allCurrenciesBtn) || Objects.equals(e.getSource(), baseCurrencyBtn)) {
            currencyCheckMode = e.getActionCommand();
        }
    }

    /**
     * Creates a single-key object in moSet, sets its tech entity id to the shared entity, and
     * returns the stored instance found again by that key.
     */
    private ManagedObject createTemporaryShareGroupMo() {
        // The fixed negative key is used as the id for the object created in moSet.
        Key temporaryLotKey = KeyBuilder.createSingle(SettingGroupType.TECH_ENTITY_ID.getObjectType(), -1000);
        moSet.create(temporaryLotKey);
        moSet.update(temporaryLotKey, SettingGroupType.TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID);
        return moSet.findMo(temporaryLotKey);
    }


    /**
     * Action handler linking the GUI with the module.
     * Ensure decoupling
     */
    public interface ActionHandler {

        /**
         * Launching the returns consistency checks
         * 
         * @param entityTypeId the entity type id
         * @param entityId the entity id
         * @param startDate the start date
         * @param endDate the end date
         * @param periodIds the period ids
         * @param firstPeriodId the first period id
         * @param threshold the threshold
         * @param checkBenchmark tell whether check the benchmark instruments
         * @param useBaseCurrency indicates if returns consistency should be performed in base currency model 
         * @param checkTotalReturn indicates whether the Total Return module is checked
         * @param checkComposite indicates whether the Composite - GIPS module is checked
         * @param checkEqa indicates whether the Equity Attribution module is checked
         */
        void launchReturnsConsistencyCheck(Integer entityTypeId, Integer entityId, Date startDate, Date endDate,
                                           Integer[] periodIds, Integer firstPeriodId, double threshold, boolean checkBenchmark,
                                           boolean useBaseCurrency, boolean checkTotalReturn, boolean checkComposite, boolean checkEqa);
    }
}
