package com.brabetor.client.totalreturn.externalperf.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.functions.externalperf.TotalReturnSettingCheck;
import com.brabetor.checks.functions.externalperf.TotalReturnSettingUnicityCheck;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.totalreturn.externalperf.settings.action.PostModificationFunctor;
import com.brabetor.client.totalreturn.externalperf.settings.filter.TotalReturnSettingsFilterPanel;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchFunctor;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.totalreturn.operations.DeleteSettingsFromGroupsOperationContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFeesTypeLgType;
import com.brabetor.metamodel.typology.TFeesTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndicatorLgType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.typology.TNavPriceAssocLgType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeLgType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryLgType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TTotalReturnSettingTagLgType;
import com.brabetor.metamodel.typology.TTotalReturnSettingTagType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.TMarReferenceType;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * This class should be used to implement all listener or data related to the settings panel.
 * Its derived class should only contain Gui attributes and the layout.
 * Do not add things in this class without giving a thought about its usefulness for the other derived
 * classes. If it is not mandatory for the sub class, it should be put in its own class.
 */
public abstract class AbstractTotalReturnSettingsPanel extends AbstractJMoPanel {

    /**
     * MO access
     */
    protected final MoAccess moAccess;

    /**
     * MO description handler
     */
    protected final MoDescriptionHandler descriptionHandler;

    /**
     * flag indicating if rights on the current view are read only
     */
    protected final boolean isRightReadOnly;

    /**
     * MO selection handler
     */
    protected final MoSelectionHandler selectionHandler;

    /**
     * MO set
     */
    protected MoSet moSet;

    /**
     * status handler
     */
    protected final MoSetStatusHandler statusHandler;

    /**
     * settings table
     */
    private TotalReturnSettingsTablePanel settingsTable;

    /**
     * filter panel
     */
    private TotalReturnSettingsFilterPanel filterPanel;

    /**
     * Listener for changes occurring in portfolio cache
     */
    private final ChangesListener listener;

    /**
     * Indicates whether the creation of a new group is enabled
     */
    private final boolean enableGroupCreation;

    /**
     * Indicates if dialog is modal or not
     */
    public final boolean isModal;

    /**
     * Indicates if closed settings (date settings for benchmark, index and mutual funds) are filter
     */
    private boolean hideClosedSettings=true;

    /**
     * Indicates if settings changes may refresh the table
     */
    private boolean refreshProcessCanBeExecuted=true;

    /**
     * This method will add popup menu on table. This menu is specific for the entity
     * @param stringificationButton The switch stringification button
     * @param prePostModification functor for pre post modification processing
     * @param popupMenu The popup menu that is populated.
     * @param toolBar The tool bar that is populated.
     */
    public abstract void populateToolBarAndPopupMenu(StringificationSwitchFunctor stringificationButton, PostModificationFunctor prePostModification, JMoPopupMenu popupMenu, JToolBar toolBar);

    /**
     * Returns a builder to prepare the table panel.
     * @return builder to prepare the table panel.
     */
    public abstract JMoTableBuilder createTableBuilder();


    /**
     * Returns the condition to be used when querying total return settings.
     * @return the condition to be used when querying total return settings.
     */
    protected abstract Constraint getConstraintsByEntity();

    /**
     * Returns the title of the panel.
     * @return title
     */
    protected abstract String getTitle();

    /**
     * Returns the settings type
     * @return settings type constant
     */
    public abstract TotalReturnSettingFrameType.TotalReturnSettings getSettingType();

