/*
 * Shows instrument data for one key type in an editable table, filtered either by instrument or by
 * date. The constructor fills one shared MoSet with reference data and then builds the filter
 * tabs, the table and the hide checkboxes. The two filter panels load rows into that set and then
 * call back to updateTable. updateTable throws away the current JMoTable and builds a new one
 * through TableModelBuilder. Subclasses supply the labels, the editable fields, the empty-row test
 * and extra actions. On the instrument tab the rows get weekday colouring, overwrite menu items
 * and a toolbar. commit validates the rows, applies the changes, reloads from the active tab and
 * restores the table state.
 */
package com.brabetor.client.datamgt.instrument.instrData;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.tablemodels.TableModelBuilder;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.stringifier.DayStringifier;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.TableState;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TMarketLocationLgType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TRevaluationStatusLgType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;
import com.brabetor.metamodel.typology.TValuationModeLgType;
import com.brabetor.metamodel.typology.TValuationModeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public abstract class AbstractInstrDataPanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    private final ObjectType tableModelType;
    private final MoSelectionHandler selectionHandler;
    private final InstrDataKeyFields keyFields;
    /**
     * Passed to TableModelBuilderFactory on every rebuild of the table.
     */
    private final boolean isRightReadOnly;
    private final TechWrapper techWrapper;
    private final TableModelChangesListener listener;

    /**
     * Holds the reference data from loadData plus the instrument-data rows that the filter panels
     * load. The audit converter and the overwrite actions share this same set.
     */
    private MoSet moSet;

    private InstrDataFilterByInstrumentPanel instrumentFilterPanel;
    private InstrDataFilterByDatePanel dateFilterPanel;

    private JMoTable instrDataTable;
    private JTabbedPane tabbedPane;

    private OpenInstrumentAction openInstrumentAction;
    /**
     * Starts as the techWrapper default model for tableModelType. The listener replaces it when
     * the user picks another model.
     */
    private Integer currentModelId;
    private JPanel instrDataPanel;
    private InstrDataHideCheckBoxes instrDataHideCheckBoxes;
    private InstrDataOverwriteActions instrDataOverwriteActions;

    protected abstract String getHideMissingLabel();
    protected abstract String getHideExistingLabel();
    protected abstract EmptyInstrDataFunctor getEmptyInstrDataFunctor();
    protected abstract List<Field> getEditableFieldsInModel();
    protected abstract List<Field> getOverwrittenFieldsInModel();
    protected abstract String getTitleBorder();

    protected abstract boolean hasExceptionEditable(Field field, ManagedObject mo);

    protected AbstractInstrDataPanel(InstrDataKeyFields keyFields, MoAccess moAccess, MoSelectionHandler selectionHandler, TechWrapper techWrapper, boolean isRightReadOnly, ObjectType tableModelType) {
        super();
        this.selectionHandler = selectionHandler;
        this.keyFields = keyFields;
        this.moAccess = moAccess;
        this.tableModelType = tableModelType;
        // Called before loadData, so it is already set when the portfolio query there runs.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.isRightReadOnly = isRightReadOnly;
        loadData();
        this.techWrapper = techWrapper;
        currentModelId = techWrapper.getDefaultTableModelInstance(tableModelType);
        // Handed to the table builder on each rebuild. A new model choice is stored and the table
        // is rebuilt around it.
        this.listener = new TableModelChangesListener() {
            @Override
            public Integer getCurrentModelId() {
                return currentModelId;
            }
            @Override
            public void newModelSelected(ObjectType tableType, Integer modelId) {
                currentModelId = modelId;
                updateTable();
            }
        };
        // Runs last because drawInstrTable reads listener, techWrapper and currentModelId. It also
        // calls subclass hooks before the subclass constructor body has run.
        createLayout();
    }

    @Override
    protected void loadData() {
        // Loads the currency, market location, valuation mode, data provider and revaluation
        // status types, each with its Lg counterpart except the data provider. Instrument lookups
        // are delegated to the cached instrument set. Portfolios under the standard constraint are
        // added with only their ID, code and name, and composite indexes with their ID and name.
        moSet = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(
                        TCurrencyType.INSTANCE,
                        TCurrencyLgType.INSTANCE,
                        TMarketLocationType.INSTANCE,
                        TMarketLocationLgType.INSTANCE,
                        TValuationModeType.INSTANCE,
                        TValuationModeLgType.INSTANCE,
                        TDataProviderType.INSTANCE,
                        TRevaluationStatusType.INSTANCE,
                        TRevaluationStatusLgType.INSTANCE
                ))
                .useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribStandardConstraint())
                                .select(PortfolioType.ID)
                                .select(PortfolioType.CODE)
                                .select(PortfolioType.NAME),
                        moAccess.startQuery(CompositeIndexType.INSTANCE)
                                .select(CompositeIndexType.ID)
                                .select(CompositeIndexType.INDEX_NAME)))
                .getMoSet();
    }

    protected void createLayout() {
        // The selection view must be built first: it creates tabbedPane, which isFirstTabSelected
        // reads while the table is drawn.
        add(createSelectionViewPanel(), new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // Grid rows 1 and 2 with weighty 2, so the table takes the spare height.
        add(createTablePanel(), new GridBagConstraints(0, 1, 2, 2, 1, 2, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // Created after the table but before any updateTable call, since updateTable reads its
        // filter. The tab listener also reads it.
        instrDataHideCheckBoxes = new InstrDataHideCheckBoxes(getHideExistingLabel(), getHideMissingLabel(), keyFields, this);
        add(instrDataHideCheckBoxes.getFilterPanel(), new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 5), 0, 0));
    }

    /**
     * Index passed to addSeparatorMenuItem before the overwrite menu items are added.
     */
    protected abstract int getOverwriteSeparatorIndex();

    protected abstract void addAnotherMenuItems(TableModelBuilder builder, MoSelectionHandler selectionHandler, MoAccess moAccess);

    protected abstract void addAnotherToolBarActions(JToolBar toolBar);

    private ActionConverter createAuditActionConverter(AbstractInstrDataPanel parentPanel) {
        // The converter searches this shared set for matching audit rows, so it sees only audit
        // rows already loaded into it.
        return new AuditInstrDataActionConverter(moAccess, moSet, keyFields, parentPanel);
    }

    /**
     * Fills the instrument tab's dates, instrument and data provider from ids looked up in moSet,
     * then loads and shows the rows. The old table's listeners are dropped before the load adds
     * rows, because updateTable replaces that table afterwards.
     */
    public void showInstrData(Date fromDate, Date toDate, Integer instrId, Integer dataProviderId) {
        ManagedObject dataProviderMo = moSet.findMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE, dataProviderId));
        ManagedObject instrumentMo = moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrId));
        instrumentFilterPanel.fromDateCbo.setDate(fromDate);
        instrumentFilterPanel.toDateCbo.setDate(toDate);
        instrumentFilterPanel.instrumentCombo.setSelectedItem(instrumentMo);
        instrumentFilterPanel.dataProviderInstrCombo.setSelectedItem(dataProviderMo);

        instrDataTable.unregisterListeners();
        instrumentFilterPanel.loadInstrData();
        instrumentFilterPanel.checkDates();

        updateTable();
    }

    JMoTable getInstrDataTable() {
        return this.instrDataTable;
    }

    private Component createSelectionViewPanel() {
        instrumentFilterPanel = new InstrDataFilterByInstrumentPanel(keyFields, moSet, selectionHandler, moAccess);

        // Shared by both filter tabs. startLoad detaches the current table before rows arrive, and
        // view rebuilds the table once they are loaded.
        AbstractInstrDataFilterPanel.InstrDataFunctor instrDataFunctor = new AbstractInstrDataFilterPanel.InstrDataFunctor() {
            @Override
            public void startLoad() {
                instrDataTable.unregisterListeners();
            }

            @Override
            public void view() {
                updateTable();
            }
        };

        instrumentFilterPanel.initialise(instrDataFunctor);

        dateFilterPanel = new InstrDataFilterByDatePanel(keyFields, moSet, selectionHandler, moAccess);

        dateFilterPanel.initialise(instrDataFunctor);

        tabbedPane = new JTabbedPane();

        tabbedPane.add(ATRResource.getString("Instuments.Criteria"), instrumentFilterPanel);
        tabbedPane.add(ATRResource.getString("Date"), dateFilterPanel);

        // Index 1 is the date tab, which hides the week-end checkbox. After each switch the table
        // is rebuilt in the new tab's column layout. The set is then reset for the key type with
        // an empty list, and all three hide checkboxes are cleared.
        tabbedPane.addChangeListener(e -> {
            if (tabbedPane.getSelectedIndex() == 1) {
                instrDataHideCheckBoxes.getHideWeekEndChk().setVisible(false);
            } else {
                instrDataHideCheckBoxes.getHideWeekEndChk().setVisible(true);
            }

            updateTable();
            moSet.reset(new ObjectType[]{keyFields.getObjectType()}, Collections.emptyList());
            instrDataHideCheckBoxes.getHideExistingChk().setSelected(false);
            instrDataHideCheckBoxes.getHideMissingChk().setSelected(false);
            instrDataHideCheckBoxes.getHideWeekEndChk().setSelected(false);
        });

        return tabbedPane;
    }

    /**
     * Asks the subclass functor about every row of the key type and deletes each row it reports as
     * empty.
     */
    private void deleteEmptyInstrData() {
        List<ManagedObject> instrDataMos = moSet.getAll(keyFields.getObjectType());
        for (ManagedObject instrDataMo : instrDataMos) {
            if (getEmptyInstrDataFunctor().isEmptyInstrData(instrDataMo)) {
                moSet.delete(instrDataMo.getKey());
            }
        }
    }

    @Override
    public boolean isModified() {
        // This has a side effect. Empty rows are removed first, so containsChanges answers for the
        // set without them.
        deleteEmptyInstrData();
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Captured before anything changes, because the success callback rebuilds the table and
        // then reapplies this state.
        TableState state = instrDataTable.getCurrentState();

        MoSetStatusHandler statusHandler = new MoSetStatusHandler(moSet, new ObjectType[]{keyFields.getObjectType()}, false, moAccess.getDescriptionHandler());
        statusHandler.refresh();
        // Validation covers the key type only. Any message shows the error dialog and returns
        // false without applying anything.
        if (statusHandler.hasMessages()) {
            JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this)
                    .withTitle(ATRResource.getString("error"))
                    .get()
                    .showDialog();
            return false;
        }

        // Returns the result of applyChanges. On success the active tab's filter reloads from the
        // store, and the new table gets the saved selection and scroll state back.
        return moAccess.applyChanges(moSet,
                () -> {
                    reloadInstrDataFromFilters();
                    instrDataTable.restoreState(state);
                });
    }

    private void reloadInstrDataFromFilters() {
        instrDataTable.unregisterListeners();
        // Tab 0 reloads through the instrument filter; any other tab uses the date filter.
        if (tabbedPane.getSelectedIndex() == 0) {
            instrumentFilterPanel.loadInstrData();
        } else {
            dateFilterPanel.loadInstrData();
        }

        updateTable();
    }

    /**
     * Every filter load, tab switch, model change and reload ends here. The filter is applied only
     * after the table has been rebuilt, because drawing replaces instrDataTable.
     */
    void updateTable() {
        drawInstrTable();
        instrDataTable.setFilter(instrDataHideCheckBoxes.getTableMoFilter(getEmptyInstrDataFunctor()));
        revalidate();
    }

    /**
     * The action is created once and reused by every rebuild. Its supplier returns the instrument
     * id of the last selected row of objectType, or null when nothing is selected. A new selection
     * listener is registered on each call, and each one enables the action only while a row is
     * selected.
     */
    private OpenInstrumentAction getOrCreateOpenInstrumentAction(ObjectType objectType, LinkField instrIdField) {
        if (openInstrumentAction == null) {
            openInstrumentAction = new OpenInstrumentAction(moAccess, () -> {
                ManagedObject selectedMo = selectionHandler.getLastSelectedMo(objectType);
                if (selectedMo == null) {
                    return null;
                }
                return selectedMo.get(instrIdField);
            });
            openInstrumentAction.setEnabled(false);
        }

        selectionHandler.addListener(objectType,
                (MoSingleSelectionListener) mo ->
                        openInstrumentAction.setEnabled(mo != null));

        return openInstrumentAction;
    }

    private boolean isFirstTabSelected() {
        return tabbedPane.getSelectedIndex() == 0;
    }


    /**
     * Runs as the builder's before-adding-column hook. The audit button column comes first, which
     * is the column that resizeIconColumn sizes at index 0.
     */
    private void addFixedColumns(JMoTableBuilder jMoTableBuilder) {
        jMoTableBuilder.addButtonColumn(
                ATRResource.getString("Abbreviation.History"),
                ATRResource.getString("btn.audit"),
                createAuditActionConverter(this));

        InstrDataWeekWithOverwriteRenderer weekTableRenderer = new InstrDataWeekWithOverwriteRenderer(keyFields);

        // On the instrument tab, a weekday derived from the date comes before the date itself, and
        // the table sorts on the date column.
        if (isFirstTabSelected()) {
            jMoTableBuilder
                    .addColorColumn(ATRResource.getString("dayOfWeek"), new DayStringifier(keyFields.getDate()), weekTableRenderer)
                    .sortOnNextColumn()
                    .addColorColumn(
                            keyFields.getDate(),
                            weekTableRenderer
                    )
                    .addColorColumn(
                            keyFields.getDataProvider(),
                            weekTableRenderer
                    );
        } else {
            // On the date tab the table sorts on the instrument column, followed by the data
            // provider.
            jMoTableBuilder
                    .sortOnNextColumn()
                    .addColumn(keyFields.getInstrument());
            jMoTableBuilder.addColumn(keyFields.getDataProvider());
        }
    }

    /**
     * Builds a whole new table on every call. The previous table's listeners are detached first
     * and the panel is emptied before the new table goes in.
     */
    private void drawInstrTable() {
        if (instrDataTable != null) {
            instrDataTable.unregisterListeners();
        }

        instrDataPanel.removeAll();

        TableModelBuilder builder = TableModelBuilderFactory.initTable(tableModelType, techWrapper, currentModelId,
                                listener, selectionHandler, moSet, moAccess, isRightReadOnly)
                .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator());

        if (isFirstTabSelected()) {
            builder.setRendererParameters(new InstrDataWeekWithOverwriteRenderer(keyFields));
        }

        for (Field modelField : getEditableFieldsInModel()) {
            if (isFirstTabSelected()) {
                // The provider answers true when the subclass makes an exception for this field or
                // the row has a selected overwrite.
                ReadOnlyProvider readOnlyProvider = mo -> {
                    return hasExceptionEditable(modelField, mo) || (instrDataOverwriteActions.getSelectedOverwrite(mo) != null);
                };
                // Each editable field is coloured by its own overwrite indicator field, looked up
                // in the shared set.
                builder.withEditableColumn(modelField, readOnlyProvider, new InstrDataWeekWithOverwriteRenderer(keyFields, InstrDataOverwriteActions.getIndicatorField(modelField), moSet));
            } else {
                builder.withEditableColumn(modelField);
            }
        }

        builder.setBeforeAddingColumnFunctor(this::addFixedColumns);

        // Uses the object type of the date key field, so the action follows selections in the
        // instrument-data rows.
        builder.addMenuItem(getOrCreateOpenInstrumentAction(keyFields.getDate().getObjectType(), keyFields.getInstrument()));
        addAnotherMenuItems(builder, selectionHandler, moAccess);
        if (isFirstTabSelected()) {
            // This creates instrDataOverwriteActions, which the read-only provider above and the
            // mouse listener below both read.
            addOverwriteButtons(builder, selectionHandler, moAccess);
            instrDataOverwriteActions.addListeners();
        }

        JMoTablePanel tablePanel = builder.getJMoTablePanel();
        if (isFirstTabSelected()) {
            // The toolbar needs openInstrumentAction and the overwrite actions created just above,
            // so it comes only on the instrument tab.
            createToolbar(tablePanel);
        }

        this.instrDataTable = tablePanel.getTable();
        // Column reordering is disabled, so the fixed columns keep their positions, including the
        // icon column at index 0.
        instrDataTable.getTableHeader().setReorderingAllowed(false);
        instrDataTable.getColumnModel().setColumnSelectionAllowed(true);
        TableUtils.resizeIconColumn(instrDataTable, 0);

        instrDataPanel.add(tablePanel);

        instrDataTable.setName("instrDataTable");
        instrDataTable.addMouseListener(instrDataOverwriteActions.getInstrDataTableMouseListener());
    }

    private void createToolbar(JMoTablePanel tablePanel) {
        JToolBar toolBar = new JToolBar();
        toolBar.setName("instrDataTableToolbar");
        toolBar.add(openInstrumentAction);
        addAnotherToolBarActions(toolBar);
        toolBar.addSeparator();
        JButton addOverwriteButton = toolBar.add(instrDataOverwriteActions.getAddOverwriteAction());
        addOverwriteButton.setName("addOverwriteButton");
        JButton removeOverwriteButton = toolBar.add(instrDataOverwriteActions.getRemoveOverwriteAction());
        removeOverwriteButton.setName("removeOverwriteButton");
        tablePanel.add(toolBar, BorderLayout.NORTH);
    }

    /**
     * Returns false for a null row or for a data provider id that is not in the shared set.
     * Otherwise the provider's own row decides.
     */
    protected boolean isMixedSourceSelected(ManagedObject mo) {
        if (mo == null) {
            return false;
        }

        Integer selectedDataSourceId = mo.get(keyFields.getDataProvider());

        ManagedObject selectedDataSourceMo = moSet.findMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE, selectedDataSourceId));
        if (selectedDataSourceMo == null) {
            return false;
        }

        return TDataProviderType.isMixedSource(selectedDataSourceMo);
    }

    private void addOverwriteButtons(TableModelBuilder builder, MoSelectionHandler selectionHandler, MoAccess moAccess) {
        builder.addSeparatorMenuItem(getOverwriteSeparatorIndex());

        // A new overwrite actions object is made on every instrument-tab rebuild, bound to the
        // shared set and selection handler.
        instrDataOverwriteActions = new InstrDataOverwriteActions(keyFields, moSet, selectionHandler, this);

        instrDataOverwriteActions.addInsertOverwriteAction(builder, selectionHandler, moAccess);
        instrDataOverwriteActions.addRemoveOverwriteAction(builder, selectionHandler);
    }

    private JPanel createTablePanel() {
        instrDataPanel = new JPanel(new BorderLayout());
        instrDataPanel.setBorder(BorderFactory.createTitledBorder(getTitleBorder()));

        // Draws the first table inside the titled panel. Later rebuilds swap only the panel's
        // content.
        drawInstrTable();

        return instrDataPanel;
    }
}
