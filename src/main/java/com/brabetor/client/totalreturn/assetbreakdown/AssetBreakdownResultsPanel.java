/*
 * Shows stored asset breakdown results for one chosen portfolio and date in a read-only grouped
 * table and three bar charts. The constructor loads a single MoSet of languages, portfolios and
 * reporting items. It then builds the combos, table and charts over that same MoSet and
 * MoSelectionHandler. Pressing View replaces the slot and result objects in the MoSet, enables the
 * slot and language combos and selects their first entries. Each slot or language selection
 * refreshes the table and charts through filters that read the current combo selections. The chart
 * area switches to an empty card when the setting was run at all level.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.portfolio.OpenHoldingMoOpenFrameAction;
import com.brabetor.client.components.portfolio.PortfolioCodeNameStringifier;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.framemanager.types.HoldingClassifFrameType;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoLgStringifier;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.chart.JMoBarChart;
import com.brabetor.gui.mo.chart.JMoBarChartBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.tech.operations.maxdates.LastDateResultOperationContext;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownResultType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingSlotType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingToPortfolioType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;
import com.brabetor.metamodel.functions.assetbreakdown.TSegmentationLevelType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.reporting.comment.ReportingItemLgType;
import com.brabetor.metamodel.reporting.comment.ReportingItemType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Overrides createLayout, loadData, isModified and commit from AbstractJMoPanel; the constructor
 * calls loadData and createLayout itself, in that order.
 */
public class AssetBreakdownResultsPanel extends AbstractJMoPanel {

    /** chart : the chart tabbed panel or an empty panel */
    private static final String EMPTY = "EMPTY";
    private static final String CHARTS = "CHARTS";

    /**
     * Used for every query, for the operation in loadResults, for the rights check and for the
     * description handler.
     */
    private final MoAccess moAccess;
    /**
     * Not final because loadData assigns it. The editor factory, table and charts are given the
     * instance that exists when createLayout runs, and displaySelectedResults only resets object
     * types inside that instance.
     */
    private MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Shared by the portfolio combo, the View button, the results table and the holdings button.
     * Its last selected portfolio and result row drive button enablement, getSelectedResultMo and
     * the holdings frame.
     */
    private final MoSelectionHandler selectionHandler;

    private GUIDateComboBox dateCombo;
    private JMoFilterableCombo portfolioCombo;
    private JMoButton viewButton;
    /**
     * displaySelectedResults rewrites the title and title colour of this border after every View.
     */
    private final TitledBorder slotFilterBorder = BorderFactory.createTitledBorder(ATRResource.getString("slot.available"));
    /**
     * Keeps the border's default title colour from construction, so a red mismatch warning can be
     * reset on the next View.
     */
    private final Color borderColor = slotFilterBorder.getTitleColor();
    private JMoComboBox slotNameCombo;
    private JMoComboBox languageCombo;

    private JMoTable resultsTable;
    private JMoBarChart weightsChart;
    private JMoBarChart durationChart;
    private JMoBarChart modifiedDurationChart;

    /**
     * Written only by displaySelectedResults and read by refreshTableAndGraphics; it stays false
     * until the first View, so the CHARTS card shows.
     */
    private boolean allLevel;

    /**
     * The layout and panel both have to be kept, because CardLayout.show needs the parent
     * container to switch cards.
     */
    private CardLayout chartCardLayout;
    private JPanel chartsPanel;

    /**
     * moSet must be loaded before createLayout, because the combos, charts and table are all built
     * on it.
     */
    public AssetBreakdownResultsPanel(MoAccess moAccess) {
        this.moAccess = moAccess;
        // Turns on filtering for portfolios before any query runs, so the portfolio list loaded in
        // loadData is already filtered.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        loadData();
        createLayout();
    }

