/*
 * Shows stored asset allocation results for a chosen portfolio, configuration and date. The user
 * sets these three values and presses View. The panel then looks backward for the latest stored
 * run, titles the synthesis section with that run date, and fills the component-setting combo with
 * only the settings that have results for that run. Picking a setting shows its weighting,
 * valuation and look-through details and runs the operation that fills the results table and
 * benchmark. The MoSet in the shared MoPanelContext and its selection handler link these steps. A
 * cache of component-setting objects supplies the ids for the backward search and the combo's
 * contents.
 */
package com.brabetor.client.assetallocation.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.assetallocation.settings.AssetAllocationSettingShortcut;
import com.brabetor.client.components.portfolio.FlagConfigComboMoFilter;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.field.DoubleFormatterFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.NotNullMoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoViewPanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.assetallocation.operations.AssetAllocationOperationContext;
import com.brabetor.interfaces.assetallocation.settings.pojo.AssetAllocationReportComponentSetting;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationReportComponentSettingXmlType;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationWeighingMode;
import com.brabetor.interfaces.assetallocation.tools.AssetAllocationSettingsUtils;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingLgType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.FundInFundDynamicSettingsType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeLgType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationSortModeType;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationValuationTypeType;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationWeightingModeType;
import com.brabetor.metamodel.typology.internaltypology.TLookThroughTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * Panel about Asset allocation result
 */
public class AssetAllocationResultsPanel extends AbstractJMoViewPanel {

    /**
     * Row height in pixels, used for the minimum text-box sizes and the shortcut button's
     * preferred height.
     */
    private static final int HEIGHT = 22;
    /**
     * Component-setting objects loaded so far. The constructor fills it with every setting of
     * component type -1, and each later View reloads the matching entries. Its ids limit the
     * backward date search, and a filtered view of it becomes the combo's contents.
     */
    private final List<ManagedObject> cacheComponentSetting = new ArrayList<>();

    private final MoPanelContext panelContext;

    private AssetAllocationTableResultsPanel resultsPanel;
    /**
     * Built on each View that finds a run and then reused for each component-setting choice. It
     * stays null until the first successful View, which is why the setting combo stays disabled
     * until then.
     */
    private AssetAllocationOperationContext.Builder operationContextBuilder;

    private FlagConfigComboMoFilter configComboFilter;
    private JMoFilterableCombo componentSettingComboBox;
    private JTextField benchmark;
    private JPanel synthesisPanel;
    private JMoFilterableCombo portfolioCombo;
    private GUIDateComboBox endDate;
    private JButton viewButton;
    private JMoComboBox configCombo;
    /**
     * Set from the selected component setting each time a non-null setting is chosen.
     */
    private boolean doNotStoreInstrumentLevel;

    /**
     * Portfolio filtering is switched on before loadMoset so that the portfolio query it runs is
     * filtered. panelContext must exist before createLayout, which reads it throughout.
     */
    AssetAllocationResultsPanel(final MoAccess moAccess, boolean isRightReadOnly) {
        // for portfolio combo
        moAccess.useFiltering(PortfolioType.INSTANCE);

        panelContext = MoPanelContextBuilder.init(moAccess, loadMoset(moAccess))
                .withReadOnly(isRightReadOnly)
                .withMoSelectionHandler(new MoSelectionHandler())
                .getPanelContext();
        createLayout();
    }

