/*
 * A Swing panel for browsing historical GIPS results: the user chooses a firm, a composite or a
 * composite group, then a currency, reference slot, return setting, end month, frequency and
 * number of periods, and presses View. The constructor loads all reference data into one shared
 * MoSet, then builds the editors and result tabs on that MoSet and a shared MoSelectionHandler,
 * and then wires the listeners. View reads the single criteria object, runs a results operation
 * and swaps the returned composite results, firm results, benchmarks, fees and fee versions into
 * the MoSet. It then selects the matching firm result, retitles the two borders and refreshes the
 * four tab panels. The entity radio buttons, frequency combo and period field keep the period
 * label, its upper bound and the since-inception option in step with one another.
 */
package com.brabetor.client.composites.gips.results.restitution.historical;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.composite.CompositeReturnSettingsAction;
import com.brabetor.client.components.entities.OptionsUtils;
import com.brabetor.client.composites.gips.results.restitution.CurrencyMoFilter;
import com.brabetor.client.composites.gips.results.restitution.GipsRadioButtonBuilder;
import com.brabetor.client.composites.gips.results.restitution.GipsResultsCriteriaType;
import com.brabetor.client.composites.gips.results.restitution.listener.EntityListenerAndReturnSettingFilter;
import com.brabetor.client.composites.gips.results.restitution.panel.CurrencyNullStringifier;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsDetailedAnalysisPanel;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsIndicatorsByPeriodPanel;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsResultBestWorstPanel;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsResultChartPanel;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gips.CompositeReturnSettingUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.JMoMonthComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.composites.operations.gips.GipsResultsOperationContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.CompositeReturnSettingXmlType;
import com.brabetor.metamodel.gips.GipsCompositeCurrencyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeLgType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.gips.TGipsReturnTypeType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFeeCategoryType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Only displays data: isModified and commit report nothing to save. Every editor and tab panel
 * reads the same moSet and selectionHandler, so selecting a mo here changes what they show.
 */
public class GipsHistoricalResultsPanel extends AbstractJMoPanel {
    /**
     * Key of the single criteria mo built in createAndResetCriteriaMo and looked up at the end of
     * the constructor. Both places must use this value, or findMo returns no criteria mo to
     * select.
     */
    private static final Integer CRITERIA_ID = 1;

    /**
     * Upper bound applied by validatePeriodNumberField for non-composite entities, and shown by
     * getPeriodSuffix as " (1-12)".
     */
    private static final int MAX_PERIODS = 12;
    /**
     * Lower bound applied whatever the entity type; a typed 0 is raised to 1 when the field is
     * validated.
     */
    private static final int MIN_PERIODS = 1;

    /**
     * The two borders are created once and retitled in place by updateTabsResultsBorder, so the
     * panels holding them only need a repaint.
     */
    private final TitledBorder tabsPanelBorder = BorderFactory.createTitledBorder(ATRResource.getString("results")); //$NON-NLS-1$
    private final TitledBorder firmResultPanelBorder = BorderFactory.createTitledBorder(ATRResource.getString("gips.firm.result")); //$NON-NLS-1$
    /**
     * Default title colour, captured before any title is turned red, so getBorderColor can restore
     * it once a later view matches the requested end date.
     */
    private final Color tabsResultsBorderTitleColor = tabsPanelBorder.getTitleColor();

    private final TableModelInstanceProvider tableModelInstanceProvider;
    private final MoAccess moAccess;
    /**
     * Not final because loadData assigns it. Editors and tab panels keep this reference, so later
     * updates use reset on the same set rather than a new one.
     */
    private MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    private JPanel aumAndTabsPanel;

    private GipsDetailedAnalysisPanel detailedAnalysisPanel;
    private GipsResultChartPanel gipsResultChartPanel;
    private GipsResultBestWorstPanel gipsResultBestWorstPanel;
    private GipsIndicatorsByPeriodPanel indicatorsByPeriodPanel;

    private JComboBox frequencyCombo;
    /**
     * Right checked once at construction and handed to three of the four tab panels.
     */
    private final Access accessToConstituentsResults;
    private GipsRadioButtonBuilder radioButtonBuilder;
    private JMoEditorFactory editorFactory;
    private JMoMonthComboBox endDateComboBox;
    private JLabel periodLabel;
    private GUINumericField periodNumberTextBox;
    private JRadioButton sinceInceptionRadioButton;
    private JRadioButton lastXMonthsRadioButton;
    private JMoButton viewButton;
    private JMoComboBox returnSettingCombo;

    /**
     * Package-private constructor; the order of the calls below matters.
     */
    GipsHistoricalResultsPanel(final TableModelInstanceProvider tableModelInstanceProvider,
            final MoAccess moAccess) {
        this.tableModelInstanceProvider = tableModelInstanceProvider;
        this.moAccess = moAccess;

        // Called before any query or cache read on moAccess in loadData.
        this.moAccess.loadCurrenciesWithValuationPoint();

        selectionHandler = new MoSelectionHandler();
        descriptionHandler = moAccess.getDescriptionHandler();

        accessToConstituentsResults = AccessFactory.init(moAccess, moAccess.getLocale()) //
                .accessible(TechUnitRightType.GIPS_RESULTS_AT_PTF_LEVEL);

        // loadData must run first because createLayout binds every editor and tab to moSet.
        // initListeners must follow createLayout because it uses fields that createLayout assigns
        // (radio buttons, period field, view button), which would otherwise be null.
        loadData();
        createLayout();
        initListeners();

        // Selecting the criteria mo last lets the editors bound to GipsResultsCriteriaType show
        // its values. view later reads this mo back as the last selected criteria mo.
        selectionHandler
                .select(moSet.findMo(KeyBuilder.createSingle(GipsResultsCriteriaType.INSTANCE, CRITERIA_ID)));

    }

