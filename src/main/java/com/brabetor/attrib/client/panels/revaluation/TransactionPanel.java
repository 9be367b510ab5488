/*
 * Builds a Swing panel that filters portfolio transactions and shows security and cash
 * transactions together in one table. The constructor calls loadData to fill a shared MoSet with
 * typologies, portfolios and reference data, then builds the actions, the filter combos, the table
 * and its toolbar. The combos publish their choices through one MoSelectionHandler, which the view
 * button, the edit button, the lock warning and the query code all read. Clicking View runs
 * reloadTransactions: it turns the selections into SQL constraints, queries the security and/or
 * cash ATTR transaction types through a field mapper, converts the rows into the local
 * TransactionType model and resets those types in the MoSet that the table shows. Choosing another
 * table model throws away the table and its toolbar and builds them again.
 */
package com.brabetor.attrib.client.panels.revaluation;

import com.brabetor.attrib.client.panels.revaluation.graphic.AliveFlagRenderer;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.FavoritesFiltering;
import com.brabetor.client.actions.instrument.InstrumentShortcut;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.datamgt.impactanalysis.ChangeActionHandler;
import com.brabetor.client.datamgt.portfolio.holding.classif.HoldingClassifUtils;
import com.brabetor.client.tablemodels.DistantFieldProviderCreateListener;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.DefaultParentProvider;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.JMoMultiSelectionComboBox;
import com.brabetor.gui.mo.combo.JMoMultiSelectionComboBoxBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.ExtendedModelUtils;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.THoldingTypeLgType;
import com.brabetor.metamodel.typology.TInstrumentTypeLgType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;
import com.brabetor.metamodel.typology.TTransactionCategoryLgType;
import com.brabetor.metamodel.typology.TTransactionCategoryType;
import com.brabetor.metamodel.typology.TTransactionTypeLgType;
import com.brabetor.metamodel.typology.TTransactionTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TAliveType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleLgType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.transaction.CashStockTransactionTableType;
import com.brabetor.tablemodel.data.transaction.TCashSecurityType;
import com.brabetor.tablemodel.data.transaction.TransactionCashFieldMapperImpl;
import com.brabetor.tablemodel.data.transaction.TransactionCategoryProviderBasedOnMoSet;
import com.brabetor.tablemodel.data.transaction.TransactionConverter;
import com.brabetor.tablemodel.data.transaction.TransactionFieldMapper;
import com.brabetor.tablemodel.data.transaction.TransactionFieldMapperImpl;
import com.brabetor.tablemodel.data.transaction.TransactionType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.or;

/**
 * isModified and commit both return false, so the panel never reports unsaved work. It hands its
 * ChangeActionHandler to the add, edit, status and trade-date actions, and that handler's
 * reloadTransactions callback reruns the current filter.
 */
class TransactionPanel extends AbstractJMoPanel {

    /**
     * The cap is used in three places: as the row limit on each transaction query and each
     * extended-transaction query, as the length at which the combined list is trimmed, and as the
     * count at which updateLabels shows the red warning. For example, with both kinds selected,
     * the security pass can return 65,000 rows and the cash pass another 65,000, and the 130,000
     * combined rows are cut to 65,000.
     */
    private static final int MAX_TRANSACTION_COUNT = 65_000;

    /**
     * Runs every query and cache lookup in this panel; the constructor switches on portfolio
     * filtering on it before any data is loaded.
     */
    private final MoAccess moAccess;
    /**
     * Used only when no portfolio is selected: if its filtering is on, transactions are limited to
     * the portfolios of its portfolio group.
     */
    private final FavoritesFiltering favoritesFiltering;
    /**
     * Passed to every action the panel creates; the add action disables itself when this is true.
     */
    private final boolean isRightReadOnly;
    /**
     * Final and assigned last in the constructor, so it is set once construction ends;
     * initialiseSelection passes it to the previous-date lookup.
     */
    private final MessageParamStringifier messageParamStringifier;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * The shared hub: filter combos, table rows and the lock listener publish or read selections
     * here, and the query code reads the last selected object of each type instead of asking the
     * combos.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Gives locking dates per portfolio for the warning label and the actions; view clears its
     * cache before each reload.
     */
    private final PortfolioDataLockingManager lockDateManager;
    /**
     * Supplies the default table model id in the constructor and is handed to the table builder.
     */
    private final TechWrapper techWrapper;
    /**
     * Built once in the constructor and reused by every table rebuild, so the table builder always
     * sees the current model id.
     */
    private final TableModelChangesListener modelChangesListener;
    /**
     * Final and only cleared and refilled in place, so the list object handed to the audit column
     * in drawTransactionsTable is the same one each reload updates. It holds the ids of
     * transactions that have at least one audit row under the current filters.
     */
    private final List<Integer> auditedTransactionIds = new ArrayList<>();

    /**
     * Assigned by loadData. The editor factory, combos, actions and table are built on it, and
     * reloadTransactions resets the transaction-related types inside it instead of replacing it.
     */
    private MoSet moSet;
    /**
     * Created at the start of createLayout, since createFilterPanel and createCurrencyComboBox
     * both build their combos from it.
     */
    private com.brabetor.gui.mo.JMoEditorFactory editorFactory;
    private GUIDateComboBox beginDateCombo;
    private GUIDateComboBox endDateCombo;
    private JMoComboBox stockCashCombo;
    private JMoFilterableCombo portfolioCombo;
    private JMoFilterableCombo instrumentCombo;
    /**
     * Starts as the default model instance from techWrapper; newModelSelected overwrites it before
     * the table is rebuilt.
     */
    private Integer currentModelId;
    /**
     * Holds the table and the row-count label; drawTransactionsTable empties and refills it.
     */
    private JPanel tablePanel;
    /**
     * Replaced on every redraw, so code that uses it always reaches the table drawn last.
     */
    private JMoTable transactionMoTable;
    /**
     * Anonymous handler from createChangeStatusHandler, shared by all actions and by the edit
     * button's enable check.
     */
    private ChangeActionHandler changeStatusHandler;
    private ChangeStatusAction changeStatusAction;
    private ChangeTradeDateAction changeTradeDateAction;
    private EditTransactionActionMoFunctor editTransactionMoFunctor;
    /**
     * Recreated with each table; updateLabels writes to whichever label was created last.
     */
    private JLabel nbLinesLabel;
    /**
     * Created inside createFilterPanel during createLayout, so refreshViewButton only works once
     * the layout has been built.
     */
    private JButton viewButton;
    /**
     * The edit button of the current toolbar. The one selection listener registered in
     * createEditButton reads this field, so it enables whichever button was made last.
     */
    private JMoButton currentEditButton;
    private AlertLabel lockingDateLabel;
    /**
     * Starts as the NULL provider so clearCache can be called before the table builder has
     * reported a real provider.
     */
    private TableModels.FieldStringifierProvider stringifierProvider = TableModels.FieldStringifierProvider.NULL;
    /**
     * Built by createCurrencyComboBox; like the other combos it publishes its selection to
     * selectionHandler and is not read directly by the query code.
     */
    private JComboBox currencyCombo;
    private JMoComboBox transactionTypeCombo;
    private JMoMultiSelectionComboBox transactionCategoryCombo;
    private JMoComboBox revaluationStatusCombo;