    /**
     * Returns a help context keyed on the asset allocation module name, so help opens on this
     * screen's module.
     */
    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.ASSET_ALLOCATION.getModuleName());
    }

    /**
     * Builds the panel's MoSet from three sources: cached dictionary types, queried portfolios,
     * parameters, indicators, setting labels, benchmark links and benchmark names, and the fixed
     * initial objects of the typology, look-through and sort-mode types. As a side effect it also
     * primes the component-setting cache before the set is returned.
     */
    private MoSet loadMoset(MoAccess moAccess) {
        MoSet moSet = MoSetBuilder.init(moAccess.getLocale())
                //Dictionary
                .addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE,
                        TPortfConfigLgType.INSTANCE,
                        TTypogenTypeType.INSTANCE,
                        TTypogenTypeLgType.INSTANCE,
                        THoldingTypeType.INSTANCE)
                )
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint()).selectAll(),
                        moAccess.startQuery(ATTRParamType.INSTANCE).selectAll(),

                        moAccess.startQuery(TIndicatorTypeType.INSTANCE).selectAll(),
                        moAccess.startQuery(TIndicatorTypeLgType.INSTANCE).selectAll(),

                        moAccess.startQuery(AssetAllocationReportComponentSettingLgType.INSTANCE).selectAll(),

                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.equal(ATTRLinkAttrPtfBenchType.IS_ASSET_ALLOCATION, Boolean.TRUE))
                                .select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                                .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
                                .select(ATTRLinkAttrPtfBenchType.SEGMENT_ID)
                                .select(ATTRLinkAttrPtfBenchType.BENCH_ID)
                                .select(ATTRLinkAttrPtfBenchType.IS_DEFAULT)
                                .select(ATTRLinkAttrPtfBenchType.END_DATE),

                        moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark()).select(BenchmarkType.BENCH_NAME)

                ))
                .addAll(TypologyDescriptionType.INSTANCE.getInitialMos())
                .addAll(TLookThroughTypeType.INSTANCE.getInitialMos())
                .addAll(TAssetAllocationSortModeType.INSTANCE.getInitialMos())
                .getMoSet();

        // NULL_CONSTRAINT adds no extra condition, so every setting of component type -1 is
        // cached. This is the id set used by the first backward search.
        loadCacheComponentSettings(moAccess, Constraint.NULL_CONSTRAINT);

        return moSet;
    }

    /**
     * Queries component settings of component type -1 that also satisfy the given constraint,
     * selecting only id, name, code and XML.
     */
    private void loadCacheComponentSettings(MoAccess moAccess, Constraint constraints) {
        // load component settings matching the constraints
        MoList componentMoList = moAccess.startQuery(AssetAllocationReportComponentSettingType.INSTANCE,
                Constraints.and(
                        Constraints.equal(AssetAllocationReportComponentSettingType.COMPONENT_TYPE_ID, -1),
                        constraints)
        )
                .select(AssetAllocationReportComponentSettingType.ID)
                .select(AssetAllocationReportComponentSettingType.NAME)
                .select(AssetAllocationReportComponentSettingType.CODE)
                .select(AssetAllocationReportComponentSettingType.XML)
                .execute();

        // Replace the reloaded entries, keep the others
        cacheComponentSetting.removeAll(componentMoList);
        // Removing and then re-adding refreshes entries that were already cached and adds any new
        // ones. Entries the query did not return are kept. For example, if the cache holds
        // settings 1, 2 and 3 and the query returns 2 and 5, the cache ends up holding 1, 3, 2 and
        // 5.
        cacheComponentSetting.addAll(componentMoList);
    }

    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());

        // One editor factory bound to panelContext builds every combo, so all of them share the
        // same MoSet and selection handler.
        JMoEditorFactory editorFactory = new JMoEditorFactory(panelContext);

        // top panel
        PortfolioPanel portfPanel = PortfolioComboBoxBuilder.init(editorFactory)
                .get(panelContext.getMoAccess(), panelContext.getSelectionHandler());
        // This must run before initViewButton, because it creates viewButton, configCombo and
        // endDate, which initViewButton wires together.
        JPanel selectionPanel = createSelectionPanel(editorFactory, portfPanel);
        // This creates componentSettingComboBox and benchmark, which the View action and the
        // result listener use later.
        synthesisPanel = createSynthesisPanel(editorFactory);
        initViewButton(portfPanel, configCombo, endDate);

        // Called after createSynthesisPanel, so the synthesis listener on the component-setting
        // type is registered before the results listener.
        JPanel resultsPanel = createResultsPanel();

        JPanel upPanel = GUIGridPanelBuilder.init()
                .add(selectionPanel)
                .newRow().add(synthesisPanel)
                .getPanel();

        // The selection and synthesis sections sit, scrollable, above a split divider, with the
        // results table below.
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
                .setTop(new JScrollPane(upPanel))
                .setBottom(resultsPanel)
                .getSplitPane();
        add(splitPane, BorderLayout.CENTER);
    }


    /**
     * Portfolio/Config/Date combo + view button
     */
    private JPanel createSelectionPanel(JMoEditorFactory editorFactory, PortfolioPanel portfPanel) {

        // The combo is kept in a field so that initialiseSelection can set the portfolio from
        // outside.
        portfolioCombo = portfPanel.getCombo();

        // Config query
        configComboFilter = new FlagConfigComboMoFilter(FlagConfigComboMoFilter.FilterType.WITHOUT_ALL_CONFIG, panelContext.getSelectionHandler(), panelContext.getMoSet());
        // The config combo lists only the configs that the flag filter lets through, drawing on
        // the shared selection handler and MoSet.
        configCombo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configComboFilter, false, SelectionChange.NULL,
                (mo, moSet) -> {
                    // When nothing is selected, the combo shows an empty string instead of a
                    // description.
                    if (mo == null) {
                        return "";
                    }
                    //we also want the ext name
                    MoStringifier stringifier = panelContext.getDescriptionHandler().getStringifier(TPortfConfigType.INSTANCE);
                    return stringifier.toString(mo, moSet);
                }
        );

        // Date combo
        endDate = new GUIDateComboBox(panelContext.getMoAccess().getLocale());
        // The date defaults to today, so a View without a date change searches backward from
        // today.
        endDate.setDate(new Date());
        endDate.setName("date");

        // don't worry about removing we never remove listeners
        panelContext.getSelectionHandler().addListener(PortfolioType.INSTANCE, (NotNullMoSingleSelectionListener) mo -> {
            // When the portfolio changes, the filter's config ids are reset and the combo is
            // refreshed, so the config list is rebuilt for the newly chosen portfolio.
            configComboFilter.resetConfigIdsForPortfolio();
            configCombo.refresh();
        });

        // Button
        viewButton = new JButton(ATRResource.getString("button.View"));
        viewButton.setIcon(IconsResource.getImageIcon("preview.icon"));
        // The first row holds the portfolio and date; the second holds the configuration with the
        // View button at the end of the line.
        return GUIGridPanelBuilder.init()
                .addLabel(ATRResource.getString("portfolio"))
                .add(portfPanel, 1, GUIGridPanelBuilder.NULL_INSETS, 0.0)

                .addLabel(ATRResource.getString("AA04.selection.date"))
                .add(endDate)
                .insertFiller()
                .newRow()
                .add(ATRResource.getString("configuration"), configCombo)


                .addComponentAtEndOfTheLine(viewButton)

                .getSectionPanel("AA04.selection", false);
    }

    /**
     * Runs when the view button is clicked with a valid Portfolio/Config/Date combination.
     */
    private void initViewButton(final PortfolioPanel portfPanel, JMoComboBox configCombo, GUIDateComboBox date) {
        // The old results are always cleared first, even when the selection is incomplete or no
        // run is found. That way the table never shows data for a selection it does not match.
        viewButton.addActionListener(e -> {
                    resetDataOnViewAction();

                    ManagedObject selectedPtfMo = portfPanel.getCombo().getSelectedItem();
                    ManagedObject selectedConfigMo = configCombo.getSelectedMo();
                    // If any of portfolio, config or date is missing, nothing more happens and the
                    // setting combo stays disabled.
                    if (selectedPtfMo != null && selectedConfigMo != null && date.getDate() != null) {

                        Integer configId = selectedConfigMo.get(TPortfConfigType.ID);
                        Integer ptfId = selectedPtfMo.get(PortfolioType.ID);

                        // SEARCH BACKWARD
                        Date realDate = getDateWithBackwardSearch(date.getDate(), configId, ptfId, AssetAllocationReportResultType.END_DATE);

                        // With no run on or before the chosen date, the title shows the chosen
                        // date in red. The benchmark field keeps its previous text.
                        if (realDate == null) {
                            // NO RUN FOUND
                            updateTitleSynthetis(realDate);
                            // HERE we do not remove benchmark
                            return;
                        }

                        // The combo is limited to the settings that produced results on the date
                        // found, not the date chosen.
                        updateAvailableComponentSetting(ptfId, configId, realDate);

                        updateTitleSynthetis(realDate);

                        // ACTIVATE COMBO COMPONENT SETTING
                        operationContextBuilder = AssetAllocationOperationContext.Builder.init(
                                ptfId,
                                realDate,
                                panelContext.getMoAccess().getLocale().getLanguage(),
                                MoOperationErrorCallback.NULL,
                                configId
                        );
                        // Later setting choices run their operation for the run date found, using
                        // the context built here.
                        componentSettingComboBox.setEnabled(true);
                    }
                }
        );
    }

    /**
     * Disables and clears the setting combo, then empties the MoSet's component-setting entries so
     * the combo has no choices until updateAvailableComponentSetting refills them.
     */
    private void resetDataOnViewAction() {
        // disable combo, remove results as they won't be valid anymore!
        componentSettingComboBox.setEnabled(false);
        componentSettingComboBox.clearSelection();

        // Emptying this type here removes the choices from any previous View.
        panelContext.getMoSet().reset(AssetAllocationReportComponentSettingType.INSTANCE, Collections.emptyList());
    }

    /**
     * Counts results for the portfolio, config and run date, grouped by component-setting id. Each
     * group key is therefore a setting that has results. For example, groups for settings 4 and 7
     * give keys {4, 7}. Those two are reloaded into the cache and become the only combo choices.
     */
    private void updateAvailableComponentSetting(Integer ptfId, Integer configId, Date realDate) {
        // Update Component Setting usable for a group by result
        AggregateQuery.AggregateValue<Integer>[] aggregateValues = panelContext.getMoAccess().getCount(
                AssetAllocationReportResultType.INSTANCE,
                Constraints.and(
                        Constraints.equal(AssetAllocationReportResultType.PORTF_ID, ptfId),
                        Constraints.equal(AssetAllocationReportResultType.PORTF_CONFIG_ID, configId),
                        Constraints.equal(AssetAllocationReportResultType.END_DATE, realDate)
                ),
                AssetAllocationReportResultType.REPORT_COMPONENT_SETTING_ID
        );
        // Each group key holds a single part: the setting id, read at position 0.
        Set<Integer> keys = Arrays.stream(aggregateValues).map(value -> (Integer) value.getGroupKey().getKey(0))
                .collect(Collectors.toSet());

        // The cache is reloaded before filtering, so settings created since the constructor ran
        // are also found.
        loadCacheComponentSettings(panelContext.getMoAccess(), Constraints.in(AssetAllocationReportComponentSettingType.ID, keys));

        // Update GUI
        panelContext.getMoSet().reset(AssetAllocationReportComponentSettingType.INSTANCE,
                MoUtils.filter(cacheComponentSetting, new InMoFilter(AssetAllocationReportComponentSettingType.ID, keys))
        );
    }

    /**
     * Returns the largest END_DATE among results that match the look-back constraint built from
     * the chosen date, config, portfolio and the ids currently in the cache. It returns null when
     * no result matches. Only the first aggregate value is read.
     */
    private Date getDateWithBackwardSearch(Date enDate, Integer configId, Integer ptfId, DateField field) {
        // The ids come from the cache, so only results of cached component settings count toward
        // the date found.
        Set<Integer> internamComponentIds = MoUtils.getDistinctValues(cacheComponentSetting, AssetAllocationReportComponentSettingType.ID);
        return panelContext.getMoAccess().getMax(field,
                AssetAllocationReportResultType.getLookBackDateConstraint(
                        enDate, configId, ptfId, internamComponentIds, AssetAllocationReportResultType.END_DATE)
        )[0].getValue();
    }

    /**
     * Sets the synthesis title. A missing run shows the chosen date in red. A run exactly on the
     * chosen date shows in black. A run found earlier shows its own date in red; for example,
     * choosing a day two days after the last run shows that run's date in red.
     */
    private void updateTitleSynthetis(Date endDate) {
        if (endDate == null) {
            updateBorder(
                    "AA04.synthesis.noResultsFound", synthesisPanel,
                    DateUtils.format(this.endDate.getDate()), Color.RED
            );
        } else if (Objects.equals(this.endDate.getDate(), endDate)) {
            updateBorder("AA04.synthesis.run", synthesisPanel, DateUtils.format(endDate), Color.BLACK);
        } else {
            updateBorder("AA04.synthesis.run", synthesisPanel, DateUtils.format(endDate), Color.RED);
        }
        // The panel's UI is refreshed so the new border title and colour are repainted.
        synthesisPanel.updateUI();
    }

    /**
     * Information about Asset allocation run
     */
    private JPanel createSynthesisPanel(JMoEditorFactory editorFactory) {
        // synthesis elements
        componentSettingComboBox = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(AssetAllocationReportComponentSettingType.NAME));
        // The name is set so the combo can be found by its component name.
        componentSettingComboBox.setName("componentSettingComboBox");
        benchmark = JMoEditorFactory.getJTextFieldReadOnly("benchmark");

        JTextField weighingMode = JMoEditorFactory.getJTextFieldReadOnly("weighingMode");
        JTextField valuationType = JMoEditorFactory.getJTextFieldReadOnly("valuationType");
        JTextField lookthroughMode = JMoEditorFactory.getJTextFieldReadOnly("lookthroughMode");
        JFormattedTextField lookthroughInfo = JMoEditorFactory.getJFormattedTextFieldReadOnly("lookthroughInfo");
        JCheckBox withAdjustedWeight = editorFactory.getJCheckBox(ATRResource.getString("label.withAdjustedWeight"));
        // The checkbox is display-only: it shows the setting's adjusted-weight flag and the user
        // cannot change it.
        withAdjustedWeight.setEnabled(false);
        // It stays hidden until a look-through mode with an extra value is shown.
        lookthroughInfo.setVisible(false);

        // It stays disabled until a View finds a run and sets operationContextBuilder.
        componentSettingComboBox.setEnabled(false);

        // don't worry about removing we never remove listeners
        panelContext.getSelectionHandler().addListener(AssetAllocationReportComponentSettingType.INSTANCE,
                (MoSingleSelectionListener) mo -> handleComponentSettingSelection(
                        weighingMode, valuationType, lookthroughMode, lookthroughInfo, withAdjustedWeight, mo)
        );

        // Button
        AssetAllocationSettingShortcut settingShortcut = new AssetAllocationSettingShortcut(
                panelContext.getMoAccess(), AssetAllocationReportComponentSettingType.ID, false);
        // The shortcut's enabled state follows the selection handler. It starts disabled because
        // nothing is selected yet.
        settingShortcut.setEnabledListener(panelContext.getSelectionHandler());
        settingShortcut.setEnabled(false);
        JButton shortcut = new JButton(settingShortcut);
        // The text is blanked and the width fixed at 20 pixels, so the button stays narrow beside
        // the combo.
        shortcut.setText("");
        shortcut.setPreferredSize(new Dimension(20, HEIGHT));

        // Row one holds the setting combo and shortcut. Row two holds the weighting mode,
        // benchmark and adjusted-weight flag. Row three holds the valuation type, look-through
        // mode and look-through value.
        return GUIGridPanelBuilder.init()
                .addLabel(panelContext.getDescriptionHandler().getName(AssetAllocationReportComponentSettingType.INSTANCE))
                .add(componentSettingComboBox)
                .add(shortcut)
                .insertBlank()
                .newRow()
                .setMinSizeForTextBox(new Dimension(250, HEIGHT))
                .addLabel(panelContext.getDescriptionHandler().getName(TAssetAllocationWeightingModeType.INSTANCE))
                .add(weighingMode, 3)
                .addLabel(panelContext.getDescriptionHandler().getName(BenchmarkType.INSTANCE))
                .setMinSizeForTextBox(new Dimension(300, HEIGHT))
                .add(benchmark)
                .add(withAdjustedWeight)
                .insertBlank(3)
                .insertFiller()
                .newRow()
                .addLabel(panelContext.getDescriptionHandler().getName(TAssetAllocationValuationTypeType.INSTANCE))
                .setMinSizeForTextBox(new Dimension(250, HEIGHT))
                .add(valuationType, 3)
                .addLabel(panelContext.getDescriptionHandler().getName(TLookThroughTypeType.INSTANCE))
                .setMinSizeForTextBox(new Dimension(250, HEIGHT))
                .add(lookthroughMode)
                .setMinSizeForTextBox(new Dimension(50, HEIGHT))
                .add(lookthroughInfo)
                .insertFiller()

                .getSectionPanel("AA04.synthesis", false);
    }

    /**
     * A null selection blanks every detail field, including the benchmark, and hides the
     * look-through value. Otherwise it fills them from the setting's parsed content.
     */
    private void handleComponentSettingSelection(JTextField weighingModeTextBox, JTextField valuationType,
                                                 JTextField lookthroughMode, JFormattedTextField lookthroughInfo,
                                                 JCheckBox withAdjustedWeight, ManagedObject mo) {
        if (mo == null) {
            weighingModeTextBox.setText("");
            valuationType.setText("");
            lookthroughMode.setText("");

            benchmark.setText("");

            lookthroughInfo.setText("");
            lookthroughInfo.setVisible(false);

            withAdjustedWeight.setSelected(false);
        } else {
            AssetAllocationReportComponentSetting reportComponentSetting =
                    AssetAllocationSettingsUtils.getAssetAllocationReportComponentSetting(mo);
            // The parsed setting object is stored as the only entry of its XML type in the MoSet,
            // so other parts of the panel that read that type see the current setting.
            panelContext.getMoSet().reset(AssetAllocationReportComponentSettingXmlType.INSTANCE, Collections.singleton(reportComponentSetting.getMo()));

            MoDescriptionHandler descriptionHandler = panelContext.getDescriptionHandler();
            AssetAllocationWeighingMode weightingMode = reportComponentSetting.getWeightingMode();

            Boolean isAdjustedWeight = reportComponentSetting.getWithAdjustedWeight();
            withAdjustedWeight.setSelected(isAdjustedWeight);
            // The flag is kept in a field from the selected setting each time a setting is picked.
            doNotStoreInstrumentLevel = reportComponentSetting.getDoNotStoreInstrumentLevel();

            String weightingModeName = descriptionHandler.getName(weightingMode.getKey());
            // For a rebased weighting mode, the text adds the rebase mode name in parentheses. For
            // example, weighting name A with rebase name B shows "A (B)".
            if (weightingMode.isRebased()) {
                String rebaseModeName = descriptionHandler.getName(reportComponentSetting.getRebaseMode().getKey());
                weighingModeTextBox.setText(weightingModeName + " (" + rebaseModeName + ")");
            } else {
                weighingModeTextBox.setText(weightingModeName);
            }

            // Names are looked up through the description handler using the setting's enum keys,
            // so they follow the panel's locale.
            valuationType.setText(descriptionHandler.getName(reportComponentSetting.getValuationType().getKey()));

            updateLookthroughInfo(reportComponentSetting, lookthroughMode, lookthroughInfo);
        }
    }

    /**
     * Fills the look-through fields from the setting's look-through code. The code is matched
     * against the fund-in-fund settings name EXT_CODE, and the dynamic settings row linked to that
     * name gives the mode and its value.
     */
    @SuppressWarnings("OverlyLongMethod")
    private void updateLookthroughInfo(AssetAllocationReportComponentSetting reportComponentSetting,
                                       JTextField lookthroughMode, JFormattedTextField lookthroughInfo) {
        // lookthrough related
        String lookthroughSettingCode = reportComponentSetting.getLookthroughSetting();
        // An empty or missing code means no look-through, so only the mode text is set and the
        // value field is hidden.
        if (StringUtils.isEmptyString(lookthroughSettingCode)) {
            lookthroughMode.setText("None");
            lookthroughInfo.setVisible(false);
            return;
        }
        // The first dynamic settings row whose settings name has this external code is used. It
        // returns null when none matches.
        ManagedObject lookthroughSettingMo = panelContext.getMoAccess()
                .startQuery(FundInFundDynamicSettingsType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(FundInFundDynamicSettingsType.FIF_SETTINGS_NAME_ID, FundInFundSettingsNameType.ID),
                                Constraints.equal(FundInFundSettingsNameType.EXT_CODE, lookthroughSettingCode)
                        ))
                .selectAll().execute().getFirstOrNull();
        // If the code matches no settings row, the localized "none" text is shown and the value
        // field is hidden.
        if (lookthroughSettingMo == null) {
            lookthroughMode.setText(ATRResource.getString("none"));
            lookthroughInfo.setVisible(false);
            return;
        }
        Integer lookthroughModeId = lookthroughSettingMo.get(FundInFundDynamicSettingsType.ASSET_ALLOC_LOOK_THROUGH_TYPE);
        // The mode object is found among the look-through type's initial objects, which loadMoset
        // put into the MoSet.
        ManagedObject lookthroughModeMo = panelContext.getMoSet().findMo(
                KeyBuilder.createSingle(TLookThroughTypeType.INSTANCE, lookthroughModeId)
                );
        // The display name is looked up with the key "<type name>.<mode EXT_CODE>".
        lookthroughMode.setText(panelContext.getDescriptionHandler().getName(
                TLookThroughTypeType.INSTANCE.getName() + "." + lookthroughModeMo.get(TLookThroughTypeType.EXT_CODE)
                )
        );
        // FULL carries no extra value, so the info field is hidden only for it.
        lookthroughInfo.setVisible(lookthroughModeId != TLookThroughTypeType.FULL);
        switch (lookthroughModeId) {
            // For this mode, the stop level is shown formatted as an integer.
            case TLookThroughTypeType.UP_TO_A_LEVEL:
                // Stop Level
                lookthroughInfo.setFormatterFactory(DoubleFormatterFactory.createFormatterFactory(DoubleFormat.INTEGER));
                lookthroughInfo.setValue(lookthroughSettingMo.get(FundInFundDynamicSettingsType.STOP_LEVEL));
                break;
            // Both threshold modes show the threshold as a percentage.
            case TLookThroughTypeType.WITH_INDIVIDUAL_THRESHOLD:
                // THRESHOLD
                lookthroughInfo.setFormatterFactory(DoubleFormatterFactory
                        .createFormatterFactory(DoubleFormat.PERCENT, false));
                // The value is formatted as a percentage using the two-argument factory variant
                // with false.
                lookthroughInfo.setValue(lookthroughSettingMo.get(FundInFundDynamicSettingsType.THRESHOLD));
                break;
            case TLookThroughTypeType.WITH_THRESHOLD_ON_REMAINING_FUNDS:
                lookthroughInfo.setFormatterFactory(DoubleFormatterFactory
                        .createFormatterFactory(DoubleFormat.PERCENT, false));
                // The value is read from the same THRESHOLD column as the individual-threshold
                // case.
                lookthroughInfo.setValue(lookthroughSettingMo.get(FundInFundDynamicSettingsType.THRESHOLD));
                break;
            default:
                // No extra info
        }
    }

    /**
     * The table panel receives the field's current value at construction. This listener then
     * reloads the table on every setting selection.
     */
    private JPanel createResultsPanel() {
        // TABLE RESULT
        resultsPanel = new AssetAllocationTableResultsPanel(panelContext, doNotStoreInstrumentLevel);
        // don't worry about removing we never remove listeners
        panelContext.getSelectionHandler().addListener(AssetAllocationReportComponentSettingType.INSTANCE,
                (MoSingleSelectionListener) this::updateResultOnComponentSettingSelection
        );

        return resultsPanel;
    }

    private void updateResultOnComponentSettingSelection(ManagedObject selectedComponentSettingMo) {
        // reload result on component setting change
        AssetAllocationOperationContext operationContext = null;
        // Only a non-null setting runs the operation. A cleared selection passes a null context to
        // the table instead.
        if (selectedComponentSettingMo != null) {
            // The builder keeps the portfolio, run date, language and config from the last View;
            // only the component setting is swapped in before each run.
            operationContextBuilder.withComponentSetting(selectedComponentSettingMo);
            operationContext = operationContextBuilder.get();
            MoAccess moAccess = panelContext.getMoAccess();
            moAccess.runOperation(operationContext);
        }

        // The table reloads from the context, and its root holding object, when present, supplies
        // the benchmark. The field is blanked first so an empty result leaves no stale benchmark.
        Optional<ManagedObject> rootHoldingMo = resultsPanel.reloadContext(operationContext);
        benchmark.setText("");
        //noinspection Convert2Lambda
        rootHoldingMo.ifPresent(new Consumer<ManagedObject>() {
            // The stringifier for the result's BENCH_ID field turns the benchmark id into its
            // display text using the panel's MoSet.
            private final MoStringifier benchMarkStringifier = panelContext.getDescriptionHandler().getStringifier(AssetAllocationReportResultType.BENCH_ID);

            @Override
            public void accept(ManagedObject resultMo) {
                benchmark.setText(benchMarkStringifier.toString(resultMo, panelContext.getMoSet()));
            }
        });
    }

    /**
     * Loads the localized title for the key, replaces every "%1" in it with arg, and installs it
     * as a titled border in the given colour. It is static and package-visible so other panels can
     * title themselves the same way.
     */
    static void updateBorder(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key, JPanel resultsTreePanel, String arg, Color titleColor) {
        // replaceAll treats arg as a regex replacement string, so every occurrence of "%1" in the
        // title is replaced.
        TitledBorder titledBorder = BorderFactory
                .createTitledBorder(ATRResource.getString(key).replaceAll("%1", arg));
        titledBorder.setTitleColor(titleColor);
        resultsTreePanel.setBorder(titledBorder);
    }

    public void initialiseSelection(Integer portfolioId, Integer configId, Date calculDate) {
        @Nullable ManagedObject selectedPortfolioMo = null;
        // Ids that are null, or not present in the MoSet, leave the matching selection null. The
        // View click that follows then only clears the old results.
        if (portfolioId != null) {
            selectedPortfolioMo = panelContext.getMoSet().findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
        }

        @Nullable ManagedObject selectedConfigMo = null;
        if (configId != null) {
            selectedConfigMo = panelContext.getMoSet().findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));
        }

        // The three selections are applied before the click, so the View action reads the new
        // portfolio, date and config.
        portfolioCombo.setSelectedItem(selectedPortfolioMo);
        endDate.setDate(calculDate);
        configCombo.setSelectedItem(selectedConfigMo);
        // doClick fires the View listener at once, so the backward search and the combo refill run
        // before this method returns.
        viewButton.doClick();
    }
}
