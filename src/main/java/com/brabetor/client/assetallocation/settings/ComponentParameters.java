/*
 * Builds the Swing editor for the parameters of one asset-allocation report component, as a tabbed
 * pane whose editors come from the shared editor factory and object set. The pane holds a layout
 * tab, a calculation tab and, in full mode, a tab listing impacted templates and portfolios. The
 * calculation tab has the look-through choice, the weighting and rebase options, and tables of
 * indicators and ratings. Listeners on the selection handler keep the widgets in step when the
 * selected component setting changes. Adding an indicator or rating runs a dialog that creates a
 * row, passes the referenced typology to the internal model and then deletes that row.
 */
package com.brabetor.client.assetallocation.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.portfolio.PortfolioConfigurationsAction;
import com.brabetor.client.actions.typologies.OpenTypologyActionBuilder;
import com.brabetor.client.classification.mo.actions.navigation.OpenTypogenAction;
import com.brabetor.client.datamgt.portfolio.fundinfund.FundInFundSettingShortcut;
import com.brabetor.client.help.HelpedTabbedPane;
import com.brabetor.client.help.HelpedTabbedPaneBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gips.TAssetAllocationComponentTypeType;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.enums.EnumElement;
import com.brabetor.gui.mo.combo.enums.JMoEnumComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.NotNullMoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.utils.AddActionBuilder;
import com.brabetor.gui.mo.panel.utils.DefaultValuesProvider;
import com.brabetor.gui.mo.panel.utils.RemoveActionBuilder;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationReportComponentSettingXmlType;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationWeighingMode;
import com.brabetor.interfaces.assetallocation.settings.type.IndicatorSettingType;
import com.brabetor.interfaces.assetallocation.settings.type.RatingSettingType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.generic.TAggregatModeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * All widgets are built by init from the constructor, so getParameterPane and
 * getHelpContextIDProvider return non-null values once construction finishes.
 */
public class ComponentParameters {

    private final MoPanelContext panelContext;
    private final JMoEditorFactory editorFactory;
    /**
     * Receives every change that is not a plain field edit: look-through updates, added indicators
     * and ratings, component selection updates and impacted template lookups.
     */
    private final InternalComponentSettingModel internalComponentSettingModel;
    /**
     * Assigned only near the end of init, after the calculation panel and its toolbars are built.
     */
    private JTabbedPane parameterPane;
    /**
     * Shared object store that holds the indicator, rating and impacted-template rows the tables
     * display, taken from the panel context.
     */
    private final MoSet moSet;
    /**
     * Every listener this class registers is added to this one handler from the panel context, so
     * they all fire on the same selection events.
     */
    private final MoSelectionHandler selectionHandler;
    private HelpContextIDProvider helpContextIDProvider;

    public ComponentParameters(MoPanelContext panelContext, JMoEditorFactory editorFactory,
                               InternalComponentSettingModel internalComponentSettingModel, boolean isFullMode, boolean isDegradeMode) {
        this.panelContext = panelContext;
        this.moSet = panelContext.getMoSet();
        this.selectionHandler = panelContext.getSelectionHandler();
        this.editorFactory = editorFactory;
        this.internalComponentSettingModel = internalComponentSettingModel;
        // init needs the context fields above, so it must run after they are assigned.
        init(isFullMode, isDegradeMode);
    }