    @Override
    protected void createLayout() {
        // The filter row has zero vertical weight, so all extra height goes to the results
        // component in row 1.
        add(createFilterPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(createResultsComponent(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    private JPanel createFilterPanel() {
        JPanel filterPanel = new JPanel(new GridBagLayout());
        // A single factory is used for the portfolio, slot and language combos, so all three read
        // from moSet and publish their selections to selectionHandler.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        JPanel slotFilterPanel = GUIGridPanelBuilder.init()//
                .add(new JLabel(descriptionHandler.getName(AssetBreakdownSettingSlotType.INSTANCE)))//
                .add(createSlotNameCombo(editorFactory))//
                .add(new JLabel(descriptionHandler.getName(TLanguageType.INSTANCE)))//
                .add(createLanguageCombo(editorFactory))//
                .getFilledPanel();
        slotFilterPanel.setBorder(slotFilterBorder);

        filterPanel.add(createSelectionPanel(editorFactory), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        filterPanel.add(slotFilterPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        return filterPanel;
    }

    private JPanel createSelectionPanel(JMoEditorFactory editorFactory) {
        JPanel panel = new JPanel(new GridBagLayout());
        // The button's action ignores the object it receives; displaySelectedResults reads the
        // portfolio and date combos directly.
        viewButton = new JMoButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"), PortfolioType.INSTANCE, selectionHandler, selectedMo -> displaySelectedResults());

        // viewButton is assigned before the portfolio and date combos are built, so their
        // enablement listeners find a button when they fire.
        JPanel selectionPanel = GUIGridPanelBuilder.init()//
                .add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE)))//
                .add(createPortfolioCombo(editorFactory))//
                .add(new JLabel("Date"))//
                .add(createDateCombo())//
                .getFilledPanel();

        panel.add(selectionPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(viewButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("setting.selection")));
        MoGuiUtils.autoAdjustComboBoxSize(new JComponent[] { portfolioCombo }, 300);
        return panel;
    }

    private JMoFilterableCombo createPortfolioCombo(JMoEditorFactory editorFactory) {
        // When the portfolio display mode switches, the results table is refreshed so its
        // Portfolio column follows the change. resultsTable is built later, in
        // createResultsComponent, so this callback relies on firing only after layout.
        portfolioCombo = PortfolioComboBoxBuilder.init(editorFactory)// 
                .withStringificationSwitchFunctor(stringifier -> resultsTable.refresh())//
                .get();
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                // View needs both a portfolio and a date; the date combo listener applies the same
                // rule.
                viewButton.setEnabled(mo != null && dateCombo.getDate() != null);
            }
        });
        return portfolioCombo;
    }

    private JMoComboBox createSlotNameCombo(JMoEditorFactory editorFactory) {
        // MoFilter.ALL lists every slot object in moSet, so the list is empty until
        // displaySelectedResults resets the slots. A selection runs refreshTableAndGraphics
        // through SelectionFunctor.
        slotNameCombo = editorFactory
                .getSelectionComboBox(AssetBreakdownSettingSlotType.SLOT_NAME_ID, MoFilter.ALL, //
                        false, new SelectionFunctor(), createSlotNameStringifier());

        // Stays disabled until displaySelectedResults finds at least one result.
        slotNameCombo.setEnabled(false);
        return slotNameCombo;
    }

    private MoStringifier createSlotNameStringifier() {
        // Follows SLOT_NAME_ID to a ReportingItemType object and resolves its NAME through
        // ReportingItemLgType rows keyed by language ISO code. loadData loads both types for this
        // purpose.
        MoLinkStringifier slotNameStringifier = new MoLinkStringifier(AssetBreakdownSettingSlotType.SLOT_NAME_ID,
                new MoLgStringifier(ReportingItemType.NAME, ReportingItemLgType.INSTANCE, ReportingItemLgType.ID, ReportingItemLgType.LANGUAGE_ISO_CODE, ReportingItemLgType.NAME));

        // Label is "position - name", e.g. position 2 with name "Equities" gives "2 - Equities".
        // External slots show the IS_EXTERNAL field name in place of their linked name. POSITION
        // is unboxed, so a slot without a position throws here.
        return (slotMo, readOnlyMoSet) -> {
            if (slotMo != null) {
                Integer position = slotMo.get(AssetBreakdownSettingSlotType.POSITION);
                String label = slotNameStringifier.toString(slotMo, readOnlyMoSet);
                if (Boolean.TRUE.equals(slotMo.get(AssetBreakdownSettingSlotType.IS_EXTERNAL))) {
                    label = descriptionHandler.getName(AssetBreakdownSettingSlotType.IS_EXTERNAL);
                }
                return position.intValue() + " - " + label;
            } else {
                // A null slot, such as an empty selection, renders as an empty label.
                return "";
            }
        };
    }