    TransactionPanel(MoAccess moAccess, boolean isRightReadOnly, TechWrapper techWrapper, FavoritesFiltering favoritesFiltering) {
        this.moAccess = moAccess;
        this.favoritesFiltering = favoritesFiltering;
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.isRightReadOnly = isRightReadOnly;
        this.techWrapper = techWrapper;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();
        this.lockDateManager = new PortfolioDataLockingManager(moAccess);
        // Must run before createActions and createLayout, which both use moSet.
        loadData();
        // Keeps the latest field stringifier provider created by the table builder, so caches can
        // be cleared when the model or ATTR instruments change.
        DistantFieldProviderCreateListener createListener = provider -> stringifierProvider = provider;
        // Needed before drawTransactionsTable, which passes it to the table builder and reports it
        // through the listener below.
        this.currentModelId = this.techWrapper.getDefaultTableModelInstance(CashStockTransactionTableType.INSTANCE);
        // The table builder calls getCurrentModelId to learn which model to use and
        // newModelSelected when the user picks another one.
        modelChangesListener = new TableModelChangesListener() {

            @Override
            public Integer getCurrentModelId() {
                return currentModelId;
            }

            @Override
            public void newModelSelected(ObjectType tableType, Integer modelId) {
                // A new table model replaces the whole table; the stringifier cache is cleared
                // first since its fields may differ.
                currentModelId = modelId;
                stringifierProvider.clearCache();
                // The same create listener is passed again so that the new table's provider
                // replaces the old one in stringifierProvider.
                drawTransactionsTable(createListener);
                revalidate();
            }
        };

        // Actions must exist before the layout, since drawTransactionsTable adds them to the table
        // menu and toolbar.
        createActions();
        // The layout creates tablePanel and viewButton, which drawTransactionsTable and
        // refreshViewButton use.
        createLayout();
        drawTransactionsTable(createListener);
        // Registered after createLayout because the listener writes to lockingDateLabel.
        addListener();

        // Cached stringified instrument values go stale when ATTR instruments are reset during a
        // reload.
        moSet.addResetChangeListener(ATTRInstrumentType.INSTANCE, modifiedType -> stringifierProvider.clearCache());
        // Sets the first enabled state of the view button; with no portfolio, type, currency,
        // instrument or date chosen it starts disabled.
        refreshViewButton();
        // Built last; it is only used by initialiseSelection.
        messageParamStringifier = ClientSideMessageParamStringifier.get(moSet, moAccess.getDescriptionHandler(), BrabetorObjectTypeProvider.get(), moAccess.getLocale());
    }

