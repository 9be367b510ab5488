/*
 * Shows portfolio configurations in a two-table Swing panel: aggregated configuration rows on top
 * and their release rows below. Both tables, every toolbar action and every listener share one
 * MoSet and one panel-local selection handler. Selecting an aggregated row narrows the bottom
 * table to that configuration's releases. Edits to an aggregated row are copied onto its release
 * rows by update listeners on the set. setFilter reloads carve-out and audit rows for the chosen
 * portfolios and limits the top table to those portfolios. A warning label flags a portfolio with
 * more than three fixed-income configurations while changes are pending.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated;

import com.brabetor.attrib.client.panels.portfolio.config.mo.ConfigurationFlagsAssignPanel;
import com.brabetor.attrib.client.panels.portfolio.config.mo.LinkedBenchConfigMoStringifier;
import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions.CreateConfigAction;
import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions.CreateConfigurationReleaseAction;
import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions.DeleteConfigurationAction;
import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions.DeleteConfigurationReleaseAction;
import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions.DuplicateConfigAction;
import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions.EditAggregatedConfigsAction;
import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions.EditConfigurationReleaseAction;
import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions.OpenAndCloseAction;
import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions.SetAsDefaultAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.NavigationShortcutBuilder;
import com.brabetor.client.actions.NavigationToolBar;
import com.brabetor.client.actions.benchmark.OpenBenchmarkFrameAction;
import com.brabetor.client.assetallocation.settings.AssetAllocationSettingShortcut;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.audit.DefaultAuditPanel;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.currencies.CurrencyEditorProvider;
import com.brabetor.client.components.portfolio.ConfigComparator;
import com.brabetor.client.datamgt.source.SourceSettingShortcut;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CarveOutSettingFrameType;
import com.brabetor.client.framemanager.types.PeriodSettingFrameType;
import com.brabetor.client.framemanager.types.SegmentationParamFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NoDefaultMoFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.framebuttons.NavigationFrameButtonHelper;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SecuritizationSettingType;
import com.brabetor.metamodel.portfolio.audit.PortfolioConfigurationAuditType;
import com.brabetor.metamodel.segmentation.CarveOutType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * The panel builds its own MoSelectionHandler instead of taking one from the caller, so row
 * selections here reach only the tables and actions created in this class.
 */
public class AggregatedConfigTablePanel extends JPanel {
    /**
     * Assigned in createBottomTable during createLayout and null before that; addListeners sets
     * its filter, so it must be built first.
     */
    private JMoTable bottomTable;
    /**
     * Assigned in createTopTable during createLayout; setFilter replaces its row filter whenever
     * the caller changes the portfolio list.
     */
    private JMoTable topTable;

    /**
     * This one set is handed to both tables, all actions and all listeners, so an update made
     * anywhere is seen by every part of the panel.
     */
    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Supplied by the caller rather than built here; createTopToolBar adds it to the toolbar and
     * popup menu and disables it.
     */
    private final CreateConfigAction createConfigAction;
    /**
     * Passed unchanged to both table builders, the currency editors and every action, and it also
     * hides the bucket classification button.
     */
    private final boolean isRightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Holds the last selected row of each object type separately; filters, shortcuts and
     * converters read it at the moment they run, not when they are built.
     */
    private final MoSelectionHandler localSelectionHandler;
    /**
     * Sits below the top table; updateTooManyConfigsAlertLabel sets or clears it, and
     * clearTooManyConfigsAlertLabel lets the caller clear it.
     */
    private final AlertLabel tooManyConfigsAlertLabel = new AlertLabel();
    /**
     * Kept as a field because the aggregated-row selection listener toggles this button directly
     * instead of its action.
     */
    private JButton periodSettingBtn;


    /**
     * The order matters: loadData fills the set before the tables are built on it, and
     * addListeners runs last because its listeners use bottomTable and periodSettingBtn, which
     * exist only after createLayout.
     */
    public AggregatedConfigTablePanel(MoSet moSet, MoAccess moAccess, CreateConfigAction createConfigAction, boolean isRightReadOnly) {
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.createConfigAction = createConfigAction;
        this.isRightReadOnly = isRightReadOnly;
        // Taken once from moAccess and reused for column names, stringifiers and the actions that
        // need field descriptions.
        descriptionHandler = moAccess.getDescriptionHandler();
        localSelectionHandler = new MoSelectionHandler();
        loadData();
        createLayout();
        addListeners();
    }

    /**
     * Only the top table is filtered; the bottom table follows whichever aggregated row is
     * selected.
     */
    public void setFilter(List<Integer> ptfIds) {
        setFilter(ptfIds, topTable);
    }