    /**
     * Constructor.
     * @param moAccess moAccess
     * @param isRightReadOnly flag indicating that the current user has rights to read only the panel
     * @param enableGroupCreation Indicates whether the creation of a new group is enabled
     * @param openMode open mode (dialog or default)
     */
    protected AbstractTotalReturnSettingsPanel(final MoAccess moAccess,final boolean isRightReadOnly, boolean enableGroupCreation,OpenMode openMode) {
        this.enableGroupCreation = enableGroupCreation;
        this.moAccess=moAccess;
        this.moAccess.loadCurrenciesWithValuationPoint();
        selectionHandler=new MoSelectionHandler();
        this.isRightReadOnly=isRightReadOnly;
        this.descriptionHandler=moAccess.getDescriptionHandler();
        this.isModal=openMode==OpenMode.MODAL;
        loadData();
        // Runs after loadData, which is the only place moSet is assigned. The settings list is
        // replaced by the filtered one before the portfolio shares are filtered. The order does
        // not change the result, because the setting filter checks both the share and its
        // portfolio.
        moSet.reset(TotalReturnSettingType.INSTANCE,getFilteredTotalReturnSettingMos());     // overrides ATR cache data with filtered total return settings:
        // Keeps only the portfolio shares whose portfolio is present in the MO set.
        moSet.reset(PortfolioShareClassType.INSTANCE,getFilteredPortfolioShareMos());        // remove portfolio shares/portfolios with TR settings restricted from sharing functions
        // The listener shares this moSet but is registered only in addListeners, so no cache
        // change can rebase the set while the panel is still being built.
        listener = new ChangesListener(moSet);
        // Only total return settings are validated; the checks added below run on every refresh of
        // the status handler.
        statusHandler = new MoSetStatusHandler(moSet,new ObjectType[]{TotalReturnSettingType.INSTANCE},false,descriptionHandler);
        this.statusHandler.addCheck(new TotalReturnSettingCheck(descriptionHandler));
        this.statusHandler.addCheck(new TotalReturnSettingUnicityCheck());
        // Must come before addListeners: the update listener calls filterPanel and settingsTable,
        // which exist only once the layout is built.
        createLayout();
        addListeners();
    }

    /**
     * Refresh panel so that indicated settingMo is selected.
     *
     * @param settingMo Mo of the total return setting to select.
     */
    public void selectSettingMo(ManagedObject settingMo) {
        // Selecting through the shared handler moves the table selection; the row is then scrolled
        // into view.
        selectionHandler.select(settingMo);
        settingsTable.getSettingsTable().ensureSelectedRowIsVisible();
    }

    /**
     * @return true if the panel is in creation or update mode
     */
    public boolean hasChanges() {
        // Any pending creation, update or deletion in the set counts as a change.
        return moSet.containsChanges();
    }

    /**
     * Allow settings changes to update the table
     */
    private void startRefreshProcess() {
        this.refreshProcessCanBeExecuted=true;
    }

    /**
     * Settings changes will not update the table anymore
     */
    public void stopRefreshProcess() {
        this.refreshProcessCanBeExecuted=false;
    }

    /**
     * Commit changes
     *
     * @return status of commit operation as a boolean
     */
    public boolean commit() {
        // Errors block the commit and reload the table. Messages that are not errors are only
        // shown in a modal dialog, and the commit goes on once it is closed.
        this.statusHandler.refresh();
        if (this.statusHandler.hasMessages()) {
            JMoStatusTableDialog dialog=JMoStatusTableDialog.init(moSet,statusHandler.getReportMessages(),moAccess.getDescriptionHandler(),this).get();
            dialog.setModal(true);
            dialog.showDialog();
            if (this.statusHandler.hasAtLeastOneError()) {
                settingsTable.refresh();
                return false;
            }
        }
        // Collects the ID field of every deleted key so those settings can be removed from their
        // groups before the changes are applied.
        Set<Integer> deletedSettingIds = new HashSet<>();
        moSet.safeVisitChanges(new ChangeSetVisitor() {
            @Override
            public void visitCreate(Key key, FieldValueSet objectFields, int mosCount) {
                // Nothing to do
            }

            @Override
            public void visitUpdate(Key key, FieldValueSet changedFields, int moSetCount) {
                // Nothing to do
            }

            @Override
            public void visitDelete(Key key) {
                // Assumes each deleted key carries an Integer TotalReturnSettingType.ID.
                deletedSettingIds.add(key.getValue(TotalReturnSettingType.ID));
            }
        });
        // Runs before applyChanges and is called even when no setting was deleted, with an empty
        // id set.
        moAccess.runOperation(new DeleteSettingsFromGroupsOperationContext(deletedSettingIds, new MoOperationErrorCallbackDialog(this)));
        // The table is refreshed through the callback passed to applyChanges, and the returned
        // flag is the commit status.
        return moAccess.applyChanges(moSet, () -> settingsTable.refresh());
    }

