/*
 * Shows the share net value rows of one portfolio share class in an editable table, with a warning
 * label for dates that cannot be changed. The constructor builds one MoSet from cached typology
 * objects and the given portfolios, then builds the table and its status handler on that MoSet.
 * loadShareNetValueOperationData runs a server operation for a share and date range, resets the
 * MoSet's share net value, link and source holding objects with the results, and refreshes audit
 * counts. Those counts live in hasAuditContainer, which the history button column also reads.
 * checkBeforeSaving reports status messages and returns false on errors, and commit saves the
 * changes and then recounts audits.
 */
package com.brabetor.client.datamgt.portfolio.holding;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.portfolio.OpenHoldingMoAction;
import com.brabetor.client.framemanager.types.HoldingClassifFrameType;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.datamgt.operations.portfolio.nav.ShareNetValueOperationContext;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.ExtendedModelUtils;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.portfolio.audit.AuditShareNetValueType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TNavTypeLgType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TShareClassLgType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeLgType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.portfolio.ShareNetValueTableType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.table.TableCellEditor;

/**
 * Also acts as the DataProvider for the holding classification frame. It supplies the date of the
 * last selected row, no classification or configuration id, and false for every analysis flag.
 */
public class ShareNetValueTablePanel extends AbstractJMoPanel implements HoldingClassifFrameType.DataProvider {

    /**
     * One selection handler is shared by the table, the locking-date listener, the open-holding
     * action and getDate, so they all see the same selected row.
     */
    private final MoSelectionHandler shnvSelectionHandler;
    private final PortfolioDataLockingManager dataLockingManager;
    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    /**
     * Assigned once by loadData in the constructor. The status handler, table and actions are
     * built on this instance, so later loads reset it in place instead of replacing it.
     */
    private MoSet moSet;
    private final JMoFilterDialog.ParentProvider parentProvider;
    private final TechWrapper techWrapper;
    /**
     * Starts at the default table model and changes when the user picks another model, which
     * rebuilds the whole table.
     */
    private Integer currentModelId;

    /**
     * Stays null until initialiseTable succeeds. It is set back to null at the start of each
     * rebuild and remains null if the builder returns no panel.
     */
    private JMoTable jMoTable = null;
    private final MoSetStatusHandler statusHandler;
    /**
     * Holds audit row counts keyed by share net value key. countAuditedShareNetValue fills it and
     * the history button column reads it.
     */
    private final HasAuditContainer hasAuditContainer = new HasAuditContainer();

    /**
     * These four fields are set by loadShareNetValueOperationData and are null before the first
     * load. While they are null, both cut-off checks return false.
     */
    private ManagedObject ptfShareMo;
    private Date fromDate;
    private Date toDate;
    /**
     * A new label is created on each table build. The selection listener reads this field at event
     * time, so it always writes to the label currently shown.
     */
    private AlertLabel lockingDateLabel;
    private ManagedObject ptfMo;

    /**
     * The order matters here: loadData must create moSet before the status handler is built on it,
     * and createLayout needs both moSet and statusHandler for the table builder.
     */
    ShareNetValueTablePanel(List<ManagedObject> ptfMos, MoSelectionHandler shnvSelectionHandler,
            JMoFilterDialog.ParentProvider parentProvider, TechWrapper techWrapper, PortfolioDataLockingManager dataLockingManager,
            MoAccess moAccess, boolean isRightReadOnly) {
        setLayout(new BorderLayout());
        this.shnvSelectionHandler = shnvSelectionHandler;
        this.dataLockingManager = dataLockingManager;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.parentProvider = parentProvider;
        this.techWrapper = techWrapper;
        currentModelId = techWrapper.getDefaultTableModelInstance(ShareNetValueTableType.INSTANCE);
        loadData(ptfMos);
        // The status handler checks only the ShareNetValueType objects in moSet.
        statusHandler = new MoSetStatusHandler(moSet, new ObjectType[] { ShareNetValueType.INSTANCE }, true,
                moAccess.getDescriptionHandler());
        createLayout();
        addListener(dataLockingManager);
    }