    private JMoComboBox createLanguageCombo(JMoEditorFactory editorFactory) {
        // A language is listed only when moSet holds at least one result in its ISO code. Results
        // in only one language leave a single entry, and before any View the list is empty.
        languageCombo = editorFactory.getSelectionComboBox(TLanguageType.EXT_NAME, //
                langMo -> {
                    // The filter queries moSet on every model update, so it always reflects the
                    // result set of the last reset.
                    List results = moSet.getAll(AssetBreakdownResultType.INSTANCE,
                            new MoFieldFilter(AssetBreakdownResultType.LANGUAGE_ISO_CODE, langMo.get(TLanguageType.ID_ISO_CODE)));
                    return !results.isEmpty();
                }, false, new SelectionFunctor());

        languageCombo.setEnabled(false);
        // The reset of results in displaySelectedResults fires this listener. The update re-runs
        // the language filter, so the list matches the new results before selectedIndex 0 is
        // applied.
        moSet.addResetChangeListener(AssetBreakdownResultType.INSTANCE, modifiedType -> {
            MoSelectionComboModel comboModel = (MoSelectionComboModel) languageCombo.getModel();
            comboModel.update();
        });
        return languageCombo;
    }

    /**
     * Runs when View is pressed. Slots must be reset before results so the slot combo and allLevel
     * match the portfolio whose results are loaded.
     */
    private void displaySelectedResults() {
        // Selections are cleared before the reload so no slot or language from the previous
        // portfolio filters the new rows.
        languageCombo.clearSelection();
        slotNameCombo.clearSelection();
        List<ManagedObject> settingSlotMos = loadSettings();
        // allLevel is computed from the freshly loaded slots before the moSet reset;
        // refreshTableAndGraphics later uses it to hide the charts behind the EMPTY card.
        allLevel = hasBeenLaunchedAtAllLevel(settingSlotMos);
        // Replaces every slot object in moSet with the freshly queried ones, which rebuilds the
        // slot combo list.
        moSet.reset(new ObjectType[] { AssetBreakdownSettingSlotType.INSTANCE }, settingSlotMos);
        List<ManagedObject> resultMos = loadResults();
        // Replacing the results fires the reset listener registered in createLanguageCombo, which
        // refreshes the language list.
        moSet.reset(new ObjectType[] { AssetBreakdownResultType.INSTANCE }, resultMos);
        String title = ATRResource.getString("slot.available");
        Color color = borderColor;
        // An empty result list disables both combos even when slots were found, and skips the
        // selection and date check below.
        boolean isEnabled = !resultMos.isEmpty();
        slotNameCombo.setEnabled(isEnabled);
        languageCombo.setEnabled(isEnabled);
        if (isEnabled) {
            // force to select first item - update slot name field and language field
            slotNameCombo.setSelectedIndex(0);
            languageCombo.setSelectedIndex(0);
            // The first result's allocation date stands for the whole set. When it differs from
            // the requested date (the operation returned the latest earlier result), the border
            // title turns red to flag the mismatch.
            ManagedObject resultMo = resultMos.get(0);
            Date date = resultMo.get(AssetBreakdownResultType.ASSET_ALLOCATION_DATE);
            if (!DateUtils.equals(date, dateCombo.getDate())) {
                color = Color.RED;
            }
            // The title shows the allocation date of the first result, not the date that was
            // requested.
            title = Message.info("msg.restitution.assetAllocationSlot")//
                    .set("DATE", date)//
                    .format(MessageParamStringifier.NULL);
        }
        // With no results the border goes back to the default title and its original colour, so a
        // red title from an earlier view never survives.
        slotFilterBorder.setTitleColor(color);
        slotFilterBorder.setTitle(title);
        // The border title and colour are not part of any component's state change, so an explicit
        // repaint makes them visible.
        repaint();
    }