    /**
     * Rollback changes
     */
    public void rollback() {
        // Drops every pending creation, update and deletion, then redraws the table from the
        // restored set.
        moSet.cancelAllChanges();
        settingsTable.refresh();
    }

    /**
     * @return true if the panel is in creation/edition mode
     */
    public boolean isModified() {
        // Same test as hasChanges.
        return moSet.containsChanges();
    }

    public void dispose() {
        // Pairs with the registration in addListeners; without it the cache would keep rebasing
        // this panel's set after it is closed.
        moAccess.unregisterChangesListener(listener);
    }

    /**
     * Returns moSet.
     * @return  moSet.
     */
    public MoSet getMoSet() {
        return moSet;
    }

    /**
     * Returns selectionHandler.
     * @return  selectionHandler.
     */
    public MoSelectionHandler getSelectionHandler() {
        return selectionHandler;
    }

    /**
     * Load typologies, total return settings, setting groups, indices and benchmarks into the MO set
     */
    protected void loadData() {
        // Called from the constructor before subclass fields are set, so getConstraintsByEntity
        // must not rely on subclass instance state. Portfolio configurations and their language
        // rows with id -1 are left out, and so are composite indices with ids not above -1.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(
                        TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE,
                        TNavPriceAssocType.INSTANCE , TNavPriceAssocLgType.INSTANCE,
                        TSourceHoldingType.INSTANCE , TSourceHoldingLgType.INSTANCE,
                        TNavTypeType.INSTANCE       , TNavTypeLgType.INSTANCE,
                        TFeesTypeType.INSTANCE      , TFeesTypeLgType.INSTANCE,
                        TFrequencyType.INSTANCE     , TFrequencyLgType.INSTANCE,
                        TValuationPointType.INSTANCE ,
                        TCurrencyType.INSTANCE      , TCurrencyLgType.INSTANCE,
                        TPerfSettingCategoryType.INSTANCE,TPerfSettingCategoryLgType.INSTANCE,
                        TIndicatorType.INSTANCE, TIndicatorLgType.INSTANCE,
                        TechUserType.INSTANCE,
                        TTypogenTypeType.INSTANCE, TTypogenTypeLgType.INSTANCE,
                        TTotalReturnSettingTagType.INSTANCE,TTotalReturnSettingTagLgType.INSTANCE))
                .addAll(moAccess.getFromCache(
                        TPortfConfigType.INSTANCE,
                        new NotFilter(new MoFieldFilter(TPortfConfigType.ID, -1))))
                .addAll(moAccess.getFromCache(
                        TPortfConfigLgType.INSTANCE,
                        new NotFilter(new MoFieldFilter(TPortfConfigType.LG_INSTANCE.getIdField(), -1))))
                .addAll(TStaticDynamicTypeType.INSTANCE.getInitialMos())
                .addAll(TMarReferenceType.INSTANCE.getInitialMos())
                .addAll(TPerfSettingValuationTypeType.INSTANCE.getInitialMos())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(TTypogenTypeType.INSTANCE).selectAll(),
                        moAccess.startQuery(TTypogenTypeLgType.INSTANCE).selectAll(),
                        moAccess.startQuery(TotalReturnSettingType.INSTANCE,this.getConstraintsByEntity()).selectAll(),
                        moAccess.startQuery(SettingGroupType.INSTANCE)
                                .select(SettingGroupType.NAME)                 .select(SettingGroupType.SETTING_GROUP_TYPE_ID)
                                .select(SettingGroupType.DYNAMIC_FILTER_XML_SHARE)
                                .select(SettingGroupType.DYNAMIC_FILTER_XML_OTHER),
                        moAccess.startQuery(CompositeIndexType.INSTANCE,Constraints.strictlyGreaterThan(new ValueOperand(-1,CompositeIndexType.ID)))
                                .select(CompositeIndexType.ID    ).select(CompositeIndexType.CURRENCY_ID)
                                .select(CompositeIndexType.FREQUENCY_ID).select(CompositeIndexType.CLOSE_DATE)
                                .select(CompositeIndexType.INDEX_NAME   ).select(CompositeIndexType.INDEX_CODE),
                        moAccess.startQuery(BenchmarkType.INSTANCE,BenchmarkConstraints.get())                                                     ///select benchmarks and indices corresponding to benchmark constraints
                                .select(BenchmarkType.BENCH_ID   ).select(BenchmarkType.CURRENCY_ID)
                                .select(BenchmarkType.FREQUENCY_ID).select(BenchmarkType.CLOSING_DATE)
                                .select(BenchmarkType.BENCH_NAME  ).select(BenchmarkType.BENCH_CODE)
                )).getMoSet();
    }

    /**
     * Returns list of Mos of total return settings except those that are restricted from sharing functions
     */
    private List<ManagedObject> getFilteredTotalReturnSettingMos() {
        // Settings whose entity cannot be found in the MO set are dropped from the panel.
        Set<Integer> restrictedTotalReturnSettingIds = getRestrictedTotalReturnSettingIds();
        return moSet.getAll(TotalReturnSettingType.INSTANCE, totalReturnSettingMo ->
                !restrictedTotalReturnSettingIds.contains(totalReturnSettingMo.get(TotalReturnSettingType.ID)));
    }

    /**
     * Returns list of Mos of portfolio shares except those of portfolios that are restricted from sharing functions
     */
    private Collection<ManagedObject> getFilteredPortfolioShareMos() {
        // Shares whose portfolio is missing from the MO set are dropped.
        Set<Integer> restrictedPortfolioShareIds = getRestrictedPortfolioShareIds();
        return moSet.getAll(PortfolioShareClassType.INSTANCE, portfolioShareMo ->
                !restrictedPortfolioShareIds.contains(portfolioShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))
        );
    }

    /**
     * getFilterPanel
     * @return filterPanel 
     */
    public TotalReturnSettingsFilterPanel getFilterPanel() {
        return filterPanel;
    }

    /**
     * Getter for the group creation flag
     */
    public boolean getEnableGroupCreation() {
        return enableGroupCreation;
    }

    /**
     * Getter for checkbox
     */
    public boolean isHideClosedSettings() {
        return hideClosedSettings;
    }

    /**
     * Add required listeners
     */
    private void addListeners() {
        moSet.addUpdateChangeListener(TotalReturnSettingType.INSTANCE, (settingMo, field, value) -> {
            // For a setting of entity type PORTF_SHARE, a change of REF_ENTITY_TYPE_ID also rewrites
            // REF_ID. The update on REF_ID fires this listener again, but with a different field,
            // so it does not loop. ENTITY_TYPE_ID is unboxed and must not be null.
            if (TEntityTypeType.PORTF_SHARE == settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID) && TotalReturnSettingType.REF_ENTITY_TYPE_ID.equals(field)) {
                Integer refId = null;
                Integer entityTypeId = settingMo.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID);
                // REF_ID becomes the share's BENCHMARK_ID only when the new reference type is
                // BENCHMARK_IN_PORTF_SHARE and the share is in the set. In every other case,
                // including a null reference type, it is cleared to null.
                if (entityTypeId != null && TEntityTypeType.BENCHMARK_IN_PORTF_SHARE == entityTypeId) {      //edition requires refId id of benchmark of share referenced into setting to be maintained
                    Integer shareId = settingMo.get(TotalReturnSettingType.ENTITY_ID);
                    ManagedObject shareMo = moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, shareId));
                    if (shareMo != null) {
                        refId = shareMo.get(PortfolioShareClassType.BENCHMARK_ID);
                    }
                }
                // This runs even when refId is null, so switching away from
                // BENCHMARK_IN_PORTF_SHARE drops the previous reference.
                moSet.update(settingMo.getKey(), TotalReturnSettingType.REF_ID, refId);
            }
            // Table and filter refreshes are skipped while the flag is false, for example while
            // the filter panel is being built or after stopRefreshProcess until the
            // post-modification functor runs.
            if (refreshProcessCanBeExecuted) {
                if (field.equals(TotalReturnSettingType.TARGET_CURRENCY_ID)) {
                    // refresh currency filter to fill data of target currencies
                    filterPanel.refreshTargetCurrency();
                }
                settingsTable.refresh();
            }
        });
        moAccess.registerChangesListener(listener);
    }

    /**
     * Create the layout for this panel
     */
    protected void createLayout() {
        setLayout(new BorderLayout());

        // perf setting table
        JPanel settingsTablePanel = createSettingsTablePanel();

        //filter panel
        JScrollPane scrollPane = new JScrollPane(createFilterPanel());

        //split pane containing filters and performance setting table
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
                .setTop(scrollPane)
                .setBottom(settingsTablePanel)
                .setDividerLocation(getFilterPanelHeight())
                .getSplitPane();
        // The filter scroll pane is sized to the same height as the split divider, so both start
        // aligned.
        JComponentUtils.resizeComponent(scrollPane, new Dimension(250, getFilterPanelHeight()));

        add(splitPane, BorderLayout.CENTER);
    }


    /**
     * Return the height of the filter panel
     */
    protected abstract int getFilterPanelHeight();

    /**
     * Create the settings table panel which is composed by the table and the toolBar above it
     */
    private JPanel createSettingsTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout());


        tablePanel.add(createPerfSettingTable(), BorderLayout.CENTER);
        tablePanel.add(createToolBarAndPopupMenu(), BorderLayout.NORTH);
        tablePanel.setBorder(BorderFactory.createTitledBorder(getTitle()));

        //Checkbox indicating if closed setting have to be hidden (benchmark, public index and mutual fund closing date idx)
        if (TotalReturnSettingFrameType.TotalReturnSettings.BENCHMARK_INDEX == getSettingType()) {
            // Shown only for the benchmark/index panel. Its initial state follows
            // hideClosedSettings, which starts true.
            JCheckBox hideSettingsCheckBox = new JCheckBox(ATRResource.getString("settingsPanel.hideClosingDate"),hideClosedSettings);
            hideSettingsCheckBox.setName("hideBenchmarkIndexClosedSettings");
            hideSettingsCheckBox.addItemListener(e ->{
                // Any state other than SELECTED, that is deselection, shows closed settings again.
                hideClosedSettings=e.getStateChange() == ItemEvent.SELECTED;
                settingsTable.refresh();
            });
            tablePanel.add(hideSettingsCheckBox, BorderLayout.SOUTH);
        }

        return tablePanel;
    }

    /**
     * Create filter panel
     */
    private JPanel createFilterPanel() {
        // Building the filter panel may fire its refresh callback. Refreshes are stopped so that
        // callback does not redraw the table before setFilter has linked the filter.
        stopRefreshProcess();
        filterPanel = new TotalReturnSettingsFilterPanel(this,moSet,moAccess, () -> {
            if(refreshProcessCanBeExecuted){
            settingsTable.refresh();
            }
        },isRightReadOnly, getSettingType());
        // settingsTable already exists because createLayout builds the table panel before the
        // filter panel.
        settingsTable.setFilter(filterPanel);
        // Always sets the flag back to true, even if refreshes had been stopped before the filter
        // panel was built.
        startRefreshProcess();
        return filterPanel;
    }

    /**
     * Create the performance setting table
     */
    private TotalReturnSettingsTablePanel createPerfSettingTable() {
        JMoTableBuilder jMoTableBuilder =  createTableBuilder();
        // getSettingType and createTableBuilder are called here during construction as well.
        settingsTable = new TotalReturnSettingsTablePanel(moSet, getSettingType(), jMoTableBuilder);
        return settingsTable;
    }

    /**
     * Create the ToolBar and PopUp Menu
     */
    private JToolBar createToolBarAndPopupMenu() {
        // Changing how values are stringified only redraws the table.
        StringificationSwitchFunctor switchFunctor = stringifier -> settingsTable.refresh();
        PostModificationFunctor postModificationFunctor = (settingOutOfFilter) -> {
            if (settingOutOfFilter) {
                // A setting added outside the current filter is only warned about; the dialog's
                // answer is ignored.
                JOptionPane.showConfirmDialog(filterPanel, ATRResource.getString("settings.added.outside.filter"), ATRResource.getString("warning"), JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE);
            }
            // Refreshes are switched back on here, so the check just below always passes and both
            // the filter and the table are refreshed.
            startRefreshProcess();
            if(refreshProcessCanBeExecuted) {
                filterPanel.standardRefresh();
                settingsTable.refresh();
            }
        };
        JMoPopupMenu popupMenu = new JMoPopupMenu();
        JToolBar toolBar = new JToolBar();
        // Subclasses fill the toolbar and menu; the menu is attached to the table only after it
        // has been populated.
        populateToolBarAndPopupMenu(switchFunctor,postModificationFunctor, popupMenu, toolBar );

        settingsTable.setPopupMenu(popupMenu);

        return toolBar;
    }


    /**
     * Returns ids of total return settings whose entity is not available in the MO set
     */
    private Set<Integer> getRestrictedTotalReturnSettingIds() {
        MoList restrictedTotalReturnSettingMos=moSet.getAll(TotalReturnSettingType.INSTANCE, totalReturnSettingMo -> {
            // Both fields are unboxed to int, so each setting must have a non-null entity type and
            // entity id.
            int entityTypeId= totalReturnSettingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID);
            int entityId=totalReturnSettingMo.get(TotalReturnSettingType.ENTITY_ID);
            ManagedObject entityMo=null;
            // For PORTF_SHARE, the setting is kept only if the share and the share's portfolio are
            // both in the set.
            if (TEntityTypeType.PORTF_SHARE==entityTypeId) {
                entityMo=moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE,entityId));
                if(entityMo==null) {
                    return true;
                }
                ManagedObject portfolioMo= moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE,entityMo.get(PortfolioShareClassType.PORTF_ID)));
                if(portfolioMo==null) {
                    return true;
                }
            }else if (TEntityTypeType.BENCHMARK==entityTypeId) {
                entityMo=moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE,entityId));
            }else if (TEntityTypeType.INDEX==entityTypeId) {
                entityMo=moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE,entityId));
            }
            boolean mustRestrict= entityMo==null;
            return mustRestrict;
        });
        // Returns a set, so a setting matched more than once contributes one id.
        return restrictedTotalReturnSettingMos.getUniqueValues(TotalReturnSettingType.ID);
    }

    /**
     * Returns ids of portfolio shares that are restricted from sharing functions
     */
    private Set<Integer> getRestrictedPortfolioShareIds() {
        MoList restrictedPortfolioShareMos = moSet.getAll(PortfolioShareClassType.INSTANCE, portfolioShareMo -> {
            // A share whose PORTF_ID has no portfolio in the set is restricted.
            ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioShareMo.get(PortfolioShareClassType.PORTF_ID)));
            return portfolioMo == null;
        });
        return restrictedPortfolioShareMos.getUniqueValues(PortfolioShareClassType.PORTF_SHARE_ID);
    }

    /**
     * MO change listener
     */
    private static class ChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter{
        private final Set<ObjectType> requestedObjectTypes;
        private final MoSet moSet;

        private ChangesListener(MoSet moSet) {
            this.moSet = moSet;
            this.requestedObjectTypes = new HashSet<>();
            this.requestedObjectTypes.add(PortfolioType.INSTANCE);
            this.requestedObjectTypes.add(PortfolioShareClassType.INSTANCE);
        }

        @Override
        public void changesOccured(Changes changes) {
            // Only portfolio and portfolio share changes reach this method, because of the filter
            // below. They are merged into the panel's set.
            moSet.rebase(changes);
        }

        @Override
        public MoChangesListener.ChangesFilter getFilter() {
            return this;
        }

        @Override
        public boolean shouldPropagate(Key key, ManagedObject initialMo) {
            // Propagation is decided by object type alone; every key of another type is ignored.
            return requestedObjectTypes.contains(key.getObjectType());
        }
    }

    /**
     * Open mode of panel
     */
    public enum OpenMode {
        NORMAL, MODAL;
    }
}