    /**
     * The aggregated row and its release row share the same portfolio, configuration and
     * begin-date triple. Both are selected when found, and a key that is absent is ignored.
     */
    public void selectConfiguration(Integer portfId, Integer configId, Date beginDate) {
        // The aggregated row is selected first, so its selection listener narrows the bottom table
        // to that configuration's releases before the matching release row is selected.
        Key aggregatedConfigkey = KeyBuilder.init(AggregatedConfigurationType.INSTANCE).set(AggregatedConfigurationType.ATPTF_ID, portfId)
                .set(AggregatedConfigurationType.PORTF_CONFIG_ID, configId).set(AggregatedConfigurationType.BEGIN_DATE, beginDate).getKey();
        ManagedObject aggregatedconfigMo = moSet.findMo(aggregatedConfigkey);
        if (aggregatedconfigMo != null) {
            localSelectionHandler.select(aggregatedconfigMo);
        }
        Key configkey = KeyBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE).set(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId)
                .set(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId).set(ATTRLinkAttrPtfBenchType.BEGIN_DATE, beginDate).getKey();
        ManagedObject configMo = moSet.findMo(configkey);
        if (configMo != null) {
            localSelectionHandler.select(configMo);
        }
    }

    /**
     * A row counts as having a master configuration exactly when its master portfolio id is set;
     * the master configuration id is not checked.
     */
    private static boolean hasMasterConfiguration(ManagedObject aggregatedConfigurationMo) {
        Integer masterPtfId = aggregatedConfigurationMo.get(AggregatedConfigurationType.MASTER_PTF_ID);
        return masterPtfId != null;
    }

    /**
     * Matches carve-out rows on portfolio id and configuration id only, so every release and begin
     * date of one configuration gives the same answer. It sees only carve-outs already in the set,
     * which setFilter reloads.
     */
    public static boolean hasCarveOut(ManagedObject aggregatedConfigurationMo, ReadOnlyMoSet moSet) {
        if (aggregatedConfigurationMo == null) {
            return false;
        }
        Integer portfolioId = aggregatedConfigurationMo.get(AggregatedConfigurationType.ATPTF_ID);
        Integer portConfigId = aggregatedConfigurationMo.get(AggregatedConfigurationType.PORTF_CONFIG_ID);
        // Boolean.TRUE.equals treats a null result as false.
        return Boolean.TRUE.equals(moSet.hasObjects(CarveOutType.INSTANCE, new AndFilter(
                new MoFieldFilter(CarveOutType.PORTF_ID, portfolioId), new MoFieldFilter(CarveOutType.CONFIG_ID, portConfigId))));
    }

    /**
     * Release rows are sorted before they are aggregated, so the aggregator sees each
     * configuration's releases in comparator order. Its result depends on that order.
     */
    private void loadData() {
        // Every release row of the set is fed to the aggregator once, and complete is called only
        // after the last one.
        List<ManagedObject> attrLnConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE);
        attrLnConfigMos.sort(new ConfigComparator());
        // The aggregator is bound to this panel's set, so whatever it produces lands in the same
        // set the tables display.
        ConfigurationAggregator configurationAggregator = ConfigurationAggregator.initialise(moSet);
        for (ManagedObject attrLnConfigMo : attrLnConfigMos) {
            configurationAggregator.process(attrLnConfigMo);
        }
        configurationAggregator.complete();
    }

    private void createLayout() {
        // The top table gets an initial divider position of 400 pixels; the bottom table takes the
        // rest of the height.
        JSplitPane tablesPanel = GUISplitPanelBuilder.initVertical().setDividerLocation(400).setTop(createTopTable()).setBottom(createBottomTable()).getSplitPane();
        setLayout(new BorderLayout());
        // "Center" is the BorderLayout.CENTER constraint, so the split pane fills the panel.
        add(tablesPanel, "Center");
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("configuration.assignment.configs")));
    }

    private JPanel createTopTable() {
        // Seven non-field columns come first: audit button, released, default, closed, carve-out
        // and master icons, then the flag button. Field columns follow, with the portfolio id as
        // the default sort. Counting from zero, the builder order puts the period setting column
        // at 14 and the benchmark column at 15.
        topTable = JMoTableBuilder.init(AggregatedConfigurationType.INSTANCE, moSet, localSelectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), createAuditActionConverter())
                .addIconColumn("", new IsReleasedIconConverter())
                .setCurrentColumnToolTip(new RessourceMoStringifier("configuration.assignment.hasReleases"))
                .setCurrentColumnHeaderToolTip(ATRResource.getString("configuration.assignment.hasReleases"))
                .addIconColumn("", new IsDefaultIconConverter())
                .setCurrentColumnToolTip(new RessourceMoStringifier("configuration.assignment.defaultConfiguration"))
                .setCurrentColumnHeaderToolTip(ATRResource.getString("configuration.assignment.defaultConfiguration"))
                .addIconColumn("", new EndDateIconConverter())
                .setCurrentColumnToolTip(new RessourceMoStringifier("configuration.assignment.isClosed"))
                .setCurrentColumnHeaderToolTip(ATRResource.getString("configuration.assignment.isClosed"))
                .addIconColumn("", new HasCarveOutIconConverter())
                .setCurrentColumnToolTip(new RessourceMoStringifier("configuration.assignment.hasCarveOut"))
                .setCurrentColumnHeaderToolTip(ATRResource.getString("configuration.assignment.hasCarveOut"))
                .addIconColumn("", new HasMasterConfigurationIconConverter())
                .setCurrentColumnToolTip(new RessourceMoStringifier("configuration.assignment.hasMasterConfiguration"))
                .setCurrentColumnHeaderToolTip(ATRResource.getString("configuration.assignment.hasMasterConfiguration"))
                .addButtonColumn(ATRResource.getString("configuration.assignment.flag"), ATRResource.getString("configuration.assignment.flag.desc"), createConfigFlagAssignPanelActionConverter())
                .addColumn(AggregatedConfigurationType.ATPTF_ID).setDefaultSorted()
                .addColumn(AggregatedConfigurationType.PORTF_CONFIG_ID)
                .addEditableColumn(AggregatedConfigurationType.SEGMENT_ID, new AndFilter(
                        new MoFieldFilter(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID),
                        new NoDefaultMoFilter(UdSegmentType.ID)))
                .addEditableColumn(AggregatedConfigurationType.SOURCE_ID, TDataProviderType.getSourceSettingMoFilter())
                .addEditableColumn(AggregatedConfigurationType.CURRENCY_ID,
                        new CurrencyEditorProvider(
                                isRightReadOnly,
                                AggregatedConfigurationType.CURRENCY_ID,
                                MainCurrencyMoFilter.onlyMainCurrenciesWithoutDefaultMo(moSet),
                                new CurrencyIsoCodeStringifier()
                        ))
                .addEditableColumn(AggregatedConfigurationType.CURRENCY_VALUATION_POINT_ID,
                        new CurrencyEditorProvider(
                                isRightReadOnly,
                                AggregatedConfigurationType.CURRENCY_VALUATION_POINT_ID,
                                new AllowedCurrencyValuationPointFilter(),
                                new CurrencyStringifier()
                        ).withNullValueAllowed()
                )
                .addEditableColumn(AggregatedConfigurationType.CALC_SETTING_ID)
                .addEditableColumn(AggregatedConfigurationType.PERIOD_SETTING_ID)
                .addEditableColumn(AggregatedConfigurationType.BENCH_ID, new BenchmarkCellEditorProvider())
                .addEditableColumn(AggregatedConfigurationType.FIF_SETTINGS_NAME_ID,
                        (MoFilter) mo -> {
                            // The filter reads the current selection each time the editor asks, so
                            // the choices follow whichever aggregated row was last selected. For a
                            // row on portfolio 12, a setting whose master is 12 is offered, one
                            // whose master is the all-portfolios id is offered too, and one whose
                            // master is 7 is not.
                            ManagedObject lastSelectedMo = localSelectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE);
                            if (lastSelectedMo == null) {
                                return false;
                            }
                            Integer masterPortfolioId = mo.get(FundInFundSettingsNameType.MASTER_PORTF_ID);
                            return IntegerUtils.equals(masterPortfolioId, lastSelectedMo.get(AggregatedConfigurationType.ATPTF_ID)) ||
                                    IntegerUtils.equals(masterPortfolioId, PortfolioType.ALL_PORTFOLIOS_ID);
                        })
                .addColumn(AggregatedConfigurationType.BEGIN_DATE)
                .addEditableColumn(AggregatedConfigurationType.NOTE)
                .addEditableColumn(AggregatedConfigurationType.WITH_EFFECT_OVERRIDE)
                .addEditableColumn(AggregatedConfigurationType.TEMPLATE_ID)
                .addEditableColumn(AggregatedConfigurationType.SECURITIZATION_SETTING_ID, (MoFilter) mo -> {
                    // Unlike the fund-in-fund column, only settings whose master portfolio is the
                    // selected row's portfolio are offered. There is no all-portfolios fallback.
                    ManagedObject lastSelectedMo = localSelectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE);
                    // With no aggregated row selected, every securitization setting is rejected,
                    // so the editor offers an empty list.
                    if (lastSelectedMo == null) {
                        return false;
                    }
                    Integer masterPortfolioId = mo.get(SecuritizationSettingType.MASTER_PORTF_ID);
                    // A setting with a null master portfolio matches only a row whose portfolio id
                    // is also null, as far as IntegerUtils.equals treats two nulls as equal.
                    return IntegerUtils.equals(masterPortfolioId, lastSelectedMo.get(AggregatedConfigurationType.ATPTF_ID));
                })
                .addEditableColumn(AggregatedConfigurationType.ASSET_ALLOCATION_SETTINGS_ID)
                .setFilter(MoFilter.NONE)
                .setSelectionMultiple(true)
                .setScrollable(true)
                .getTable();
        // The name gives tests and tools a fixed handle on this table; the bottom table is named
        // the same way.
        topTable.setName("topAggregatedConfig");
        JMoPopupMenu moPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(topTable);
        // Every column first gets a width of 100, and the calls below then narrow or widen
        // particular indexes.
        TableUtils.resizeColumns(topTable, 100);
        // Columns 0 to 6 are the audit button, the five status icons and the flag button, in the
        // order they are added to the builder above. Reordering those columns means updating these
        // indexes.
        TableUtils.resizeIconColumn(topTable, 0);
        TableUtils.resizeIconColumn(topTable, 1);
        TableUtils.resizeIconColumn(topTable, 2);
        TableUtils.resizeIconColumn(topTable, 3);
        TableUtils.resizeIconColumn(topTable, 4);
        TableUtils.resizeIconColumn(topTable, 5);
        TableUtils.resizeIconColumn(topTable, 6);
        // These indexes depend on the full column order built above. Adding or moving a column
        // before them shifts which columns get these widths.
        TableUtils.resizeColumn(topTable, 14, 150);
        TableUtils.resizeColumn(topTable, 15, 80);

        // The top panel stacks toolbar, scrolling table and warning label from top to bottom.
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(new JScrollPane(topTable), BorderLayout.CENTER);
        jPanel.add(tooManyConfigsAlertLabel, BorderLayout.SOUTH);
        // Excel entries join the default popup menu before the separator and the toolbar actions,
        // so they appear first in the menu.
        ExcelSupportBuilder.addExcelSupportToJMo(topTable, moPopupMenu, moSet);
        moPopupMenu.addSeparator();
        // createTopToolBar also adds its actions to moPopupMenu and installs that menu on the top
        // table.
        jPanel.add(createTopToolBar(moPopupMenu), BorderLayout.NORTH);
        return jPanel;
    }

    /**
     * @return action converter that shows the {@link ConfigurationFlagsAssignPanel} in a dialog on button press.
     */
    private ActionConverter createConfigFlagAssignPanelActionConverter() {
        // The flag button is offered, enabled and visible on every row. It has no icon or export
        // stringifier, and its tooltip is the same text used for the dialog title.
        return new ActionConverter() {

            @Override
            public void process(ManagedObject configMo) {
                if (configMo != null) {
                    // The busy cursor stays on while the dialog is shown. The code reads
                    // isCancelled straight after setVisible, so it relies on the dialog being
                    // modal.
                    GUIUtils.busyOn(AggregatedConfigTablePanel.this);
                    createConfigurationFlagsAssignDialog(configMo, ATRResource.getString("configuration.assignment.flag.desc"));
                    GUIUtils.busyOff(AggregatedConfigTablePanel.this);
                }
            }

            @Override
            public boolean hasAction(ManagedObject mo) {
                return true;
            }

            @Override
            public boolean isEnabled(ManagedObject mo) {
                return true;
            }

            @Override
            public boolean isVisible(ManagedObject mo) {
                return true;
            }

            @Override
            public String getToolTip(ManagedObject mo) {
                return ATRResource.getString("configuration.assignment.flag.desc");
            }

            @Override
            public ImageIcon toIcon(ManagedObject mo) {
                return null;
            }

            @Override
            public MoStringifier getStringifier() {
                return null;
            }
        };
    }

    /**
     * Prepare and show the {@link ConfigurationFlagsAssignPanel} in a Dialog.
     * @param configMo The Configuration for which {@link ConfigurationFlagsAssignPanel} should
     *                 be displayed.
     * @param title Title for the {@link ConfigurationFlagsAssignPanel} Dialog.
     */
    private void createConfigurationFlagsAssignDialog(ManagedObject configMo, String title) {
        // A fresh panel is built for each button press, so nothing selected in an earlier dialog
        // carries over.
        ConfigurationFlagsAssignPanel configurationFlagAssignPanel = new ConfigurationFlagsAssignPanel(configMo, moAccess, isRightReadOnly);
        ATRDialog dialog = new FlagSelectDialog(configurationFlagAssignPanel, this);
        dialog.setTitle(title);
        dialog.setVisible(true);
        // Changes are written to the set only on OK. On cancel, the panel's edits are discarded.
        if (!dialog.isCancelled()) {
            configurationFlagAssignPanel.applyChanges(moSet);
        }
    }

    /**
     * Wraps the flag panel in an ATRDialog whose OK is checked by accept; cancel leaves the
     * caller's set untouched.
     */
    private static class FlagSelectDialog extends ATRDialog {
        private final ConfigurationFlagsAssignPanel configurationFlagsAssignPanel;

        private FlagSelectDialog(ConfigurationFlagsAssignPanel configurationFlagAssignPanel, AggregatedConfigTablePanel parent) {
            // The title passed here is replaced by the caller through setTitle before the dialog
            // is shown.
            super(JComponentUtils.getParentFrameForComponent(parent), ATRResource.getString("new.ptf"), true);
            configurationFlagsAssignPanel = configurationFlagAssignPanel;
            getMainContainer().add(configurationFlagsAssignPanel);
            // pack sizes the dialog to the flag panel before centering, so centering uses the
            // final size.
            this.pack();
            GUIUtils.centerWindow(this);
        }

        @Override
        protected boolean accept() {
            // The dialog can be closed with OK only once at least one flag is selected. Otherwise
            // an error is shown and the dialog stays open.
            boolean atLeastOneConfigSelected = configurationFlagsAssignPanel.isAtLeastOneConfigSelected();
            if (!atLeastOneConfigSelected) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("message.no.flag"), ATRResource.getString("label.Error"), JOptionPane.ERROR_MESSAGE);
            }
            return atLeastOneConfigSelected;
        }
    }

    /**
     * Audit column converter: the button opens the audit dialog for the clicked row, and the icon
     * and export text show whether audit rows exist for it.
     */
    private ActionConverter createAuditActionConverter() {
        return new ActionConverter() {

            @Override
            public void process(ManagedObject configMo) {
                // A null row is ignored; the finally block clears the busy cursor even if building
                // or showing the dialog throws.
                if (configMo != null) {
                    GUIUtils.busyOn(AggregatedConfigTablePanel.this);
                    try {
                        //Get config key
                        Key configKey = KeyBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE)
                                .set(ATTRLinkAttrPtfBenchType.ATPTF_ID, configMo.get(AggregatedConfigurationType.ATPTF_ID))
                                .set(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(AggregatedConfigurationType.PORTF_CONFIG_ID))
                                .set(ATTRLinkAttrPtfBenchType.BEGIN_DATE, configMo.get(AggregatedConfigurationType.BEGIN_DATE))
                                .getKey();
                        DefaultAuditPanel auditPanel = DefaultAuditPanel.Builder.initWithKey(moAccess, localSelectionHandler, configKey).get();
                        // The audit is looked up by the release key built from the same triple,
                        // while the dialog is tied to the aggregated row's key.
                        new DefaultAuditDialog(configMo.getKey(), auditPanel, AggregatedConfigTablePanel.this, moSet).setVisible(true);
                    } finally {
                        GUIUtils.busyOff(AggregatedConfigTablePanel.this);
                    }
                }
            }

            @Override
            public boolean hasAction(ManagedObject mo) {
                return true;
            }

            @Override
            public boolean isEnabled(ManagedObject mo) {
                return true;
            }

            @Override
            public boolean isVisible(ManagedObject mo) {
                return true;
            }

            @Override
            public String getToolTip(ManagedObject mo) {
                return null;
            }

            @Override
            public ImageIcon toIcon(ManagedObject mo) {
                // Only audit rows currently in the set count, and setFilter reloads those for the
                // displayed portfolios.
                if (hasAudit(mo)) {
                    return IconsResource.getImageIcon("audit.blue.12");
                } else {
                    return null;
                }
            }

            @Override
            public MoStringifier getStringifier() {
                // Export shows the literal TRUE or FALSE text instead of an icon.
                return (mo, moSet) -> hasAudit(mo) ? "TRUE" : "FALSE";
            }

            private boolean hasAudit(ManagedObject configMo) {
                // An audit row matches on portfolio id, configuration id and begin date, so each
                // release date of a configuration has its own audit marker.
                AndFilter filter = new AndFilter(
                        new MoFieldFilter(PortfolioConfigurationAuditType.PORTF_ID, configMo.get(AggregatedConfigurationType.ATPTF_ID)),
                        new MoFieldFilter(PortfolioConfigurationAuditType.PORTF_CONFIG_ID, configMo.get(AggregatedConfigurationType.PORTF_CONFIG_ID)),
                        new MoFieldFilter(PortfolioConfigurationAuditType.BEGIN_DATE, configMo.get(AggregatedConfigurationType.BEGIN_DATE)));
                return !moSet.getAll(PortfolioConfigurationAuditType.INSTANCE, filter).isEmpty();
            }
        };
    }

    /**
     * Each action is added to both the toolbar and the popup menu and starts disabled; separators
     * are added to both in step so the two layouts stay parallel.
     */
    private JToolBar createTopToolBar(JMoPopupMenu moPopupMenu) {
        JToolBar jToolBar = new JToolBar();
        jToolBar.add(createConfigAction).setName("createPtfConfig");
        moPopupMenu.addAction(createConfigAction);
        createConfigAction.setEnabled(false);
        DuplicateConfigAction duplicateAction = new DuplicateConfigAction(moSet, descriptionHandler, localSelectionHandler, this, isRightReadOnly);
        moPopupMenu.add(duplicateAction);
        jToolBar.add(duplicateAction).setName("duplicateConfig");
        duplicateAction.setEnabled(false);
        EditAggregatedConfigsAction editAction = new EditAggregatedConfigsAction(moSet, localSelectionHandler, descriptionHandler, this, isRightReadOnly);
        moPopupMenu.add(editAction);
        jToolBar.add(editAction).setName("editAggregatedConfig");
        editAction.setEnabled(false);
        DeleteConfigurationAction deleteConfigurationAction = new DeleteConfigurationAction(moSet, moAccess, localSelectionHandler, isRightReadOnly, this);
        moPopupMenu.add(deleteConfigurationAction);
        jToolBar.add(deleteConfigurationAction).setName("deleteConfig");
        deleteConfigurationAction.setEnabled(false);
        jToolBar.addSeparator();
        moPopupMenu.addSeparator();
        OpenAndCloseAction openCloseAction = new OpenAndCloseAction(moSet, localSelectionHandler, descriptionHandler, this, isRightReadOnly);
        moPopupMenu.add(openCloseAction);
        jToolBar.add(openCloseAction).setName("openCloseConfig");
        openCloseAction.setEnabled(false);
        SetAsDefaultAction setAsDefaultAction = new SetAsDefaultAction(moSet, localSelectionHandler, isRightReadOnly);
        moPopupMenu.add(setAsDefaultAction);
        jToolBar.add(setAsDefaultAction).setName("asDefaultConfig");
        setAsDefaultAction.setEnabled(false);
        jToolBar.addSeparator();
        moPopupMenu.addSeparator();
        // The type's field list is copied first, so the removals below affect only this local
        // list.
        List<Field> fields = new ArrayList<>();
        fields.addAll(AggregatedConfigurationType.INSTANCE.getFields());
        //Master configuration fields get no navigation shortcut; they are not visible within the table either
        fields.remove(AggregatedConfigurationType.MASTER_PTF_CONFIG_ID);
        fields.remove(AggregatedConfigurationType.MASTER_PTF_ID);
        // Builds navigation buttons on the toolbar for the remaining fields, all reading the
        // shared selection handler.
        NavigationToolBar.addToToolBar(
                fields,
                this.localSelectionHandler,
                moAccess,
                moSet,
                jToolBar,
                this
        );
        // A second set of navigation actions is created for the popup menu, separate from the
        // toolbar buttons added just above.
        List<MoOpenFrameAction> actions = NavigationToolBar.createActions(
                fields,
                this.localSelectionHandler,
                moAccess,
                moSet,
                this
        );
        for (MoOpenFrameAction action : actions) {
            // Menu entries are labelled with each action's short description.
            moPopupMenu.addAction(action, (String) action.getValue(Action.SHORT_DESCRIPTION));
        }
        //bucket calcul view classification setting
        MoOpenFrameAction bucketCalculViewClassificationSettingAction = createBucketCalculViewClassificationSettingShortcut();
        jToolBar.add(bucketCalculViewClassificationSettingAction);
        moPopupMenu.addAction(bucketCalculViewClassificationSettingAction,
                (String) bucketCalculViewClassificationSettingAction.getValue(Action.SHORT_DESCRIPTION));
        bucketCalculViewClassificationSettingAction.setEnabled(false);

        jToolBar.addSeparator();
        moPopupMenu.addSeparator();
        //carve out equity
        MoOpenFrameAction carveOutEqaAction = createCarveOutEqaAction();
        jToolBar.add(carveOutEqaAction);
        moPopupMenu.addAction(carveOutEqaAction, (String) carveOutEqaAction.getValue(Action.SHORT_DESCRIPTION));
        carveOutEqaAction.setEnabled(false);
        //carve out fia
        MoOpenFrameAction carveOutFiaAction = createCarveOutFiaAction();
        jToolBar.add(carveOutFiaAction);
        moPopupMenu.addAction(carveOutFiaAction, (String) carveOutFiaAction.getValue(Action.SHORT_DESCRIPTION));
        carveOutFiaAction.setEnabled(false);
        // Named so the fund-in-fund shortcut can be found in the toolbar; the securitization
        // shortcut next is named the same way.
        MoOpenFrameAction settingsNameAction = createFundInFundSettingsShortcutAction();
        jToolBar.add(settingsNameAction).setName("fundInFundShortcut");
        moPopupMenu.addAction(settingsNameAction, (String) settingsNameAction.getValue(Action.SHORT_DESCRIPTION));
        settingsNameAction.setEnabled(false);
        //adds the shortcut to the securitization settings
        MoOpenFrameAction securitizationSettingAction = createSecuritizationSettingActionShortcutAction();
        jToolBar.add(securitizationSettingAction).setName("securitizationShortcut");
        moPopupMenu.addAction(securitizationSettingAction, (String) securitizationSettingAction.getValue(Action.SHORT_DESCRIPTION));
        securitizationSettingAction.setEnabled(false);
        //adds the shortcut to the period setting
        PeriodSettingMoOpenFrameAction periodSettingMoOpenFrameAction = new PeriodSettingMoOpenFrameAction(this.localSelectionHandler, moAccess);
        periodSettingBtn = jToolBar.add(periodSettingMoOpenFrameAction);
        moPopupMenu.addAction(periodSettingMoOpenFrameAction, (String) periodSettingMoOpenFrameAction.getValue(Action.SHORT_DESCRIPTION));
        periodSettingBtn.setName("periodSettingShortcut");
        periodSettingBtn.setEnabled(false);

        // Adds the shortcut to the data sources settings
        SourceSettingShortcut sourceSettingShortcut = new SourceSettingShortcut(moAccess, AggregatedConfigurationType.SOURCE_ID);
        sourceSettingShortcut.setEnabledListener(localSelectionHandler);
        jToolBar.add(sourceSettingShortcut).setName("sourceSettingShortcut");
        sourceSettingShortcut.setEnabled(false);
        moPopupMenu.addAction(sourceSettingShortcut, (String) sourceSettingShortcut.getValue(Action.SHORT_DESCRIPTION));

        // Set up like the source shortcut, with the asset allocation field and an extra true flag
        // passed to its constructor.
        AssetAllocationSettingShortcut assetAllocationSettingShortcut = new AssetAllocationSettingShortcut(moAccess, AggregatedConfigurationType.ASSET_ALLOCATION_SETTINGS_ID, true);
        assetAllocationSettingShortcut.setEnabledListener(localSelectionHandler);
        assetAllocationSettingShortcut.setEnabled(false);
        jToolBar.add(assetAllocationSettingShortcut).setName("assetAllocationSettingShortcut");
        moPopupMenu.addAction(assetAllocationSettingShortcut, (String) assetAllocationSettingShortcut.getValue(Action.SHORT_DESCRIPTION));

        // The menu is installed only after all entries are added.
        topTable.setPopupMenu(moPopupMenu);
        return jToolBar;
    }

    /**
     * Opens the period setting frame for the last selected aggregated row; access is limited by
     * the period management unit right.
     */
    private static class PeriodSettingMoOpenFrameAction extends MoOpenFrameAction {
        private final MoSelectionHandler localSelectionHandler;

        private PeriodSettingMoOpenFrameAction(MoSelectionHandler localSelectionHandler, MoAccess moAccess) {
            this.localSelectionHandler = localSelectionHandler;
            String label = ATRResource.getStringWithEllipse("menus.periodManagement.name");
            putValue(Action.SHORT_DESCRIPTION, label);
            putValue(Action.LONG_DESCRIPTION, label);
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("period.settings"));
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.PERIOD_MANAGEMENT));
        }

        @Override
        public void actionPerformed() {
            ManagedObject aggregatedConfigMo = localSelectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE);
            // Without a selected aggregated row the action does nothing.
            if (aggregatedConfigMo == null) {
                return;
            }
            Integer periodSettingId = aggregatedConfigMo.get(AggregatedConfigurationType.PERIOD_SETTING_ID);
            // The row's period setting id is passed as it is, including null, to build the frame
            // descriptor.
            ManagedObject periodSettingFrameMo = PeriodSettingFrameType.frameMo(periodSettingId);
            FrameManager.open(periodSettingFrameMo);
        }
    }

    /**
     * The action is placed inside a frame button to get its name and visibility, and the button's
     * action is what the toolbar and menu receive.
     */
    private MoOpenFrameAction createBucketCalculViewClassificationSettingShortcut() {
        MoOpenFrameAction action = new BucketCalculViewClassificationMoOpenFrameActionWithSelectionHandler(
                this.localSelectionHandler,
                this.moAccess
        );
        JMoFrameButton button = NavigationFrameButtonHelper.createFrameButton(
                action,
                NavigationFrameButtonHelper.TOOLTIP_NO_CHANGE,
                "bucketViewClassificationSettingBtn",
                AggregatedConfigurationType.INSTANCE,
                this.localSelectionHandler
        );
        // The button shows the action's NAME as visible text.
        button.setText((String) action.getValue(Action.NAME));
        // The button is hidden for read-only rights, but the action is still added to the toolbar
        // and menu by the caller.
        button.setVisible(!isRightReadOnly);
        return (MoOpenFrameAction) button.getAction();
    }

    private MoOpenFrameAction createCarveOutEqaAction() {
        // A builder is created per shortcut; each one is given the same access, set, selection
        // handler and read-only flag.
        NavigationShortcutBuilder shortcutBuilder = NavigationShortcutBuilder.init(moAccess, moSet, localSelectionHandler, isRightReadOnly, this);
        JMoFrameButton button = shortcutBuilder.createCarveOutShortcut(CarveOutSettingFrameType.Type.EQA,
                AggregatedConfigurationType.INSTANCE, new AggregatedConfigContext(localSelectionHandler), AggregatedConfigurationType.INSTANCE);
        return (MoOpenFrameAction) button.getAction();
    }

    private MoOpenFrameAction createCarveOutFiaAction() {
        NavigationShortcutBuilder shortcutBuilder = NavigationShortcutBuilder.init(moAccess, moSet, localSelectionHandler, isRightReadOnly, this);
        JMoFrameButton button = shortcutBuilder.createCarveOutShortcut(CarveOutSettingFrameType.Type.FIA,
                AggregatedConfigurationType.INSTANCE, new AggregatedConfigContext(localSelectionHandler), AggregatedConfigurationType.INSTANCE);
        return (MoOpenFrameAction) button.getAction();
    }

    private MoOpenFrameAction createFundInFundSettingsShortcutAction() {
        // The supplier is called when the shortcut needs an id, so it returns the fund-in-fund
        // settings name of whatever aggregated row is selected at that moment.
        JMoFrameButton button = NavigationShortcutBuilder.init(moAccess, moSet, localSelectionHandler, isRightReadOnly, this)
                .createFundInFundSettingsShortcut(AggregatedConfigurationType.FIF_SETTINGS_NAME_ID,
                        () -> {
                            // This assumes a selected aggregated row exists when the shortcut
                            // runs. The shortcut builder is expected to keep the action disabled
                            // otherwise.
                            ManagedObject lastSelectedMo = localSelectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE);
                            return lastSelectedMo.get(AggregatedConfigurationType.FIF_SETTINGS_NAME_ID);
                        });
        return (MoOpenFrameAction) button.getAction();
    }

    private MoOpenFrameAction createSecuritizationSettingActionShortcutAction() {
        JMoFrameButton button = NavigationShortcutBuilder.init(moAccess, moSet, localSelectionHandler, isRightReadOnly, this)
                .createSecuritizationSettingsShortcut(AggregatedConfigurationType.SECURITIZATION_SETTING_ID,
                        () -> {
                            // Reads the selection lazily, like the fund-in-fund supplier above,
                            // and returns the row's securitization setting id.
                            ManagedObject lastSelectedMo = localSelectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE);
                            return lastSelectedMo.get(AggregatedConfigurationType.SECURITIZATION_SETTING_ID);
                        });
        return (MoOpenFrameAction) button.getAction();
    }

    private JPanel createBottomTable() {
        // Release rows show the benchmark through LinkedBenchConfigMoStringifier, then begin date
        // as the default sort, then end date. Index 1 is begin date and index 2 is end date, both
        // fixed at 80 pixels.
        bottomTable = JMoTableBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE, moSet, localSelectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addColumn(descriptionHandler.getName(ATTRLinkAttrPtfBenchType.BENCH_ID), new LinkedBenchConfigMoStringifier(ATTRLinkAttrPtfBenchType.BENCH_ID))
                .addColumn(ATTRLinkAttrPtfBenchType.BEGIN_DATE).setDefaultSorted()
                .addColumn(ATTRLinkAttrPtfBenchType.END_DATE)
                .setFilter(MoFilter.NONE)
                .getTable();
        JMoPopupMenu moPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(bottomTable);
        TableUtils.fixSizeColumn(bottomTable, 1, 80);
        TableUtils.fixSizeColumn(bottomTable, 2, 80);
        bottomTable.setName("bottomAggregatedConfig");

        JPanel bottomPanel = new JPanel(new BorderLayout());
        ExcelSupportBuilder.addExcelSupportToJMo(bottomTable, moPopupMenu, moSet);
        // The toolbar is built before the menu is installed, because createBottomToolBar adds its
        // release actions to that menu.
        bottomPanel.add(createBottomToolBar(moPopupMenu), BorderLayout.NORTH);
        bottomTable.setPopupMenu(moPopupMenu);
        bottomPanel.add(new JScrollPane(bottomTable), BorderLayout.CENTER);
        return bottomPanel;
    }

    /**
     * Release actions for create, edit and delete go to toolbar and menu and start disabled; the
     * benchmark view is added to the toolbar only.
     */
    private JToolBar createBottomToolBar(JMoPopupMenu moPopupMenu) {
        JToolBar jToolBar = new JToolBar();
        moPopupMenu.addSeparator();
        // The create action takes its description handler straight from moAccess, the same source
        // the descriptionHandler field was read from.
        CreateConfigurationReleaseAction createAction = new CreateConfigurationReleaseAction(moSet, localSelectionHandler, moAccess.getDescriptionHandler(), this, isRightReadOnly);
        moPopupMenu.add(createAction);
        jToolBar.add(createAction).setName("createReleaseConfig");
        createAction.setEnabled(false);
        EditConfigurationReleaseAction editReleaseAction = new EditConfigurationReleaseAction(moSet, localSelectionHandler, descriptionHandler, this, isRightReadOnly);
        moPopupMenu.add(editReleaseAction);
        jToolBar.add(editReleaseAction).setName("editCurrentReleaseConfig");
        editReleaseAction.setEnabled(false);
        DeleteConfigurationReleaseAction deleteConfigurationReleaseAction = new DeleteConfigurationReleaseAction(moSet, localSelectionHandler, isRightReadOnly);
        moPopupMenu.add(deleteConfigurationReleaseAction);
        jToolBar.add(deleteConfigurationReleaseAction).setName("deleteRelease");
        deleteConfigurationReleaseAction.setEnabled(false);
        jToolBar.add(createBenchmarkAction()).setName("viewBmkAction");
        return jToolBar;
    }

    /**
     * Opens the benchmark of the selected release; BenchmarkEntityProvider looks up the row, and
     * the listener below decides when the action is enabled.
     */
    private CustomAbstractAction createBenchmarkAction() {
        MoOpenFrameAction action = OpenBenchmarkFrameAction.getOpenFrameProvider().createOpenFrameAction(
                new BenchmarkEntityProvider(localSelectionHandler, moSet),
                localSelectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
        // Replaces the name given by the frame provider with the panel's own label.
        action.putValue(Action.NAME, ATRResource.getStringWithEllipse("view.benchmark"));
        // This listener watches release-row selection, not aggregated rows, so choosing another
        // aggregated row changes the action only through the release selection.
        localSelectionHandler.addListener(ATTRLinkAttrPtfBenchType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                // The benchmark view is enabled only for a selected release that has a benchmark
                // id. The entity provider below follows the same null rules.
                if (mo == null) {
                    action.setEnabled(false);
                    return;
                }
                Integer benchId = mo.get(ATTRLinkAttrPtfBenchType.BENCH_ID);
                if (benchId == null) {
                    action.setEnabled(false);
                    return;
                }
                action.setEnabled(true);
            }
        });
        // Disabled at first because no release is selected when the panel is built.
        action.setEnabled(false);
        return action;
    }

    /**
     * Registers the panel's listeners: aggregated selection filters the bottom table, and create,
     * delete and update events on aggregated rows keep release rows and the warning label in step.
     */
    private void addListeners() {
        // Selecting an aggregated row narrows the bottom table to releases of the same portfolio
        // and configuration, ignoring begin date. Clearing the selection removes the filter, so
        // all releases are shown.
        localSelectionHandler.addListener(AggregatedConfigurationType.INSTANCE, (MoSingleSelectionListener) mo -> {
            if (mo == null) {
                bottomTable.setFilter(MoFilter.NONE);
                // The period button is enabled only while an aggregated row is selected, since its
                // action needs that row's period setting id.
                periodSettingBtn.setEnabled(false);
                return;
            }
            AndFilter filter = new AndFilter(
                    new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, mo.get(AggregatedConfigurationType.ATPTF_ID)),
                    new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, mo.get(AggregatedConfigurationType.PORTF_CONFIG_ID)));
            bottomTable.setFilter(filter);
            periodSettingBtn.setEnabled(true);
        });
        // Every aggregated configuration must have a release row with the same portfolio,
        // configuration and begin date. The other update handlers rely on it through findMo. The
        // existence check stops a second row being created when the release was already loaded or
        // created.
        moSet.addCreationChangeListener(AggregatedConfigurationType.INSTANCE, (moCreated -> {
            // The triple is read from the new aggregated row and turned into the release key, the
            // same way getConfigKey builds it.
            Integer ptfId = moCreated.get(AggregatedConfigurationType.ATPTF_ID);
            Integer ptfConfigId = moCreated.get(AggregatedConfigurationType.PORTF_CONFIG_ID);
            Date beginDate = moCreated.get(AggregatedConfigurationType.BEGIN_DATE);
            Key attrLinConfigKey = KeyBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE)
                    .set(ATTRLinkAttrPtfBenchType.ATPTF_ID, ptfId)
                    .set(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, ptfConfigId)
                    .set(ATTRLinkAttrPtfBenchType.BEGIN_DATE, beginDate)
                    .getKey();
            if (moSet.findMo(attrLinConfigKey) == null) {
                moSet.create(attrLinConfigKey);
            }
        }));

        // After a delete only the deleted row's portfolio is checked; its id is read from the key
        // because the row is already gone.
        moSet.addPostDeletionChangeListener(AggregatedConfigurationType.INSTANCE, deleteKey -> {
            Integer ptfId = deleteKey.getValue(AggregatedConfigurationType.ATPTF_ID);
            updateTooManyConfigsAlertLabel(Collections.singletonList(ptfId));
        });

        moSet.addUpdateChangeListener(AggregatedConfigurationType.INSTANCE, (configMo, field, updateVal) -> {
            // NOTE, BENCH_ID and END_DATE are copied only to the one release that has the same
            // begin date. Every other field is copied to all releases of the same portfolio and
            // configuration.
            if (AggregatedConfigurationType.NOTE.equals(field)) {
                // Each special field returns early, so it never reaches the generic copy or the
                // warning refresh below.
                updateNoteOnConfigReleaseMo(configMo, moSet);
                return;
            }
            if (AggregatedConfigurationType.BENCH_ID.equals(field)) {
                updateBenchIdOnConfigReleaseMo(configMo, moSet);
                return;
            }
            if (AggregatedConfigurationType.END_DATE.equals(field)) {
                updateEndDateOnConfigReleaseMo(configMo, moSet);
                return;
            }
            // When the currency changes, the valuation point is cleared. It is filtered to
            // siblings of the current currency, so the old value may no longer be allowed. This
            // update fires this listener again for the valuation-point field, which then takes the
            // generic propagation path below.
            if (AggregatedConfigurationType.CURRENCY_ID.equals(field)) {
                // For example, changing the currency on a row makes this nested update fire first;
                // the valuation-point pass copies the null to the releases, then this pass
                // continues and copies the currency.
                moSet.update(configMo.getKey(), AggregatedConfigurationType.CURRENCY_VALUATION_POINT_ID,
                        null); // Reset valuation point whenever the currency changes
            }
            // All releases of the portfolio and configuration are updated, whatever their begin
            // date, so sibling releases keep the same settings.
            List<ManagedObject> attrLinkConfigMos = getReleaseConfigMos(configMo, moSet);
            for (ManagedObject attrLinkConfigMo : attrLinkConfigMos) {
                updateConfigReleaseMo(attrLinkConfigMo, configMo, moSet);
            }
            // Any generic field change rechecks the warning for this row's portfolio, since fields
            // such as the fixed-income flag change the count.
            updateTooManyConfigsAlertLabel(Collections.singletonList(configMo.get(AggregatedConfigurationType.ATPTF_ID)));
        });
    }

    /**
     * Copies by field name from the aggregated type to the release type; key fields are left out,
     * so release keys never change here.
     */
    private void updateConfigReleaseMo(ManagedObject attrLinkConfigMo, ManagedObject configMo, MoSet moSet) {
        List<Field> fieldsWithoutKeyFields = AggregatedConfigurationType.INSTANCE.getFieldsWithoutKeyFields();
        for (Field aggregateField : fieldsWithoutKeyFields) {
            // These fields are skipped because each one is either synchronised per release by its
            // own handler or has no counterpart on the release rows.
            if (AggregatedConfigurationType.NOTE.equals(aggregateField)
                    || AggregatedConfigurationType.IS_RELEASED.equals(aggregateField)
                    || AggregatedConfigurationType.BENCH_ID.equals(aggregateField)
                    || AggregatedConfigurationType.END_DATE.equals(aggregateField)) {
                continue;
            }
            // Matching is by name only; for example an aggregated field named like a release field
            // is copied to it even though the two belong to different types.
            Field configField = ATTRLinkAttrPtfBenchType.INSTANCE.getField(aggregateField.getName());
            // A field with no matching name on the release type has nothing to copy to, so it is
            // skipped.
            if (configField == null) {
                continue;
            }
            // Only values that differ are written. This avoids extra change events and leaves
            // unchanged releases unmarked.
            if (!Utils.equals(attrLinkConfigMo.get(configField), configMo.get(aggregateField))) {
                moSet.update(attrLinkConfigMo.getKey(), configField, configMo.get(aggregateField));
            }
        }
    }

    /**
     * Returns every release of the row's portfolio and configuration. For example, a configuration
     * with three release dates gives three rows, whichever aggregated row started the update.
     */
    private List<ManagedObject> getReleaseConfigMos(ManagedObject mo, MoSet moSet) {
        return moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, mo.get(AggregatedConfigurationType.ATPTF_ID)),
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, mo.get(AggregatedConfigurationType.PORTF_CONFIG_ID))
                )
        );
    }

    private void updateEndDateOnConfigReleaseMo(ManagedObject mo, MoSet moSet) {
        // The release key has the same triple as the aggregated row, so this finds the release the
        // creation listener guarantees.
        Key key = getConfigKey(mo);
        ManagedObject configReleaseMo = moSet.findMo(key);
        // configReleaseMo must exist: a release is created for every aggregated configuration key
        // on creation. If it is missing, this line fails with a NullPointerException.
        if (DateUtils.equals(configReleaseMo.get(ATTRLinkAttrPtfBenchType.END_DATE), mo.get(AggregatedConfigurationType.END_DATE))) {
            return;
        }
        moSet.update(key, ATTRLinkAttrPtfBenchType.END_DATE, mo.get(AggregatedConfigurationType.END_DATE));
    }

    private void updateBenchIdOnConfigReleaseMo(ManagedObject aggregatedConfigMo, MoSet moSet) {
        // Same pattern as the end-date handler: locate the release with the matching triple, then
        // write only when the benchmark ids differ.
        Key configKey = getConfigKey(aggregatedConfigMo);
        ManagedObject configReleaseMo = moSet.findMo(configKey);
        if (Utils.equals(configReleaseMo.get(ATTRLinkAttrPtfBenchType.BENCH_ID), aggregatedConfigMo.get(AggregatedConfigurationType.BENCH_ID))) {
            return;
        }
        moSet.update(configKey, ATTRLinkAttrPtfBenchType.BENCH_ID, aggregatedConfigMo.get(AggregatedConfigurationType.BENCH_ID));
    }

    private void updateNoteOnConfigReleaseMo(ManagedObject aggregatedConfigMo, MoSet moSet) {
        // Same pattern again for the note, which is kept separate per release date rather than
        // copied to all releases.
        Key configKey = getConfigKey(aggregatedConfigMo);
        ManagedObject configReleaseMo = moSet.findMo(configKey);
        if (Utils.equals(configReleaseMo.get(ATTRLinkAttrPtfBenchType.NOTE), aggregatedConfigMo.get(AggregatedConfigurationType.NOTE))) {
            return;
        }
        moSet.update(configKey, ATTRLinkAttrPtfBenchType.NOTE, aggregatedConfigMo.get(AggregatedConfigurationType.NOTE));
    }

    /**
     * Shared by the three per-release handlers, so all of them reach the same release row.
     */
    private Key getConfigKey(ManagedObject mo) {
        return KeyBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE)
                .set(ATTRLinkAttrPtfBenchType.ATPTF_ID, mo.get(AggregatedConfigurationType.ATPTF_ID))
                .set(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, mo.get(AggregatedConfigurationType.PORTF_CONFIG_ID))
                .set(ATTRLinkAttrPtfBenchType.BEGIN_DATE, mo.get(AggregatedConfigurationType.BEGIN_DATE))
                .getKey();
    }

    private void setFilter(List<Integer> ptfIds, JMoTable table) {
        // Carve-outs and audit rows are reloaded for the portfolios now shown, replacing those
        // types in the set. This must happen before the table filter changes so the carve-out and
        // audit columns read current data.
        List<ManagedObject> mos = moAccess.runQueries(
                moAccess.startQuery(CarveOutType.INSTANCE, Constraints.in(CarveOutType.PORTF_ID, ptfIds)).selectAll(),
                moAccess.startQuery(PortfolioConfigurationAuditType.INSTANCE, Constraints.in(PortfolioConfigurationAuditType.PORTF_ID, ptfIds)).selectAll()
        );
        // After reset the set holds exactly the carve-out and audit rows returned for ptfIds;
        // those of other portfolios are gone from the set.
        moSet.reset(
                new ObjectType[]{
                        CarveOutType.INSTANCE, PortfolioConfigurationAuditType.INSTANCE
                },
                mos
        );
        // Every listed portfolio is checked, not only those whose rows changed.
        updateTooManyConfigsAlertLabel(ptfIds);
        // The filter keeps ptfIds by reference, so changing that list later changes which rows are
        // shown.
        table.setFilter(mo -> {
            Integer ptfId = mo.get(AggregatedConfigurationType.ATPTF_ID);
            // A row whose portfolio id is not in the list is hidden; with an empty list no
            // aggregated row is shown.
            return ptfIds.contains(ptfId);
        });
    }

    /**
     * Checks each given portfolio and shows the warning if any one of them holds too many
     * fixed-income configurations.
     */
    private void updateTooManyConfigsAlertLabel(List<Integer> ptfIds) {
        // With no pending changes to aggregated configurations, the warning is cleared and not
        // computed. It reports only on unsaved edits.
        if (!moSet.containsChanges(AggregatedConfigurationType.INSTANCE)) {
            tooManyConfigsAlertLabel.clear();
            return;
        }
        boolean tooManyConfigs = false;
        // An empty list leaves tooManyConfigs false, so the label is cleared. The loop stops at
        // the first portfolio over the limit.
        for (Integer ptfId : ptfIds) {
            MoList fiaAggregatedConfigMos = moSet.getAll(AggregatedConfigurationType.INSTANCE,
                    new AndFilter(new MoFieldFilter(AggregatedConfigurationType.IS_FIXED_INCOME, Boolean.TRUE),
                            new MoFieldFilter(AggregatedConfigurationType.ATPTF_ID, ptfId)));
            // The warning fires once any single portfolio has four or more fixed-income
            // configurations. For example, three is accepted and four triggers it.
            if (fiaAggregatedConfigMos.size() > 3) {
                tooManyConfigs = true;
                break;
            }
        }
        if (tooManyConfigs) {
            tooManyConfigsAlertLabel.warning(ATRResource.getString("configuration.moreThanThreeFiaConfigs"));
        } else {
            tooManyConfigsAlertLabel.clear();
        }
    }

    /**
     * Lets the caller drop the warning without a new check, for example after the pending changes
     * are dealt with elsewhere.
     */
    public void clearTooManyConfigsAlertLabel() {
        tooManyConfigsAlertLabel.clear();
    }

    /**
     * Shows the default marker only when IS_DEFAULT is TRUE; null and FALSE both give an empty
     * cell. Export text comes from the field's own stringifier.
     */
    private class IsDefaultIconConverter implements IconConverter {
        @Override
        public ImageIcon toIcon(ManagedObject mo) {
            if (Boolean.TRUE.equals(mo.get(AggregatedConfigurationType.IS_DEFAULT))) {
                return IconsResource.getImageIcon("validation.manual");
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            return descriptionHandler.getStringifier(AggregatedConfigurationType.IS_DEFAULT);
        }
    }

    /**
     * Same pattern for the released flag: an icon for TRUE and an empty cell otherwise.
     */
    private class IsReleasedIconConverter implements IconConverter {
        @Override
        public ImageIcon toIcon(ManagedObject mo) {
            boolean isReleased = Boolean.TRUE.equals(mo.get(AggregatedConfigurationType.IS_RELEASED));
            if (isReleased) {
                return IconsResource.getImageIcon("release");
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            return descriptionHandler.getStringifier(AggregatedConfigurationType.IS_RELEASED);
        }
    }

    /**
     * Static because it reads only the row: any non-null end date shows the closed icon, and
     * export gives Yes or No on the same test.
     */
    private static class EndDateIconConverter implements IconConverter {
        @Override
        public ImageIcon toIcon(ManagedObject mo) {
            if (mo != null && mo.get(AggregatedConfigurationType.END_DATE) != null) {
                return IconsResource.getImageIcon("closed");
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            return (mo, moSet) -> {
                if (mo != null && mo.get(AggregatedConfigurationType.END_DATE) != null) {
                    return ATRResource.getString("key.Yes");
                }
                return ATRResource.getString("key.No");
            };
        }
    }

    /**
     * An inner class because it needs the panel's set; the stringifier ignores the set passed to
     * it and checks carve-outs in the panel's set.
     */
    private class HasCarveOutIconConverter implements IconConverter {
        @Override
        public ImageIcon toIcon(ManagedObject aggregatedConfigurationMo) {
            if (hasCarveOut(aggregatedConfigurationMo, moSet)) {
                return IconsResource.getImageIcon("carve.out");
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            return (mo, readOnlyMoSet) -> {
                if (hasCarveOut(mo, moSet)) {
                    return ATRResource.getString("key.Yes");
                }
                return ATRResource.getString("key.No");
            };
        }
    }

    /**
     * Static because hasMasterConfiguration needs only the row; icon and export text use the same
     * test.
     */
    private static class HasMasterConfigurationIconConverter implements IconConverter {
        @Override
        public ImageIcon toIcon(ManagedObject aggregatedConfigurationMo) {
            if (hasMasterConfiguration(aggregatedConfigurationMo)) {
                return IconsResource.getImageIcon("configuration.master");
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            return (aggregatedConfigurationMo, readOnlyMoSet) -> {
                if (hasMasterConfiguration(aggregatedConfigurationMo)) {
                    return ATRResource.getString("key.Yes");
                }
                return ATRResource.getString("key.No");
            };
        }
    }

    /**
     * Opens the segmentation parameter frame for the selected row's portfolio and configuration;
     * access needs the classification parameter unit right.
     */
    private static class BucketCalculViewClassificationMoOpenFrameActionWithSelectionHandler extends MoOpenFrameAction {

        private final MoSelectionHandler selectionHandler;

        private BucketCalculViewClassificationMoOpenFrameActionWithSelectionHandler(MoSelectionHandler selectionHandler, MoAccess moAccess) {
            this.selectionHandler = selectionHandler;
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("bucketCalcul.tooltip"));
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("ClassificationSmall"));
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.CLASSIF_PARAM));
            // The constructor registers the listener, so every new instance tracks aggregated-row
            // selection from the moment it is built.
            selectionHandler.addListener(AggregatedConfigurationType.INSTANCE, (MoSingleSelectionListener) mo -> setEnabled(mo != null));
        }

        @Override
        public void actionPerformed() {
            // The listener in the constructor enables this action only while a row is selected, so
            // aggregatedConfigMo is expected to be non-null here.
            ManagedObject aggregatedConfigMo = selectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE);
            ManagedObject frameMo = SegmentationParamFrameType.frameMo(
                    aggregatedConfigMo.get(AggregatedConfigurationType.ATPTF_ID),
                    aggregatedConfigMo.get(AggregatedConfigurationType.PORTF_CONFIG_ID));
            FrameManager.open(frameMo);
        }
    }

    /**
     * Gives the carve-out shortcuts the portfolio and configuration of the last selected
     * aggregated row, read at call time.
     */
    private static class AggregatedConfigContext implements CarveOutSettingFrameType.PortfolioConfigContext {

        private final MoSelectionHandler selectionHandler;

        private AggregatedConfigContext(MoSelectionHandler selectionHandler) {
            this.selectionHandler = selectionHandler;
        }

        @Override
        public Integer getPortfolioId() {
            // This assumes a row is selected. With none, getLastSelectedMo returns null and this
            // line fails with a NullPointerException.
            return selectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE).get(AggregatedConfigurationType.ATPTF_ID);
        }

        @Override
        public Integer getPortfolioConfigId() {
            // Reads the selection again rather than caching, so both getters reflect the same
            // current row only if the selection does not change between calls.
            return selectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE).get(AggregatedConfigurationType.PORTF_CONFIG_ID);
        }

    }

    /**
     * Inner class so it can reach the selection handler and the panel's set when each candidate
     * currency is tested.
     */
    private class AllowedCurrencyValuationPointFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject currencyMo) {
            // The valuation-point choices are limited to siblings of the selected row's currency.
            ManagedObject aggregatedConfigMo = localSelectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE);
            // The selected row's currency link is resolved to its currency row in the panel's set,
            // and each candidate is tested as a sibling of it.
            ManagedObject aggregatedCurrencyMo = MoLinkUtils.findTargetMo(aggregatedConfigMo, AggregatedConfigurationType.CURRENCY_ID, moSet);
            return TCurrencyType.areSiblings(currencyMo, aggregatedCurrencyMo);
        }
    }

    /**
     * Turns the selected release into its benchmark row for the open-frame action.
     */
    private static class BenchmarkEntityProvider implements EntityProvider {

        private final MoSelectionHandler selectionHandler;
        private final MoSet moSet;

        private BenchmarkEntityProvider(MoSelectionHandler selectionHandler, MoSet moSet) {
            this.selectionHandler = selectionHandler;
            this.moSet = moSet;
        }

        @Override
        public ManagedObject getEntityMo() {
            // A null return means there is no benchmark to open: either no release is selected or
            // it has no benchmark.
            ManagedObject configMo = selectionHandler.getLastSelectedMo(ATTRLinkAttrPtfBenchType.INSTANCE);
            if (configMo == null) {
                return null;
            }
            Integer benchId = configMo.get(ATTRLinkAttrPtfBenchType.BENCH_ID);
            if (benchId == null) {
                return null;
            }
            // The benchmark is found in the panel's set by a single-field key built from the
            // release's benchmark id.
            return moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId));
        }

        public ObjectType getObjectType() {
            return null;
        }
    }
}