    private void addListener(PortfolioDataLockingManager dataLockingManager) {
        // Updates the alert label whenever the selected share net value row changes.
        shnvSelectionHandler.addListener(ShareNetValueType.INSTANCE, (MoSingleSelectionListener) shnvMo -> {
            if (shnvMo == null) {
                // Reset locking date for empty selection
                lockingDateLabel.clear();
            } else {
                final Date navDate = shnvMo.get(ShareNetValueType.DATE);
                // Warn for shnv that are before PTF's locking date
                if (dataLockingManager.isLockedDate(shnvMo.get(ShareNetValueType.PORTF_ID), navDate)) {
                    final Date lockingDate =
                            dataLockingManager.getLockingDate(shnvMo.get(ShareNetValueType.PORTF_ID));
                    lockingDateLabel.warning(ATRResource.getString("holdings.before.portfolio.locking.date") + " " +
                            DateUtils.formatLocalised(lockingDate), IconsResource.getImageIcon("closed"));
                }
                // Warn for shnv that are after the link fund validity date if it is a LKF
                else if (isAfterLinkedFundCutoffDate(navDate)) {
                    // This reads the cut-off from the share class currently loaded, not from the
                    // selected row.
                    final Date cutOffDate = ptfShareMo.get(PortfolioShareClassType.LKF_CUT_OFF_DATE);
                    lockingDateLabel.warning(
                            ATRResource.getString("holdings.after.linkedFund.cutOff.date") + " " +
                                    DateUtils.formatLocalised(cutOffDate),
                            IconsResource.getImageIcon("closed"));
                }
                else {
                    // Reset locking date for Shnv without locking date
                    lockingDateLabel.clear();
                }
            }
        });
    }

    /**
     * Ends any cell edit in progress first, so a value still being typed reaches moSet before the
     * change check. Without this, that pending edit would not count as a change.
     */
    @Override
    public boolean isModified() {
        endTableEdition();
        return moSet.containsChanges();
    }