    /**
     * An empty slot list counts as "all level", so the charts are hidden when nothing is
     * configured. Otherwise only the first slot's segmentation level decides, so all slots of one
     * setting are taken to share it.
     */
    private boolean hasBeenLaunchedAtAllLevel(List<ManagedObject> settingSlotMos) {
        if (settingSlotMos.isEmpty()) {
            return true;
        } else {
            // The first slot's SEGMENTATION_LEVEL is compared with the MO_ALL id through equals on
            // the stored value, so a null level on that slot throws a NullPointerException.
            return settingSlotMos.get(0).get(AssetBreakdownSettingSlotType.SEGMENTATION_LEVEL).equals(TSegmentationLevelType.MO_ALL.getId());
        }
    }

    private JComponent createDateCombo() {
        // Uses the locale moSet was built with in loadData, which comes from moAccess.getLocale.
        Locale locale = moSet.getCurrentLocale();
        dateCombo = new GUIDateComboBox(locale);
        dateCombo.setName("assetAllocationDate");
        // Mirrors the portfolio listener: View is enabled only while a portfolio and a date are
        // both set.
        dateCombo.addActionListener(e -> viewButton.setEnabled(portfolioCombo.getSelectedItem() != null && dateCombo.getDate() != null));
        return dateCombo;
    }