    /**
     * Builds a new moSet holding the reference data the criteria editors and tabs need, and then
     * installs a fresh criteria mo.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void loadData() {
        // Return settings are queried apart from the batch below because they serve twice: as mos
        // in moSet and as input to the detail mos.
        final List<ManagedObject> compositeReturnSettingMos = moAccess.runQueries(moAccess
                .startQuery(CompositeReturnSettingType.INSTANCE)//
                .selectAll());
        // Fee categories are needed both in moSet and as input when each setting detail mo is
        // built.
        final MoList feeCategoryMos = new MoList(moAccess.runQueries(moAccess
                .startQuery(TFeeCategoryType.INSTANCE)//
                .selectAll()));

        // Built before the MoSet because each detail mo is derived from one return setting plus
        // the fee category list.
        final MoList settingDetailMos = createCompositeReturnSettingDetailMos(compositeReturnSettingMos,
                feeCategoryMos);

        // One batch query: firms other than ALL_FIRMS; composites whose portfolio is a live
        // GIPS_COMPOSITE, with five columns; portfolios of four types with code, name and type;
        // and all currency associations, composite lots, lot compositions and return setting
        // associations. Fixed return types, cached typologies and users, and the three lists built
        // above are then added.
        moSet = MoSetBuilder.init(moAccess.getLocale()) //
                .addAll(moAccess.runQueries(moAccess.startQuery(GipsFirmType.INSTANCE,
                        Constraints.notEqual(GipsFirmType.ID, GipsFirmType.ALL_FIRMS)) //
                        .selectAll(),
                        moAccess.startQuery(GipsCompositeType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(GipsCompositeType.ID,
                                                PortfolioType.ID),
                                                Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE),
                                                Constraints.equal(PortfolioType.IS_ALIVE, Boolean.TRUE)))
                        .select(GipsCompositeType.ID) //
                        .select(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID) //
                        .select(GipsCompositeType.APPROVAL_DATE) //
                        .select(GipsCompositeType.FIRM_ID) //
                        .select(GipsCompositeType.IS_ADMINISTRATIVE),
                        moAccess.startQuery(PortfolioType.INSTANCE,
                                Constraints.or(Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE),
                                        Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.STANDARD),
                                        Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.AGGREGATED),
                                        Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.LINKED_FUND))) //
                                .select(PortfolioType.CODE)//
                                .select(PortfolioType.NAME) //
                                .select(PortfolioType.PORTFOLIO_TYPE) //
                                ,
                                moAccess.startQuery(GipsCompositeCurrencyAssocType.INSTANCE).selectAll(),
                                moAccess.startQuery(CompositeLotType.INSTANCE).selectAll(),
                                moAccess.startQuery(CompositeLotCompoType.INSTANCE).selectAll(),
                                moAccess.startQuery(CompositeReturnSettingAssocType.INSTANCE).selectAll())) //

                .addAll(TGipsReturnTypeType.INSTANCE
                        .getInitialMos()) //
                .addAll(moAccess.getFromCache(
                        TValuationPointType.INSTANCE, //
                        TCurrencyType.INSTANCE, //
                        TCurrencyLgType.INSTANCE, //
                        TFrequencyType.INSTANCE, //
                        TFrequencyLgType.INSTANCE, //
                        TConfigReferenceTypeType.INSTANCE, //
                        TConfigReferenceTypeLgType.INSTANCE, //
                        TechUserType.INSTANCE))
                .addAll(compositeReturnSettingMos)//
                .addAll(feeCategoryMos)//
                .addAll(settingDetailMos)//
                .getMoSet();//
        // Run only after moSet exists, since the reset writes into it; each load therefore starts
        // with one criteria mo that has no end date and reference slot 1.
        createAndResetCriteriaMo();

    }

    /**
     * Produces one detail mo per return setting, built by CompositeReturnSettingUtils from its id,
     * code, name and XML together with the fee categories; an empty input list gives an empty
     * result. The setting id is passed first, and getSelectedReturnSettingFeeCatagory later finds
     * a detail mo by that id.
     */
    private MoList createCompositeReturnSettingDetailMos(final List<ManagedObject> compositeReturnSettingMos,
           final MoList feeCategoryMos) {
        final MoList settingDetailMos = new MoList();
        for (ManagedObject compositeReturnSettingMo : compositeReturnSettingMos) {
            settingDetailMos.add(CompositeReturnSettingUtils.xmlToXmlMo(
                    compositeReturnSettingMo.get(CompositeReturnSettingType.ID),
                    compositeReturnSettingMo.get(CompositeReturnSettingType.CODE),
                    compositeReturnSettingMo.get(CompositeReturnSettingType.NAME),
                    compositeReturnSettingMo.get(CompositeReturnSettingType.XML),
                    feeCategoryMos));
        }
        return settingDetailMos;
    }

    private void initListeners() {
        // Shared by the three entity radio buttons because both the label suffix and the period
        // bound depend on the entity type. Example: a count of 24 entered under Composite becomes
        // 12 on switching to Firm, and the label gains " (1-12)".
        final ActionListener entityTypeForFrequencyListener = e -> {
            refreshPeriodLabel();
            validatePeriodNumberField();

            // Since-inception applies only to a single composite; any other entity forces the
            // last-X mode.
            if (radioButtonBuilder.getCompositeRadioButton().isSelected()) {
                sinceInceptionRadioButton.setEnabled(true);
            }
            else {
                sinceInceptionRadioButton.setEnabled(false);
                lastXMonthsRadioButton.setSelected(true);
            }
            // The count only matters in last-X mode, so the field is editable only then.
            periodNumberTextBox.setEnabled(lastXMonthsRadioButton.isSelected());

        };

        radioButtonBuilder.getCompositeRadioButton().addActionListener(entityTypeForFrequencyListener);
        radioButtonBuilder.getCompositeGroupRadioButton().addActionListener(entityTypeForFrequencyListener);
        radioButtonBuilder.getFirmRadioButton().addActionListener(entityTypeForFrequencyListener);


        // Runs when the return setting selection changes: View needs a non-empty period count and
        // a selected setting.
        final MoSingleSelectionListener entitySelectionListener = (mo) -> {
                viewButton.setEnabled(StringUtils.isNotEmpty(periodNumberTextBox.getText()) && mo != null);
        };

        selectionHandler.addListener(CompositeReturnSettingType.INSTANCE, entitySelectionListener);

        // Clamping on focus loss keeps a typed value such as 40 (for a firm) or 0 from reaching
        // the operation unbounded.
        periodNumberTextBox.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                validatePeriodNumberField();
            }