    /**
     * Returns what applyChanges returns. After a save, audits are recounted over the current share
     * and range so the history buttons reflect the new audit rows. Cancelling does nothing.
     */
    @Override
    public boolean commit() {
        return moAccess.applyChanges(moSet, new AuditCommentFunctor() {
            public void onCancelWithoutSaving() {}

            @Override
            public void onSave() {
                countAuditedShareNetValue(ptfShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID), fromDate, toDate);
            }
        });
    }

    public ManagedObject getPtfShareMo() {
        return ptfShareMo;
    }

    /**
     * Collects only updated ShareNetValueType keys. Created and deleted objects are ignored, and
     * so are updates to other types held in moSet.
     */
    public List<Key> getModifiedShareNetValueKeys() {
        final List<Key> modifiedShareNetValueKeys = new ArrayList<>();
        moSet.safeVisitChanges(new ChangeSetVisitor() {
            public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                // ignored
            }

            public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                if (moKey.getObjectType().equals(ShareNetValueType.INSTANCE)) {
                    modifiedShareNetValueKeys.add(moKey);
                }
            }

            public void visitDelete(Key moKey) throws Exception {
                // ignored
            }
        });
        return modifiedShareNetValueKeys;
    }

    /**
     * Refreshes the status messages. If there are none, it returns true without showing a dialog.
     * Otherwise it shows the messages in a dialog titled error or warning, and returns false only
     * when at least one message is an error, so warnings alone still allow saving.
     */
    boolean checkBeforeSaving() {
        statusHandler.refresh();
        if (statusHandler.hasMessages()) {
            final boolean hasAtLeastOneError = statusHandler.hasAtLeastOneError();
            final String label = ATRResource.getString(hasAtLeastOneError ? "label.Error" : "label.warning");
            JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this)
                    .withTitle(label).get()
                    .showDialog();
            if (hasAtLeastOneError) {
                return false;
            }
        }
        return true;
    }

    /**
     * Captures the row count before clearing so the caller learns how many rows were removed. The
     * reset names only ShareNetValueType, so link and source holding objects stay in moSet until
     * the next load replaces them.
     */
    int clearContent() {
        int rowCount = jMoTable.getRowCount();
        // Ends editing before the reset so a pending edit is not written into a row that no longer
        // exists.
        endTableEdition();
        moSet.reset(new ObjectType[] { ShareNetValueType.INSTANCE }, Collections.emptyList());
        return rowCount;
    }

    void resizeTable() {
        jMoTable.resizeAllColumns();
    }

    /**
     * Stores the share, range and portfolio used by the cut-off checks and commit. It then clears
     * the table, runs the operation and recounts audits. Finally it resets moSet with the results,
     * which fires the reset listener that refreshes the table.
     */
    List<ManagedObject> loadShareNetValueOperationData(final ManagedObject ptfShareMo, Date fromDate, Date toDate,
            Integer frequencyId, ManagedObject ptfMo) {
        this.ptfShareMo = ptfShareMo;
        final Integer ptfShareId = ptfShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.ptfMo = ptfMo;

        clearContent();
        final ShareNetValueOperationContext shareNetValueOperationContext =
                new ShareNetValueOperationContext(ptfShareId, fromDate, toDate, frequencyId,
                        new MoOperationErrorCallbackDialog(this));

        // Operation errors are reported through a dialog with this panel as parent. The results
        // and the adjusted start date are then read back from the same context object.
        moAccess.runOperation(shareNetValueOperationContext);

        final List<ManagedObject> resultMos = shareNetValueOperationContext.getResultMos();
        // update fromDate with the first SHNV date returned by the operation
        final Date firstNavDate = shareNetValueOperationContext.getFromDate();
        this.fromDate = firstNavDate;

        // Counts audits from the first date the operation returned, not from the date the caller
        // requested.
        countAuditedShareNetValue(ptfShareId, firstNavDate, toDate);
        endTableEdition();

        ObjectType extendedType = ExtendedModel.getExtendedType(ShareNetValueType.INSTANCE);
        // When no extended type exists, the reset covers the three base types.
        if (extendedType == null) {

            moSet.reset(new ObjectType[] { ShareNetValueType.INSTANCE, ATTRLinkAttrPtfBenchType.INSTANCE,
                    ShareSourceHoldingType.INSTANCE }, resultMos);
        } else {

            // The extended type's typologies are loaded into moSet first. Its objects are then
            // reset together with the base types from the same result list.
            ExtendedModelUtils.loadExtendedTypologiesFromMoAccess(extendedType, moAccess, moSet);
            moSet.reset(new ObjectType[] { ShareNetValueType.INSTANCE, ATTRLinkAttrPtfBenchType.INSTANCE,
                    ShareSourceHoldingType.INSTANCE, extendedType }, resultMos);
        }

        // Returns the operation's raw result list to the caller.
        return resultMos;
    }

    /**
     * @return the first date where we have SHNV for this portfolio
     */
    public Date getFirstDate() {
        return fromDate;
    }

    /**
     * Empty on purpose: the data comes from the list overload in the constructor and from the
     * operation load.
     */
    @Override
    protected void loadData() {}

    /**
     * Builds a fresh MoSet in the user's locale, holding cached typology objects and the given
     * portfolios. Later resets name only share net value related types, so these objects stay for
     * the panel's lifetime.
     */
    protected void loadData(List<ManagedObject> ptfMos) {
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(
                        TSourceHoldingType.INSTANCE,
                        TSourceHoldingLgType.INSTANCE,
                        TNavTypeType.INSTANCE,
                        TNavTypeLgType.INSTANCE,
                        TValuationPointType.INSTANCE,
                        TCurrencyType.INSTANCE,
                        TCurrencyLgType.INSTANCE,
                        TShareClassType.INSTANCE,
                        TShareClassLgType.INSTANCE,
                        TSharesTypeType.INSTANCE,
                        TSharesTypeLgType.INSTANCE))
                .addAll(ptfMos)
                .getMoSet();
    }

    protected void createLayout() {
        setName("shnvTablePanel");
        // Shared by every editable column. A null row counts as read-only. A row is editable only
        // when it is not past the linked fund cut-off, not past the P-share loaded-until date, and
        // not in the portfolio's locked period.
        ReadOnlyProvider readOnlyProvider = shnvMo -> {
            if (shnvMo != null) {
                final Date navDate = shnvMo.get(ShareNetValueType.DATE);
                return isAfterLinkedFundCutoffDate(navDate) ||
                        isAfterPShareCutoffDate(shnvMo) ||
                        dataLockingManager.isLockedDate(shnvMo.get(ShareNetValueType.PORTF_ID), navDate);
            }
            return true;
        };
        // Choosing another table model stores the new id and rebuilds the whole table with this
        // same listener and read-only rule. revalidate then lays out the replaced components.
        final TableModelChangesListener listener = new TableModelChangesListener() {
            @Override
            public Integer getCurrentModelId() {
                return currentModelId;
            }

            public void newModelSelected(ObjectType tableType, Integer modelId) {
                currentModelId = modelId;
                initialiseTable(this, readOnlyProvider);
                revalidate();
            }
        };
        initialiseTable(listener, readOnlyProvider);
        // Every reset of share net values, from clearContent or from a load, refreshes the table.
        // The null guard covers a build that produced no table.
        moSet.addResetChangeListener(ShareNetValueType.INSTANCE, modifiedType -> {
            if (jMoTable != null) {
                jMoTable.refresh();
            }
        });
    }

    /**
     * Applies only to P-shares. It finds the source holding in moSet that matches the row's share,
     * currency and source holding. A row dated after that holding's loaded-until date is
     * read-only. With no matching holding, or no loaded-until date, the row stays editable.
     */
    private boolean isAfterPShareCutoffDate(ManagedObject shnvMo) {
        // share type 1: P-share
        if (ptfShareMo != null &&
                IntegerUtils.equals(Integer.valueOf(1),
                        ptfShareMo.get(PortfolioShareClassType.P_SHARE_TYPE_ID))) {
            // If several holdings match, only the first one is used.
            final ManagedObject sourceHoldingMo = moSet
                    .getAll(ShareSourceHoldingType.INSTANCE,
                            new AndFilter(
                                    new MoFieldFilter(ShareSourceHoldingType.PORTF_SHARE_ID,
                                            shnvMo.get(ShareNetValueType.PORTF_SHARE_ID)),
                                    new MoFieldFilter(ShareSourceHoldingType.CURRENCY_ID,
                                            shnvMo.get(ShareNetValueType.NAV_CURRENCY_ID)),
                                    new MoFieldFilter(ShareSourceHoldingType.SOURCE_HOLDING_ID,
                                            shnvMo.get(ShareNetValueType.SOURCE_HOLDING_ID))))
                    .getFirstOrNull();

            if (sourceHoldingMo != null) {
                final Date loadedUntilDate =
                        sourceHoldingMo.get(ShareSourceHoldingType.P_SHARE_SOURCE_LOADED_UNTIL);
                if (loadedUntilDate == null) {
                    return false;
                }
                return DateUtils.isAfter(
                        shnvMo.<Date>get(ShareNetValueType.DATE),
                        loadedUntilDate);
            }
        }

        return false;
    }

    /**
     * Applies only when a portfolio and a share class are loaded and the portfolio type is 3. It
     * compares the NAV date with the share class's linked fund cut-off date.
     */
    private boolean isAfterLinkedFundCutoffDate(Date navDate) {
        // portfolio type 3: linked fund
        if (ptfMo != null && ptfShareMo != null &&
                IntegerUtils.equals(ptfMo.get(PortfolioType.PORTFOLIO_TYPE), Integer.valueOf(3))) {
            final Date cutOffDate = ptfShareMo.get(PortfolioShareClassType.LKF_CUT_OFF_DATE);
            return DateUtils.isAfter(navDate, cutOffDate);
        }

        return false;
    }

    /**
     * Removes every child and drops the old table before building, so a failed build leaves
     * nothing stale on screen. A new open-holding action is created for each build and bound to
     * the current moSet and selection handler.
     */
    private void initialiseTable(TableModelChangesListener listener, ReadOnlyProvider readOnlyProvider) {
        removeAll();
        jMoTable = null;
        OpenHoldingMoAction openHoldingClassifMoAction = createOpenHoldingClassifMoAction();

        // The listed columns get the shared read-only rule. Excel features use the locale's
        // decimal separator, the status handler marks rows with messages, and the first column is
        // sorted by default.
        final JMoTablePanel tablePanel = TableModelBuilderFactory.initTable(ShareNetValueTableType.INSTANCE,
                techWrapper, currentModelId, listener, shnvSelectionHandler, moSet, moAccess, isRightReadOnly)
                .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                .withEditableColumn(ShareNetValueTableType.NET_ASSET_VALUE, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.NAV, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.SHARE_NUMBER, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.NET_VALUE_IN_PORTF_CUR, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.SHNV_PTF_TOTAL_NET_VALUE, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.SHNV_PTF_TOTAL_NET_VALUE_NOT_IN_PTF_CCY, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.FEES_FIX_MANAG_AMOUNT, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.FEES_VAR_MANAG_AMOUNT, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.FEES_RATIO, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.PURCH_SHARE_NUMBER, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.SUBSCR_SHARE_NUMBER, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.PURCH_SHARE_AMOUNT, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.SUBSCR_SHARE_AMOUNT, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.DIVIDEND_VALUE, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.OST_COEF, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.AFTER_TAX_OST_COEF, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.MIL_RATES_INCOME_ACCRUAL, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.CUMULATED_MIL_RATES, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.MANAG_FEES_COEF, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.MARKET_VALUATION_DATE, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.CUT_OFF_DATE, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.SETTLEMENT_DATE, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.GROSS_VALUE, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.GAV, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.VAR_FEES_GAINED_ON_DAY, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.VAR_FEES_GAINED_AMOUNT, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.DIVIDEND_GROSS, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.NAV_TYPE_ID, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.BID, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.OFFER, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.MID, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.FREE_PRICE, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.FREE_PRICE_2, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.FREE_PRICE_3, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.FREE_PRICE_4, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.FREE_PRICE_5, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.FREE_VALUE_1, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.FREE_VALUE_2, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.FREE_VALUE_3, readOnlyProvider)
                .withEditableColumn(ShareNetValueTableType.REINVESTMENT_PRICE, readOnlyProvider)
                .addMenuItem(openHoldingClassifMoAction)
                .setMoStatusProvider(statusHandler)
                .setFirstColumnModelDefaultSorted()
                .setBeforeAddingColumnFunctor(jMoTableBuilder -> {
                    // The history button column reads hasAuditContainer, so it reflects whatever
                    // countAuditedShareNetValue last stored.
                    final AuditShareNetValueActionConverter actionConverter = new AuditShareNetValueActionConverter(
                            hasAuditContainer, this, moAccess);
                    jMoTableBuilder.addButtonColumn(ATRResource.getString("Abbreviation.History"),
                            ATRResource.getString("btn.audit"), actionConverter);
                })
                .enableMultiSelection()
                .getJMoTablePanelWithFilter(parentProvider);
        // When the builder returns no panel, a warning is shown and nothing is added. jMoTable
        // then stays null and no new locking label is created.
        if (tablePanel == null) {
            JOptionPane.showMessageDialog(this,
                    ATRResource.getString("MessageDialog.Message.NoData"),
                    ATRResource.getString("label.warning"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        jMoTable = tablePanel.getTable();
        // Sizes column 0 to fit an icon.
        TableUtils.resizeIconColumn(jMoTable, 0);

        JToolBar toolBar = tablePanel.getToolBar();
        // The toolbar button shares the menu item's action. It has no text so only the icon shows,
        // it is named after the action, and it is enabled exactly when the action is.
        JMoButton openClassifHoldingButton = new JMoButton(openHoldingClassifMoAction);
        openClassifHoldingButton.setText("");
        openClassifHoldingButton.setName((String) openHoldingClassifMoAction.getValue(Action.NAME));
        openClassifHoldingButton.setUpdateFunctor(mo -> openHoldingClassifMoAction.isEnabled());

        toolBar.addSeparator();
        toolBar.add(openClassifHoldingButton);

        add(tablePanel, BorderLayout.CENTER);
        // The label is created after the table and placed below it.
        add(createLockingDateLabel(), BorderLayout.SOUTH);
    }

    private JLabel createLockingDateLabel() {
        lockingDateLabel = new AlertLabel();
        lockingDateLabel.setName("lockingDateAlertLabel");
        return lockingDateLabel;
    }

    private OpenHoldingMoAction createOpenHoldingClassifMoAction() {
        // The action opens holdings for the selected row's portfolio and is limited to one
        // selected row.
        OpenHoldingMoAction openHoldingMoAction = OpenHoldingMoAction.createWithLoadedInstrMos(ShareNetValueType.INSTANCE,
                ShareNetValueType.PORTF_ID, shnvSelectionHandler, moSet, this);
        // limit the action to a single selection
        openHoldingMoAction.doNotAcceptMultipleSelection();
        return openHoldingMoAction;
    }

    /**
     * Counts audit rows per share, date, currency and source holding, the same fields as a share
     * net value key, so each count can be matched to a table row. The date bounds are inclusive, so
     * audit rows dated exactly on fromDate or toDate are counted.
     */
    private void countAuditedShareNetValue(Integer ptfShareId, Date fromDate, Date toDate) {
        // Always filters on the share id and bounds the date by toDate. The lower bound is added
        // only when fromDate is non-null, so a null fromDate counts every earlier audit row.
        Constraint constraint = Constraints.and(
                Constraints.equal(AuditShareNetValueType.PORTF_SHARE_ID, ptfShareId),
                Constraints.lesserThan(AuditShareNetValueType.DATE, toDate));

        if (fromDate != null) {
            constraint = Constraints.and(constraint,
                    Constraints.greaterThan(AuditShareNetValueType.DATE, fromDate));
        }

        // Groups the counts by four fields in this order. The key builder below depends on that
        // order: index 0 is the share, 1 the date, 2 the currency and 3 the source holding.
        final AggregateQuery.AggregateValue<Integer>[] countValues = moAccess.getCount(
                AuditShareNetValueType.INSTANCE,
                constraint,
                AuditShareNetValueType.PORTF_SHARE_ID,
                AuditShareNetValueType.DATE,
                AuditShareNetValueType.NAV_CURRENCY_ID,
                AuditShareNetValueType.SOURCE_HOLDING_ID);

        // Replaces all previous counts. Each group is turned into a ShareNetValueType key so the
        // button column can look up the count for its row.
        hasAuditContainer.reset(countValues,
                groupKey -> KeyBuilder.init(ShareNetValueType.INSTANCE)
                        .set(ShareNetValueType.PORTF_SHARE_ID, (Integer) groupKey.getKey(0))
                        .set(ShareNetValueType.DATE, (Date) groupKey.getKey(1))
                        .set(ShareNetValueType.NAV_CURRENCY_ID, (Integer) groupKey.getKey(2))
                        .set(ShareNetValueType.SOURCE_HOLDING_ID, (Integer) groupKey.getKey(3))
                        .getKey());

        // Repaints so the button column shows the new counts. This relies on jMoTable having been
        // built.
        jMoTable.repaint();
    }

    /**
     * Stops any cell edit in progress so the typed value is pushed into the model before the
     * caller reads or resets moSet.
     */
    private void endTableEdition() {
        TableCellEditor tableCellEditor = jMoTable.getCellEditor();
        if (tableCellEditor != null) {
            tableCellEditor.stopCellEditing();
        }
    }

    // --- DataProvider Implementation ---

    @Override
    public Date getDate() {
        // Returns the date of the most recently selected share net value row, which the
        // classification frame uses as its date.
        final ManagedObject shareNetValueMo = shnvSelectionHandler.getLastSelectedMo(ShareNetValueType.INSTANCE);
        return shareNetValueMo.get(ShareNetValueType.DATE);
    }

    /**
     * The classification frame gets no classification or configuration id from this panel, and
     * every analysis flag below is fixed to false.
     */
    @Override
    public Integer getClassificationId() {
        return null;
    }

    @Override
    public Integer getConfigurationId() {
        return null;
    }

    @Override
    public boolean isLookThroughEnabled() {
        return false;
    }

    @Override
    public boolean isHeadStockAnalysis() {
        return false;
    }

    @Override
    public boolean isWithBenchmarkInstrument() {
        return false;
    }
}