    private JComponent createResultsComponent() {
        // Kept in a field so refreshTableAndGraphics can refresh it; the indicator charts are
        // stored by createIndicatorsChartPanel.
        weightsChart = createWeightChartPanel();
        JTabbedPane chartsTabbedPanel = GuiTabbedPanelBuilder.initHorizontal()//
                .add(ATRResource.getString("AssetAllocationPanel.graph"), weightsChart)//
                .add(ATRResource.getString("AssetAllocationPanel.indicators"), createIndicatorsChartPanel())//
                .getPanel();

        chartCardLayout = new CardLayout();
        chartsPanel = new JPanel(chartCardLayout);
        // CHARTS is shown first; refreshTableAndGraphics switches to EMPTY when the results were
        // run at all level.
        chartsPanel.add(chartsTabbedPanel, CHARTS);
        // A blank panel that replaces the charts when results were run at all level.
        chartsPanel.add(new JPanel(), EMPTY);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);
        split.add(createTablePanel(), JSplitPane.TOP);
        split.add(chartsPanel, JSplitPane.BOTTOM);
        // The table starts with 160 pixels of the split height, and the charts get the rest.
        split.setDividerLocation(160);
        chartsPanel.setName("chartsPanel");
        // Makes CHARTS the visible card explicitly, since allLevel is false until a View runs.
        chartCardLayout.show(chartsPanel, CHARTS);
        return split;
    }

    /**
     * bench et portfolio : durations et durations modifiées
     */
    private JTabbedPane createIndicatorsChartPanel() {
        // Each indicator chart pairs a benchmark series with a portfolio series, in the same two
        // colours as the weights chart.
        durationChart = createIndicatorChart(AssetBreakdownResultType.BENCHMARK_DURATION, AssetBreakdownResultType.PORTFOLIO_DURATION);
        modifiedDurationChart = createIndicatorChart(AssetBreakdownResultType.BENCHMARK_MODIFIED_DURATION, AssetBreakdownResultType.PORTFOLIO_MODIFIED_DURATION);

        JTabbedPane indicatorsTabbedPane = GuiTabbedPanelBuilder.initVertical()//
                .add(ATRResource.getString("durations"), durationChart)//
                .add(ATRResource.getString("modified.durations"), modifiedDurationChart)//
                .getPanel();
        indicatorsTabbedPane.setName("indicatorsTabbedPane");
        return indicatorsTabbedPane;
    }

    /**
     * bench et portfolio : poids
     */
    private JMoBarChart createWeightChartPanel() {
        // Unlike the indicator charts, this chart is not set vertical. Bars are labelled by LABEL
        // and ordered by ROW_INDEX, and ChartMoFilter limits them to the current language and
        // slot.
        JMoBarChart weightsChart = JMoBarChartBuilder.init(//
                AssetBreakdownResultType.INSTANCE,//
                AssetBreakdownResultType.LABEL, moSet, descriptionHandler)//
                .addSerieField(AssetBreakdownResultType.BENCHMARK_WEIGHT, new Color(153, 51, 102))//
                .addSerieField(AssetBreakdownResultType.PORTFOLIO_WEIGHT, new Color(153, 153, 255))//
                .useGradient()//
                .setMoFilter(new ChartMoFilter())//
                .setComparableField(AssetBreakdownResultType.ROW_INDEX, true)//
                .getChart();
        weightsChart.setPreferredSize(new Dimension(400, 250));
        return weightsChart;
    }

    /**
     * création d'un graph duration ou duration modifiée.
     */
    private JMoBarChart createIndicatorChart(DoubleField benchField, DoubleField portfField) {
        // Shared builder for the duration and modified duration charts. Only the two fields
        // differ, with the benchmark series added first in both.
        JMoBarChart chart = JMoBarChartBuilder.init(//
                AssetBreakdownResultType.INSTANCE,//
                AssetBreakdownResultType.LABEL, //
                moSet, descriptionHandler)//
                .addSerieField(benchField, new Color(153, 51, 102))//
                .addSerieField(portfField, new Color(153, 153, 255))//
                .useGradient().setVertical()//
                .setMoFilter(new ChartMoFilter())//
                .setComparableField(AssetBreakdownResultType.ROW_INDEX, true)//
                .getChart();
        chart.setPreferredSize(new Dimension(400, 250));
        return chart;
    }

    private JPanel createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("AssetAllocationPanel.results")));
        // The ids only tie each header group to the columns that follow it through
        // addCurrentColumnToGroup, so they must be distinct.
        int weightGroupId = 1;
        int durationGroupId = 2;
        int modifiedDurationGroupId = 3;
        int portfolioExpoValueGroupId = 4;
        // Row selections go to selectionHandler, which lets the holdings button and
        // getSelectedResultMo use the last selected result row.
        resultsTable = JMoTableBuilder.init(AssetBreakdownResultType.INSTANCE, moSet, //
                selectionHandler, moAccess.getDescriptionHandler(), MoStatusProvider.NULL, false)//
                .setSelectionMultiple(true)//
                .sortOnNextColumn()//
                .addColumn(AssetBreakdownResultType.ROW_INDEX)//
                .addColumn(ATRResource.getString("Portfolio"), new MoStringifier() {

                    private final MoStringifier portfolioCodeNameStringfier = new PortfolioCodeNameStringifier();

                    @Override
                    public String toString(ManagedObject assetAllocationMo, ReadOnlyMoSet moSet) {
                        // Looks up the linked portfolio in moSet. A result whose portfolio was not
                        // loaded by loadData shows an empty cell.
                        ManagedObject portfolioMo = MoLinkUtils.findTargetMo(assetAllocationMo, AssetBreakdownResultType.PORTFOLIO_ID, moSet);
                        if (portfolioMo != null) {
                            return portfolioCodeNameStringfier.toString(portfolioMo, moSet);
                        } else {
                            return "";
                        }
                    }
                })//
                .addColumn(AssetBreakdownResultType.ASSET_ALLOCATION_DATE)//
                .addColumn(AssetBreakdownResultType.HOLDING_DATE)//
                .addColumn(AssetBreakdownResultType.LABEL)//
                .addHeaderGroup(portfolioExpoValueGroupId, ATRResource.getString("assetAlloc.results.amount"))//
                .addColumn(ATRResource.getString("Valuation"), AssetBreakdownResultType.PORTFOLIO_VALUE)//
                .addCurrentColumnToGroup(portfolioExpoValueGroupId)//
                .addColumn(ATRResource.getString("Exposure"), AssetBreakdownResultType.PORTFOLIO_EXPOSURE)//
                .addCurrentColumnToGroup(portfolioExpoValueGroupId)//
                .addHeaderGroup(weightGroupId, ATRResource.getString("weights"))//
                .addColumn(ATRResource.getString("Portfolio.in.val"), AssetBreakdownResultType.PORTFOLIO_WEIGHT)//
                .addCurrentColumnToGroup(weightGroupId)//
                .addColumn(ATRResource.getString("Portfolio.in.exp"), AssetBreakdownResultType.PORTFOLIO_EXPO_WEIGHT)//
                .addCurrentColumnToGroup(weightGroupId)//
                .addColumn(ATRResource.getString("Benchmark"), AssetBreakdownResultType.BENCHMARK_WEIGHT)//
                .addCurrentColumnToGroup(weightGroupId)//
                .addHeaderGroup(durationGroupId, ATRResource.getString("durations"))//
                .addColumn(ATRResource.getString("Portfolio"), AssetBreakdownResultType.PORTFOLIO_DURATION)//
                .addCurrentColumnToGroup(durationGroupId)//
                .addColumn(ATRResource.getString("Benchmark"), AssetBreakdownResultType.BENCHMARK_DURATION)//
                .addCurrentColumnToGroup(durationGroupId)//
                .addHeaderGroup(modifiedDurationGroupId, ATRResource.getString("modified.durations"))//
                .addColumn(ATRResource.getString("Portfolio"), AssetBreakdownResultType.PORTFOLIO_MODIFIED_DURATION)//
                .addCurrentColumnToGroup(modifiedDurationGroupId)//
                .addColumn(ATRResource.getString("Benchmark"), AssetBreakdownResultType.BENCHMARK_MODIFIED_DURATION)//
                .addCurrentColumnToGroup(modifiedDurationGroupId)//
                .addColumn(AssetBreakdownResultType.LANGUAGE_ISO_CODE)//
                .getTable();

        // The filter reads the combos on each evaluation, so refreshTableAndGraphics must run
        // after any slot or language change.
        resultsTable.setFilter(createResultTableFilter());
        resultsTable.setName("resultsTable");
        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(resultsTable);
        // Excel export entries are added to the default popup menu before it is attached to the
        // table.
        ExcelSupportBuilder.addExcelSupportToJMo(
                resultsTable, //
                popupMenu, //
                moSet);

        resultsTable.setPopupMenu(popupMenu);

        JToolBar toolBar = new JToolBar();
        // Toolbar button that opens a holdings frame for the selected result row and slot.
        toolBar.add(createHoldingShortcutButton());
        tablePanel.add(toolBar, BorderLayout.NORTH);
        tablePanel.add(new JScrollPane(resultsTable), BorderLayout.CENTER);
        return tablePanel;
    }

    /**
     * Table rows need both a language and a slot selected and must match both. Any missing
     * selection hides every row.
     */
    private MoFilter createResultTableFilter() {
        return resultMo -> {
            if (resultMo == null) {
                return false;
            }
            ManagedObject languageMo = (ManagedObject) languageCombo.getSelectedItem();
            if (languageMo == null) {
                return false;
            }
            String isoCode = languageMo.get(TLanguageType.ID_ISO_CODE);
            if (!Utils.equals(resultMo.get(AssetBreakdownResultType.LANGUAGE_ISO_CODE), isoCode)) {
                return false;
            }

            ManagedObject slotMo = (ManagedObject) slotNameCombo.getSelectedItem();
            if (slotMo == null) {
                return false;
            }

            // Slots and results are matched by position: a slot at position 2 keeps only results
            // whose SLOT_POSITION is 2.
            return Utils.equals(resultMo.get(AssetBreakdownResultType.SLOT_POSITION), slotMo.get(AssetBreakdownSettingSlotType.POSITION));
        };
    }

    /**
     * A missing date falls back to now. The operation looks up the last result for the portfolio
     * at or before that date, honouring the access-to-all-results right, and reports errors
     * through a dialog owned by this panel.
     */
    private List<ManagedObject> loadResults() {
        // Without a portfolio no operation runs, and the empty list leaves both combos disabled.
        ManagedObject portfMo = portfolioCombo.getSelectedItem();
        if (portfMo == null) {
            return Collections.emptyList();
        }
        Date date = dateCombo.getDate();
        if (date == null) {
            date = new Date();
        }
        // Results are keyed by PORTFOLIO_ID and dated by ASSET_ALLOCATION_DATE. The returned rows
        // can carry an earlier date than the one requested, which displaySelectedResults shows in
        // red.
        LastDateResultOperationContext context = new LastDateResultOperationContext(//
                AssetBreakdownResultType.PORTFOLIO_ID, portfMo.get(PortfolioType.ID), //
                AssetBreakdownResultType.ASSET_ALLOCATION_DATE, date, portfMo.get(PortfolioType.ID), //
                moAccess.isAccessible(TechUnitRightType.ACCESS_TO_ALL_RESULTS), //
                new MoOperationErrorCallbackDialog(this));
        // The operation fills the context, so getResultMos is read only after runOperation
        // returns.
        moAccess.runOperation(context);
        return context.getResultMos();
    }

    @Override
    protected void loadData() {
        // Builds a new MoSet with cached languages and their language rows, and portfolios limited
        // by the attribution constraint with only CODE and NAME selected. It also loads all
        // reporting items and their language rows, which the slot labels need. The portfolio
        // filtering turned on in the constructor applies to this query.
        this.moSet = MoSetBuilder.init(moAccess.getLocale())//
                .addAll(moAccess.getFromCache(TLanguageType.INSTANCE, TLanguageLgType.INSTANCE))//
                .addAll(moAccess.runQueries( //
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint()).select(PortfolioType.CODE).select(PortfolioType.NAME), //
                        moAccess.startQuery(ReportingItemType.INSTANCE).selectAll(), //
                        moAccess.startQuery(ReportingItemLgType.INSTANCE).selectAll()//

                ))//
                .getMoSet();
    }

    /**
     * récupère les settings slots de l'AssetBreakdownSettingType
     */
    private List<ManagedObject> loadSettings() {
        // Without a portfolio the list is empty, which makes hasBeenLaunchedAtAllLevel return true
        // and hides the charts.
        ManagedObject portfMo = portfolioCombo.getSelectedItem();
        if (portfMo == null) {
            return Collections.emptyList();
        }
        // Joins slot to setting to setting-to-portfolio by id equality. A selected portfolio with
        // id 7 returns the slots of every setting linked to portfolio 7.
        return moAccess.runQueries(//
                moAccess.startQuery(//
                        AssetBreakdownSettingSlotType.INSTANCE, //
                        and(//
                                equal(AssetBreakdownSettingToPortfolioType.PORTFOLIO, portfMo.get(PortfolioType.ID)), //
                                equal(AssetBreakdownSettingToPortfolioType.SETTING, AssetBreakdownSettingType.ID), //
                                equal(AssetBreakdownSettingType.ID, AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID)//
                        )//
                ).selectAll()//
        );
    }

    /**
     * Read-only panel: never modified, and commit does nothing.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    /**
     * Given to both the slot and language combos, so a selection in either redraws the table and
     * all three charts.
     */
    private class SelectionFunctor implements SelectionChange {

        @Override
        public void selected(ManagedObject mo) {
            refreshTableAndGraphics();
        }
    }

    private void refreshTableAndGraphics() {
        // The table and charts may still be null if a selection fires during construction, before
        // createResultsComponent has built them.
        if (resultsTable != null) {
            resultsTable.refresh();
        }
        refreshGraph(weightsChart);
        refreshGraph(durationChart);
        refreshGraph(modifiedDurationChart);
        // Uses allLevel as last set by displaySelectedResults. It is false before the first View,
        // so the charts card stays visible.
        chartCardLayout.show(chartsPanel, allLevel ? EMPTY : CHARTS);
    }

    /**
     * Null-tolerant, because a selection can fire before the charts exist.
     */
    private void refreshGraph(JMoBarChart chart) {
        if (chart != null) {
            chart.refresh();
        }
    }

    /**
     * Unlike the table filter, the charts accept any slot while none is selected; a language
     * selection is still required.
     */
    private class ChartMoFilter implements MoFilter {

        @Override
        public boolean accept(ManagedObject assetAllocationResultMo) {

            if (assetAllocationResultMo == null) {
                return false;
            }
            ManagedObject languageMo = (ManagedObject) languageCombo.getSelectedItem();
            if (languageMo == null) {
                return false;
            }

            // Starts as true, so with no slot selected every slot's results pass as long as the
            // language matches.
            boolean slotSelectedMatch = true;
            ManagedObject slotMo = (ManagedObject) slotNameCombo.getSelectedItem();
            if (slotMo != null) {
                slotSelectedMatch = Utils.equals( //
                        assetAllocationResultMo.get(AssetBreakdownResultType.SLOT_POSITION), //
                        slotMo.get(AssetBreakdownSettingSlotType.POSITION));
            }

            // Both the language match and the slot match must hold for a bar to show.
            return //
            Utils.equals(assetAllocationResultMo.get(AssetBreakdownResultType.LANGUAGE_ISO_CODE), languageMo.get(TLanguageType.ID_ISO_CODE)) && //
                    slotSelectedMatch;
        }

    }

    private JMoFrameButton createHoldingShortcutButton() {
        HoldingClassifFrameType.DataProvider dataProvider = new HoldingShortCutDataProvider();
        // The frame action takes its date, classification and flags from dataProvider at the
        // moment it runs, so they follow the current row and slot selections.
        JMoFrameButton frameButton = new JMoFrameButton(new OpenHoldingMoOpenFrameAction(selectionHandler, moAccess, dataProvider), //
                AssetBreakdownResultType.INSTANCE, selectionHandler);
        frameButton.setHorizontalAlignment(SwingConstants.LEFT);
        frameButton.setName("viewHoldingsButton");
        return frameButton;
    }

    /**
     * The date comes from the selected result row; the classification, configuration and flags
     * come from the slot selected in the slot combo.
     */
    private class HoldingShortCutDataProvider implements HoldingClassifFrameType.DataProvider {

        @Override
        public Date getDate() {
            ManagedObject selectedResultMo = getSelectedResultMo();
            if (selectedResultMo == null) {
                // With no result row selected, the current date and time are used.
                return new Date();
            }
            // Uses the holding date of the row, which can differ from its asset allocation date.
            return selectedResultMo.get(AssetBreakdownResultType.HOLDING_DATE);
        }

        @Override
        public Integer getClassificationId() {
            ManagedObject selectedSlotMo = getSelectedSlotMo();
            if (selectedSlotMo == null) {
                // With no slot selected, no classification or configuration id is passed to the
                // frame.
                return null;
            }
            return selectedSlotMo.get(AssetBreakdownSettingSlotType.SEGMENT_ID);
        }

        @Override
        public Integer getConfigurationId() {
            ManagedObject selectedSlotMo = getSelectedSlotMo();
            if (selectedSlotMo == null) {
                return null;
            }
            return selectedSlotMo.get(AssetBreakdownSettingSlotType.PORTF_CONFIG_ID);
        }

        @Override
        public boolean isLookThroughEnabled() {
            ManagedObject selectedSlotMo = getSelectedSlotMo();
            if (selectedSlotMo == null) {
                return false;
            }
            return BooleanUtils.getBoolean(selectedSlotMo.get(AssetBreakdownSettingSlotType.IS_FUND_SPLIT));
        }

        @Override
        public boolean isHeadStockAnalysis() {
            ManagedObject selectedSlotMo = getSelectedSlotMo();
            if (selectedSlotMo == null) {
                return false;
            }
            return BooleanUtils.getBoolean(selectedSlotMo.get(AssetBreakdownSettingSlotType.HEAD_STOCK_ANALYSIS));
        }

        @Override
        public boolean isWithBenchmarkInstrument() {
            // The benchmark instrument is always included, whatever the selection.
            return true;
        }
    }

    private ManagedObject getSelectedSlotMo() {
        // Returns null while the slot combo has no selection.
        return (ManagedObject) slotNameCombo.getSelectedItem();
    }

    /**
     * Preselects a portfolio and date and leaves the View button to load results. A null date
     * returns before either combo is touched.
     */
    public void initialiseSelection(int entityId, Date calculDate) {
        if (calculDate == null) {
            return;
        }
        // The date is set before the portfolio, so the enablement check run on portfolio selection
        // already sees a date.
        dateCombo.setDate(calculDate);
        ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, entityId));
        portfolioCombo.setSelectedItem(portfMo);
    }

    private ManagedObject getSelectedResultMo() {
        // With multiple row selection allowed, this is the row selected last, not necessarily the
        // only one.
        return selectionHandler.getLastSelectedMo(AssetBreakdownResultType.INSTANCE);
    }

}