    @SuppressWarnings("unchecked")
    private void init(boolean isFullMode, boolean isDegradeMode) {

        // The layout tab; isDegradeMode is passed only to this panel.
        ClassificationSettingPanel classificationSelection =
                new ClassificationSettingPanel(internalComponentSettingModel, panelContext, editorFactory, isDegradeMode);

        final FundInFundSettingShortcut fundInFundSettingShortcut = new FundInFundSettingShortcut(panelContext.getMoAccess(), FundInFundSettingsNameType.ID);
        final JMoComboBox lookthroughCombo = editorFactory.getSelectionComboBox(FundInFundSettingsNameType.EXT_NAME, MoFilter.ALL, true, SelectionChange.NULL);

        // Pushes the chosen look-through setting (possibly none) to the model and lets the
        // shortcut enable itself for that choice.
        final Action updateLookThrough = new AbstractAction("updateLookThrough") {
            @Override
            public void actionPerformed(ActionEvent e) {
                ManagedObject selectedItem = (ManagedObject) lookthroughCombo.getSelectedItem();
                internalComponentSettingModel.updateLookthrough(selectedItem);
                fundInFundSettingShortcut.setEnabledShortcut(selectedItem);
            }
        };

        lookthroughCombo.addActionListener(updateLookThrough);

        // Starts disabled, because nothing is selected yet; only the combo action changes it
        // afterwards.
        fundInFundSettingShortcut.setEnabled(false);
        JButton shortcut = new JButton(fundInFundSettingShortcut);
        // The button keeps only the action's icon; the text is cleared so the button fits the
        // fixed preferred size.
        shortcut.setText("");
        JComponentUtils.resizeComponent(shortcut, JComponentUtils.PREFERRED_BUTTON_SIZE);

        JMoEnumComboBox comboWeightingMode = (JMoEnumComboBox) editorFactory.getEditor(AssetAllocationReportComponentSettingXmlType.WEIGHTING_MODE, false);
        JCheckBox withAdjustedWeight = (JCheckBox) editorFactory.getEditor(AssetAllocationReportComponentSettingXmlType.WITH_ADJUSTED_WEIGHT);
        JMoEnumComboBox rebaseLevel = (JMoEnumComboBox) editorFactory.getEditor(AssetAllocationReportComponentSettingXmlType.REBASE_MODE, false);
        FlowLayout layout = new FlowLayout();
        layout.setAlignment(FlowLayout.LEFT);
        JPanel checkbox = new JPanel(layout);
        final JCheckBox instrumentAggregation = (JCheckBox) editorFactory.getEditor(AssetAllocationReportComponentSettingXmlType.INSTRUMENT_AGGREGATION);
        checkbox.add(instrumentAggregation);
        // The do-not-store option is only offered in full mode; in other modes instrument
        // aggregation stays freely editable.
        if (isFullMode) {
            final JCheckBox doNotStoreResultCheck = (JCheckBox) editorFactory.getEditor(AssetAllocationReportComponentSettingXmlType.DO_NOT_STORE_INSTRUMENT_LEVEL);
            // Reads the initial state once, so a stored "do not store" value disables aggregation
            // before any click.
            if(doNotStoreResultCheck.isSelected()) {
                instrumentAggregation.setEnabled(false);
            }
            // Checking "do not store" forces aggregation off and locks it; unchecking only unlocks
            // it and does not restore the earlier value.
            doNotStoreResultCheck.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if(doNotStoreResultCheck.isSelected()) {
                        instrumentAggregation.setSelected(false);
                        instrumentAggregation.setEnabled(false);
                    } else {
                        instrumentAggregation.setEnabled(true);
                    }
                }
            });
            checkbox.add(doNotStoreResultCheck);
        }
       // Hedge share is added in every mode, after the optional do-not-store box.
       checkbox.add(editorFactory.getEditor(AssetAllocationReportComponentSettingXmlType.HEDGE_SHARE_ENABLED));

        MoDescriptionHandler d = panelContext.getDescriptionHandler();

        // Row one: valorization mode, look-through combo, shortcut and two blanks. Row two: index
        // weighting plus the checkbox strip spanning 4 cells with a 25-pixel left inset. Row
        // three: weighting mode, rebase mode and adjusted weight. Then the indicator and rating
        // sections, each spanning 8 cells.
        JPanel calculationPanel = GUIGridPanelBuilder.init()
                .add(editorFactory, AssetAllocationReportComponentSettingXmlType.VALORIZATION_MODE, false).add(d.getName(FundInFundSettingsNameType.INSTANCE), lookthroughCombo)
                .add(shortcut).insertBlank(2)
                .newRow()
                .add(editorFactory, AssetAllocationReportComponentSettingXmlType.INDEX_WEIGHTING_OPTION, false).add(checkbox, 4, new Insets(2, 25, 2, 2), 0.0).insertBlank()
                .newRow()
                .add(d.getName(AssetAllocationReportComponentSettingXmlType.WEIGHTING_MODE), comboWeightingMode).add(d.getName(AssetAllocationReportComponentSettingXmlType.REBASE_MODE), rebaseLevel)
                .add(withAdjustedWeight)
                .newRow()
                .add(createIndicatorPanel(), 8, true)
                .newRow()
                .add(createRatingPanel(), 8, true).getPanel();

        // Disabled until a weighting mode is evaluated by one of the two listeners below.
        rebaseLevel.setEnabled(false);

        // Runs only for non-null component selections and repeats the combo listener's logic, so
        // newly loaded values get the same enabling rules; both copies must be changed together.
        selectionHandler.addListener(AssetAllocationReportComponentSettingXmlType.INSTANCE, (NotNullMoSingleSelectionListener) mo -> {
            EnumElement<AssetAllocationWeighingMode> mode = (EnumElement<AssetAllocationWeighingMode>) comboWeightingMode.getSelectedItem();
            // Example: REBASED_WEIGHT enables both rebase and adjusted weight; another mode whose
            // isRebased is true enables rebase but disables and unchecks adjusted weight; a null
            // mode disables both.
            rebaseLevel.setEnabled(mode != null && mode.getValue().isRebased());
            boolean rebaseWeightMode = isRebaseWeightMode(mode);
            withAdjustedWeight.setEnabled(rebaseWeightMode);
            if (!rebaseWeightMode) {
                withAdjustedWeight.setSelected(false);
            }
        });

        // Reacts to user changes of the weighting mode with the same rules as the selection
        // listener.
        comboWeightingMode.addActionListener(e -> {
            EnumElement<AssetAllocationWeighingMode> mode = (EnumElement<AssetAllocationWeighingMode>) comboWeightingMode.getSelectedItem();
            rebaseLevel.setEnabled(mode != null && mode.getValue().isRebased());
            boolean rebaseWeightMode = isRebaseWeightMode(mode);
            withAdjustedWeight.setEnabled(rebaseWeightMode);
            if (!rebaseWeightMode) {
                withAdjustedWeight.setSelected(false);
            }
        });

        // Each tab gets a help context id ("CompoLayout", "CompoCalcParam", "TemplateImpacted")
        // inside the asset allocation help module.
        HelpedTabbedPaneBuilder helpedTabbedPaneBuilder = HelpedTabbedPaneBuilder.initHorizontal(HelpModule.ASSET_ALLOCATION.getModuleName());
        helpedTabbedPaneBuilder.add(ATRResource.getString("AA01.parameter.layout"), classificationSelection, "CompoLayout", false);
        helpedTabbedPaneBuilder.add(ATRResource.getString("AA01.parameter.calculation"), calculationPanel, "CompoCalcParam", false);

        // The impacted tab exists only in full mode; its selection listener is also registered
        // only then.
        if (isFullMode) {
            JPanel impactedTemplatesAndPortfoliosPanel = createImpactedTemplatesAndPortfoliosPanel();
            helpedTabbedPaneBuilder.add(ATRResource.getString("impacted.templates"), new JScrollPane(impactedTemplatesAndPortfoliosPanel), "TemplateImpacted", false);
        }

        final HelpedTabbedPane helpedTabbedPane = helpedTabbedPaneBuilder.getHelpedTabbedPane();

        // Both the help provider and the pane come from the same built HelpedTabbedPane.
        this.helpContextIDProvider = helpedTabbedPane.getHelpContextIDProvider();
        this.parameterPane = helpedTabbedPane.getTabbedPane();

        parameterPane.setName("parameterPane");

        // Registered last, so the combo and classification panel they update already exist.
        addListenersOnObjectTypeUsedInScreen(classificationSelection, lookthroughCombo);

    }

    /**
     * Compares weighting mode ids rather than enum identity; only the id of REBASED_WEIGHT returns
     * true, and a null mode returns false.
     */
    private boolean isRebaseWeightMode(EnumElement<AssetAllocationWeighingMode> mode) {
        return mode != null && mode.getValue().getWeigthingModeId().equals(AssetAllocationWeighingMode.REBASED_WEIGHT.getWeigthingModeId());
    }

    /**
     * Package-private accessor for the help ids of the tabs built in init.
     */
    HelpContextIDProvider getHelpContextIDProvider() {
        return helpContextIDProvider;
    }

    public JTabbedPane getParameterPane() {
        return this.parameterPane;
    }

    private JPanel createIndicatorPanel() {
        // Shared with the toolbar search field, which rewrites its contains text before each
        // refresh.
        MoTableNameRowFilter rowFilter = MoTableNameRowFilter.initSimpleNameFilter(IndicatorSettingType.NAME);


        // Columns: table, field, name (sorted via a comparable provider), then editable
        // aggregation mode and lag, each styled against its reference value.
        final JMoTablePanel indicatorTablePanel = JMoTableBuilder
                .init(IndicatorSettingType.INSTANCE, panelContext)
                .sortOnNextColumn()
                .addColumn(ATRResource.getString("indicator.table"), IndicatorSettingType.TABLE)
                .addColumn(ATRResource.getString("indicator.field"), IndicatorSettingType.FIELD)
                .addColumn(ATRResource.getString("name"), IndicatorSettingType.NAME, new MoComparableProviderImpl(IndicatorSettingType.NAME),
                        mo -> {
                            // A row whose name equals the localized "indicator.not.found" text is
                            // shown in red bold.
                            if (Objects.equals(mo.get(IndicatorSettingType.NAME), ATRResource.getString("indicator.not.found"))) {
                                return Style.RED_BOLD;
                            }
                            return Style.NULL;
                        })
                .addEditableColumn(IndicatorSettingType.AGGREGATION_MODE, false,
                        mo -> {
                            // Blue bold marks an aggregation mode that differs from
                            // REF_AGGREGATION_MODE; Objects.equals treats two nulls as equal, so
                            // such rows stay plain.
                            if (Objects.equals(mo.get(IndicatorSettingType.AGGREGATION_MODE), mo.get(IndicatorSettingType.REF_AGGREGATION_MODE))) {
                                return Style.NULL;
                            }
                            return Style.BLUE_BOLD;
                        })
                .addEditableColumn(IndicatorSettingType.LAG, false,
                        mo -> {
                            // Same rule for lag against REF_LAG.
                            if (Objects.equals(mo.get(IndicatorSettingType.LAG), mo.get(IndicatorSettingType.REF_LAG))) {
                                return Style.NULL;
                            }
                            return Style.BLUE_BOLD;
                        })
                .setFilter(rowFilter)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        // Fixes the width of the column at index 4 through TableUtils.
        TableUtils.fixSizeColumn(indicatorTablePanel.getTable(), 4, 35);
        indicatorTablePanel.setName("indicatorTablePanel");
        // Keeps the table at least 300x150 when the grid shrinks.
        indicatorTablePanel.setMinimumSize(new Dimension(300, 150));

        JToolBar toolBar = createIndicatorTableToolbar(rowFilter, indicatorTablePanel);

        return GUIGridPanelBuilder.init()
                .newRow()
                .add(toolBar)
                .newRow()
                .add(indicatorTablePanel, true)
                .getSectionPanel("AA01.component.indicators", false);
    }

    @NotNull
    private JToolBar createIndicatorTableToolbar(MoTableNameRowFilter rowFilter, final JMoTablePanel indicatorTablePanel) {
        // The add dialog offers indicator typologies filtered by the predicate below and reads
        // only INDICATOR_ID from the user.
        final AddActionBuilder addActionBuilder = AddActionBuilder.init(IndicatorSettingType.INSTANCE, panelContext, parameterPane)
                .withTitle("Selection")
                .withLinkFieldComboType(JMoEditorFactory.LinkFieldComboType.WITH_FILTER)
                .withMoFilter(mo -> {
                    // Existing codes are recomputed on every filter call, so the choice list
                    // reflects rows added or removed since the dialog was built.
                    Set<String> values = MoUtils.getDistinctValues(moSet.getAll(IndicatorSettingType.INSTANCE), IndicatorSettingType.CODE);
                    // An indicator type is offered only if its EXT_CODE is not already used by a
                    // row and its TYPE is not 3.
                    return !values.contains(mo.get(TIndicatorTypeType.EXT_CODE)) && mo.get(TIndicatorTypeType.TYPE) != 3;
                })
                .withDefaultValuesProvider(new DefaultValuesProvider() {
                    @Override
                    public boolean hasDefaultValue(Field field) {
                        return getFields().contains(field);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public <T> T getValue(Field<T> field) {
                        if (field instanceof StringField) {
                            return (T) "TMP";
                        }
                        return null;
                    }

                    @Override
                    public List<Field<?>> getFields() {
                        return Arrays.asList(IndicatorSettingType.CODE, IndicatorSettingType.REPORT_COMPONENT_SETTING);
                    }
                })
                .withOverrideInputField()
                .withAdditionalInputFields(Collections.singletonList(IndicatorSettingType.INDICATOR_ID))
                .withDisableListeners()
                .withAfterCreationFunctor((selectionHandler, moSet, key) -> {
                    ManagedObject mo = moSet.getMo(key);
                    ManagedObject refIndicatorMo = moSet.findMoByIntId(TIndicatorTypeType.INSTANCE, mo.get(IndicatorSettingType.INDICATOR_ID));
                    if (refIndicatorMo != null) {
                        internalComponentSettingModel.addIndicator(refIndicatorMo);
                    }
                    moSet.delete(key);
                });

        RemoveActionBuilder.RemoveAction removeAction = RemoveActionBuilder.init(IndicatorSettingType.INSTANCE, panelContext, parameterPane)
                .getRemoveAction();

        JButton openIndicatorButton = getOpenIndicatorTypeButton();

        final JButton clearButton = new JButton(IconsResource.getImageIcon("clear.icon"));
        // Resets LAG and AGGREGATION_MODE of each last-selected row to its REF values, which also
        // removes the blue-bold style; with no selection (null) nothing changes.
        clearButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ManagedObject[] lastSelectedMos = panelContext.getSelectionHandler().getLastSelectedMos(IndicatorSettingType.INSTANCE);
                if (lastSelectedMos != null) {
                    for (ManagedObject lastSelectedMo : lastSelectedMos) {
                        moSet.update(lastSelectedMo.getKey(), IndicatorSettingType.LAG, lastSelectedMo.get(IndicatorSettingType.REF_LAG));
                        moSet.update(lastSelectedMo.getKey(), IndicatorSettingType.AGGREGATION_MODE, lastSelectedMo.get(IndicatorSettingType.REF_AGGREGATION_MODE));
                    }
                }
            }
        });
        clearButton.setName("clearButton");
        // Enabled state is fixed from the read-only flag at build time; the action itself does not
        // check it.
        clearButton.setEnabled(!this.panelContext.isReadOnly());

        JToolBar toolBar = indicatorTablePanel.getToolBar();
        toolBar.add(addActionBuilder.get()).setName("addIndicator");
        toolBar.add(removeAction);
        toolBar.add(openIndicatorButton);
        toolBar.add(clearButton);
        toolBar.setVisible(true);

        SearchTextField filter = new SearchTextField();
        // Each refresh first updates the row filter's contains text, then refreshes the table so
        // the filter is applied.
        filter.setRefreshFunctor(() -> {
            rowFilter.updateContainsFilter(filter.getText());
            indicatorTablePanel.refresh();
        });

        filter.setName("filterDynamicTextField");
        filter.setHintText(ATRResource.getString("name") + "...");

        toolBar.addSeparator();
        toolBar.add(filter);
        return toolBar;
    }


    private JPanel createRatingPanel() {

        // Ids of the five aggregation modes a rating may use.
        Integer[] availableAggregationMode = new Integer[] {
                TAggregatModeType.AggregationMode.WEIGHTED_AVERAGE.getId(),
                TAggregatModeType.AggregationMode.MEAN.getId(),
                TAggregatModeType.AggregationMode.MEDIAN.getId(),
                TAggregatModeType.AggregationMode.MIN.getId(),
                TAggregatModeType.AggregationMode.MAX.getId()
        };

        // Filters rating rows by NAME; driven by the search field in the rating toolbar.
        MoTableNameRowFilter rowFilter = MoTableNameRowFilter.initSimpleNameFilter(RatingSettingType.NAME);
        final JMoTablePanel rating = JMoTableBuilder
                .init(RatingSettingType.INSTANCE, panelContext)
                .sortOnNextColumn()
                .addColumn(ATRResource.getString("name"), RatingSettingType.NAME, new MoComparableProviderImpl(RatingSettingType.NAME),
                        mo -> {
                            // A rating named like the localized "rating.not.found" text is shown
                            // in red bold.
                            if (Objects.equals(mo.get(RatingSettingType.NAME), ATRResource.getString("rating.not.found"))) {
                                return Style.RED_BOLD;
                            }
                            return Style.NULL;
                        })
                .addEditableColumn(RatingSettingType.AGGREGATION_MODE, (MoFilter) mo -> {
                    // Arrays.binarySearch gives a defined result only when the array is in
                    // ascending id order; a non-negative index means the mode is accepted in the
                    // editor.
                    return Arrays.binarySearch(availableAggregationMode, mo.get(TAggregatModeType.ID)) >= 0;
                })
                .setFilter(rowFilter)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);
        rating.setName("rating");
        rating.setMinimumSize(new Dimension(300, 150));

        JToolBar toolBar = createRatingTableToolbar(rowFilter, rating);
        return GUIGridPanelBuilder.init()
                .newRow()
                .add(toolBar)
                .newRow().add(rating, true).getSectionPanel("AA01.component.ratings", false);
    }

    @NotNull
    private JToolBar createRatingTableToolbar(MoTableNameRowFilter rowFilter, final JMoTablePanel ratingTable) {
        // Works like the indicator add action, but the filter only excludes typologies whose
        // EXT_CODE is already used; there is no type test.
        final AddActionBuilder addActionBuilder = AddActionBuilder.init(RatingSettingType.INSTANCE, panelContext, parameterPane)
                .withTitle("Selection")
                .withLinkFieldComboType(JMoEditorFactory.LinkFieldComboType.WITH_FILTER)

                .withMoFilter(mo -> {

                    // Existing rating codes are collected again on each filter call.
                    Set<String> values = MoUtils.getDistinctValues(moSet.getAll(RatingSettingType.INSTANCE), RatingSettingType.CODE);
                    return !values.contains(mo.get(TTypogenTypeType.EXT_CODE));
                })

                .withDefaultValuesProvider(new DefaultValuesProvider() {
                    @Override
                    public boolean hasDefaultValue(Field field) {
                        return getFields().contains(field);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public <T> T getValue(Field<T> field) {
                        if (field instanceof StringField) {
                            return (T) "TMP";
                        }
                        return null;
                    }

                    @Override
                    public List<Field<?>> getFields() {
                        // Same preset fields as for indicators: "TMP" for string fields, null for
                        // others.
                        return Arrays.asList(RatingSettingType.CODE, RatingSettingType.REPORT_COMPONENT_SETTING);
                    }
                })

                .withAdditionalInputFields(Collections.singletonList(RatingSettingType.RATING_ID))
                .withOverrideInputField()
                .withDisableListeners()
                .withAfterCreationFunctor((selectionHandler, moSet, key) -> {
                    ManagedObject mo = moSet.getMo(key);
                    ManagedObject refRatingMo = moSet.findMoByIntId(TTypogenTypeType.INSTANCE, mo.get(RatingSettingType.RATING_ID));
                    if (refRatingMo != null) {
                        internalComponentSettingModel.addRating(refRatingMo);
                    }
                    moSet.delete(key);
                });

        RemoveActionBuilder.RemoveAction removeAction = RemoveActionBuilder.init(RatingSettingType.INSTANCE, panelContext, parameterPane)
                .getRemoveAction();

        // Opens the generic typology referenced by RATING_ID of the selected rating row.
        OpenTypogenAction openTypogenAction = new OpenTypogenAction(panelContext.getMoSet(), panelContext.getSelectionHandler(), RatingSettingType.RATING_ID);
        MoAccess moAccess = panelContext.getMoAccess();

        // Access is limited by the GENERIC_TYPOLOGIES unit right of the current user and locale.
        openTypogenAction.changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
                .accessible(TechUnitRightType.GENERIC_TYPOLOGIES));
        // Starts disabled; later enabling is left to the action and its access.
        openTypogenAction.setEnabled(false);
        JToolBar toolBar = ratingTable.getToolBar();
        toolBar.add(addActionBuilder.get()).setName("addRating");
        toolBar.add(removeAction);
        toolBar.add(openTypogenAction).setName("openTypogenBtn");
        toolBar.setVisible(true);


        SearchTextField filter = new SearchTextField();
        // Same filter-then-refresh order as the indicator search field.
        filter.setRefreshFunctor(() -> {
            rowFilter.updateContainsFilter(filter.getText());
            ratingTable.refresh();
        });

        filter.setName("filterDynamicTextField");
        filter.setHintText(ATRResource.getString("name") + "...");

        toolBar.addSeparator();
        toolBar.add(filter);
        return toolBar;
    }


    private void addListenersOnObjectTypeUsedInScreen(ClassificationSettingPanel classificationSelection, JMoComboBox lookthroughCombo) {
        // This listener does not skip null, so clearing the selection passes null to the combo;
        // updateUI repaints it with the new item.
        selectionHandler.addListener(FundInFundSettingsNameType.INSTANCE, (MoSingleSelectionListener) mo -> {
            lookthroughCombo.setSelectedItem(mo);
            lookthroughCombo.updateUI();
        });

        // Component changes are applied through selectComponentSetting, which defers the work to
        // the event thread queue.
        selectionHandler.addListener(AssetAllocationReportComponentSettingType.INSTANCE, (MoSingleSelectionListener) mo -> {
           selectComponentSetting(classificationSelection, mo);
        });

        // Selecting an indicator row also selects the first TIndicatorTypeType with the same
        // EXT_CODE; with no match, or a null row, nothing more is selected.
        selectionHandler.addListener(IndicatorSettingType.INSTANCE, (MoSingleSelectionListener) mo -> {
            if (mo != null) {
                String indicatorCode = mo.get(IndicatorSettingType.CODE);
                ManagedObject indicatorTypeMo = moSet.find(TIndicatorTypeType.INSTANCE, TIndicatorTypeType.EXT_CODE, indicatorCode).getFirstOrNull();
                if (indicatorTypeMo != null) {
                    selectionHandler.select(indicatorTypeMo);
                }
            }
        });

    }

    /**
     * Builds a button that opens the typology whose TIndicatorTypeType.ID matches the selection,
     * with its enabled state updated automatically.
     */
    private JButton getOpenIndicatorTypeButton() {
        JMoFrameButton openMixedSourceBtn = OpenTypologyActionBuilder.init()
                .sourceField(TIndicatorTypeType.ID)
                .targetedField(TIndicatorTypeType.ID)
                .activateEnableStatusAutoUpdate()
                .getButton(panelContext);
        openMixedSourceBtn.setName("openMixedSourceBtn");
        return openMixedSourceBtn;
    }

    private void selectComponentSetting(ClassificationSettingPanel classificationSelection, ManagedObject componentMo) {

        // invokeLater runs the update after the current selection event has finished; external
        // components are left unchanged.
        SwingUtilities.invokeLater(() -> {
            boolean isExternal = TAssetAllocationComponentTypeType.isExternal(componentMo);
            if (!isExternal) {

                // Reloads the model from the selected component before the classification panel is
                // repainted.
                internalComponentSettingModel.updateSelectionFromMo(componentMo, true);
                classificationSelection.updateUI();

            }
        });
    }

    // Impacted Templates

    static class ImpactedTemplateType {
        /**
         * In-memory type for the impacted-templates table; setNotInDatabase marks it as not
         * stored.
         */
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ImpactedTemplateType").setNotInDatabase();
        final static ObjectType INSTANCE = builder.getObjectType();

        /**
         * All three links are soft and nullable with a null default, so a template without any
         * portfolio link can still form a row.
         */
        final private static LinkField ATPTF_ID = FieldFactory.init(builder, "atptfId").setDefaultValue(null).setNullAllowed(true).asSoftLink(PortfolioType.INSTANCE);
        final private static LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId").setDefaultValue(null).setNullAllowed(true).asSoftLink(TPortfConfigType.INSTANCE);
        final private static LinkField TEMPLATE_ID = FieldFactory.init(builder, "assetAllocationSettingId").setDefaultValue(null).setNullAllowed(true).asSoftLink(AssetAllocationReportSettingType.INSTANCE);

        static {
            builder.addKey(TEMPLATE_ID);
            builder.addKey(ATPTF_ID);
            builder.addKey(PORTF_CONFIG_ID);
        }

    }


    private JPanel createImpactedTemplatesAndPortfoliosPanel() {
        // The search field filters rows by the portfolio linked through ATPTF_ID, looked up in the
        // shared object set.
        MoTableNameRowFilter rowFilter = MoTableNameRowFilter.initWithLinkField(panelContext.getMoSet(), ImpactedTemplateType.ATPTF_ID);
        MoDescriptionHandler descriptionHandler = panelContext.getDescriptionHandler();
        final JMoTablePanel jMoTablePanel =
                JMoTableBuilder.init(ImpactedTemplateType.INSTANCE, panelContext)
                        .addColumn(descriptionHandler.getName(AssetAllocationReportSettingType.INSTANCE), ImpactedTemplateType.TEMPLATE_ID).setCurrentColumnFilterable()
                        .addColumn(descriptionHandler.getName(ATTRLinkAttrPtfBenchType.ATPTF_ID), ImpactedTemplateType.ATPTF_ID).setCurrentColumnFilterable()
                        .addColumn(descriptionHandler.getName(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID), ImpactedTemplateType.PORTF_CONFIG_ID).setCurrentColumnFilterable()
                        .setFilter(rowFilter)
                        .getTablePanel(JMoFilterDialog.ParentProvider.NULL);


        SearchTextField filter = new SearchTextField();
        // Only the portfolio column is searched, matching the link field given to the row filter.
        filter.setHintText("Portfolio Name...");
        filter.setRefreshFunctor(() -> {
            rowFilter.updateContainsFilter(filter.getText());
            jMoTablePanel.refresh();
        });

        filter.setName("impactedTemplatesAndPortfoliosSearchTextField");
        // Opens the configurations of the portfolio in the selected row's ATPTF_ID.
        PortfolioConfigurationsAction portfolioConfigurationsAction = new PortfolioConfigurationsAction(panelContext.getMoAccess(), jMoTablePanel, true);
        portfolioConfigurationsAction.setPtfIdField(ImpactedTemplateType.ATPTF_ID);
        JMoFrameButton configButton = new JMoFrameButton(portfolioConfigurationsAction, ImpactedTemplateType.INSTANCE, panelContext.getSelectionHandler());
        configButton.setName("configurationShortcut");
        JToolBar toolBar = new JToolBar();
        toolBar.add(configButton);
        toolBar.addSeparator();

        toolBar.add(filter);

        jMoTablePanel.getTable().setName("impactedTemplatesAndPortfoliosTable");
        JPanel impactedTemplatesAndPortfoliosPanel = new JPanel(new BorderLayout());

        impactedTemplatesAndPortfoliosPanel.add(toolBar, BorderLayout.NORTH);
        impactedTemplatesAndPortfoliosPanel.add(jMoTablePanel, BorderLayout.CENTER);

        // Refreshes the impacted rows on every component selection; this listener exists only when
        // the tab is built in full mode.
        selectionHandler.addListener(AssetAllocationReportComponentSettingType.INSTANCE, (MoSingleSelectionListener) componentMo ->  {
            updatePtfConfig(componentMo, impactedTemplatesAndPortfoliosPanel);
        });

        return impactedTemplatesAndPortfoliosPanel;
    }

    /**
     * Example: impacted ids {10, 11, 12} with links (10, A, X), (10, B, Y) and (11, C, Z) give
     * three linked rows, then one row (12, null, null) for the template with no open link.
     */
    private void updatePtfConfig(ManagedObject componentMo, JPanel impactedTemplatesAndPortfoliosPanel) {
        // A cleared selection leaves the previous rows in place.
        if(componentMo==null) {
            return;
        }
        Set<Integer> impactedTemplateIds = internalComponentSettingModel.getImpactedTemplateIds(componentMo);
        // Only links with a null END_DATE and one of the impacted template ids are read.
        MoList ptfConfigs =
                panelContext.getMoAccess().startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.and(Constraints.isNull(ATTRLinkAttrPtfBenchType.END_DATE), Constraints.in(ATTRLinkAttrPtfBenchType.ASSET_ALLOCATION_SETTINGS_ID, impactedTemplateIds)))
                        .select(ATTRLinkAttrPtfBenchType.ASSET_ALLOCATION_SETTINGS_ID).execute();

        // Drops the rows from the previous selection before new ones are created.
        moSet.reset(ImpactedTemplateType.INSTANCE, Collections.emptyList());

        for (ManagedObject ptfConfig : ptfConfigs) {
            // One row per open link, carrying its template, portfolio and configuration ids.
            moSet.create(KeyBuilder.init(ImpactedTemplateType.INSTANCE)
                    .set(ImpactedTemplateType.TEMPLATE_ID, ptfConfig.get(ATTRLinkAttrPtfBenchType.ASSET_ALLOCATION_SETTINGS_ID))
                    .set(ImpactedTemplateType.ATPTF_ID, ptfConfig.get(ATTRLinkAttrPtfBenchType.ATPTF_ID))
                    .set(ImpactedTemplateType.PORTF_CONFIG_ID, ptfConfig.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)).getKey());
            //Join between AssetAllocationReportSettingType and ATTRPtfBenchType
            impactedTemplateIds.remove(ptfConfig.get(ATTRLinkAttrPtfBenchType.ASSET_ALLOCATION_SETTINGS_ID));
        }
        // Templates that no open link refers to still appear, with empty portfolio and
        // configuration.
        for (Integer templateId : impactedTemplateIds) {
            moSet.create(KeyBuilder.init(ImpactedTemplateType.INSTANCE)
                    .set(ImpactedTemplateType.TEMPLATE_ID, templateId)
                    .set(ImpactedTemplateType.ATPTF_ID, null)
                    .set(ImpactedTemplateType.PORTF_CONFIG_ID, null).getKey());
        }
        // Repaints the panel so the rebuilt rows are shown.
        impactedTemplatesAndPortfoliosPanel.updateUI();
    }
}
