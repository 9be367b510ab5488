/*
 * A Swing panel for choosing a GIPS firm, composite or composite group, together with a currency,
 * reference slot, return setting and end month, then running a results operation and showing what
 * it returns across five tabs. The constructor loads reference data into one shared MoSet, builds
 * the editors and tab panels on that set, and finally selects the single criteria object that the
 * criteria editors edit. Every editor, the selection handler and all tab panels share that MoSet.
 * view() reads the criteria, runs the operation, replaces the result, benchmark, share class,
 * hierarchy, fee and description objects in the set, retitles the borders and refreshes each tab.
 * showResults and showFirmResults preset the criteria from outside and then call view(), so they
 * rely on the layout already being built.
 */
package com.brabetor.client.composites.gips.results.restitution.panel;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.inOptimized;
import static com.brabetor.core.sql.constraints.Constraints.or;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.composite.CompositeReturnSettingsAction;
import com.brabetor.client.components.entities.OptionsUtils;
import com.brabetor.client.composites.gips.results.restitution.CurrencyMoFilter;
import com.brabetor.client.composites.gips.results.restitution.GipsRadioButtonBuilder;
import com.brabetor.client.composites.gips.results.restitution.GipsResultsCriteriaType;
import com.brabetor.client.composites.gips.results.restitution.listener.EntityListenerAndReturnSettingFilter;
import com.brabetor.client.composites.gips.results.restitution.tab.GipsResultTabChangeListener;
import com.brabetor.client.composites.gips.results.restitution.tab.ResultsTab;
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
import com.brabetor.gips.CompositeReturnSettingUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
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
import com.brabetor.metamodel.fee.TOfficeLgType;
import com.brabetor.metamodel.fee.TOfficeType;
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
import com.brabetor.metamodel.misc.EntityDescriptionLgType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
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
import com.brabetor.metamodel.typology.internaltypology.TFeesMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class GipsResultsPanel extends AbstractJMoPanel {
    /**
     * Key of the only GipsResultsCriteriaType object. createAndResetCriteriaMo creates the object
     * with this id, and the constructor then looks it up by the same key to select it.
     */
    private static final Integer CRITERIA_ID = 1;
    /**
     * updateTabsResultsBorder rewrites the title and colour of this border after each view. It is
     * a field so that the same border object can be changed in place and the panel repainted.
     */
    private final TitledBorder tabsPanelBorder =
            BorderFactory.createTitledBorder(ATRResource.getString("results"));
    /**
     * Border of the firm AUM panel, retitled in the same way as the tabs border. It turns red
     * whenever no firm result is available for the date that was used.
     */
    private final TitledBorder firmResultPanelBorder =
            BorderFactory.createTitledBorder(ATRResource.getString("gips.firm.result"));
    /**
     * Read while the border still has its initial colour, before any view recolours it.
     * getBorderColor returns this value when the used end date equals the requested one, which
     * restores the normal colour.
     */
    private final Color tabsPanelBorderTitleColor = tabsPanelBorder.getTitleColor();
    private final TableModelInstanceProvider tableModelInstanceProvider;
    private final MoAccess moAccess;
    /**
     * Not final because loadData assigns it. createLayout hands this same instance to every editor
     * factory and tab panel, so a later reassignment would leave them working on the old set.
     */
    private MoSet moSet;
    /**
     * Holds the current selection of each object type. The criteria, firm, composite, composite
     * group, currency, return setting and firm result selections are all read from here, and
     * several combos and listeners react to its changes.
     */
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private GipsReturnsAndIndicatorsPanel returnsAndIndicatorsAnalysisPanel;
    private GipsDetailedAnalysisPanel detailedAnalysisPanel;
    private JPanel aumAndTabsPanel;
    private JMoComboBox currencyComboBox;
    private GipsIndicatorsByPeriodPanel indicatorsByPeriodPanel;
    private JMoMonthComboBox endDateComboBox;
    private GipsResultChartPanel gipsResultChartPanel;
    private GipsResultBestWorstPanel gipsResultBestWorstPanel;
    /**
     * Computed once, from the GIPS_RESULTS_AT_PTF_LEVEL right, and passed to four of the five tab
     * panels. The detailed analysis panel is the only one that does not receive it.
     */
    private final Access accessToConstituentsResults;
    private GipsRadioButtonBuilder radioButtonBuilder;
    private JMoEditorFactory editorFactory;
    /**
     * Assigned in createCriteriaPanel. Both showResults paths reset it to its first entry before
     * calling view().
     */
    private JMoComboBox returnSettingCombo;

    /**
     * The order of steps matters. loadData must fill moSet before createLayout passes it to the
     * editors and tab panels. The criteria object is found in moSet only because loadData created
     * it, and selecting it comes last, once the editors bound to it exist.
     */
    GipsResultsPanel(TableModelInstanceProvider tableModelInstanceProvider, MoAccess moAccess) {
        this.tableModelInstanceProvider = tableModelInstanceProvider;
        this.moAccess = moAccess;
        this.moAccess.loadCurrenciesWithValuationPoint();
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        // Rights are checked once at construction. A change to the user's rights is not picked up
        // until a new panel is built.
        this.accessToConstituentsResults =
                AccessFactory.init(moAccess, moAccess.getLocale())
                        .accessible(TechUnitRightType.GIPS_RESULTS_AT_PTF_LEVEL);
        loadData();
        createLayout();
        selectionHandler.select(
                this.moSet.findMo(KeyBuilder.createSingle(GipsResultsCriteriaType.INSTANCE, CRITERIA_ID)));
    }

    @Override
    protected void loadData() {
        // Return settings and fee categories are queried on their own, before the main set is
        // built. Each list is needed twice: as objects in the set, and as input for the
        // per-setting detail objects built just below.
        List<ManagedObject> compositeReturnSettingMos = moAccess.runQueries(
                moAccess.startQuery(CompositeReturnSettingType.INSTANCE).selectAll());
        MoList feeCategoryMos = new MoList(moAccess.runQueries(
                moAccess.startQuery(TFeeCategoryType.INSTANCE).selectAll()));
        MoList settingDetailMos =
                createCompositeReturnSettingDetailMos(compositeReturnSettingMos, feeCategoryMos);
        // Builds the shared set in one pass. It holds firms other than ALL_FIRMS, live GIPS
        // composites, portfolios of four types, currency associations, lots and lot members,
        // return setting associations, offices, the initial return type, fee methodology, excess
        // return and log-series objects, cached typologies and users, plus the settings, fee
        // categories and detail objects loaded above.
        moSet = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(
                        moAccess.runQueries(
                                moAccess.startQuery(
                                        GipsFirmType.INSTANCE,
                                        Constraints.notEqual(GipsFirmType.ID, GipsFirmType.ALL_FIRMS))
                                        .selectAll(),
                                moAccess.startQuery(GipsCompositeType.INSTANCE,
                                        and(equal(GipsCompositeType.ID, PortfolioType.ID),
                                                equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE),
                                                equal(PortfolioType.IS_ALIVE, true)))
                                        .select(GipsCompositeType.ID)
                                        .select(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID)
                                        .select(GipsCompositeType.APPROVAL_DATE)
                                        .select(GipsCompositeType.FIRM_ID)
                                        .select(GipsCompositeType.IS_ADMINISTRATIVE),
                                moAccess.startQuery(PortfolioType.INSTANCE, or(
                                        equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE),
                                        equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.STANDARD),
                                        equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.AGGREGATED),
                                        equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.LINKED_FUND)))
                                        .select(PortfolioType.NAME)
                                        .select(PortfolioType.CODE)
                                        .select(PortfolioType.PORTFOLIO_TYPE)
                                        .select(PortfolioType.FDS_FULL_PATH),
                                moAccess.startQuery(GipsCompositeCurrencyAssocType.INSTANCE).selectAll(),
                                moAccess.startQuery(CompositeLotType.INSTANCE).selectAll(),
                                moAccess.startQuery(CompositeLotCompoType.INSTANCE).selectAll(),
                                moAccess.startQuery(CompositeReturnSettingAssocType.INSTANCE).selectAll(),
                                moAccess.startQuery(TOfficeType.INSTANCE).selectAll(),
                                moAccess.startQuery(TOfficeLgType.INSTANCE).selectAll()))
                .addAll(TGipsReturnTypeType.INSTANCE.getInitialMos())
                .addAll(moAccess.getFromCache(
                        TValuationPointType.INSTANCE,
                        TCurrencyType.INSTANCE,
                        TCurrencyLgType.INSTANCE,
                        TFrequencyType.INSTANCE,
                        TFrequencyLgType.INSTANCE,
                        TConfigReferenceTypeType.INSTANCE,
                        TConfigReferenceTypeLgType.INSTANCE,
                        TechUserType.INSTANCE))
                .addAll(TFeesMethodologyType.INSTANCE.getInitialMos())
                .addAll(TStatisticsExcessReturnGeometricType.INSTANCE.getInitialMos())
                .addAll(TLogarithmicReturnSerieType.INSTANCE.getInitialMos())
                .addAll(compositeReturnSettingMos)
                .addAll(feeCategoryMos)
                .addAll(settingDetailMos)
                .getMoSet();
        // Runs after the set exists, because reset needs moSet. It also discards any criteria
        // object left in the set.
        createAndResetCriteriaMo();
    }

    /**
     * Produces one detail object per return setting. Each setting's id, code, name and XML,
     * together with all fee categories, goes to CompositeReturnSettingUtils.xmlToXmlMo. Output
     * order follows input order, and an empty settings list gives an empty MoList.
     */
    private MoList createCompositeReturnSettingDetailMos(List<ManagedObject> compositeReturnSettingMos, MoList feeCategoryMos) {
        MoList settingDetailMos = new MoList();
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

    private void createAndResetCriteriaMo() {
        // The new criteria object has only its id and a reference slot of 1. The return setting
        // and end date stay unset until the user or updateCriteriaMo fills them.
        ManagedObject criteriaMo = ManagedObjectBuilder.init(GipsResultsCriteriaType.INSTANCE)
                .set(GipsResultsCriteriaType.ID, CRITERIA_ID)
                .set(GipsResultsCriteriaType.REFERENCE_SLOT_ID, 1)
                .getMo();
        // reset replaces every criteria object in the set with this one. Repeated loads therefore
        // never leave more than one criteria object for selectionHandler to choose from.
        moSet.reset(new ObjectType[]{GipsResultsCriteriaType.INSTANCE}, Collections.singletonList(criteriaMo));
    }

    /**
     * Writes the three criteria fields through moSet.update, using the key of the last selected
     * criteria object. It needs that object to be selected already, which the constructor does. A
     * null argument is written as given.
     */
    private void updateCriteriaMo(Integer referenceSlotId, Integer returnSettingId, Date endDate) {
        ManagedObject criteriaMo = selectionHandler.getLastSelectedMo(GipsResultsCriteriaType.INSTANCE);
        moSet.update(criteriaMo.getKey(), GipsResultsCriteriaType.REFERENCE_SLOT_ID, referenceSlotId);
        moSet.update(criteriaMo.getKey(), GipsResultsCriteriaType.RETURN_SETTING, returnSettingId);
        moSet.update(criteriaMo.getKey(), GipsResultsCriteriaType.END_DATE, endDate);
    }

    /**
     * Places the criteria panel, with 5-pixel insets, in the first grid row and the AUM-and-tabs
     * panel in the second. The whole grid sits at the centre of a BorderLayout.
     */
    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());
        add(
                GUIGridPanelBuilder.init()
                        .add(createCriteriaPanel(), new Insets(5, 5, 5, 5))
                        .newRow()
                        .add(createFirmAumPanelAndTabsPanel(), new Insets(0, 0, 0, 3), true)
                        .getPanel(),
                BorderLayout.CENTER);
    }

    /**
     * A non-null composite group id always wins. compositeId is used only when the group id is
     * null.
     */
    void showResults(Integer compositeId, Integer compositeGroupId, Date endDate) {
        if (compositeGroupId != null) {
            showResultsForCompositeGroup(compositeGroupId, endDate);
        } else {
            showResultsForComposite(compositeId, endDate);
        }
    }

    /**
     * Does nothing when the id is not in moSet. That covers any composite that is not alive or
     * whose portfolio type is not GIPS_COMPOSITE, because loadData loaded only those.
     */
    private void showResultsForComposite(Integer compositeId, Date endDate) {
        ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
        if (compositeMo == null) return;

        // Picking the composite radio button makes the view options report the composite branch.
        // view() and getSelectedEntityId follow that branch, so the composite selected in the
        // combo becomes the entity.
        radioButtonBuilder.getCompositeRadioButton().setSelected(true);
        radioButtonBuilder.getCompositeCombo().setSelectedItem(compositeMo);
        // Moves the return setting back to the combo's first entry, whatever the user had picked
        // before.
        returnSettingCombo.setSelectedIndex(0);

        // This month combo is the editor for the criteria END_DATE field, and view() reads that
        // field from the criteria object.
        endDateComboBox.setDate(endDate);
        view();
    }

    private void showResultsForCompositeGroup(Integer compositeGroupId, Date endDate) {
        // Looks the group up among CompositeLotType objects, all of which loadData loaded without
        // any filter.
        ManagedObject compositeGroupMo =
                moSet.findMo(KeyBuilder.createSingle(CompositeLotType.INSTANCE, compositeGroupId));
        if (compositeGroupMo == null) return;

        radioButtonBuilder.getCompositeGroupRadioButton().setSelected(true);
        radioButtonBuilder.getGipsCompoGroupCombo().setSelectedItem(compositeGroupMo);
        returnSettingCombo.setSelectedIndex(0);

        endDateComboBox.setDate(endDate);
        view();
    }

    /**
     * Unlike the composite path, this method writes the reference slot, return setting and end
     * date straight into the criteria object. Firm and currency are selected on the handler as
     * well as in their combos, so view() sees them even if the combos do not forward the
     * selection.
     */
    void showFirmResults(Integer firmId, Integer periodId, Integer currencyId,
                         Integer returnSettingId, Integer referenceSlotId, Date calculDate) {
        radioButtonBuilder.getFirmRadioButton().setSelected(true);

        ManagedObject firmMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
        radioButtonBuilder.getFirmCombo().setSelectedItem(firmMo);
        selectionHandler.select(firmMo);

        // The currency is applied only when its id is found among the cached currencies. Otherwise
        // the earlier currency selection stays in force, and view() uses it or falls back to the
        // firm currency.
        ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
        if (currencyMo != null) {
            currencyComboBox.setSelectedItem(currencyMo);
            selectionHandler.select(currencyMo);
        }

        updateCriteriaMo(referenceSlotId, returnSettingId, calculDate);
        view();

        // Comes after view(), because view() refreshes this panel. Selecting the period first
        // would let that refresh replace the choice.
        returnsAndIndicatorsAnalysisPanel.selectPeriod(periodId);
    }

    /**
     * The result is also kept in aumAndTabsPanel, so that updateTabsResultsBorder can repaint both
     * retitled borders with one call.
     */
    private JPanel createFirmAumPanelAndTabsPanel() {
        aumAndTabsPanel = GUIGridPanelBuilder.init()
                .add(createFirmAumPanel())
                .newRow(5)
                .add(createTabbedPane(), true)
                .getPanel();
        return aumAndTabsPanel;
    }

    /**
     * The five tab panels all work on the same moSet, so the objects that view() resets become
     * visible to each of them before their refresh call.
     */
    private JPanel createTabbedPane() {
        returnsAndIndicatorsAnalysisPanel =
                new GipsReturnsAndIndicatorsPanel(
                        ResultsTab.RETURNS_AND_INDICATORS.getTitle(),
                        moSet,
                        tableModelInstanceProvider,
                        accessToConstituentsResults,
                        moAccess);

        indicatorsByPeriodPanel =
                new GipsIndicatorsByPeriodPanel(
                        ResultsTab.INDICATORS_BY_PERIOD.getTitle(),
                        moSet,
                        tableModelInstanceProvider, accessToConstituentsResults, moAccess, true);

        detailedAnalysisPanel =
                new GipsDetailedAnalysisPanel(
                        ResultsTab.DETAILED_ANALYSIS.getTitle(),
                        moSet,
                        descriptionHandler,
                        tableModelInstanceProvider, moAccess, true);

        gipsResultChartPanel =
                new GipsResultChartPanel(
                        ResultsTab.CHART.getTitle(),
                        moSet,
                        descriptionHandler,
                        moAccess,
                        accessToConstituentsResults, true);

        gipsResultBestWorstPanel =
                new GipsResultBestWorstPanel(
                        ResultsTab.BEST_WORST_RESULTS.getTitle(),
                        moSet,
                        descriptionHandler,
                        accessToConstituentsResults, moAccess, true);

        // Each setIndex call records the tab's position, and the positions follow the order in
        // which tabs are added (0 to 4). Reordering the add calls means updating these indices to
        // match.
        JTabbedPane tabbedPane =
                GuiTabbedPanelBuilder.initHorizontal()
                        .add(
                                ResultsTab.RETURNS_AND_INDICATORS.setIndex(0).getTitle(),
                                returnsAndIndicatorsAnalysisPanel)
                        .add(
                                ResultsTab.INDICATORS_BY_PERIOD.setIndex(1).getTitle(),
                                indicatorsByPeriodPanel)
                        .add(ResultsTab.DETAILED_ANALYSIS.setIndex(2).getTitle(), detailedAnalysisPanel)
                        .add(ResultsTab.CHART.setIndex(3).getTitle(), gipsResultChartPanel)
                        .add(
                                ResultsTab.BEST_WORST_RESULTS.setIndex(4).getTitle(),
                                gipsResultBestWorstPanel)
                        .getPanel();
        tabbedPane.setName("tabbedPane");

        // A wrapper panel carries tabsPanelBorder, so its title can change without rebuilding the
        // tabbed pane.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(tabbedPane, BorderLayout.CENTER);
        panel.setName("tabsPanel");
        panel.setBorder(tabsPanelBorder);

        // Registered after all tabs are added, so getSelectedIndex gives the initially selected
        // tab; Swing selects index 0 when the first tab is added. The listener gets all five
        // panels so it can react to tab switches.
        tabbedPane.addChangeListener(
                new GipsResultTabChangeListener(
                        tabbedPane.getSelectedIndex(),
                        returnsAndIndicatorsAnalysisPanel,
                        indicatorsByPeriodPanel,
                        detailedAnalysisPanel,
                        gipsResultChartPanel,
                        gipsResultBestWorstPanel));
        return panel;
    }

    private JPanel createFirmAumPanel() {
        // This factory is separate from the criteria one but uses the same moSet and handler. Its
        // labels therefore show END_AUM and CURRENCY_ID of whichever firm result view() selects,
        // and they go blank when view() clears that selection.
        JMoEditorFactory firmAumEditorFactory =
                new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        JMoLabel endAumLabel = firmAumEditorFactory.getJMoLabel(GipsFirmResultType.END_AUM);

        JPanel firmAumPanel =
                GUIGridPanelBuilder.init()
                        .add(new JLabel(ATRResource.getString("gips.firm.aum")))
                        .add(endAumLabel)
                        .add(new JLabel(ATRResource.getString("currency")))
                        .add(firmAumEditorFactory.getJMoLabel(GipsFirmResultType.CURRENCY_ID))
                        .getFilledPanel();
        firmAumPanel.setName("firmAumPanel");
        firmAumPanel.setBorder(firmResultPanelBorder);

        // The label gets a fixed 200 by 20 size once the grid is built.
        JComponentUtils.resizeComponent(endAumLabel, new Dimension(200, 20));
        return firmAumPanel;
    }

    /**
     * The panel only displays results. It never reports changes, and commit() does nothing but
     * return success.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return true;
    }

    private JPanel createCriteriaPanel() {
        // Stored in a field because createViewButton, called further down this method, builds its
        // button through the same factory.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        // Built before the currency combo, because that combo's filter reads radioButtonBuilder's
        // view options through the field each time it prepares.
        radioButtonBuilder =
                new GipsRadioButtonBuilder(moSet, selectionHandler, moAccess, editorFactory).build();

        currencyComboBox = createCurrencyComboBox(editorFactory);
        radioButtonBuilder.setCurrencyComboBox(currencyComboBox);

        // The reference slot editor is bound to the criteria REFERENCE_SLOT_ID field, whose
        // initial value comes from createAndResetCriteriaMo.
        JMoComboBox referenceSlotCombo = (JMoComboBox) editorFactory.getEditor(GipsResultsCriteriaType.REFERENCE_SLOT_ID, false);

        // One object plays two roles: it filters the return setting combo, and it listens for
        // firm, composite and composite group selections. The combo is created with the filter and
        // then handed back to it, because the filter needs the combo and the combo needs the
        // filter.
        final EntityListenerAndReturnSettingFilter entityListenerAndReturnSettingFilter =
                new EntityListenerAndReturnSettingFilter(moSet);
        returnSettingCombo = (JMoComboBox) editorFactory.getEditor(GipsResultsCriteriaType.RETURN_SETTING, false, entityListenerAndReturnSettingFilter);
        entityListenerAndReturnSettingFilter.setReturnSettingCombo(returnSettingCombo);
        selectionHandler.addListener(GipsFirmType.INSTANCE, entityListenerAndReturnSettingFilter);
        selectionHandler.addListener(GipsCompositeType.INSTANCE, entityListenerAndReturnSettingFilter);
        selectionHandler.addListener(CompositeLotType.INSTANCE, entityListenerAndReturnSettingFilter);

        endDateComboBox = editorFactory.getJMoMonthDateComboBox(GipsResultsCriteriaType.END_DATE);

        // Three grid rows, each with a radio button and its selection panel. The currency,
        // reference slot and return setting editors sit on the right of these rows, with the
        // open-settings button after the return setting.
        JPanel criteriasPanel =
                GUIGridPanelBuilder.init()
                        .add(radioButtonBuilder.getFirmRadioButton())
                        .add(radioButtonBuilder.getFirmPanel())
                        .add(descriptionHandler.getName(TCurrencyType.INSTANCE), currencyComboBox, 3)
                        .newRow()
                        .add(radioButtonBuilder.getCompositeRadioButton())
                        .add(radioButtonBuilder.getCompositePanel())
                        .add(descriptionHandler.getName(GipsResultsCriteriaType.REFERENCE_SLOT_ID), referenceSlotCombo, 3)
                        .newRow()
                        .add(radioButtonBuilder.getCompositeGroupRadioButton())
                        .add(radioButtonBuilder.getCompositeGroupPanel())
                        .add(descriptionHandler.getName(GipsResultsCriteriaType.RETURN_SETTING), returnSettingCombo, 2)
                        .add(createOpenReturnSettingButton())
                        .newRow()
                        .getFilledPanel();

        // The bottom row puts the end month on the left and the view button on the right of a
        // BorderLayout, beneath the criteria grid.
        JPanel datePanel = GUIGridPanelBuilder.init()
                .add(new JLabel(descriptionHandler.getName(GipsResultsCriteriaType.END_DATE)), new Insets(5, 10, 5, 5))
                .add(endDateComboBox, new Insets(5, 10, 5, 5)).getPanel();
        JPanel viewPanel = GUIGridPanelBuilder.init()
                .add(createViewButton()).getPanel();
        JPanel criteriasLastLinePanel = new JPanel(new BorderLayout());
        criteriasLastLinePanel.add(datePanel, BorderLayout.WEST);
        criteriasLastLinePanel.add(viewPanel, BorderLayout.EAST);

        JPanel criteriasWithViewButtonPanel = new JPanel(new BorderLayout());
        criteriasWithViewButtonPanel.add(criteriasPanel, BorderLayout.WEST);
        criteriasWithViewButtonPanel.add(criteriasLastLinePanel, BorderLayout.SOUTH);
        criteriasWithViewButtonPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
        criteriasWithViewButtonPanel.setName("criteriasWithViewButtonPanel");

        // Resizes the combos only after they have been placed, giving all of them one 300 by 20
        // size.
        radioButtonBuilder.resizeAllCombobox(new Dimension(300, 20));
        return criteriasWithViewButtonPanel;
    }

    private JButton createOpenReturnSettingButton() {

        // The supplier is evaluated when the action runs, so it always opens the return setting
        // selected at that moment, not the one selected when the button was built.
        MoOpenFrameAction action = CompositeReturnSettingsAction.create(moAccess,
                () -> selectionHandler.getLastSelectedMo(CompositeReturnSettingType.INSTANCE));

        // The override ANDs every enable request with the action's own state. The selection
        // handler can therefore never enable the button while the action is disabled.
        final JMoFrameButton viewSettingBtn = new JMoFrameButton(action, CompositeReturnSettingType.INSTANCE, selectionHandler) {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled && action.isEnabled());
            }
        };
        viewSettingBtn.setName("viewSettingBtn");
        viewSettingBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        // Starts disabled until a return setting selection comes in.
        viewSettingBtn.setEnabled(false);
        viewSettingBtn.setHideActionText(true);
        return viewSettingBtn;
    }

    private JMoComboBox createCurrencyComboBox(JMoEditorFactory editorFactory) {

        // The provider is anonymous and reads its inputs lazily. Every prepare() call sees the
        // current view option and the current entity id, which it gets from getSelectedEntityId.
        CurrencyMoFilter currencyMoFilter = new CurrencyMoFilter(
                new CurrencyMoFilter.DataInputProvider() {
                    @Override
                    public void visitOptions(OptionsUtils.OptionsVisitor optionsVisitor) {
                        radioButtonBuilder.getViewOptions().visit(optionsVisitor);
                    }

                    @Override
                    public Integer getSelectedEntityId() {
                        return GipsResultsPanel.this.getSelectedEntityId();
                    }
                },
                moSet

        );

        // The combo both writes currency selections into selectionHandler, through
        // SelectionChange.Default, and receives the filter above. getSelectedCurrencyId relies on
        // that handler selection.
        final JMoComboBox ccyComboBox =
                editorFactory.getSelectionComboBox(
                        TCurrencyType.ID,
                        currencyMoFilter,
                        true,
                        new SelectionChange.Default(TCurrencyType.INSTANCE, selectionHandler),
                        new CurrencyNullStringifier());

        // Each of the three listeners re-prepares the filter and refreshes the combo. The list of
        // currencies on offer is recomputed whenever the firm, composite or composite group
        // selection changes.
        selectionHandler.addListener(GipsFirmType.INSTANCE, (MoSingleSelectionListener) gipsFirmMo -> {
            currencyMoFilter.prepare();
            ccyComboBox.refresh();
        });

        selectionHandler.addListener(GipsCompositeType.INSTANCE, (MoSingleSelectionListener) compositeMo -> {
            currencyMoFilter.prepare();
            ccyComboBox.refresh();
        });

        selectionHandler.addListener(CompositeLotType.INSTANCE, (MoSingleSelectionListener) compositeGroupMo -> {
            currencyMoFilter.prepare();
            ccyComboBox.refresh();
        });
        return ccyComboBox;
    }

    private JComponent createViewButton() {
        // The button is bound to CompositeReturnSettingType selection. Its action ignores the
        // selected object and calls view(), which reads everything from the criteria and the
        // handler.
        JButton viewBtn =
                editorFactory.getJMoButton(
                        JMoButtonBuilder.initWithObjectType(CompositeReturnSettingType.INSTANCE)
                                .withSelectionHandler(selectionHandler)
                                .withActionFunctor(selectedMo -> view())
                                .withIcon(IconsResource.getImageIcon("preview.icon"))
                                .withLabel(ATRResource.getString("button.View"))
                                .withName("viewButton"));
        // Starts disabled until a return setting is selected.
        viewBtn.setEnabled(false);
        return viewBtn;
    }

    /**
     * The full results pass: resolve the entity, run the operation, pick a firm result, retitle
     * the borders and refresh every tab. It stops at once, changing nothing, when no entity is
     * selected for the active radio option.
     */
    private void view() {
        Integer entityId = getSelectedEntityId();
        if (entityId == null) return;

        ManagedObject gipsResultsCriteriaMo =
                selectionHandler.getLastSelectedMo(GipsResultsCriteriaType.INSTANCE);
        // This is the requested date. The operation reports the date it actually used, which can
        // differ, and the border colour shows that difference.
        Date endDate = gipsResultsCriteriaMo.get(GipsResultsCriteriaType.END_DATE);

        int entityTypeId = getSelectedEntityTypeId();
        Integer selectedCurrencyId = getSelectedCurrencyId();


        GipsResultsOperationContext context = runOperationAndUpdateMoSet(
                gipsResultsCriteriaMo, entityTypeId, entityId, selectedCurrencyId);

        // When no matching firm result exists the selection is cleared. Otherwise the AUM labels
        // would keep showing the previous view's firm result, which reset has already removed from
        // the set.
        ManagedObject firmResultMoToSelect =
                getFirmResultMoToSelect(context.getFirmResultMos(), selectedCurrencyId);
        if (firmResultMoToSelect == null) {
            selectionHandler.clearSelection(GipsFirmResultType.INSTANCE);
        } else {
            selectionHandler.select(firmResultMoToSelect);
        }
        final ManagedObject firmResultMo =
                selectionHandler.getLastSelectedMo(GipsFirmResultType.INSTANCE);

        // Passes the result count and the firm result read back from the handler, so the titles
        // reflect the selection that was actually made.
        updateTabsResultsBorder(endDate, context.getGipsResultMos().size(), firmResultMo, context.getEndDateUsed());

        // The fee category comes from the criteria's current return setting. If no detail object
        // matches, the lookup yields whatever findTargetMo returns for a null source.
        refreshPanelsInTabs(entityTypeId, entityId,
                getSelectedReturnSettingFeeCatagory(gipsResultsCriteriaMo),
                context.getPeriodIds(),
                context.getCreatedGipsResultIds(),
                context.getEndDateUsed());
    }


    private ManagedObject getSelectedReturnSettingFeeCatagory(ManagedObject gipsResultsCriteriaMo) {
        Integer returnSettingId = gipsResultsCriteriaMo.get(GipsResultsCriteriaType.RETURN_SETTING);
        // Detail objects share their id with the return setting, so the criteria RETURN_SETTING
        // value selects one. The first match is taken, or null if none.
        ManagedObject returnSettingXmlMo = moSet.find(CompositeReturnSettingXmlType.INSTANCE, CompositeReturnSettingXmlType.ID, returnSettingId).getFirstOrNull();

        return MoLinkUtils.findTargetMo(returnSettingXmlMo, CompositeReturnSettingXmlType.FEE_CATEGORY, moSet);
    }

    /**
     * The firm id is taken from the first firm result only. Example: results belong to firm 4 and
     * no currency is selected. The firm's CURRENCY_ID, say 2, is read, and the first firm result
     * with FIRM_ID 4 and CURRENCY_ID 2 is returned. An empty list, or no result in that currency,
     * yields null.
     */
    private ManagedObject getFirmResultMoToSelect(List<ManagedObject> gipsFirmResultMos,
                                                  Integer selectedCurrencyId) {
        if (!gipsFirmResultMos.isEmpty()) {
            Integer firmId = gipsFirmResultMos.get(0).get(GipsFirmResultType.FIRM_ID);

            Integer currencyId = selectedCurrencyId;
            if (currencyId == null) {
                ManagedObject firmMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
                currencyId = firmMo.get(GipsFirmType.CURRENCY_ID);
            }

            List<ManagedObject> firmResultMosFilteredByCurrency =
                    getFirmResultMosFilteredByCurrency(firmId, currencyId);
            if (!firmResultMosFilteredByCurrency.isEmpty()) {
                return firmResultMosFilteredByCurrency.get(0);
            }
        }
        return null;
    }

    private List<ManagedObject> getFirmResultMosFilteredByCurrency(Integer firmId, Integer currencyId) {
        // Both field filters must match. The order of the results follows what getAll returns.
        return moSet.getAll(GipsFirmResultType.INSTANCE, new AndFilter(
                new MoFieldFilter(GipsFirmResultType.FIRM_ID, firmId),
                new MoFieldFilter(GipsFirmResultType.CURRENCY_ID, currencyId)));
    }

    /**
     * Maps the active radio option to the entity type id that the operation receives: 58 for firm,
     * 60 for composite and 73 for composite lot. Portfolio and portfolio lot leave the default of
     * -1.
     */
    private int getSelectedEntityTypeId() {
        // A one-element array lets the anonymous visitor write the result back. A captured local
        // variable must be effectively final.
        final int[] entityTypeId = {-1};
        radioButtonBuilder.getViewOptions().visit(
                new OptionsUtils.OptionsVisitor() {
                    @Override
                    public void visitFirm() {
                        entityTypeId[0] = 58;
                    }

                    @Override
                    public void visitComposite() {
                        entityTypeId[0] = 60;
                    }

                    @Override
                    public void visitPortfolioLot() {
                    }

                    @Override
                    public void visitPortfolio() {
                    }

                    @Override
                    public void visitCompositeLot() {
                        entityTypeId[0] = 73;
                    }
                });
        return entityTypeId[0];
    }

    /**
     * Returns the id of the last selected firm, composite or composite group, depending on the
     * active option. It returns null for the portfolio options or when nothing of that type is
     * selected, and view() then stops.
     */
    private Integer getSelectedEntityId() {
        final Integer[] entityId = {null};


        radioButtonBuilder.getViewOptions().visit(
                new OptionsUtils.OptionsVisitor() {
                    @Override
                    public void visitFirm() {
                        ManagedObject selectedFirmMo =
                                selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
                        if (selectedFirmMo == null) return;

                        entityId[0] = selectedFirmMo.get(GipsFirmType.ID);
                    }

                    @Override
                    public void visitComposite() {
                        ManagedObject selectedGipsCompositeMo =
                                selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
                        if (selectedGipsCompositeMo == null) return;

                        entityId[0] = selectedGipsCompositeMo.get(GipsCompositeType.ID);
                    }

                    @Override
                    public void visitPortfolioLot() {
                    }

                    @Override
                    public void visitPortfolio() {
                    }

                    @Override
                    public void visitCompositeLot() {
                        ManagedObject selectedCompositeGroupMo =
                                selectionHandler.getLastSelectedMo(CompositeLotType.INSTANCE);
                        if (selectedCompositeGroupMo == null) return;

                        entityId[0] = selectedCompositeGroupMo.get(CompositeLotType.ID);
                    }
                });
        return entityId[0];
    }

    private void updateTabsResultsBorder(Date endDate, int gipsResultMosSize, ManagedObject firmResultMo, Date usedEndDate) {

        // A null used date means the operation found nothing at all. Both borders show red "not
        // found" titles and the method returns before any date formatting.
        if (usedEndDate == null) {
            /* nothing found */
            tabsPanelBorder.setTitle(ATRResource.getString("noResultsFound"));
            tabsPanelBorder.setTitleColor(Color.RED);

            firmResultPanelBorder.setTitle(ATRResource.getString("gips.noFirmResultsFound"));
            firmResultPanelBorder.setTitleColor(Color.RED);
            aumAndTabsPanel.repaint();
            return;
        }
        // Red when the used date differs from the requested one. Example: a view for one month end
        // that falls back to an earlier month end gets red titles even when results exist.
        Color borderColor = getBorderColor(endDate, usedEndDate);

        // The firm border turns red whenever no firm result was selected, whatever the two dates
        // are.
        if (firmResultMo == null) {
            firmResultPanelBorder.setTitle(ATRResource.getString("gips.no.firm.result.at") + " " + DateUtils.formatLocalised(usedEndDate));
            firmResultPanelBorder.setTitleColor(Color.RED);
        } else {
            firmResultPanelBorder.setTitle(ATRResource.getString("gips.firm.result.at") + " " + DateUtils.formatLocalised(usedEndDate));
            firmResultPanelBorder.setTitleColor(borderColor);
        }

        // With zero composite results the tabs border is red and says nothing was found at the
        // used date. With results it shows the used date in the colour chosen above.
        if (gipsResultMosSize <= 0) {
            tabsPanelBorder.setTitle(ATRResource.getString("noResultsFoundAt") + " " + DateUtils.formatLocalised(usedEndDate));
            tabsPanelBorder.setTitleColor(Color.RED);
        } else {
            tabsPanelBorder.setTitle(ATRResource.getString("gips.results.resultsAt") + " " + DateUtils.formatLocalised(usedEndDate));
            tabsPanelBorder.setTitleColor(borderColor);
        }
        // The title changes live in border objects, not in components, so the panel has to be
        // repainted for them to show.
        aumAndTabsPanel.repaint();
    }

    private Color getBorderColor(Date endDate, Date usedEndDate) {
        if (!DateUtils.equals(usedEndDate, endDate)) {
            return Color.RED;
        } else {
            return tabsPanelBorderTitleColor;
        }
    }

    private GipsResultsOperationContext runOperationAndUpdateMoSet(
            ManagedObject gipsResultsCriteriaMo,
            Integer entityTypeId,
            Integer entityId,
            Integer selectedCurrencyId) {

        // Context arguments, in order: entity type, entity id, requested end date, two nulls and
        // false, the currency (possibly null), reference slot and return setting from the
        // criteria, an error dialog parented on this panel, and whether the user has full
        // ACCESS_TO_ALL_GIPS_RESULTS.
        GipsResultsOperationContext operationContext =
                new GipsResultsOperationContext(
                        entityTypeId,
                        entityId,
                        gipsResultsCriteriaMo.get(GipsResultsCriteriaType.END_DATE),
                        null,
                        null,
                        false,
                        selectedCurrencyId,
                        gipsResultsCriteriaMo.get(GipsResultsCriteriaType.REFERENCE_SLOT_ID),
                        gipsResultsCriteriaMo.get(GipsResultsCriteriaType.RETURN_SETTING),
                        new MoOperationErrorCallbackDialog(this),
                        moAccess.isFullAccess(TechUnitRightType.ACCESS_TO_ALL_GIPS_RESULTS));

        // runOperation fills the context, and everything below reads its result lists.
        moAccess.runOperation(operationContext);
        MoList gipsResultMos = new MoList(operationContext.getGipsResultMos());
        // reset replaces every composite result in the set. An empty list therefore clears the
        // results of the previous view instead of leaving them behind.
        moSet.reset(new ObjectType[]{GipsCompositeResultType.INSTANCE}, gipsResultMos);

        List<ManagedObject> gipsFirmResultMos = operationContext.getFirmResultMos();
        // Firm results are replaced the same way. This must happen before getFirmResultMoToSelect
        // searches the set for them.
        moSet.reset(new ObjectType[]{GipsFirmResultType.INSTANCE}, gipsFirmResultMos);

        /* All Benchmark are not required for GIPS Tab,
         * only the ones used in results */
        Set<Integer> gipsCompositeResultsCompositeIds = gipsResultMos.getUniqueValues(GipsCompositeResultType.COMPOSITE_ID);
        // Loads only the benchmarks referenced by the current results, with just their names and
        // codes. These also replace any benchmarks from earlier views.
        MoList benchmarkMoList = moAccess.startQuery(
                BenchmarkType.INSTANCE,
                inOptimized(BenchmarkType.BENCH_ID,
                        gipsResultMos.getUniqueValues(GipsCompositeResultType.BENCH_ID)))
                .select(BenchmarkType.BENCH_NAME)
                .select(BenchmarkType.BENCH_CODE).execute();
        moSet.reset(BenchmarkType.INSTANCE, benchmarkMoList);

        // Loads the share classes of portfolios that are children of a result composite, by
        // joining share class PORTF_ID to hierarchy CHILD_PTF_ID.
        moSet.reset(PortfolioShareClassType.INSTANCE, moAccess.startQuery(PortfolioShareClassType.INSTANCE,
                        and(
                                equal(PortfolioShareClassType.PORTF_ID, PortfolioHierarchyCompositionType.CHILD_PTF_ID),
                                in(PortfolioHierarchyCompositionType.PARENT_PTF_ID, gipsCompositeResultsCompositeIds)))
                        .select(PortfolioShareClassType.NAME)
                        .select(PortfolioShareClassType.PSH_CODE)
                        .select(PortfolioShareClassType.PORTF_ID)
                        .select(PortfolioShareClassType.IS_LOM)
                        .select(PortfolioShareClassType.IS_GIPS)
                        .execute());

        moSet.reset(PortfolioHierarchyCompositionType.INSTANCE, moAccess.startQuery(PortfolioHierarchyCompositionType.INSTANCE,
                        in(PortfolioHierarchyCompositionType.PARENT_PTF_ID, gipsCompositeResultsCompositeIds))
                        .selectAll()
                        .execute());

        moSet.reset(PortfolioHierarchyCompositionDetailsType.INSTANCE, moAccess.startQuery(PortfolioHierarchyCompositionDetailsType.INSTANCE,
                        in(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID, gipsCompositeResultsCompositeIds))
                        .selectAll()
                        .execute());

        // Fees and fee versions are limited to the ids that appear in the composite results.
        moSet.reset(FeeType.INSTANCE, moAccess.startQuery(FeeType.INSTANCE,
                        in(FeeType.ID, gipsResultMos.getUniqueValues(GipsCompositeResultType.FEE_ID)))
                        .selectAll()
                        .execute());

        // Fee version ids are held in a variable because both the fee version query and the
        // description query use them.
        Set<Integer> feeVersionIds = gipsResultMos.getUniqueValues(GipsCompositeResultType.FEE_VERSION_ID);
        moSet.reset(FeeVersionType.INSTANCE, moAccess.startQuery(FeeVersionType.INSTANCE,
                        in(FeeVersionType.ID, feeVersionIds))
                        .selectAll()
                        .execute());

        // Loads the fee version descriptions in the locale's language only. Versions without a
        // description in that language get none.
        moSet.reset(EntityDescriptionLgType.INSTANCE, moAccess.startQuery(EntityDescriptionLgType.INSTANCE,
                        and(equal(EntityDescriptionLgType.ENTITY_TYPE_ID, TEntityTypeType.FEE_VERSION),
                                in(EntityDescriptionLgType.ENTITY_ID, feeVersionIds),
                                equal(EntityDescriptionLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()))
                )
                .selectAll()
                .execute());

        return operationContext;
    }

    /**
     * Returns null when no currency is selected. The operation then gets a null currency, and
     * getFirmResultMoToSelect falls back to the firm's own currency.
     */
    private Integer getSelectedCurrencyId() {
        ManagedObject selectedCurrencyMo =
                selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
        if (selectedCurrencyMo == null) return null;

        return selectedCurrencyMo.get(TCurrencyType.ID);
    }

    /**
     * All five panels get the same entity, periods and created result ids. The fee category goes
     * only to the first three. The indicators-by-period panel gets an empty list instead of the
     * used end date.
     */
    private void refreshPanelsInTabs(int entityTypeId,
                                     Integer entityId,
                                     ManagedObject feeCatagoryMo,
                                     List<Integer> periodIds,
                                     Set<Long> createdGipsResultIds,
                                     Date endDateUsed) {
        returnsAndIndicatorsAnalysisPanel.refresh(
                entityTypeId, entityId, feeCatagoryMo, periodIds, createdGipsResultIds, endDateUsed);
        detailedAnalysisPanel.refresh(
                entityTypeId, entityId, feeCatagoryMo, periodIds, createdGipsResultIds, endDateUsed);
        indicatorsByPeriodPanel.refresh(
                entityTypeId, entityId, feeCatagoryMo, periodIds, createdGipsResultIds, Collections.emptyList());
        gipsResultChartPanel.refresh(
                entityTypeId, entityId, periodIds, createdGipsResultIds, endDateUsed);
        gipsResultBestWorstPanel.refresh(
                entityTypeId, entityId, periodIds, createdGipsResultIds, endDateUsed);
    }
}