            @Override
            public void focusGained(final FocusEvent e) {
                // not managed
            }
        });
        periodNumberTextBox.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(final KeyEvent e) {
                // not managed
            }

            // Recomputes View's state after each keystroke. It requires text in the field, a
            // selected return setting, and a last-selected firm, composite or lot, whichever
            // entity option is active.
            @Override
            public void keyReleased(final KeyEvent e) {
                final ManagedObject selectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
                final ManagedObject selectedCompositeMo = selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
                final ManagedObject selectedCompositeLotMo = selectionHandler.getLastSelectedMo(CompositeLotType.INSTANCE);
                final ManagedObject selectedCompositeReturnSetting = selectionHandler.getLastSelectedMo(CompositeReturnSettingType.INSTANCE);
                boolean entityMoIsSelected = selectedCompositeReturnSetting != null &&
                            (selectedFirmMo != null ||
                            selectedCompositeLotMo != null ||
                            selectedCompositeMo != null);

                viewButton
                        .setEnabled(StringUtils.isNotEmpty(periodNumberTextBox.getText()) &&
                                entityMoIsSelected);
            }

            @Override
            public void keyPressed(final KeyEvent e) {
                // not managed
            }
        });

        // Enables the count field for last-X mode and disables it for since-inception.
        final ActionListener periodModeListener = e -> periodNumberTextBox.setEnabled(lastXMonthsRadioButton.isSelected());
        lastXMonthsRadioButton.addActionListener(periodModeListener);
        sinceInceptionRadioButton.addActionListener(periodModeListener);

    }

    /**
     * Creates the single criteria mo the editors edit and view reads.
     */
    private void createAndResetCriteriaMo() {
        final ManagedObject criteriaMo = ManagedObjectBuilder.init(GipsResultsCriteriaType.INSTANCE) //
                .set(GipsResultsCriteriaType.ID, CRITERIA_ID) //
                .set(GipsResultsCriteriaType.REFERENCE_SLOT_ID, 1) //
                .set(GipsResultsCriteriaType.END_DATE, null) //
                .getMo();
        // Replaces every mo of the criteria type in moSet with this one, so a reload never leaves
        // two criteria mos.
        moSet.reset(new ObjectType[] { GipsResultsCriteriaType.INSTANCE }, Collections.singletonList(criteriaMo));
    }

    /**
     * Criteria panel on top and firm AUM with result tabs below. createCriteriaPanel runs first
     * and assigns editorFactory, which the later builders rely on.
     */
    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());
        add(GUIGridPanelBuilder.init().add(createCriteriaPanel(), new Insets(5, 5, 5, 5)).newRow()//
                .add(createFirmAumPanelAndTabsPanel(), new Insets(0, 0, 0, 3), true).getPanel(),
                BorderLayout.CENTER);
    }

    /**
     * Kept in a field because updateTabsResultsBorder repaints it after changing the border
     * titles.
     */
    private JPanel createFirmAumPanelAndTabsPanel() {

        aumAndTabsPanel = GUIGridPanelBuilder.init() //
                .add(createFirmAumPanel()) //
                .newRow(5)//
                .add(createTabbedPane(), true)//
                .getPanel(); //

        return aumAndTabsPanel;
    }

    /**
     * The four tab panels share moSet and are later refreshed together by refreshPanelsInTabs.
     */
    private JPanel createTabbedPane() {

        indicatorsByPeriodPanel = new GipsIndicatorsByPeriodPanel(HistoricalResultsTab.INDICATORS_BY_PERIOD.getTitle(), moSet,
                tableModelInstanceProvider, accessToConstituentsResults, moAccess, false);
        detailedAnalysisPanel = new GipsDetailedAnalysisPanel(HistoricalResultsTab.DETAILED_ANALYSIS.getTitle(), moSet,
                descriptionHandler, tableModelInstanceProvider, moAccess, false);
        gipsResultChartPanel = new GipsResultChartPanel(HistoricalResultsTab.CHART.getTitle(), moSet, descriptionHandler,
                moAccess, accessToConstituentsResults, false);
        gipsResultBestWorstPanel = new GipsResultBestWorstPanel(HistoricalResultsTab.BEST_WORST_RESULTS.getTitle(), moSet,
                descriptionHandler, accessToConstituentsResults, moAccess, false);

        // setIndex gives each tab the position it is added at, 0 to 3.
        final JTabbedPane tabbedPane = GuiTabbedPanelBuilder.initHorizontal() //
                .add(HistoricalResultsTab.INDICATORS_BY_PERIOD.setIndex(0).getTitle(), indicatorsByPeriodPanel)
                .add(HistoricalResultsTab.DETAILED_ANALYSIS.setIndex(1).getTitle(), detailedAnalysisPanel)
                .add(HistoricalResultsTab.CHART.setIndex(2).getTitle(), gipsResultChartPanel)
                .add(HistoricalResultsTab.BEST_WORST_RESULTS.setIndex(3).getTitle(), gipsResultBestWorstPanel).getPanel();
        tabbedPane.setName("tabbedPane");//$NON-NLS-1$

        // The listener receives the tab selected at creation and all four panels, so it can act on
        // tab switches.
        final GipsHistoricalResultTabChangeListener tabChangeListener = new GipsHistoricalResultTabChangeListener(
                tabbedPane.getSelectedIndex(), indicatorsByPeriodPanel, detailedAnalysisPanel, gipsResultChartPanel,
                gipsResultBestWorstPanel);
        tabbedPane.addChangeListener(tabChangeListener);
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(tabbedPane, BorderLayout.CENTER);
        panel.setName("tabsPanel");//$NON-NLS-1$
        panel.setBorder(tabsPanelBorder);

        return panel;
    }

    private JPanel createFirmAumPanel() {
        // Uses its own factory on the same moSet and selectionHandler, so these labels show
        // whatever firm result view selects.
        final JMoEditorFactory firmAumEditorFactory = new JMoEditorFactory(moSet, selectionHandler,
                descriptionHandler, false);
        final JMoLabel endAumLabel = firmAumEditorFactory.getJMoLabel(GipsFirmResultType.END_AUM);
        final JPanel firmAumPanel = GUIGridPanelBuilder.init() //
                .add(new JLabel(ATRResource.getString("gips.firm.aum"))).add(endAumLabel)//$NON-NLS-1$
                .add(new JLabel(ATRResource.getString("currency"))) .add(firmAumEditorFactory.getJMoLabel(GipsFirmResultType.CURRENCY_ID)).getFilledPanel();//$NON-NLS-1$
        firmAumPanel.setName("firmAumPanel");//$NON-NLS-1$
        firmAumPanel.setBorder(firmResultPanelBorder);
        // Fixed size for the AUM label so the amount has room whatever its length.
        JComponentUtils.resizeComponent(endAumLabel, new Dimension(200, 20));
        return firmAumPanel;
    }

    /**
     * The panel edits only transient criteria, so there is never anything pending.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    /**
     * Nothing to persist, so commit succeeds without doing anything.
     */
    @Override
    public boolean commit() {
        return true;
    }

    private JPanel createCriteriaPanel() {
        // Must be the first statement: createCurrencyComboBox, createFrequencyPanel,
        // createPeriodNumberTextBox and createViewButtonPanel all run later in this method and
        // read this field.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        radioButtonBuilder = new GipsRadioButtonBuilder(moSet, selectionHandler, moAccess, editorFactory).build();

        // Created after radioButtonBuilder, because the currency filter reads the builder's view
        // options. The combo is then handed back to the builder.
        final JMoComboBox currencyComboBox = createCurrencyComboBox(editorFactory);
        radioButtonBuilder.setCurrencyComboBox(currencyComboBox);

        final JRadioButton firmRadioButton = radioButtonBuilder.getFirmRadioButton();
        final JRadioButton compositeRadioButton = radioButtonBuilder.getCompositeRadioButton();

        final JMoComboBox referenceSlotCombo = (JMoComboBox) editorFactory
                .getEditor(GipsResultsCriteriaType.REFERENCE_SLOT_ID, false);

        // returnSetting combo
        final EntityListenerAndReturnSettingFilter entityListenerAndReturnSettingFilter = new EntityListenerAndReturnSettingFilter(moSet);
        returnSettingCombo = (JMoComboBox)editorFactory.getEditor(
                GipsResultsCriteriaType.RETURN_SETTING, false, entityListenerAndReturnSettingFilter);
        entityListenerAndReturnSettingFilter.setReturnSettingCombo(returnSettingCombo);
        selectionHandler.addListener(GipsFirmType.INSTANCE, entityListenerAndReturnSettingFilter);
        selectionHandler.addListener(GipsCompositeType.INSTANCE, entityListenerAndReturnSettingFilter);
        selectionHandler.addListener(CompositeLotType.INSTANCE, entityListenerAndReturnSettingFilter);


        // Bound to END_DATE of the criteria mo, which view reads as the requested end date.
        endDateComboBox = editorFactory.getJMoMonthDateComboBox(GipsResultsCriteriaType.END_DATE);
        final JLabel frequencyLabel = new JLabel(ATRResource.getString("gips.frequency")); //$NON-NLS-1$
        final JPanel frequencyLabelPanel = GUIGridPanelBuilder.init(1).add(frequencyLabel).newEmptyRow(20)
                .getPanel();

        // Three entity rows, each with its radio, its picker and one criterion (currency,
        // reference slot, return setting), then the end date row and the frequency row.
        final JPanel criteriasPanel = GUIGridPanelBuilder.init(0)//
                .add(firmRadioButton)
                .add(radioButtonBuilder.getFirmPanel())//
                .add(descriptionHandler.getName(TCurrencyType.INSTANCE), currencyComboBox, 3).newRow() //
                .add(compositeRadioButton)
                .add(radioButtonBuilder.getCompositePanel())//
                .add(descriptionHandler.getName(GipsResultsCriteriaType.REFERENCE_SLOT_ID), referenceSlotCombo, 3).newRow() //
                .add(radioButtonBuilder.getCompositeGroupRadioButton())
                .add(radioButtonBuilder.getCompositeGroupPanel())//
                .add(descriptionHandler.getName(GipsResultsCriteriaType.RETURN_SETTING), returnSettingCombo)
                .add(createOpenReturnSettingButton())
                .newRow() //
                .add(new JLabel(descriptionHandler.getName(GipsResultsCriteriaType.END_DATE)), new Insets(5, 10, 5, 5))
                .add(endDateComboBox, new Insets(5, 10, 5, 5)).newRow() //
                .add(frequencyLabelPanel, new Insets(0, 5, 0, 0)) //
                .add(createFrequencyPanel(), 2) //
                .getPanel(); //

        final JPanel criteriasWithViewButtonPanel = new JPanel(new BorderLayout());
        criteriasWithViewButtonPanel.add(criteriasPanel, BorderLayout.WEST);
        criteriasWithViewButtonPanel.add(createViewButtonPanel(), BorderLayout.EAST);
        criteriasWithViewButtonPanel
                .setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));//$NON-NLS-1$
        criteriasWithViewButtonPanel.setName("criteriasWithViewButtonPanel");//$NON-NLS-1$

        // Done after every combo is built so the builder can size all of them.
        radioButtonBuilder.resizeAllCombobox(new Dimension(300, 20));

        return criteriasWithViewButtonPanel;
    }

    /**
     * Preselects a composite or a composite group, fills the criteria and runs view. If neither id
     * is in moSet, it returns without changing anything. When both are found the group branch
     * wins. Example: composite 7 is missing and group 3 is present, so group 3 is shown.
     */
    public void showResults(final Integer compositeId, final Integer compositeGroupId, final Date endDate,
            final Integer returnSettingId, final int indicatorsByPeriodTabIndexToSelect) {
        final ManagedObject compositeGroupMo = moSet
                .findMo(KeyBuilder.createSingle(CompositeLotType.INSTANCE, compositeGroupId));
        final ManagedObject compositeMo = moSet
                .findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));

        if ((compositeGroupMo == null) && (compositeMo == null)) {
            return;
        }

        // select the entity in the criteria panel
        if (compositeGroupMo != null) {
            // setSelected fires no ActionEvent, so the lines after it repeat by hand what the
            // entity listener would do for a non-composite entity.
            radioButtonBuilder.getCompositeGroupRadioButton().setSelected(true);
            refreshPeriodLabel();
            validatePeriodNumberField();
            sinceInceptionRadioButton.setEnabled(false);
            lastXMonthsRadioButton.setSelected(true);
            periodNumberTextBox.setEnabled(true);
            radioButtonBuilder.getGipsCompoGroupCombo().setSelectedItem(compositeGroupMo);
        } else {
            radioButtonBuilder.getCompositeRadioButton().setSelected(true);
            radioButtonBuilder.getCompositeCombo().setSelectedItem(compositeMo);

        }

        endDateComboBox.setDate(endDate);
        // A null setting id falls back to the first entry of the return setting combo.
        if (returnSettingId != null) {
            final ManagedObject returnSettingMo = moSet.findMo(KeyBuilder.createSingle(CompositeReturnSettingType.INSTANCE, returnSettingId));
            returnSettingCombo.setSelectedItem(returnSettingMo);
        } else {
            returnSettingCombo.setSelectedIndex(0);
        }

        // The tab index is applied before view so the refreshed indicators panel opens on the
        // requested tab.
        indicatorsByPeriodPanel.selectTab(indicatorsByPeriodTabIndexToSelect);
        view();

        // Done after view, since the indicators table only holds the composite's row once results
        // are loaded.
        if (compositeMo != null) {
            indicatorsByPeriodPanel.selectCompositeById(compositeId);
        }

    }

    /**
     * The panel starts in last-X mode with since-inception disabled; the entity listener enables
     * since-inception only when the composite option is chosen.
     */
    private JPanel createFrequencyPanel() {

        lastXMonthsRadioButton = editorFactory.getJRadioButton(ATRResource.getString("gips.last")); //$NON-NLS-1$
        lastXMonthsRadioButton.setName("lastXMonthsRadioButton"); //$NON-NLS-1$
        sinceInceptionRadioButton = editorFactory.getJRadioButton(ATRResource.getString("gips.since.inception")); //$NON-NLS-1$
        sinceInceptionRadioButton.setName("sinceInceptionRadioButton"); //$NON-NLS-1$

        final ButtonGroup buttonGroup = new ButtonGroup();

        buttonGroup.add(lastXMonthsRadioButton);
        buttonGroup.add(sinceInceptionRadioButton);

        lastXMonthsRadioButton.setSelected(true);
        sinceInceptionRadioButton.setEnabled(false);

        final Dimension min = new Dimension(0, 20);
        lastXMonthsRadioButton.setMinimumSize(min);
        sinceInceptionRadioButton.setMinimumSize(min);

        periodNumberTextBox = createPeriodNumberTextBox();
        // The initial suffix depends on the active entity option, which works here because
        // radioButtonBuilder is built earlier in createCriteriaPanel.
        periodLabel = new JLabel(ATRResource.getString("gips.frequency.months") + getPeriodSuffix()); //$NON-NLS-1$
        periodLabel.setName("periodLabel"); //$NON-NLS-1$

        final JPanel panel = GUIGridPanelBuilder.init() // //
                .add(createFrequencyCombo())// //
                .add(lastXMonthsRadioButton, new Insets(0, 10, 0, 0))//
                .add(periodNumberTextBox, new Insets(0, 0, 0, 0)) //
                .add(periodLabel, new Insets(0, 2, 0, 0))// //
                .newRow() //
                .insertBlank(1)//
                .add(sinceInceptionRadioButton,3, new Insets(0, 10, 0, 0))//
                .getPanel();//

        panel.setName("frequencyPanel"); //$NON-NLS-1$
        return panel;
    }

    /**
     * Items are enum constants whose toString gives the localised label; monthly is the default.
     */
    private JComboBox createFrequencyCombo() {
        frequencyCombo = new JComboBox(new Object[] { HistoricalAnalysis.MONTHLY_RESULTS,
                HistoricalAnalysis.QUARTERLY_RESULTS, HistoricalAnalysis.YEARLY_RESULTS });
        frequencyCombo.setName("historicalFrequencyCombo");//$NON-NLS-1$

        frequencyCombo.setSelectedItem(HistoricalAnalysis.MONTHLY_RESULTS);
        // A frequency change only relabels the unit; the count bound depends on the entity type,
        // not the frequency.
        frequencyCombo.addActionListener((a) -> refreshPeriodLabel());
        return frequencyCombo;
    }

    /**
     * Opens the last-selected return setting in its own frame.
     */
    private JButton createOpenReturnSettingButton() {

        final MoOpenFrameAction action = CompositeReturnSettingsAction.create(moAccess,
                () -> selectionHandler.getLastSelectedMo(CompositeReturnSettingType.INSTANCE));
        final JMoFrameButton viewSettingBtn = new JMoFrameButton(action, CompositeReturnSettingType.INSTANCE,
                selectionHandler) {
            // Enabling is allowed only when the action itself is enabled, so a selection change
            // cannot enable the button against the action's state.
            @Override
            public void setEnabled(final boolean enabled) {
                super.setEnabled(enabled && action.isEnabled());
            }
        };
        viewSettingBtn.setName( "viewSettingBtn"); //$NON-NLS-1$
        viewSettingBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        // Disabled until a return setting selection enables it.
        viewSettingBtn.setEnabled(false);
        viewSettingBtn.setHideActionText(true);

        return viewSettingBtn;
    }

    /**
     * Picks the unit word from the frequency and appends the entity-dependent suffix. Example:
     * Quarterly with Firm gives the quarters text followed by " (1-12)".
     */
    private void refreshPeriodLabel() {
        final HistoricalAnalysis selectedItem = (HistoricalAnalysis) frequencyCombo.getSelectedItem();
        if (HistoricalAnalysis.MONTHLY_RESULTS == selectedItem) {
            periodLabel.setText(ATRResource.getString("gips.frequency.months") + getPeriodSuffix()); //$NON-NLS-1$
        }

        if (HistoricalAnalysis.QUARTERLY_RESULTS == selectedItem) {
            periodLabel.setText(ATRResource.getString("gips.frequency.quarters") + getPeriodSuffix()); //$NON-NLS-1$
        }

        if (HistoricalAnalysis.YEARLY_RESULTS == selectedItem) {
            periodLabel.setText(ATRResource.getString("gips.frequency.years") + getPeriodSuffix()); //$NON-NLS-1$
        }
    }

    /**
     * Examples: Composite with 30 keeps 30; Firm with 30 becomes 12; any entity with 0 becomes 1.
     */
    private void validatePeriodNumberField() {
        // the period count is only bounded above for non-composite entities
        if ((TEntityTypeType.COMPOSITE != getSelectedEntityTypeId()) && (periodNumberTextBox.getValue() > MAX_PERIODS)) {
            periodNumberTextBox.setValue(MAX_PERIODS);
        }
        if (periodNumberTextBox.getValue() < MIN_PERIODS) {
            periodNumberTextBox.setValue(MIN_PERIODS);
        }
    }

    private String getPeriodSuffix() {
        String suffix;
        // Must agree with validatePeriodNumberField. With COMPOSITE no "(1-12)" hint is shown, because
        // there is no upper clamp there; otherwise the label ends with " (1-12)".
        if (TEntityTypeType.COMPOSITE == getSelectedEntityTypeId()) {
            suffix = ""; //$NON-NLS-1$
        } else {
            suffix = " (1-" + MAX_PERIODS + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return suffix;
    }

    /**
     * Numeric field for the period count; it starts at 12, the same as MAX_PERIODS.
     */
    private GUINumericField createPeriodNumberTextBox() {

        final GUINumericField box = editorFactory.getGUINumericField(3);
        box.setName("monthNumberField"); //$NON-NLS-1$
        // Checks each insertion against the whole resulting text. Removals are not overridden, so
        // deleting can leave the field empty, which is why View also checks for empty text.
        box.setDocument(new PlainDocument() {

            @Override
            public void insertString(final int offset, final String text, final AttributeSet attributes)
                    throws BadLocationException {
                // A null insert is ignored instead of reaching the substring calls.
                if (text == null) {
                    return;
                }
                final String oldString = getText(0, getLength());
                final String newString = oldString.substring(0, offset) + text + oldString.substring(offset);
                // Appending "0" lets partial entries pass: "" becomes "0" and "1." becomes "1.0",
                // both numbers. Typing "a" after "12" gives "12a0", which does not parse, so the
                // character is rejected.
                if (DoubleUtils.parseDouble(newString + "0") != null) { //$NON-NLS-1$
                    super.insertString(offset, text, attributes);
                }
            }
        });
        box.setType(2);
        box.setValue(12);
        return box;
    }

    /**
     * Builds the currency selector, whose choices depend on the active entity option and the
     * selected entity id, both read through the provider when the filter prepares.
     */
    private JMoComboBox createCurrencyComboBox(final JMoEditorFactory editorFactory) {

        final CurrencyMoFilter currencyMoFilter = new CurrencyMoFilter(new CurrencyMoFilter.DataInputProvider() {

            @Override
            public void visitOptions(final OptionsUtils.OptionsVisitor optionsVisitor) {
                radioButtonBuilder.getViewOptions().visit(optionsVisitor);
            }

            @Override
            public Integer getSelectedEntityId() {
                return GipsHistoricalResultsPanel.this.getSelectedEntityId();
            }
        }, moSet);

        // Choosing a currency updates the TCurrencyType selection in selectionHandler, which
        // getSelectedCurrencyId reads.
        final JMoComboBox currencyComboBox = editorFactory.getSelectionComboBox(TCurrencyType.ID, currencyMoFilter, true,
                new SelectionChange.Default(TCurrencyType.INSTANCE, selectionHandler),
                new CurrencyNullStringifier());

        // After each firm, composite or lot selection the filter is prepared again and the combo
        // refreshed, so its choices match the new entity.
        selectionHandler.addListener(GipsFirmType.INSTANCE, (MoSingleSelectionListener) gipsFirmMo -> {
            currencyMoFilter.prepare();
            currencyComboBox.refresh();
        });

        selectionHandler.addListener(GipsCompositeType.INSTANCE, (MoSingleSelectionListener) compositeMo -> {
            currencyMoFilter.prepare();
            currencyComboBox.refresh();
        });

        selectionHandler.addListener(CompositeLotType.INSTANCE, (MoSingleSelectionListener) compositeGroupMo -> {
            currencyMoFilter.prepare();
            currencyComboBox.refresh();
        });

        return currencyComboBox;
    }


    /**
     * View button tied to the return setting type through selectionHandler; its action calls view.
     * It starts disabled, and the listeners in initListeners enable it.
     */
    private JComponent createViewButtonPanel() {
        viewButton = editorFactory
                .getJMoButton(
                        JMoButtonBuilder.initWithObjectType(new ObjectType[] { CompositeReturnSettingType.INSTANCE })
                                .withSelectionHandler(selectionHandler)
                                .withActionFunctor(mo -> view())
                                .withIcon(IconsResource.getImageIcon("preview.icon"))
                                .withLabel(ATRResource.getString("button.View")));

        viewButton.setName("viewButton"); //$NON-NLS-1$
        viewButton.setEnabled(false);

        final JPanel viewButtonPanel = new JPanel(new BorderLayout());
        viewButtonPanel.add(viewButton, BorderLayout.SOUTH);
        return viewButtonPanel;
    }

    /**
     * Runs the whole results cycle. It stops if the active option has no selected entity.
     * Otherwise it gathers the criteria, runs the operation, selects the firm result, then
     * retitles the borders and refreshes the tabs using the returned context.
     */
    private void view() {
        final Integer entityId = getSelectedEntityId();
        if (entityId == null) {
            return;
        }
        ManagedObject gipsResultsCriteriaMo = selectionHandler.getLastSelectedMo(GipsResultsCriteriaType.INSTANCE);
        final Date endDate = gipsResultsCriteriaMo.get(GipsResultsCriteriaType.END_DATE);

        final int entityTypeId = getSelectedEntityTypeId();
        final Integer selectedCurrencyId = getSelectedCurrencyId();
        final GipsResultsOperationContext context = runOperationAndUpdateMoSet(gipsResultsCriteriaMo, entityTypeId,
                entityId, selectedCurrencyId);

        // The context's end date is used here rather than the requested one, because firm results
        // are matched on the date the operation actually used.
        final ManagedObject firmResultMoToSelect = getFirmResultMoToSelect(context.getFirmResultMos(),
                selectedCurrencyId, context.getEndDateUsed());

        // Clearing when nothing matches keeps the AUM labels from showing a firm result left over
        // from an earlier view.
        if (firmResultMoToSelect == null) {
            selectionHandler.clearSelection(GipsFirmResultType.INSTANCE);
        } else {
            selectionHandler.select(firmResultMoToSelect);
        }

        // Read back from selectionHandler so the border reflects what is actually selected after
        // select or clear.
        final ManagedObject firmResultMo = selectionHandler.getLastSelectedMo(GipsFirmResultType.INSTANCE);
        // Results with IS_ZPERF set are left out of the count that decides whether "no results" is
        // shown; the tabs still get the full context.
        final List<ManagedObject> gipsResultMos = new MoList(context.getGipsResultMos()).filter(GipsCompositeResultType.IS_ZPERF, Boolean.FALSE);
        updateTabsResultsBorder(endDate, gipsResultMos.size(), firmResultMo, context.getEndDateUsed(), context.getBeginDateUsed());
        refreshPanelsInTabs(entityTypeId, entityId, getSelectedReturnSettingFeeCatagory(gipsResultsCriteriaMo), context);
    }

    /**
     * Finds the detail mo whose id equals the criteria's return setting id, then follows its
     * FEE_CATEGORY link within moSet to the fee category passed to two of the tabs.
     */
    private ManagedObject getSelectedReturnSettingFeeCatagory(final ManagedObject gipsResultsCriteriaMo) {
        final Integer returnSettingId = gipsResultsCriteriaMo.get(GipsResultsCriteriaType.RETURN_SETTING);
        final ManagedObject returnSettingXmlMo = moSet.find(CompositeReturnSettingXmlType.INSTANCE, CompositeReturnSettingXmlType.ID, returnSettingId).getFirstOrNull();
        return MoLinkUtils.findTargetMo(returnSettingXmlMo, CompositeReturnSettingXmlType.FEE_CATEGORY, moSet);
    }

    /**
     * Takes the firm from the first firm result. It uses the selected currency, or the firm's own
     * currency when none is chosen, and returns the first firm result for that firm, currency and
     * end date. It returns null when the list is empty or nothing matches. Example: no currency
     * chosen and the firm's currency is 5, so it looks for a currency-5 result at the used end
     * date.
     */
    private ManagedObject getFirmResultMoToSelect(final List<ManagedObject> gipsFirmResultMos, final Integer selectedCurrencyId,
            final Date usedEndDate) {
        if (!gipsFirmResultMos.isEmpty()) {
            final Integer firmId = gipsFirmResultMos.get(0).get(GipsFirmResultType.FIRM_ID);
            Integer currencyId = selectedCurrencyId;
            if (currencyId == null) {
                final ManagedObject firmMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
                currencyId = firmMo.get(GipsFirmType.CURRENCY_ID);
            }
            final List<ManagedObject> firmResultMosFilteredByCurrency = getFirmResultMosFilteredByCurrency(firmId,
                    currencyId, usedEndDate);
            if (!firmResultMosFilteredByCurrency.isEmpty()) {
                return firmResultMosFilteredByCurrency.get(0);
            }
        }
        return null;
    }


    /**
     * Searches moSet, which runOperationAndUpdateMoSet has just reset to the operation's firm
     * results, so only results from the current view can match.
     */
    private List<ManagedObject> getFirmResultMosFilteredByCurrency(final Integer firmId, final Integer currencyId, final Date usedEndDate) {
        return moSet.getAll(GipsFirmResultType.INSTANCE,
                new AndFilter(new MoFieldFilter(GipsFirmResultType.FIRM_ID, firmId),
                        new MoFieldFilter(GipsFirmResultType.CURRENCY_ID, currencyId),
                        new MoFieldFilter(GipsFirmResultType.END_DATE, usedEndDate)));
    }

    /**
     * Returns FIRM, COMPOSITE or COMPOSITE_GROUP for the firm, composite or composite-lot option. It returns -1 when the
     * visit reaches none of these, for example the portfolio options, which are left unhandled
     * here.
     */
    private int getSelectedEntityTypeId() {
        // A one-element array so the anonymous visitor can write the result back.
        final int[] entityTypeId = { -1 };
        radioButtonBuilder.getViewOptions().visit(new OptionsUtils.OptionsVisitor() {

            @Override
            public void visitFirm() {
                entityTypeId[0] = TEntityTypeType.FIRM;
            }

            @Override
            public void visitComposite() {
                entityTypeId[0] = TEntityTypeType.COMPOSITE;
            }

            @Override
            public void visitCompositeLot() {
                entityTypeId[0] = TEntityTypeType.COMPOSITE_GROUP;
            }

            @Override
            public void visitPortfolioLot() {
                //not used in this context
            }

            @Override
            public void visitPortfolio() {
                //not used in this context
            }
        });
        return entityTypeId[0];
    }

    private Integer getSelectedEntityId() {
        // Same visitor pattern as above, but yields the id of the mo last selected for the active
        // option, or null when that option has no selection.
        final Integer[] entityId = { null };
        radioButtonBuilder.getViewOptions().visit(new OptionsUtils.OptionsVisitor() {

            @Override
            public void visitFirm() {
                final ManagedObject selectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
                if (selectedFirmMo == null) {
                    return;
                }
                entityId[0] = selectedFirmMo.get(GipsFirmType.ID);
            }

            @Override
            public void visitComposite() {
                final ManagedObject selectedGipsCompositeMo = selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
                if (selectedGipsCompositeMo == null) {
                    return;
                }
                entityId[0] = selectedGipsCompositeMo.get(GipsCompositeType.ID);
            }

            @Override
            public void visitCompositeLot() {
                final ManagedObject selectedCompositeGroupMo = selectionHandler.getLastSelectedMo(CompositeLotType.INSTANCE);
                if (selectedCompositeGroupMo == null) {
                    return;
                }
                entityId[0] = selectedCompositeGroupMo.get(CompositeLotType.ID);
            }

            @Override
            public void visitPortfolioLot() {
                //not used in this context
            }

            @Override
            public void visitPortfolio() {
                //not used in this context
            }
        });
        return entityId[0];
    }

    /**
     * With no used end date, both borders show red "no results" titles and nothing else is
     * checked. Otherwise the firm border shows the used date, red when no firm result was found.
     * The tabs border shows the begin and end range, red when there are no non-zero-performance
     * results. The other titles take the colour from getBorderColor.
     */
    private void updateTabsResultsBorder(final Date endDate, final int gipsResultMosSize, final ManagedObject firmResultMo,
            final Date usedEndDate, final Date beginDateUsed) {
        if (usedEndDate == null) {
            tabsPanelBorder.setTitle(ATRResource.getString("noResultsFound")); //$NON-NLS-1$
            tabsPanelBorder.setTitleColor(Color.RED);

            firmResultPanelBorder.setTitle(ATRResource.getString("gips.noFirmResultsFound")); //$NON-NLS-1$
            firmResultPanelBorder.setTitleColor(Color.RED);

            // The borders changed only in title and colour, so a repaint of the container is
            // enough.
            aumAndTabsPanel.repaint();
            return;
        }
        final Color borderColor = getBorderColor(endDate, usedEndDate);
        if (firmResultMo == null) {
            firmResultPanelBorder.setTitle(ATRResource.getString("gips.no.firm.result.at") + " " //$NON-NLS-1$ //$NON-NLS-2$
                    + DateUtils.formatLocalised(usedEndDate));
            firmResultPanelBorder.setTitleColor(Color.RED);
        } else {
            firmResultPanelBorder.setTitle(ATRResource.getString("gips.firm.result.at") + " " + DateUtils.formatLocalised(usedEndDate)); //$NON-NLS-1$ //$NON-NLS-2$
            firmResultPanelBorder.setTitleColor(borderColor);
        }

        if (gipsResultMosSize <= 0) {
            tabsPanelBorder.setTitle(ATRResource.getMessage(
                    "noResultsFoundBetween", new Object[] { DateUtils.formatLocalised(beginDateUsed), DateUtils.formatLocalised(usedEndDate) })); //$NON-NLS-1$
            tabsPanelBorder.setTitleColor(Color.RED);
        } else {
            tabsPanelBorder.setTitle(ATRResource.getMessage(
                    "gips.results.resultsBetween", new Object[] { DateUtils.formatLocalised(beginDateUsed), DateUtils.formatLocalised(usedEndDate) })); //$NON-NLS-1$
            tabsPanelBorder.setTitleColor(borderColor);
        }

        aumAndTabsPanel.repaint();
    }

    /**
     * Red signals that the operation used a different end date than the one requested. Example:
     * the request is for one month-end and results exist only up to an earlier one, so the titles
     * turn red. Otherwise the captured default colour is used.
     */
    private Color getBorderColor(final Date endDate, final Date usedEndDate) {
        if (!DateUtils.equals(usedEndDate, endDate)) {
            return Color.RED;
        } else {
            return tabsResultsBorderTitleColor;
        }
    }

    /**
     * Builds the operation context from the criteria mo, the frequency id, the period count, the
     * since-inception flag, the currency and the access right. An error dialog parented by this
     * panel is also passed in. After the operation runs, its results replace the result types in
     * moSet.
     */
    private GipsResultsOperationContext runOperationAndUpdateMoSet(final ManagedObject gipsResultsCriteriaMo, final Integer entityTypeId,
            final Integer entityId, final Integer selectedCurrencyId) {

       final GipsResultsOperationContext operationContext = new GipsResultsOperationContext(entityTypeId, entityId,
               gipsResultsCriteriaMo.get(GipsResultsCriteriaType.END_DATE), getSelectedFrenquency(),
               getPeriodNumber(), sinceInceptionRadioButton.isSelected(), selectedCurrencyId,
               gipsResultsCriteriaMo.get(GipsResultsCriteriaType.REFERENCE_SLOT_ID),
               gipsResultsCriteriaMo.get(GipsResultsCriteriaType.RETURN_SETTING),
               new MoOperationErrorCallbackDialog(this),
               moAccess.isFullAccess(TechUnitRightType.ACCESS_TO_ALL_GIPS_RESULTS));
        moAccess.runOperation(operationContext);
        final MoList gipsResultMos = new MoList(operationContext.getGipsResultMos());
        // Composite and firm results are replaced as whole types, so rows from an earlier view
        // cannot remain.
        this.moSet.reset(new ObjectType[] { GipsCompositeResultType.INSTANCE }, gipsResultMos);
        final List<ManagedObject> gipsFirmResultMos = operationContext.getFirmResultMos();
        this.moSet.reset(new ObjectType[] { GipsFirmResultType.INSTANCE }, gipsFirmResultMos);


        // Benchmarks, fees and fee versions are fetched by the distinct ids found in the new
        // results and replace their types in moSet, so the tabs can resolve those links. This is
        // why these queries come after the results are collected.
        this.moSet.reset(BenchmarkType.INSTANCE, moAccess.startQuery(BenchmarkType.INSTANCE, Constraints.in(BenchmarkType.BENCH_ID,
                gipsResultMos.getUniqueValues(GipsCompositeResultType.BENCH_ID))) //
                .select(BenchmarkType.BENCH_NAME) //
                .select(BenchmarkType.BENCH_CODE) //
                .execute());
        this.moSet.reset(FeeType.INSTANCE, moAccess
                .startQuery(FeeType.INSTANCE, Constraints.in(FeeType.ID, gipsResultMos.getUniqueValues(GipsCompositeResultType.FEE_ID)))
                .selectAll()
                .execute());

        final Set<Integer> feeVersionIds = gipsResultMos.getUniqueValues(GipsCompositeResultType.FEE_VERSION_ID);
        this.moSet.reset(FeeVersionType.INSTANCE, moAccess.startQuery(FeeVersionType.INSTANCE, Constraints.in(FeeVersionType.ID, feeVersionIds)).selectAll().execute());
        return operationContext;
    }

    /**
     * The frequency id is the periodId of the chosen enum constant and goes to the operation
     * context.
     */
    private int getSelectedFrenquency() {
        return ((HistoricalAnalysis) frequencyCombo.getSelectedItem()).getPeriodId();
    }

    /**
     * The field's numeric value converted to an Integer for the context.
     */
    private Integer getPeriodNumber() {
        return DoubleUtils.getInteger(periodNumberTextBox.getValue());
    }

    /**
     * Null means no currency was chosen, which makes getFirmResultMoToSelect fall back to the
     * firm's currency.
     */
    private Integer getSelectedCurrencyId() {
        final ManagedObject selectedCurrencyMo = selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
        if (selectedCurrencyMo == null) {
            return null;
        }
        return selectedCurrencyMo.get(TCurrencyType.ID);
    }

    /**
     * All four tabs get the entity, the period ids and the created result ids from the same
     * context. The indicators tab also takes the context's date list, the others the used end
     * date, and the first two also get the fee category.
     */
    private void refreshPanelsInTabs(final int entityTypeId, final Integer entityId, final ManagedObject feeCatagoryMo,
                    final GipsResultsOperationContext context) {

        final List<Integer> periodIds = context.getPeriodIds();
        final Set<Long> createdGipsResultIds = context.getCreatedGipsResultIds();
        final Date endDateUsed = context.getEndDateUsed();

        detailedAnalysisPanel.refresh(entityTypeId, entityId, feeCatagoryMo, periodIds, createdGipsResultIds, endDateUsed);
        indicatorsByPeriodPanel.refresh(entityTypeId, entityId, feeCatagoryMo, periodIds, createdGipsResultIds, context.getDates());
        gipsResultChartPanel.refresh(entityTypeId, entityId, periodIds, createdGipsResultIds, endDateUsed);
        gipsResultBestWorstPanel.refresh(entityTypeId, entityId, periodIds, createdGipsResultIds, endDateUsed);
    }


    /**
     * Frequency choices for the combo: toString gives the localised label, and periodId is the
     * value sent as the frequency.
     */
    private static enum HistoricalAnalysis {
        MONTHLY_RESULTS(101, "gips.frequency.monthly"), //$NON-NLS-1$
        QUARTERLY_RESULTS(103, "gips.frequency.quarterly"), //$NON-NLS-1$
        YEARLY_RESULTS(105, "gips.frequency.yearly"); //$NON-NLS-1$

        private final int periodId;
        private final String message;

        HistoricalAnalysis(final int periodId, final String message) {
            this.periodId = periodId;
            this.message = message;
        }

        @Override
        public String toString() {
            // Localised on each call, so the combo shows text in the resource language.
            return ATRResource.getString(message);
        }

        public int getPeriodId() {
            return periodId;
        }
    }

}