    /**
     * Updates the locking-date warning each time a single transaction row is selected.
     */
    private void addListener() {
        this.selectionHandler.addListener(TransactionType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject transactionMo) {
                // A cleared selection also clears any warning left by the previous row.
                if (transactionMo == null) {
                    lockingDateLabel.clear();
                    return;
                }

                // Shows a warning when the selected transaction's date falls on or before its
                // portfolio's locking date, as decided by the lock manager.
                if (lockDateManager.isLockedDate(transactionMo.get(TransactionType.PORTFOLIO_ID),
                                                 transactionMo.get(TransactionType.DATE))) {
                    // The locking date is fetched again for the message, once the lock check has
                    // said the date is locked.
                    Date lockingDate = lockDateManager.getLockingDate(transactionMo.get(TransactionType.PORTFOLIO_ID));
                    lockingDateLabel.warning(ATRResource.getString("transaction.before.portfolio.locking.date") + " " + DateUtils.formatLocalised(lockingDate),
                                             IconsResource.getImageIcon("closed"));
                } else {
                    lockingDateLabel.clear();
                }
            }
        });
    }

    /**
     * The editor factory is created first because both filter-panel builders need it; the table
     * panel is only an empty bordered container until drawTransactionsTable fills it.
     */
    public void createLayout() {
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        setLayout(new BorderLayout());

        // Filters at the top, table in the centre and the lock warning at the bottom.
        add(createFilterPanel(), BorderLayout.NORTH);
        add(createTablePanel(), BorderLayout.CENTER);

        add(createLockingDateLabel(), BorderLayout.SOUTH);
    }

    private JLabel createLockingDateLabel() {
        lockingDateLabel = new AlertLabel();
        return lockingDateLabel;
    }

    @Override
    public void loadData() {
        this.moSet = MoSetBuilder.init(moAccess.getLocale())
                                 .useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE))
                                 .addAll(moAccess.getFromCache(TExternalCodeTypeType.INSTANCE, TExternalCodeTypeLgType.INSTANCE))
                                 .addAll(moAccess.getAllTypologiesFromCache(BrabetorTypesRepository.get()))
                                 .addAll(TTransactionWeightingRuleLgType.INSTANCE.getInitialMos())
                                 .addAll(TTransactionWeightingRuleType.INSTANCE.getInitialMos())
                                 .addAll(TCashSecurityType.INSTANCE.getInitialMos())
                                 .addAll(moAccess.runQueries(
                                         moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
                                                 .select(PortfolioType.CODE)
                                                 .select(PortfolioType.ID)
                                                 .select(PortfolioType.PORTFOLIO_TYPE)
                                                 .select(PortfolioType.NAME),
                                         moAccess.startQuery(ATTRParamType.INSTANCE).selectAll(),
                                         moAccess.startQuery(TInstrumentTypeLgType.INSTANCE).selectAll(),
                                         moAccess.startQuery(TTransactionTypeLgType.INSTANCE).selectAll(),
                                         moAccess.startQuery(THoldingTypeLgType.INSTANCE).selectAll(),
                                         moAccess.startQuery(TTransactionCategoryLgType.INSTANCE).selectAll(),
                                         moAccess.startQuery(TAttrStatutType.INSTANCE).selectAll(),
                                         moAccess.startQuery(ActorsType.INSTANCE).select(ActorsType.LAST_NAME),
                                         moAccess.startQuery(ThirdPartyType.INSTANCE).select(ThirdPartyType.NAME)
                                 ))
                                 .addAll(TypologyDescriptionType.INSTANCE.getInitialMos())
                                 .addAll(DrimHandler.loadDrimInformations(moAccess, ATTRInstrumentType.INSTANCE)).getMoSet();
    }

    @Override
    public boolean isModified() {
        // Always false: the panel holds no pending edits of its own.
        return false;
    }

    @Override
    public boolean commit() {
        // Always false; there is nothing for the panel to save.
        return false;
    }

    /**
     * Entry point for callers that open the panel on a given context. Each argument may be null
     * and only the ones given change the filters. For example, a begin day D shows D+1 in the
     * begin combo, and a portfolio with no dates and no instrument takes its begin date from the
     * portfolio's previous date instead.
     */
    public void initialiseSelection(Integer ptfId, Integer instrumentId, Date beginDate, Date endDate) {
        // The combo is set only when the moSet holds that portfolio; otherwise its current
        // selection stays.
        ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
        if (portfMo != null) {
            portfolioCombo.setSelectedItem(portfMo);
        }
        // Only when a portfolio alone is given, the begin date is derived from the portfolio's
        // previous date.
        if (ptfId != null && beginDate == null && endDate == null && instrumentId == null) {
            // only a portfolio is given: start from the previous date
            Date date = HoldingClassifUtils.displayPreviousDate(ptfId, new Date(), beginDateCombo, this.moAccess, this, messageParamStringifier);
            beginDateCombo.setDate(date);
        }
        // The begin filter is strictly greater than, so one day is added to the combo date.
        if (beginDate != null) {
            // add one day to the begin date
            beginDateCombo.setDate(DateUtils.addDays(beginDate, 1));
        }
        if (endDate != null) {
            // The end date is used as given, with no shift.
            endDateCombo.setDate(endDate);
        }
        // Looked up even when instrumentId is null; the combo is only set when a matching
        // instrument exists.
        ManagedObject instrumentRefMo = moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrumentId));
        if (instrumentRefMo != null) {
            instrumentCombo.setSelectedItem(instrumentRefMo);
        }

        // Forces the combined cash and security choice so both kinds of transactions are loaded.
        stockCashCombo.setSelectedItem(TCashSecurityType.CASH_SECURITY_MO);

        // Reloads and redraws the table, but unlike view it neither clears the lock cache nor
        // updates the row-count label.
        reloadTransactions();
        transactionMoTable.refresh();

    }

    /**
     * All actions share the same change handler, lock manager and read-only flag;
     * ChangeStatusAction also needs moSet, so this runs after loadData.
     */
    private void createActions() {
        changeStatusHandler = createChangeStatusHandler();
        changeStatusAction = new ChangeStatusAction(moSet, selectionHandler, changeStatusHandler, lockDateManager, isRightReadOnly, moAccess);
        changeTradeDateAction = new ChangeTradeDateAction(selectionHandler, changeStatusHandler, lockDateManager, isRightReadOnly, moAccess);
        editTransactionMoFunctor = new EditTransactionActionMoFunctor(moAccess, changeStatusHandler, lockDateManager, this, isRightReadOnly);
    }

    /**
     * Called for each new table, so each toolbar gets its own add action and functor built on the
     * shared moSet and handler.
     */
    private JButton createAddButton() {
        JButton addButton = new JButton(new AddTransactionMoAction(selectionHandler,
                                                                   isRightReadOnly,
                                                                   new AddTransactionMoFunctor(moSet, moAccess, selectionHandler, changeStatusHandler, lockDateManager, isRightReadOnly)));
        addButton.setName("new");
        return addButton;
    }

    /**
     * Builds a new edit button for each toolbar. The selection listener is registered only on the
     * first call, while currentEditButton is still null. Later calls only swap the field, which
     * stops listeners from piling up on the shared selection handler.
     */
    private JButton createEditButton(ChangeActionHandler changeActionHandler) {
        final JMoButton editButton = editorFactory.getJMoButton(JMoButtonBuilder.init()
                                                                                .withMoAction(new EditTransactionMoAction(selectionHandler,
                                                                                                                          isRightReadOnly,
                                                                                                                          editTransactionMoFunctor,
                                                                                                                          null))
                                                                                .withName("edit"));
        if (currentEditButton == null) {
            // This listener captures the handler passed on the first call; every call in this
            // class passes changeStatusHandler.
            selectionHandler.addListener(TransactionType.INSTANCE, new MoSelectionListener() {
                public void moSelected(ManagedObject mo) {
                    // Editing is disabled for multi-selection and while an aggregated portfolio is
                    // selected.
                    currentEditButton.setEnabled(mo != null && !changeActionHandler.isAggregatedSelected());
                }

                public void mosSelected(ManagedObject[] mos) {
                    // Any multi-selection disables editing, whatever the rows are.
                    currentEditButton.setEnabled(false);
                }
            });
        }
        // Set after the listener check so the first call sees null and registers the listener
        // exactly once.
        currentEditButton = editButton;
        return editButton;
    }

    /**
     * Builds the table from the current model id and wires it to the shared selection handler and
     * moSet, so rows appear as soon as reloadTransactions resets the transaction types.
     */
    private void drawTransactionsTable(DistantFieldProviderCreateListener createListener) {

        // Called again on every model change, so the previous table and row label are removed
        // first.
        tablePanel.removeAll();
        // The instrument shortcut reads the instrument id of the selected row and is enabled
        // through the selection handler.
        InstrumentShortcut instrumentShortcut = new InstrumentShortcut(moAccess, TransactionType.INSTRUMENT_ID, true);
        instrumentShortcut.setEnabledListener(selectionHandler);

        // Besides the model's columns, the builder hook adds an audit button column fed by
        // auditedTransactionIds and an alive-flag icon column whose header tooltip is the alive
        // flag's name. The table allows multi-selection and Excel export with the locale's decimal
        // separator.
        JMoTablePanel tableModelPanel =
                TableModelBuilderFactory.initTable(CashStockTransactionTableType.INSTANCE, techWrapper, currentModelId, modelChangesListener, selectionHandler, moSet, moAccess)
                                        .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                                        .enableMultiSelection()
                                        .addMenuItem(instrumentShortcut)
                                        .setBeforeAddingColumnFunctor(jMoTableBuilder -> jMoTableBuilder.addButtonColumn(ATRResource.getString("Abbreviation.History"),
                                                                                                                         ATRResource.getString("btn.audit"),
                                                                                                                         new AuditTransactionActionConverter(auditedTransactionIds, this, moAccess))
                                                                                                        .addIconColumn("", new ActiveIconConverter())
                                                                                                        .setCurrentColumnHeaderToolTip(descriptionHandler.getName(TransactionType.ALIVE_FLAG)))
                                        .setFirstColumnModelDefaultSorted()
                                        .setRendererParameters(new AliveFlagRenderer())
                                        .setDistantFieldProviderCreateListener(createListener)
                                        .getJMoTablePanelWithFilter(DefaultParentProvider.INSTANCE);
        // Kept in a field because reloadTransactions, view and updateLabels all use the latest
        // table.
        transactionMoTable = tableModelPanel.getTable();
        transactionMoTable.setName("viewTransactions");


        // adjust column sizes
        TableUtils.resizeIconColumn(transactionMoTable, 0);
        // Columns 0 and 1 are sized as icon columns, which fits the audit button column and alive
        // icon column added through the hook.
        TableUtils.resizeIconColumn(transactionMoTable, 1);

        // The edit and add buttons and status actions are recreated with each table, since the
        // toolbar and menu belong to it.
        updateTableActions(tableModelPanel.getTable().getPopupMenu(), tableModelPanel.getToolBar());

        // A fresh listener is added to each new table, so the double-click edit keeps working
        // after a model change.
        transactionMoTable.addMouseListener(new TransactionsTableMouseListener());

        tablePanel.add(tableModelPanel, BorderLayout.CENTER);

        // The row-count label starts without a count; updateLabels fills it in after the first
        // View.
        nbLinesLabel = new JLabel(ATRResource.getString("nbRows.label") + ":");
        nbLinesLabel.setName("nbRows.label");
        tablePanel.add(nbLinesLabel, BorderLayout.SOUTH);

        // Needed because components were removed and added on a panel that is already shown.
        this.revalidate();
        this.repaint();
    }

    /**
     * The status and trade-date actions are the same instances on every new menu and toolbar, so
     * their enabled state carries over, while the add and edit buttons are made fresh.
     */
    private void updateTableActions(JMoPopupMenu menu, javax.swing.JToolBar tableToolBar) {
        menu.addSeparator();
        menu.add(changeStatusAction);
        menu.add(changeTradeDateAction);

        tableToolBar.addSeparator();
        tableToolBar.add(createAddButton());
        tableToolBar.add(createEditButton(changeStatusHandler));
        tableToolBar.addSeparator();
        tableToolBar.add(changeStatusAction);
        tableToolBar.add(changeTradeDateAction);
    }

    /**
     * Creates every filter combo, lays them out in a grid and adds the listeners that keep the
     * view button's enabled state in line with the filters.
     */
    private JPanel createFilterPanel() {
        java.util.Locale locale = moSet.getCurrentLocale();
        beginDateCombo = new GUIDateComboBox(locale);
        beginDateCombo.setName("beginDate");
        // Both date combos take the moSet's current locale.
        java.util.Locale endLocale = moSet.getCurrentLocale();
        endDateCombo = new GUIDateComboBox(endLocale);
        endDateCombo.setName("endDate");

        // The status and type combos pass true and publish their choice to the selection handler
        // under their own type.
        revaluationStatusCombo = editorFactory.getSelectionComboBox(TRevaluationStatusType.ID, MoFilter.ALL, true,
                                                                    new SelectionChange.Default(TRevaluationStatusType.INSTANCE, selectionHandler));
        revaluationStatusCombo.setName("status");
        transactionTypeCombo = editorFactory.getSelectionComboBox(TTransactionTypeType.ID, MoFilter.ALL, true,
                                                                  new SelectionChange.Default(TTransactionTypeType.INSTANCE, selectionHandler));
        transactionTypeCombo.setName("transactionType");
        // Multi-selection combo; its choices are read back as an array through getLastSelectedMos
        // in reloadTransactions.
        transactionCategoryCombo = JMoMultiSelectionComboBoxBuilder.init(TTransactionCategoryType.INSTANCE, moSet, selectionHandler, descriptionHandler)
                                                                   .get();
        transactionCategoryCombo.setName("transactionCategoryType");
        portfolioCombo = PortfolioComboBoxBuilder.init(editorFactory).get();

        // Passes false where the status and type combos pass true.
        stockCashCombo = editorFactory.getSelectionComboBox(TCashSecurityType.ID, MoFilter.ALL, false,
                                                            new SelectionChange.Default(TCashSecurityType.INSTANCE, selectionHandler));
        stockCashCombo.setName("cashStock");
        // The instrument combo filters on instrument name, allows no selection and uses an
        // optimisation that skips sorting and caps the list size.
        JMoFilterableComboBuilder myFilterableComboBuilder =
                JMoFilterableComboBuilder.initWith(InstrumentType.NAME)
                                         .withRenderOptimization(JMoFilterableComboModel.RenderOptimization.DONT_SORT_AND_APPLY_MAX_SIZE)
                                         .withSwitchStringification()
                                         .allowNull();
        instrumentCombo = editorFactory.getFilterableComboBox(myFilterableComboBuilder);
        this.currencyCombo = createCurrencyComboBox();
        currencyCombo.setName("currencyCombo");

        JPanel filterPanel = GUIGridPanelBuilder.init()
                                                .add(descriptionHandler.getName(PortfolioType.INSTANCE), portfolioCombo, 3)
                                                .add(descriptionHandler.getName(TRevaluationStatusType.INSTANCE), revaluationStatusCombo)
                                                .newRow()
                                                .add(descriptionHandler.getName(TTransactionTypeType.INSTANCE), transactionTypeCombo, 3)
                                                .add(descriptionHandler.getName(TTransactionCategoryType.INSTANCE), transactionCategoryCombo)
                                                .newRow()
                                                .add(descriptionHandler.getName(TCurrencyType.INSTANCE), currencyCombo, 3)
                                                .add(descriptionHandler.getName(TCashSecurityType.INSTANCE), stockCashCombo)
                                                .newRow()
                                                .add(descriptionHandler.getName(InstrumentType.INSTANCE), instrumentCombo, 3)
                                                .newRow()
                                                .add(ATRResource.getString("beginDate"), beginDateCombo)
                                                .add(ATRResource.getString("endDate"), endDateCombo)
                                                .add(GUIGridPanelBuilder.initAnchorRight()
                                                                        .add(createClearButton())
                                                                        .add(createViewButton())
                                                                        .getFilledPanel(), 3)
                                                .resizeAllComboBox().getFilledPanel();

        // Runs after the cash/security combo exists, so the combined value is preselected before
        // any reload.
        initComponents();

        // set size of combobox
        Dimension preferredSize = new Dimension(323, 20);
        portfolioCombo.setPreferredSize(preferredSize);
        currencyCombo.setPreferredSize(preferredSize);
        transactionTypeCombo.setPreferredSize(preferredSize);
        instrumentCombo.setPreferredSize(preferredSize);

        stockCashCombo.setPreferredSize(new Dimension(120, 20));
        revaluationStatusCombo.setPreferredSize(new Dimension(120, 20));


        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("TransactionPortfolioPanel.Title.AllFilter")));

        // Each filter type that shouldEnableViewButton reads gets a listener; category also gets
        // one, although its selection does not change the result.
        addRefreshSelectionListener(PortfolioType.INSTANCE);
        addRefreshSelectionListener(TTransactionTypeType.INSTANCE);
        addRefreshSelectionListener(TTransactionCategoryType.INSTANCE);
        addRefreshSelectionListener(TCurrencyType.INSTANCE);
        addRefreshSelectionListener(InstrumentType.INSTANCE);
        // Date combos are not managed-object selections, so they use an action listener instead.
        adRefreshActionListener(beginDateCombo);
        adRefreshActionListener(endDateCombo);
        return filterPanel;
    }

    /**
     * Recomputes the view button each time the date combo fires an action event.
     */
    private void adRefreshActionListener(GUIDateComboBox dateCombo) {
        dateCombo.addActionListener(e -> refreshViewButton());
    }

    /**
     * Only single selections trigger a refresh; multi-selection events are ignored.
     */
    private void addRefreshSelectionListener(ObjectType instance) {
        selectionHandler.addListener(instance, new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                refreshViewButton();
            }

            @Override
            public void mosSelected(ManagedObject[] mos) {
            }
        });
    }

    /**
     * The view button is enabled as soon as any portfolio, transaction type, currency, instrument
     * or date filter is set; revaluation status, category and cash/security alone do not enable
     * it.
     */
    private void refreshViewButton() {
        // Computed again from the selection handler and the date combos on every call, never
        // cached.
        boolean enable = shouldEnableViewButton();
        viewButton.setEnabled(enable);
    }

    /**
     * Example: with only an end date set, the last term is true and View is enabled; with only a
     * revaluation status chosen, every term is false and View stays disabled.
     */
    private boolean shouldEnableViewButton() {
        ManagedObject lastSelectedPortfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        ManagedObject lastSelectedTransactionTypeMo = selectionHandler.getLastSelectedMo(TTransactionTypeType.INSTANCE);
        ManagedObject lastSelectedCurrencyTypeMo = selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
        ManagedObject lastSelectedInstrumentMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);
        Date beginDate = beginDateCombo.getDate();
        Date endDate = endDateCombo.getDate();
        return lastSelectedPortfolioMo != null ||
               lastSelectedTransactionTypeMo != null ||
               lastSelectedCurrencyTypeMo != null ||
               lastSelectedInstrumentMo != null ||
               beginDate != null ||
               endDate != null;
    }

    /**
     * The titled container is built once; only its contents change when the table model changes.
     */
    private JPanel createTablePanel() {
        tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Transactions")));
        return tablePanel;
    }

    /**
     * The currency combo shows ISO codes only, allows no selection and publishes its choice
     * through the shared selection handler.
     */
    private JComboBox createCurrencyComboBox() {
    return CurrencyComboBuilder.init(this.editorFactory)
                                   .withSelectionChange(this.selectionHandler)
                                   .withIsoCodeOnlyStringifier()
                                   .withNullAllowed()
                                   .getSelectionComboBox();
    }

    private void initComponents() {
        // Re-fetches the combined value from the moSet so the selected item is the instance the
        // combo holds.
        ManagedObject cashStockMo = moSet.findMo(KeyBuilder.createSingle(TCashSecurityType.INSTANCE, TCashSecurityType.CASH_SECURITY_MO.getId()));
        // Selecting an item in the combo also publishes it, which is how reloadTransactions later
        // finds a cash/security choice.
        stockCashCombo.setSelectedItem(cashStockMo);
    }

    private JButton createClearButton() {
        JButton clearButton = new JButton(ATRResource.getString("button.Clear"), IconsResource.getImageIcon("clear.icon"));
        clearButton.setName("clearButton");
        clearButton.addActionListener(e -> clearFilter());
        return clearButton;
    }

    /**
     * Resets the filters but does not reload: the table keeps its rows until View is clicked
     * again.
     */
    private void clearFilter() {
        portfolioCombo.clearSelection();
        // Index -1 leaves the combo with no selection.
        revaluationStatusCombo.setSelectedIndex(-1);
        transactionTypeCombo.setSelectedIndex(-1);
        transactionCategoryCombo.clearSelection();
        currencyCombo.setSelectedIndex(-1);
        // Cash/security is reset to the combined value rather than cleared, because
        // reloadTransactions needs a selection.
        initComponents();
        instrumentCombo.clearSelection();
        beginDateCombo.setDate(null);
        endDateCombo.setDate(null);
        repaint();
    }

    private JButton createViewButton() {
        // Stored in a field so refreshViewButton can enable or disable it.
        viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        viewButton.setName("view");
        viewButton.addActionListener(e -> view());
        return viewButton;
    }

    /**
     * The order matters: clear the lock cache, reload the data, refresh the table, then read the
     * row count for the label once the new rows are in.
     */
    private void view() {
        // The lock cache is cleared before reloading so the locking-date warnings reflect current
        // lock dates.
        lockDateManager.clearCache();
        reloadTransactions();
        transactionMoTable.refresh();
        updateLabels();
    }

    /**
     * Reads the filters, runs the security and/or cash loads into one converter and installs the
     * result in moSet. If the dates are rejected it returns early and the table keeps its previous
     * rows.
     */
    private void reloadTransactions() {
        // The dates are read here only for validation; createTransactionFilterConstraints reads
        // the combos again to build its constraints.
        Date beginDate = beginDateCombo.getDate();
        Date endDate = endDateCombo.getDate();
        if (!checkValidDates(beginDate, endDate)) {
            return;
        }

        // The category array goes to both passes unchanged; createTransactionFilterConstraints
        // skips the category filter when it is null.
        ManagedObject[] transactionCategoryMos = selectionHandler.getLastSelectedMos(TTransactionCategoryType.INSTANCE);
        ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        // Assumes a cash/security choice is always selected; the combo disallows null and
        // initComponents and clearFilter reselect the combined value, otherwise this line would
        // throw on a null selection.
        Integer cashStockId = selectionHandler.getLastSelectedMo(TCashSecurityType.INSTANCE).get(TCashSecurityType.ID);
        ManagedObject instrumentMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);
        ManagedObject currencyMo = selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);

        // Cleared before both loads because loadAuditedTransaction appends for the security pass
        // and the cash pass into the same list.
        auditedTransactionIds.clear();

        // One converter is shared by the security and cash passes so their results accumulate
        // before the single moSet reset below.
        final TransactionConverter.ToLocalModel transactionConverter = new TransactionConverter.ToLocalModel(NextIdUtils.getNextIdProviderWithoutDb());

        // Security and cash are independent checks; the combined value satisfies both, so both
        // passes run.
        if (isStock(cashStockId)) {
            // If the user select 'security' or 'security & cash'
            // we load the transaction of type 'security'
            loadAndConvertTransactionMos(transactionCategoryMos, currencyMo, portfolioMo, instrumentMo, new TransactionFieldMapperImpl(), transactionConverter);
        }

        if (isCash(cashStockId)) {
            // If the user select 'cash' or 'security & cash'
            // we load the transaction of type 'cash'
            loadAndConvertTransactionMos(transactionCategoryMos, currencyMo, portfolioMo, instrumentMo, new TransactionCashFieldMapperImpl(), transactionConverter);
        }

        // Holds the rows of both passes in load order, security first when both ran.
        List<ManagedObject> convertedTransactionMos = transactionConverter.getConvertedTransactionMos();
        // The converter may hold more rows than the cap because security and cash are loaded
        // separately, each capped at MAX_TRANSACTION_COUNT; with both selected, 40,000 security
        // rows plus 40,000 cash rows give 80,000, and only the first 65,000 are kept.
        if (convertedTransactionMos.size() > MAX_TRANSACTION_COUNT) {
            convertedTransactionMos = convertedTransactionMos.subList(0, MAX_TRANSACTION_COUNT);
        }


        // Read before the reset so the column resize below happens only when the table was empty
        // before this reload.
        int previousRowCount = transactionMoTable.getRowCount();
        // The instrument, typogen and reference sets are reset before the transactions so rows
        // rendered after the transaction reset can resolve their instrument data.
        moSet.reset(new ObjectType[] {ATTRInstrumentType.INSTANCE}, transactionConverter.getAttrInstrumentMos());
        moSet.reset(new ObjectType[] {AttrInstrumentTypogenType.INSTANCE}, transactionConverter.getAttrInstrumentTypogenMos());
        moSet.reset(new ObjectType[] {ATTRInstrRefType.INSTANCE}, transactionConverter.getAttrInstrRefMos());
        moSet.reset(new ObjectType[] {TransactionType.INSTANCE}, convertedTransactionMos);
        // Looked up from the extended model each reload instead of being kept in a field.
        ObjectType extendedTransactionType = ExtendedModel.getExtendedType(ATTRTransactionType.INSTANCE);
        // The extended transaction type may not exist; then the extended rows and typologies are
        // skipped.
        if (extendedTransactionType != null) {
            moSet.reset(extendedTransactionType, transactionConverter.getExtendedTransactionMos());
            // Extended typologies are loaded into the same moSet so the extended columns can show
            // their labels.
            ExtendedModelUtils.loadExtendedTypologiesFromMoAccess(extendedTransactionType, moAccess, moSet);
        }
        if (previousRowCount == 0) {
            // resize columns only the first time
            transactionMoTable.resizeAllColumns();
        }
    }

    private void updateLabels() {
        // Counts the rows the refreshed table holds, after any trim in reloadTransactions.
        int rowCount = transactionMoTable.getRowCount();

        String warningMessage = "";
        // A count equal to the cap is treated as possibly truncated, because both the per-query
        // row limit and the sublist trim stop at exactly MAX_TRANSACTION_COUNT.
        if (rowCount >= MAX_TRANSACTION_COUNT) {
            nbLinesLabel.setForeground(Color.RED);
            nbLinesLabel.setFont(nbLinesLabel.getFont().deriveFont(Font.BOLD));
            warningMessage = " (" + ATRResource.getString("transaction.load.warning") + " )";
        } else {
            nbLinesLabel.setForeground(Color.BLACK);
            nbLinesLabel.setFont(nbLinesLabel.getFont().deriveFont(Font.PLAIN));
        }

        // The warning text, possibly empty, is appended after the count.
        nbLinesLabel.setText(ATRResource.getString("nbRows.label") + " : " + rowCount + " " + warningMessage);
    }

    /**
     * True for the security choice and for the combined choice; with a null id both equals calls
     * return false.
     */
    private boolean isStock(Integer cashStockId) {
        return TCashSecurityType.SECURITY_MO.getId().equals(cashStockId) || TCashSecurityType.CASH_SECURITY_MO.getId().equals(cashStockId);
    }

    /**
     * True for the cash choice and for the combined choice, so the combined choice makes both
     * isStock and isCash true and both passes run.
     */
    private boolean isCash(Integer cashStockId) {
        return TCashSecurityType.CASH_MO.getId().equals(cashStockId) || TCashSecurityType.CASH_SECURITY_MO.getId().equals(cashStockId);
    }

    /**
     * Runs one full pass for a single transaction kind: the constraints are built with this
     * mapper's fields, so the same selections target the security or the cash ATTR type. Rows are
     * loaded in dependency order: transactions first, then extended rows keyed by their ids, then
     * conversion, then instruments, typogen and references under the same constraints, then
     * audits.
     */
    private void loadAndConvertTransactionMos(ManagedObject[] transactionCategoryMos,
                                              ManagedObject currencyMo,
                                              ManagedObject portfolioMo,
                                              ManagedObject instrumentMo,
                                              TransactionFieldMapper transactionFieldMapper,
                                              TransactionConverter.ToLocalModel transactionConverter) {

        // Built once per pass and reused by every later query in the pass, so transactions,
        // instruments, references and audits all follow the same filters.
        List<Constraint> transactionFilterConstraints = createTransactionFilterConstraints(transactionCategoryMos,
                                                                                           currencyMo,
                                                                                           portfolioMo,
                                                                                           instrumentMo,
                                                                                           transactionFieldMapper);

        List<ManagedObject> attrTransactionMos = loadTransactionMos(transactionFilterConstraints, transactionFieldMapper);
        // Must follow the transaction load because the extended query is keyed on the ids just
        // loaded.
        List<ManagedObject> extendedAttrTransactionMos = loadExtendedTransactionMos(attrTransactionMos, transactionFieldMapper);

        transactionConverter.addExtendedTransactionMos(extendedAttrTransactionMos);
        // The category provider reads categories from moSet, which loadData filled with the
        // category typologies.
        transactionConverter.convertToTransactionMos(attrTransactionMos,
                                                     extendedAttrTransactionMos,
                                                     transactionFieldMapper,
                                                     new TransactionCategoryProviderBasedOnMoSet(moSet));
        transactionConverter.addAttrInstrumentMos(loadAttrInstrumentMos(transactionFilterConstraints, transactionFieldMapper));
        transactionConverter.addAttrInstrumentTypogenMos(loadAttrInstrumentTypogenMos(transactionFilterConstraints, transactionFieldMapper));
        transactionConverter.addAttrInstrRefMos(loadAttrInstrRefMos(transactionFilterConstraints, transactionFieldMapper));

        // Uses the mapper's ATTR type so audits are matched against the right entity type for the
        // security or cash pass.
        loadAuditedTransaction(transactionFieldMapper.getAttrObjectType(), transactionFilterConstraints);
    }

    /**
     * Counts audit rows grouped by entity id and joined to the ATTR transaction type, with the
     * pass's filters applied. Example: if transactions 7 and 9 have three and one audit rows, ids
     * 7 and 9 are added to auditedTransactionIds.
     */
    private void loadAuditedTransaction(ObjectType attrObjectType, List<Constraint> transactionFilterConstraints) {
        // Counts audit rows per transaction id under the same filters as the transaction query,
        // then keeps only the ids, which drive the audit button column; the counts themselves are
        // ignored.
        AggregateQuery.AggregateValue<Integer>[] countValues =
                moAccess.getCount(AuditType.INSTANCE,
                                  and(equal(attrObjectType.getIdField(), AuditType.ENTITY_ID),
                                      equal(AuditType.ENTITY_TYPE_ID, TEntityTypeType.getEntityTypeFromObjectType(attrObjectType)),
                                      and(transactionFilterConstraints)), AuditType.ENTITY_ID);
        for (AggregateQuery.AggregateValue<Integer> countValue : countValues) {
            // The group key's first element is the grouped entity id, cast to Integer.
            Integer entityId = (Integer) countValue.getGroupKey().getKey(0);
            auditedTransactionIds.add(entityId);
        }
    }

    /**
     * Returns rows of the mapper's ATTR type that meet all filter constraints together.
     */
    private List<ManagedObject> loadTransactionMos(List<com.brabetor.core.sql.constraints.Constraint> filterConstraints, TransactionFieldMapper transactionFieldMapper) {
        ObjectType objectType = transactionFieldMapper.getAttrObjectType();

        // Each query is capped at MAX_TRANSACTION_COUNT and selects only the fields the mapper
        // maps, so the converter sees no other columns.
        MoQuery transactionMoQuery = moAccess.startQuery(objectType, and(filterConstraints)).setMaxRowCount(MAX_TRANSACTION_COUNT);
        // Selecting fields one by one keeps the query to the columns the converter maps.
        Collection<Field> mappedFields = transactionFieldMapper.getMappedAttrFields();
        for (Field mappedField : mappedFields) {
            transactionMoQuery.select(mappedField);
        }
        return moAccess.runQueries(transactionMoQuery);
    }

    /**
     * Returns an empty list when the mapper has no extended type; otherwise fetches the extended
     * rows whose id column, found by the ATTR transaction id column name, is in the loaded
     * transaction ids.
     */
    private List<ManagedObject> loadExtendedTransactionMos(List<ManagedObject> attrTransactionMos, TransactionFieldMapper transactionFieldMapper) {
        ObjectType extendedType = transactionFieldMapper.getExtendedTransaction();
        if (extendedType == null) {
            return new MoList();
        }
        List<Integer> idsAttrTransaction = MoUtils.getValues(attrTransactionMos, ATTRTransactionType.ID);
        // The extended id field is found by the ATTR transaction id's column name, so both types
        // must use the same column name.
        Field extendedTransactionIdField = extendedType.getFieldForColumn(ATTRTransactionType.ID.getColumnName());
        // Has the same row cap as the transaction query.
        MoQuery extTransactionMoQuery = moAccess.startQuery(extendedType, in(extendedTransactionIdField, idsAttrTransaction)).setMaxRowCount(MAX_TRANSACTION_COUNT);

        Collection<Field> extMappedFields = transactionFieldMapper.getMappedExtendedTransactionFields();
        for (Field extMappedField : extMappedFields) {
            extTransactionMoQuery.select(extMappedField);
        }

        return moAccess.runQueries(extTransactionMoQuery);
    }

    /**
     * Loads the ATTR instruments that filtered transactions point to, joined through the mapper's
     * instrument id field and limited to release number 1.
     */
    private List<ManagedObject> loadAttrInstrumentMos(List<Constraint> transactionFilterConstraints, TransactionFieldMapper transactionFieldMapper) {
        final Field attrTransactionIdField = transactionFieldMapper.getAttrTransactionField(TransactionType.INSTRUMENT_ID);
        Constraint instrumentConstraint = Constraint.NULL_CONSTRAINT;
        // With no filter constraints at all, the null constraint is used and every ATTR instrument
        // row is loaded, not only those linked to transactions.
        if (!transactionFilterConstraints.isEmpty()) {
            instrumentConstraint = and(equal(attrTransactionIdField, ATTRInstrumentType.ID),
                                       equal(ATTRInstrumentType.RELEASE_NUMBER, 1),
                                       and(transactionFilterConstraints));
        }
        return moAccess.runQueries(moAccess.startQuery(ATTRInstrumentType.INSTANCE, instrumentConstraint).selectAll());
    }

    /**
     * Like the instrument load, but joins each typogen row to its typogen type, requires a fixed
     * entity type id of 3 on that type and limits to release number 1.
     */
    private List<ManagedObject> loadAttrInstrumentTypogenMos(List<Constraint> transactionFilterConstraints, TransactionFieldMapper transactionFieldMapper) {
        final Field attrTransactionIdField = transactionFieldMapper.getAttrTransactionField(TransactionType.INSTRUMENT_ID);
        Constraint instrumentTypogenConstraint = Constraint.NULL_CONSTRAINT;
        if (!transactionFilterConstraints.isEmpty()) {
            instrumentTypogenConstraint = and(equal(attrTransactionIdField, AttrInstrumentTypogenType.ATINS_ID),
                                              equal(AttrInstrumentTypogenType.RELEASE_NUMBER, 1),
                                              equal(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID),
                                              equal(TTypogenTypeType.ENTITY_TYPE_ID, 3),
                                              and(transactionFilterConstraints));
        }
        return moAccess.runQueries(moAccess.startQuery(AttrInstrumentTypogenType.INSTANCE, instrumentTypogenConstraint).selectAll());
    }

    /**
     * Loads instrument references for the filtered transactions; only the name and three external
     * codes are selected.
     */
    private List<ManagedObject> loadAttrInstrRefMos(List<Constraint> transactionFilterConstraints, TransactionFieldMapper transactionFieldMapper) {
        final Field attrTransactionIdField = transactionFieldMapper.getAttrTransactionField(TransactionType.INSTRUMENT_ID);
        // Can be null for a mapper that has no cash instrument field, which decides which branch
        // below is taken.
        final Field attrCashInstrumentIdField = transactionFieldMapper.getAttrTransactionField(TransactionType.CASH_INSTRUMENT_ID);
        Constraint instrumentRefConstraint = Constraint.NULL_CONSTRAINT;
        if (!transactionFilterConstraints.isEmpty()) {
            // When the mapper has a cash instrument field, a reference row matches if it is either
            // the transaction's instrument or its cash instrument; otherwise only the instrument
            // field is used.
            if (attrCashInstrumentIdField != null) {
                Constraint instrumentIdConstraint = Constraints.or(Constraints.equal(attrTransactionIdField, ATTRInstrRefType.ID),
                                                                   Constraints.equal(attrCashInstrumentIdField, ATTRInstrRefType.ID));
                instrumentRefConstraint = and(instrumentIdConstraint, and(transactionFilterConstraints));
            } else {
                instrumentRefConstraint = and(equal(attrTransactionIdField, ATTRInstrRefType.ID),
                                              and(transactionFilterConstraints));
            }
        }
        // Returns the references of this pass; the converter collects them from both passes before
        // moSet is reset.
        return moAccess.runQueries(moAccess.startQuery(ATTRInstrRefType.INSTANCE, instrumentRefConstraint).select(ATTRInstrRefType.NAME)
                                           .select(ATTRInstrRefType.EXTERNAL_CODE_1)
                                           .select(ATTRInstrRefType.EXTERNAL_CODE_2)
                                           .select(ATTRInstrRefType.EXTERNAL_CODE_3));
    }

    /**
     * Gives the actions a way to check for an aggregated portfolio, to find the parent component
     * and to rerun the current filter.
     */
    private ChangeActionHandler createChangeStatusHandler() {
        return new ChangeActionHandler() {
            @Override
            public boolean isAggregatedSelected() {
                // Without a selected portfolio, nothing counts as aggregated.
                ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                if (portfMo == null) {
                    return false;
                }
                // The aggregated check reads the portfolio's type on the selected portfolio
                // object.
                return TPortfolioTypeType.isAggregated(portfMo);
            }

            @Override
            public JPanel getParentPanel() {
                // Used by the actions as the parent component.
                return TransactionPanel.this;

            }

            @Override
            public void reloadTransactions() {
                // Reloads data only; the table refresh and label update done by view are not part
                // of this callback.
                TransactionPanel.this.reloadTransactions();
            }
        };
    }

    /**
     * Every field comes from the mapper, so the same selections yield constraints on the security
     * or the cash ATTR type. Callers join the returned list with and. An empty list means no
     * filter at all, which the instrument and reference loaders treat as a request for every row.
     */
    private List<com.brabetor.core.sql.constraints.Constraint> createTransactionFilterConstraints(ManagedObject[] transactionCategoryMos,
                                                                                               ManagedObject currencyMo,
                                                                                               ManagedObject portfolioMo,
                                                                                               ManagedObject instrumentMo,
                                                                                               TransactionFieldMapper transactionFieldMapper) {
        // The casts assume the mapper returns a DateField for the date and LinkFields for the id
        // fields below.
        final DateField dateField = (DateField) transactionFieldMapper.getAttrTransactionField(TransactionType.DATE);
        List<com.brabetor.core.sql.constraints.Constraint> filterConstraints = new ArrayList<>();
        final Date beginDate = beginDateCombo.getDate();
        final Date endDate = endDateCombo.getDate();

        // date of transactions filters
        if (beginDate != null) {
            // Strict comparison: a transaction dated exactly on the begin date is excluded, which
            // is why initialiseSelection shifts a given begin date by one day only in the combo
            // and not here.
            filterConstraints.add(greaterThan(dateField, beginDate));
        }
        if (endDate != null) {
            // Strict comparison: transactions dated exactly on the end date are excluded.
            filterConstraints.add(lesserThan(dateField, endDate));
        }
        // portfolio combo box filter
        final LinkField portfolioIdField = (LinkField) transactionFieldMapper.getAttrTransactionField(TransactionType.PORTFOLIO_ID);
        // Standard portfolios are matched directly; any other portfolio type goes through the
        // composition table.
        if (portfolioMo != null) {
            Integer portfId = portfolioMo.get(PortfolioType.ID);
            if (TPortfolioTypeType.isStandard(portfolioMo)) {
                filterConstraints.add(equal(portfolioIdField, portfId));
            } else {
                // For a non-standard (aggregated) portfolio, transactions are matched through its
                // composition: the child portfolio must belong to the parent at the transaction
                // date, strictly after the composition begin date and strictly before its end
                // date, or with no end date.
                filterConstraints.add(and(equal(PortfolioCompositionType.PARENT_PTF_ID, portfId),
                                          equal(PortfolioCompositionType.CHILD_PTF_ID, portfolioIdField),
                                          greaterThan(dateField, PortfolioCompositionType.BEGIN_DATE),
                                          or(isNull(PortfolioCompositionType.END_DATE), lesserThan(dateField, PortfolioCompositionType.END_DATE))));
            }
        } else if (this.favoritesFiltering.isFilteringUsed()) {
            // With no portfolio chosen and favorites filtering on, transactions are joined to the
            // lot composition of the group the favorites filter uses.
            filterConstraints.add(Constraints.and(Constraints.equal(portfolioIdField, PortfolioLotCompoType.PORTFOLIO_ID),
                                                  Constraints.equal(PortfolioLotCompoType.PORTFOLIO_LOT_ID, this.favoritesFiltering.getPtfGroupUsedAsFilter())));
        }

        // Revaluation status is read from the selection handler here rather than passed in like
        // the other filters.
        ManagedObject revaluationStatusMo = selectionHandler.getLastSelectedMo(TRevaluationStatusType.INSTANCE);
        if (revaluationStatusMo != null) {
            LinkField revaluationStatusIdField = (LinkField) transactionFieldMapper.getAttrTransactionField(TransactionType.REVALUATION_STATUS_ID);
            Integer revaluationStatusTypeId = revaluationStatusMo.get(TRevaluationStatusType.ID);
            filterConstraints.add(equal(revaluationStatusIdField, revaluationStatusTypeId));
        }
        // transaction type combo box filter
        ManagedObject transactionTypeMo = selectionHandler.getLastSelectedMo(TTransactionTypeType.INSTANCE);
        if (transactionTypeMo != null) {
            final LinkField transactionTypeIdField = (LinkField) transactionFieldMapper.getAttrTransactionField(TransactionType.TRANSACTION_TYPE_ID);
            Integer transactionTypeId = transactionTypeMo.get(TTransactionTypeType.ID);
            filterConstraints.add(equal(transactionTypeIdField, transactionTypeId));
        }

        // transaction category combo box filter
        if (transactionCategoryMos != null) {
            final LinkField transactionTypeIdField = (LinkField) transactionFieldMapper.getAttrTransactionField(TransactionType.TRANSACTION_TYPE_ID);
            // The category filter ORs one equality per selected category onto a null constraint,
            // then joins transactions to their transaction type to reach the category; an empty
            // array still adds the join with only the null constraint.
            Constraint constraint = Constraint.NULL_CONSTRAINT;
            for (final ManagedObject transactionCategoryMo : transactionCategoryMos) {
                // Example: categories A and B give or(or(NULL, category = A), category = B),
                // joined to the transaction type of each transaction.
                constraint = Constraints.or(constraint,
                                            Constraints.equal(TTransactionTypeType.CATEGORY_TYPE_ID, transactionCategoryMo.get(TTransactionCategoryType.ID)));
            }
            filterConstraints.add(Constraints.and(Constraints.equal(transactionTypeIdField, TTransactionTypeType.ID), constraint));
        }

        // currency combo box filter
        if (currencyMo != null) {
            LinkField currencyIdField = (LinkField) transactionFieldMapper.getAttrTransactionField(TransactionType.CURRENCY_ID);
            Integer currencyId = currencyMo.get(TCurrencyType.ID);
            filterConstraints.add(equal(currencyIdField, currencyId));
        }

        // instrument combo box filter

        if (instrumentMo != null) {
            LinkField instrumentIdField = (LinkField) transactionFieldMapper.getAttrTransactionField(TransactionType.INSTRUMENT_ID);
            Integer instrumentId = instrumentMo.get(InstrumentType.ID);
            filterConstraints.add(equal(instrumentIdField, instrumentId));
        }


        // Constraints are added in a fixed order: dates, portfolio, status, type, category,
        // currency, instrument.
        return filterConstraints;
    }

    /**
     * Returns true when either date is null; otherwise the DateUtils.compare result decides, and a
     * rejected pair shows an information dialog before returning false.
     */
    private boolean checkValidDates(Date beginDate, Date endDate) {
        // Rejects only when begin is strictly after end per DateUtils.compare, and returns false
        // so reloadTransactions leaves the table unchanged; either date may be null.
        if (beginDate != null && endDate != null && DateUtils.compare(beginDate, endDate) < 0) {
            // The dialog is modal over this panel, so the reload stops until the user closes it.
            JOptionPane.showMessageDialog(this,
                                          ATRResource.getString("transactionRevaluation.dialog.wrongDates.msg"),
                                          ATRResource.getString("transactionRevaluation.dialog.date.title"),
                                          JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Adds a transaction for the last selected portfolio; disabled for read-only rights.
     */
    private static class AddTransactionMoAction extends CustomAbstractAction {
        /**
         * Used only to read the last selected portfolio when the action fires.
         */
        private final MoSelectionHandler selectionHandler;
        private final AddTransactionMoFunctor addTransactionMoFunctor;

        private AddTransactionMoAction(MoSelectionHandler selectionHandler, boolean isRightReadOnly, AddTransactionMoFunctor addTransactionMoFunctor) {
            this.selectionHandler = selectionHandler;
            this.addTransactionMoFunctor = addTransactionMoFunctor;
            // Short and long descriptions share one resource string.
            putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Add"));
            putValue(LONG_DESCRIPTION, ATRResource.getString("button.Add"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
            // Set once here and never updated afterwards.
            setEnabled(!isRightReadOnly);
        }

        @Override
        public void actionPerformed() {
            // The selected portfolio may be null when none is chosen; the functor receives it as
            // is.
            addTransactionMoFunctor.accept(selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));
        }
    }

    /**
     * Shows the active icon when the alive flag is missing or equals the alive value; any other
     * flag gives no icon.
     */
    public static class ActiveIconConverter implements IconConverter {
        /**
         * Loaded once for the class and shared by every row.
         */
        private static final ImageIcon ACTIVE = IconsResource.getImageIcon("icon.activate");

        @Override
        public ImageIcon toIcon(ManagedObject mo) {
            // A null row gives no icon.
            if (mo == null) {
                return null;
            }
            // The alive flag is read as an Integer id and compared with the alive object's id.
            Integer aliveFlag = mo.get(TransactionType.ALIVE_FLAG);
            if (aliveFlag == null || TAliveType.ALIVE_MO.getId().equals(aliveFlag)) {
                return ACTIVE;
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            // Returns a new TransactionType.AliveStringifier on each call.
            return new TransactionType.AliveStringifier();
        }
    }


    /**
     * Only mouseClicked does anything; the other four methods are required by MouseListener and
     * left empty.
     */
    private class TransactionsTableMouseListener implements MouseListener {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Double click edits the last selected transaction with the last selected portfolio.
            if (e.getClickCount() > 1) {
                // Either argument may be null when no transaction or portfolio is selected; both
                // are passed to the edit functor as they are.
                editTransactionMoFunctor.process(selectionHandler.getLastSelectedMo(TransactionType.INSTANCE), selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // empty
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // empty
        }

        @Override
        public void mouseEntered(java.awt.event.MouseEvent e) {
            // empty
        }

        @Override
        public void mouseExited(java.awt.event.MouseEvent e) {
            // empty
        }
    }

}
