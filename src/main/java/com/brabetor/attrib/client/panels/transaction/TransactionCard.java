/*
 * Builds the modal Swing form that creates or edits one transaction and copies the edited values
 * back into the Transaction bean before an apply step runs. The constructor loads reference data
 * into one shared MoSet, builds every editor against that set, wires the listeners and then
 * disables all inputs. setTransaction must be called next. It loads the transaction record into
 * the set, selects the matching combos and works out again which fields are enabled. The editors
 * write straight into that record, and selection listeners keep the currency crosses, the
 * reporting cross and, for new transactions, the computed amounts in step. On Save or Activate,
 * checkDataEdition validates the inputs, the record's values are copied into the bean with sale
 * signs restored, and the ApplyFunctor decides whether the dialog closes.
 */
package com.brabetor.attrib.client.panels.transaction;

import com.brabetor.attrib.client.panels.revaluation.ApplyFunctor;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.ATRPanel;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.datamgt.dataaccess.TransactionDelegate;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboModel;
import com.brabetor.gui.mo.field.DoubleFormatterFactory;
import com.brabetor.gui.mo.field.JMoDoubleField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.NotNullMoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.datamgt.types.model.performances.CashTransaction;
import com.brabetor.interfaces.datamgt.types.model.performances.Transaction;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.misc.ThirdPartyLgType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.THoldingTypeLgType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeLgType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TMarketLocationLgType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;
import com.brabetor.metamodel.typology.TSettlementModeLgType;
import com.brabetor.metamodel.typology.TSettlementModeType;
import com.brabetor.metamodel.typology.TTransactionCategoryType;
import com.brabetor.metamodel.typology.TTransactionTypeLgType;
import com.brabetor.metamodel.typology.TTransactionTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.CurrencyLgStringifier;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.brabetor.core.util.DoubleUtils.getDouble;
import static com.brabetor.gui.mo.utils.MoGuiUtils.getFieldFullName;

/**
 * Card to create a new Transaction or to edit an existing one
 */
public class TransactionCard extends ATRRubricPanel implements ActionListener {

    /**
     * Number of decimals roundDecimal keeps for every computed amount written by refreshCalcul and
     * refreshNetAmount. The portfolio net is the one amount written without it.
     */
    private static final int ROUND_DECIMAL = 2;
    /**
     * Shared spacing for each button in the command panel built by createButtonPanel.
     */
    private static final Insets INSETS_5555 = new Insets(5, 5, 5, 5);

    /**
     * Stays null until showDialog builds the dialog. actionPerformed and the cancel listener check
     * it, so the card can also be placed in a container without a dialog and the buttons then
     * close nothing.
     */
    private ATRDialog dialog = null;
    /**
     * Save and Activate both go through actionPerformed. Their enabled state is set by
     * enableComponents and then again by the trade-date listener, which can lock them for a locked
     * period.
     */
    private final JButton btApprove = new RedToolTipButton(ATRResource.getString("button.Save"));
    private final JButton btCancel = new JButton(ATRResource.getString("button.Cancel"));

    /**
     * Its label is switched between Activate and Unactivate by initialiseCharacteristicsData,
     * according to the transaction's alive flag.
     */
    private final JButton btActivate = new RedToolTipButton(ATRResource.getString("button.Activate"));
    /**
     * Starts a manual recompute and switches automatic calculation off, as wired in
     * createButtonPanel.
     */
    private final JButton btRecompute = new RedToolTipButton(ATRResource.getString("button.Calcul"));

    // Instances

    /*
     * Description panel
     */

    private final GUITextField tfTransaction = createReadOnlyTextField(getFieldFullName(ATTRTransactionType.ID));
    /**
     * Shows the id of the first cash transaction, or NC, once setTransaction has reloaded the cash
     * list.
     */
    private final GUITextField tfCashTransaction = createReadOnlyTextField(getFieldFullName(ATTRTransactionCashType.ID));

    /**
     * Editable, limited to 40 characters in createDescriptionPanel, and stored as null when empty.
     */
    private final GUITextField tfOrderCode = new GUITextField();
    /**
     * Filled from the bean's code. updateAttrCode turns an empty text into null on save.
     */
    private final GUITextField tfTradeCode = new GUITextField();

    // Portfolio panel

    private final GUITextField tfPortfolio = createReadOnlyTextField(getFieldFullName(PortfolioType.ID));
    /**
     * Shows the portfolio currency ISO code. It is filled by the portfolio selection listener
     * registered in addListeners.
     */
    private final GUITextField tfPtfCurrency = createReadOnlyTextField(getFieldFullName(PortfolioType.CURRENCY_ID));

    // Trans panel

    private final GUITextField tfInstrument = createReadOnlyTextField(getFieldFullName(InstrumentType.ID));
    /**
     * Shows the instrument currency ISO code. It comes from the stored transaction when editing,
     * or from the selected instrument's currency.
     */
    private final GUITextField tfInstrCurrency = createReadOnlyTextField(getFieldFullName(InstrumentType.CURRENCY_ID));

    /**
     * Built by createTransactionComponents and bound to the record's price field. Leaving it
     * recomputes the amounts for a new transaction when a quantity is present.
     */
    private JMoDoubleField tfPrice;
    /**
     * Bound to the record's quantity field. Two focus listeners can sit on it: the recompute
     * listener from createLayout and, for unvalidated transactions, QuantityFocusListener.
     */
    private JMoDoubleField tfQuantity;
    /**
     * Its action listener, added in initialiseListeners, runs the lock check, defaults the
     * settlement date and can mark the transaction for revaluation.
     */
    private final GUIDateComboBox cbTradeDate = new GUIDateComboBox();

    /**
     * Required before saving. checkDataEdition rejects a settlement date that comes before the
     * trade date.
     */
    private final GUIDateComboBox cbStltDate = new GUIDateComboBox();

    /**
     * Created in the constructor before loadData and createLayout. Several listeners move it to
     * NEED_REVALUATION, and its selected value is copied into the bean on save.
     */
    private final RevaluationStatusMoComboBox revaluationStatus;

    /**
     * Scoped to the transaction's portfolio and type in initialiseComponent. Its selected value is
     * copied into the bean in updateDataTransaction.
     */
    private final WeightingRuleMoCombo weightingRuleMoCombo;

    /**
     * Copied unchanged into the bean on save. No check in checkDataEdition applies to it.
     */
    private final GUIDateComboBox originalBookingDate = new GUIDateComboBox();

    // Portfolio Currency panel

    private JMoDoubleField tfGrossPtfCur;
    /**
     * The portfolio-currency fields are bound to record fields. refreshCalcul overwrites gross,
     * net and exposure here, while PnL is only edited by hand.
     */
    private JMoDoubleField tfNetPtfCur;
    private JMoDoubleField tfPtfCross;
    private JMoDoubleField tfPnlPtfCur;
    private JMoDoubleField tfExpPtfCur;
    /**
     * Not built by the editor factory, so it is not bound to any record field.
     * updateCrossReportingValue fills it, and it is never editable.
     */
    private JFormattedTextField tfCrossReportingCur;

    // Settlement panel

    private JMoDoubleField tfGrossStltCur;
    private JMoDoubleField tfNetStltCur;
    private JMoDoubleField tfStltCross;
    /**
     * Fees in settlement currency. refreshNetAmount subtracts them from, or adds them to, the
     * gross settlement amount, and a null value counts as 0.
     */
    private JMoDoubleField tfFeesAmntStltCur;

    // Instrument panel

    private JMoDoubleField tfGrossInstrCur;
    private JMoDoubleField tfNetInstrCur;
    private JMoDoubleField tfPnlIntrCur;
    /**
     * The instrument-currency fields are bound to the record. refreshCalcul overwrites gross, net
     * and exposure here.
     */
    private JMoDoubleField tfExpInstrCur;

    // Fees And Third Party panel

    private JMoComboBox cbFeesCur;

    private JMoDoubleField tfTradeCommission;
    private JMoDoubleField tfTradeBrokerFee;
    private JMoDoubleField tfTradeBrokerFeesRate;
    private JMoDoubleField tfTradeOtherFeesQty;

    private JMoComboBox cbActor;
    private JMoComboBox cbBroker;
    private JMoComboBox cbCounterPart;
    private JMoComboBox cbCustodian;

    // Other data panel

    private JMoComboBox cbMarketLocation;
    /**
     * Bound to the portfolio's reporting currency field rather than a transaction field. Its
     * selection decides whether the reporting net can be edited.
     */
    private JMoComboBox cbReportingCur;
    private JMoComboBox cbSettlementMode;

    private JMoDoubleField tfTradeNetInReportCur;
    private JMoDoubleField tfTradeAccruedIntAmount;
    private JMoDoubleField tfTradeAccruedIntAmountInstrCur;
    private JMoDoubleField tfTradeAccruedIntRate;

    /**
     * Filled from the bean's cancelling code. On save an empty text is stored as null.
     */
    private final GUITextField tfCancellingCode = new GUITextField();

    /**
     * Bound to the record's portfolio-currency unit cost. The panel labels it with the
     * instrument-currency resource key.
     */
    private JMoDoubleField tfTradeUnitCostPortfCur;

    private JMoDoubleField tfTradeVatAmt;

    // Free Data panel

    private final GUITextField tfFreeCarac1 = new GUITextField();
    /**
     * Free characteristic texts. updateFreeCharac stores each empty one as null.
     */
    private final GUITextField tfFreeCarac2 = new GUITextField();
    private final GUITextField tfFreeCarac3 = new GUITextField();
    private final GUITextField tfFreeCarac4 = new GUITextField();

    private final GUIDateComboBox cbFreeDate1 = new GUIDateComboBox();
    private final GUIDateComboBox cbFreeDate2 = new GUIDateComboBox();
    private final GUIDateComboBox cbFreeDate3 = new GUIDateComboBox();

    /**
     * Free numeric values bound to the record. updateFreeValues copies them into the bean through
     * getDouble.
     */
    private JMoDoubleField tfFreeValue1;
    private JMoDoubleField tfFreeValue2;
    private JMoDoubleField tfFreeValue3;

    /**
     * Kept in a field so updateSettlementCurrencyComboBox can remove it and add it back around a
     * programmatic selection.
     */
    private final ActionListener cbStltCurrencyActionListener;
    /**
     * Editable only when creating, as set by setCreateTransaction and enableComponents.
     */
    private JMoFilterableCombo portfolioComboBox;
    private JMoFilterableCombo instrumentComboBox;
    /**
     * Uses its own selection handler, built in createInstrumentCashCombo, so a cash pick does not
     * run the main instrument listener.
     */
    private JMoFilterableCombo instrumentCashComboBox;
    private JMoComboBox settlementCcyComboBox;
    private JMoFilterableCombo transactionTypeComboBox;
    private JMoComboBox holdingTypeComboBox;
    /**
     * Set by showDialog. It is run after each save attempt, and its commit flag decides whether
     * the dialog closes.
     */
    private ApplyFunctor applyFunctor;
    /**
     * Bound to the cash transaction records placed in moSet by reloadCashTransactions.
     */
    private JMoTable cashTransactionsTable;

    // Variables

    private List<CashTransaction> cashTransactions = null;

    private final TransactionDelegate transDelegate;
    private Transaction transaction;

    /**
     * All three ids start at 0 until a portfolio, instrument or settlement currency is seen.
     * setPortfolioCross and setSettlementCross compare them as ints, so before any selection 0
     * equals 0 and the cross is forced to 1.
     */
    private int portfolioCurrencyId = 0;
    private int instrumentCurrencyId = 0;
    private int settlementCurrencyId = 0;

    /**
     * Starts true and is switched off for good by the Recompute button. Focus and settlement
     * currency changes only recompute while it is true.
     */
    private boolean isAutomaticCalculation = true;

    /** True only of a New transaction is going to be created */
    private boolean isCreateTransaction = false;
    /**
     * Created at the start of createLayout. Every bound editor, including the combos, comes from
     * it and shares moSet and selectionHandler.
     */
    private JMoEditorFactory editorFactory;
    /**
     * Holds the reference data and the single transaction record being edited. Editors and
     * listeners read and write it through keys built from the transaction id.
     */
    private MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Shared by the editors, the table and the listeners. Selecting the transaction record through
     * it pushes the record's values to every bound editor.
     */
    private final MoSelectionHandler selectionHandler;
    private final PortfolioDataLockingManager lockDateManager;
    /**
     * A read-only card keeps every field disabled, and the Save, Activate and Recompute buttons
     * stay disabled even outside a locked period.
     */
    private final boolean readOnly;

    /**
     * Constructor.
     * @param lockDateManager Portfolio data locking manager
     * @param moAccess mo Access
     * @param transDelegate Reference to delegate TransactionDelegate
     * @param isReadOnly To disable editing
     */
    public TransactionCard(TransactionDelegate transDelegate, PortfolioDataLockingManager lockDateManager,
            boolean isReadOnly, MoAccess moAccess) {

        // Component names such as this one, and the others set with setName, give each widget a
        // stable name.
        setName("transactionCard");

        this.transDelegate = transDelegate;
        this.lockDateManager = lockDateManager;
        readOnly = isReadOnly;
        this.moAccess = moAccess;
        // Needs moAccess, so it is built here instead of in a field initializer.
        this.weightingRuleMoCombo = new WeightingRuleMoCombo(moAccess);

        // Runs when the user changes the settlement currency. It recomputes the amounts only for a
        // new transaction while automatic calculation is still on.
        this.cbStltCurrencyActionListener = e -> {
            // Runs first so the settlement cross in the record already matches the new currency
            // when refreshCalcul reads it.
            setSettlementCross();

            if (isCreateTransaction && isAutomaticCalculation) {
                refreshCalcul();
            }
        };

        // The revaluation combo is built before loadData and createLayout, which use it.
        this.revaluationStatus =  new RevaluationStatusMoComboBox(moAccess.getLocale(),
                moAccess.getDescriptionHandler());
        // Created before loadData and createLayout because the editor factory and the combos
        // capture it.
        selectionHandler = new MoSelectionHandler();
        // Data must be loaded before the layout, because the editors are created from moSet.
        loadData();

        createLayout();

        // tfTradeCommission only exists after createLayout has run createAllComponents, so this
        // sizing must follow it.
        tfTradeCommission.setMinimumSize(new Dimension(50, 20));

        // Everything starts disabled until a transaction is set.
        enableComponents(false);
        // Registered after createLayout because the portfolio listener reads cbReportingCur and
        // tfTradeNetInReportCur, which the layout creates.
        addListeners();
    }

    /**
     * Fills moSet with the reference data the combos and the lookups below depend on. Portfolios
     * are limited to the standard attribution constraint.
     */
    private void loadData() {

        moAccess.useFiltering(PortfolioType.INSTANCE);

        // Instruments come through the cached instrument set as a delegate. Typology types and
        // their language tables come from the cache. Portfolios, actors and third parties come
        // from the queries below, and for portfolios only code, name, currency and reporting
        // currency are selected.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE))
                .addAll(moAccess.getFromCache(TCurrencyType.INSTANCE,
                        TCurrencyLgType.INSTANCE,
                        TTransactionTypeType.INSTANCE,
                        TTransactionTypeLgType.INSTANCE,
                        TMarketLocationType.INSTANCE,
                        TMarketLocationLgType.INSTANCE,
                        TSettlementModeType.INSTANCE,
                        TSettlementModeLgType.INSTANCE,
                        TInstrumentTypeType.INSTANCE,
                        TInstrumentTypeLgType.INSTANCE,
                        THoldingTypeType.INSTANCE,
                        THoldingTypeLgType.INSTANCE
                        )
                )
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribStandardConstraint())
                                .select(PortfolioType.CODE)
                                .select(PortfolioType.NAME)
                                .select(PortfolioType.CURRENCY_ID)
                                .select(PortfolioType.REPORTING_CURRENCY_ID),
                        moAccess.startQuery(ActorsType.INSTANCE)
                                .select(ActorsType.FIRST_NAME)
                                .select(ActorsType.LAST_NAME),
                        moAccess.startQuery(ThirdPartyType.INSTANCE)
                                .selectAll(),
                        moAccess.startQuery(ThirdPartyLgType.INSTANCE)
                                .selectAll()
                        )
                )
                .getMoSet();
    }

    /**
     * Set the editing transaction
     *
     * @param transaction ATTRTransaction
     * @param isAggregatedParentPtf true if Transaction is an Aggregated Parent Ptf
     */
    public void setTransaction(Transaction transaction, boolean isAggregatedParentPtf) {

        // The bean must be set first, because the listeners fired by the selections below read it.
        this.transaction = transaction;
        // init selection widgets with transaction's data

        final ManagedObject transactionMo = loadTransactionWithCash(transaction);

        // The id is read from the freshly loaded record, not from the bean, so it matches what the
        // editors show.
        Integer instrId = transactionMo.get(ATTRTransactionType.INSTRUMENT_ID);
        // The all-instruments id has no entry in the combo, so it is not selected.
        if (!InstrumentType.ALL_INSTRUMENTS_ID.equals(instrId)) {
            // Selecting the instrument runs the instrument listener, which updates the instrument
            // currency, the settlement combo, the ISO code and the portfolio cross.
            ManagedObject instrumentMo = moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrId));
            instrumentComboBox.setSelectedItem(instrumentMo);
        }

        // A cash instrument id missing from moSet finds nothing, and the cash combo keeps its
        // current selection.
        ManagedObject cashInstrumentMo = moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, transactionMo.get(ATTRTransactionType.CASH_INSTRUMENT_ID)));
        if (cashInstrumentMo != null) {
            instrumentCashComboBox.setSelectedItem(cashInstrumentMo);
        }

        // The bean's portfolio id drives the weighting rule, the lock checks and the portfolio
        // combo.
        int portfId = transaction.getAtPtfId();
        initialiseComponent(transaction, portfId);

        // Read once here, so a later change in the combo does not change which listeners are added
        // below.
        int revaluationStatusId = transaction.getRevaluationStatusId();

        // Set on the model directly. A holding type that is not loaded gives null, and
        // getSelectedHoldingTypeMo then falls back to the default type.
        ManagedObject holdingTypeMo = moSet.findMo(KeyBuilder.createSingle(THoldingTypeType.INSTANCE, transaction.getHoldingTypeId()));
        holdingTypeComboBox.getModel().setSelectedItem(holdingTypeMo);

        // Only unvalidated transactions get the listeners that mark them for revaluation.
        boolean isAutomaticUpdate = revaluationStatusId == TRevaluationStatusType.UNVALIDATED.intValue();

        // Runs after the combos are set, so the selections above do not yet trigger the
        // revaluation listeners added here.
        initialiseListeners(portfId, isAutomaticUpdate);

        // Must run after the transaction is loaded into moSet, because it updates the record held
        // there.
        if (isSaleTransaction()) {
            invertSignTransaction(transactionMo);
        }

        // Runs after the record is loaded so the weighting rule and revaluation combos show the
        // bean's stored values.
        initialiseCharacteristicsData(transaction);
        // Set all widgets disabled for an Aggregated Parent Portfolio Transaction
        enableComponents(isAggregatedParentPtf);
    }

    private void initialiseCharacteristicsData(Transaction transaction) {
        // The cancelling and trade codes come from the bean, not from the record.
        tfCancellingCode.setText(transaction.getAttrdCancellingCode());
        tfTradeCode.setText(transaction.getAttrdCode());

        tfFreeCarac1.setText(transaction.getFreeCarac1());
        tfFreeCarac2.setText(transaction.getFreeCarac2());
        tfFreeCarac3.setText(transaction.getFreeCarac3());
        tfFreeCarac4.setText(transaction.getFreeCarac4());

        cbFreeDate1.setDate(transaction.getFreeDate1());
        cbFreeDate2.setDate(transaction.getFreeDate2());
        cbFreeDate3.setDate(transaction.getFreeDate3());

        // The button shows the opposite of the current state: an enabled transaction offers
        // Unactivate, and anything else offers Activate.
        if (transaction.getAttrdAliveFlag() == TAttrStatutType.ENABLED.intValue()) {
            btActivate.setText(ATRResource.getString("button.Unactivate"));
        } else {
            btActivate.setText(ATRResource.getString("button.Activate"));
        }
        weightingRuleMoCombo.setSelectedValue(transaction.getWeightingRuleId());
        // Shows the status as loaded. Later edits can move it to NEED_REVALUATION.
        revaluationStatus.setSelectedValue(transaction.getRevaluationStatusId());
    }

    /**
     * Called on every setTransaction. Each call adds new listeners to the same widgets.
     */
    private void initialiseListeners(int portfId, boolean isAutomaticUpdate) {
        // The portfolio id and the automatic-update flag are captured when the listener is added,
        // so each listener keeps the values of the setTransaction call that added it.
        cbTradeDate.addActionListener(e -> {
            Date tradeDate = cbTradeDate.getDate();
            // A trade date inside the portfolio's locked period disables every saving action, and
            // the tooltip shows the locking date.
            if (this.lockDateManager.isLockedDate(portfId, tradeDate)) {
                btApprove.setEnabled(false);
                btRecompute.setEnabled(false);
                btActivate.setEnabled(false);

                // The tooltip is the locked-date message followed by the locking date, in the
                // application's date format.
                String text = ATRResource.getString("transaction.locked.date") + ATRFormat.getDateFormatInstance().format(
                        this.lockDateManager.getLockingDate(portfId));
                btApprove.setToolTipText(text);
                btRecompute.setToolTipText(text);
                btActivate.setToolTipText(text);
            } else {
                // Outside a locked period only the read-only flag decides, even when
                // enableComponents disabled the buttons.
                btApprove.setEnabled(!readOnly);
                btRecompute.setEnabled(!readOnly);
                btActivate.setEnabled(!readOnly);

                btApprove.setToolTipText(null);
                btRecompute.setToolTipText(null);
                btActivate.setToolTipText(null);
            }

            // The settlement date defaults to the trade date when it is empty.
            if (cbStltDate.getDate() == null) {
                // Runs after the lock check, so an empty settlement date takes the trade date that
                // was just chosen.
                cbStltDate.setDate(cbTradeDate.getDate());
            }

            // Only transactions whose status was UNVALIDATED when loaded are marked for
            // revaluation after an edit.
            if (isAutomaticUpdate) {
                revaluationStatus.setSelectedValue(TRevaluationStatusType.NEED_REVALUATION);
            }

        });

        // The same status gate covers transaction type changes and quantity edits.
        if (isAutomaticUpdate) {
            // Every change of transaction type through the shared handler marks the transaction
            // for revaluation, including a selection made by code.
            this.selectionHandler.addListener(TTransactionTypeType.INSTANCE, (MoSingleSelectionListener) mo -> revaluationStatus.setSelectedValue(
                    TRevaluationStatusType.NEED_REVALUATION));
            addListenersForQuantityField();
        }
    }

    private void initialiseComponent(Transaction transaction, int portfId) {
        // Shows the bean's id. A new transaction uses -1, the value checkDataEdition treats as not
        // yet saved.
        tfTransaction.setText(Integer.toString(transaction.getAttrdId()));
        tfOrderCode.setText(transaction.getAttrdOrderCode());
        // Scopes the weighting rule choices to this portfolio and transaction type.
        weightingRuleMoCombo.setPortfId(portfId);
        weightingRuleMoCombo.setTransactionTypeId(transaction.getTransactionTypeId());

        // For an existing transaction the instrument currency comes from the stored transaction. A
        // new one gets it when an instrument is selected.
        if (!isCreateTransaction) {
            setTransactionCurrency(transaction);
        }

        // Relies on loadTransactionWithCash having already reloaded the cash list earlier in
        // setTransaction.
        tfCashTransaction.setText(getCashTransactionId());
        tfPortfolio.setText(Integer.toString(portfId));

        // Null when the portfolio is not among those returned by loadData's constrained portfolio
        // query.
        ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
        portfolioComboBox.setSelectedItem(portfMo);
        // The text uses the bean's id, even when that instrument is the all-instruments entry that
        // the combo skips.
        tfInstrument.setText(Integer.toString(transaction.getInstrumentId()));

        ManagedObject transactionTypeMo = moSet.findMo(
                KeyBuilder.createSingle(TTransactionTypeType.INSTANCE, transaction.getTransactionTypeId()));
        // Set on the model, so a type missing from moSet leaves the combo empty and
        // getSelectedTransactionTypeMo returns the undefined type.
        transactionTypeComboBox.getModel().setSelectedItem(transactionTypeMo);

        // This also resets the settlement cross, so it needs the transaction record already loaded
        // in moSet.
        updateSettlementCurrencyComboBox(transaction.getSettlCurId());

        cbTradeDate.setDate(transaction.getAttrdDate());
        originalBookingDate.setDate(transaction.getOriginalBookingDate());
        // Named here rather than in createLayout.
        originalBookingDate.setName(getFieldFullName(ATTRTransactionType.ORIGINAL_BOOKING_DATE));

        // Set after the trade date, so the trade-date listener does not copy its date over this
        // stored settlement date.
        cbStltDate.setDate(transaction.getAttrdStltDate());
    }

    /**
     * Replaces the transaction records in moSet with just this one and selects it, so every editor
     * is bound to it. The cash transactions are then reloaded.
     */
    @NotNull
    private ManagedObject loadTransactionWithCash(Transaction transaction) {
        // Builds the record from the bean. The key used elsewhere is built from getAttrdId, so the
        // two ids have to match for the lookups to find this record.
        ManagedObject transactionMo = transaction.getTransactionMo(transaction.getTransactionId());
        // Any record left from an earlier call is dropped, so moSet never holds more than one
        // transaction record.
        moSet.reset(ATTRTransactionType.INSTANCE, Collections.singletonList(transactionMo));
        selectionHandler.select(transactionMo);
        // Runs after the selection so the cash table shows this transaction's cash records.
        reloadCashTransactions(transaction);
        return transactionMo;
    }

    /**
     * Sales are stored with negative amounts. Flipping the signs here lets the user see and edit
     * them as positive values. updateTransactionType flips them back before saving.
     */
    private void invertSignTransaction(final ManagedObject transactionMo) {
        // All updates go through moSet by key so listeners and bound editors see each change.
        Key transactionMoKey = transactionMo.getKey();

        // Each amount is flipped through DoubleUtils.invertSign. Example: a stored quantity of
        // -100 shows as 100.
        moSet.update(transactionMoKey, ATTRTransactionType.QUANTITY,
                DoubleUtils.invertSign(transactionMo.get(ATTRTransactionType.QUANTITY)));
        moSet.update(transactionMoKey, ATTRTransactionType.GROSS_VALUE_PORTF_CUR,
                DoubleUtils.invertSign(transactionMo.get(ATTRTransactionType.GROSS_VALUE_PORTF_CUR)));
        moSet.update(transactionMoKey, ATTRTransactionType.GROSS_VALUE_SETTL_CUR,
                DoubleUtils.invertSign(transactionMo.get(ATTRTransactionType.GROSS_VALUE_SETTL_CUR)));
        moSet.update(transactionMoKey, ATTRTransactionType.GROSS_VALUE_INSTR_CUR,
                DoubleUtils.invertSign(transactionMo.get(ATTRTransactionType.GROSS_VALUE_INSTR_CUR)));
        moSet.update(transactionMoKey, ATTRTransactionType.NET_VALUE_PORTF_CUR,
                DoubleUtils.invertSign(transactionMo.get(ATTRTransactionType.NET_VALUE_PORTF_CUR)));
        moSet.update(transactionMoKey, ATTRTransactionType.NET_VALUE_SETTL_CUR,
                DoubleUtils.invertSign(transactionMo.get(ATTRTransactionType.NET_VALUE_SETTL_CUR)));
        moSet.update(transactionMoKey, ATTRTransactionType.NET_VALUE_INSTR_CUR,
                DoubleUtils.invertSign(transactionMo.get(ATTRTransactionType.NET_VALUE_INSTR_CUR)));
        moSet.update(transactionMoKey, ATTRTransactionType.EXPO_VALUE_PORTF_CUR,
                DoubleUtils.invertSign(transactionMo.get(ATTRTransactionType.EXPO_VALUE_PORTF_CUR)));
        moSet.update(transactionMoKey, ATTRTransactionType.EXPO_VALUE_INSTR_CUR,
                DoubleUtils.invertSign(transactionMo.get(ATTRTransactionType.EXPO_VALUE_INSTR_CUR)));
        moSet.update(transactionMoKey, ATTRTransactionType.ACCRUED_INT_AMOUNT,
                DoubleUtils.invertSign(transactionMo.get(ATTRTransactionType.ACCRUED_INT_AMOUNT)));
        moSet.update(transactionMoKey, ATTRTransactionType.ACCRUED_INT_AMOUNT_INSTR_CUR,
                DoubleUtils.invertSign(transactionMo.get(ATTRTransactionType.ACCRUED_INT_AMOUNT_INSTR_CUR)));
    }

    /**
     * If loading fails, an error is shown and the previous cash list stays in place.
     */
    private void reloadCashTransactions(Transaction transaction) {

        try {
            // Cash transactions are fetched by the bean's id from the transaction service.
            cashTransactions = transDelegate.getTransactionService().getCashTransactionsByTrId(transaction.getAttrdId());

            // Each cash bean is turned into a record so the table can show it through moSet.
            List<ManagedObject> cashTransactionMos = cashTransactions.stream()
                    .map(beanCashTransaction -> beanCashTransaction.getCashTransactionMo(beanCashTransaction.getTransactionId()))
                    .collect(Collectors.toList());

            // Replaces earlier cash records, so the table only lists this transaction's cash
            // movements.
            moSet.reset(ATTRTransactionCashType.INSTANCE, cashTransactionMos);

        } catch (Exception e) {
            ExceptionDialog.showException(e);
        }
    }

	/**
	 * Shows the id of the first cash transaction, or "NC" when there is none.
	 */
	@NotNull
    private String getCashTransactionId() {

        // Only the first element of the list is shown, even when there are several cash
        // transactions.
        String cashId;

        if (cashTransactions != null && !cashTransactions.isEmpty()) {

            Iterator ctrIt = cashTransactions.iterator();
            CashTransaction cTrans = (CashTransaction) ctrIt.next();
            cashId = Integer.toString(cTrans.getCashTransactionId());
        } else
            cashId = "NC";
        return cashId;
    }

    private void createCashTransactionTable() {
        // The table shares moSet and selectionHandler, so it shows the cash records placed there
        // by reloadCashTransactions. The read-only flag is passed through.
        cashTransactionsTable = JMoTableBuilder.init(ATTRTransactionCashType.INSTANCE, moSet, selectionHandler,
                moAccess.getDescriptionHandler(), MoStatusProvider.NULL, this.readOnly)
                .addColumn(ATRResource.getString("TransactionCard.CashID"), ATTRTransactionCashType.ID)
                .addColumn(ATRResource.getString("TransactionCard.CashType"), ATTRTransactionCashType.TRANSACTION_TYPE_ID)
                .addColumn(ATRResource.getString("TransactionCard.CashCurrency"), ATTRTransactionCashType.CURRENCY_ID)
                .addColumn(ATRResource.getString("TransactionCard.CashDate"), ATTRTransactionCashType.TRADE_DATE)
                .addColumn(ATRResource.getString("TransactionCard.CashNetAmountInSettlementCurrency"),
                        ATTRTransactionCashType.NET_VALUE_INSTR_CUR)
                .addColumn(ATRResource.getString("TransactionCard.CashNetAmountInPortfolioCurrency"),
                        ATTRTransactionCashType.NET_VALUE_PORTF_CUR)
                .getTable();
    }

    private void updateSettlementCurrencyComboBox(Integer settlementCurrencyId) {
        // The listener is removed while the selection is set, so that setting the selection from
        // code does not recompute the amounts. It is added back at the end, and it must not stay
        // added twice.
        settlementCcyComboBox.removeActionListener(cbStltCurrencyActionListener);

        // Stays null when no id is given, which clears the combo selection.
        ManagedObject settlementCcyMo = null;

        if (settlementCurrencyId != null) {
            settlementCcyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, settlementCurrencyId));
        }

        // Set on the model so this selection does not go through the removed listener.
        settlementCcyComboBox.getModel().setSelectedItem(settlementCcyMo);

        // Called once here because the removed listener would otherwise have updated the cross.
        setSettlementCross();
        // reset the listener

        settlementCcyComboBox.addActionListener(cbStltCurrencyActionListener);
    }

    /**
     * Entering a new quantity, pressing Enter, or leaving the field with a changed text marks the
     * transaction for revaluation.
     */
    private void addListenersForQuantityField() {
        // The field's action event, the Enter key and a changed text on focus loss each set the
        // status.
        tfQuantity.addActionListener(e -> revaluationStatus.setSelectedValue(TRevaluationStatusType.NEED_REVALUATION));
        tfQuantity.addFocusListener(new QuantityFocusListener());
        tfQuantity.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // if the user hit enter = submit
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    revaluationStatus.setSelectedValue(TRevaluationStatusType.NEED_REVALUATION);
            }
        });
    }

    /**
     * Returns the edited transaction
     *
     * @return ATTRTransaction
     */
    public Transaction getTransaction() {
        // Returns the bean after actionPerformed has copied the edits into it. Before a save it
        // holds the values given to setTransaction.
        return transaction;
    }

    /**
     * Modal: this call blocks until the dialog is closed.
     */
    public void showDialog(Component parent, ApplyFunctor applyFunctor) {
        // Kept for actionPerformed, which runs it after each save attempt.
        this.applyFunctor = applyFunctor;
        // Uses the parent itself when it is a Frame, otherwise its nearest Frame ancestor.
        Frame frame = parent instanceof Frame ? (Frame) parent :
                (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);

        String title = ATRResource.getString("MatterTransactions");

        // Uses the bean's trade date and portfolio, so setTransaction must run before this call
        // for the locked suffix to appear.
        if (isDataLocked()) {
            title += " (" + ATRResource.getString("locked.data") + ")";
        }

        // The true flag makes the dialog modal.
        dialog = new ATRDialog(frame, title, true);

        // The card is wrapped in a scroll pane, with the command buttons below.
        dialog.getMainContainer().add(new JScrollPane(this), BorderLayout.CENTER);
        dialog.getMainContainer().add(createButtonPanel(), BorderLayout.SOUTH);

        // The size is capped at the JComponentUtils maximum before pack, and the dialog is then
        // fixed in size and centred.
        JComponentUtils.resizeComponent(dialog, JComponentUtils.MAX_DIMENSION);

        dialog.pack();
        dialog.setResizable(false);
        GUIUtils.centerWindow(dialog);
        dialog.setVisible(true);
    }

    /**
     * true only if a new transaction is going to be created
     * @param createTransaction true / false
     */
    public void setCreateTransaction(boolean createTransaction) {
        // Also sets whether editing the card's fields recomputes amounts, since every automatic
        // recompute checks this flag.
        isCreateTransaction = createTransaction;
        // enableComponents applies the same rule again and also needs the fields to be enabled.
        this.portfolioComboBox.setEnabled(createTransaction);
    }

    /**
     * With no type chosen, the undefined type is used, so reading its id never hits a null.
     */
    private ManagedObject getSelectedTransactionTypeMo() {
        // The filterable combo returns its selection already typed as a record.
        ManagedObject transactionTypeMo = transactionTypeComboBox.getSelectedItem();
        if (transactionTypeMo == null) {
            return TTransactionTypeType.MO_UNDEFINED;
        } else {
            return transactionTypeMo;
        }
    }

    /**
     * With no holding type chosen, the default type is used. That still returns null if the
     * default is not in moSet.
     */
    private ManagedObject getSelectedHoldingTypeMo() {
        // The holding type combo returns Object, hence the cast.
        ManagedObject holdingTypeMo = (ManagedObject) holdingTypeComboBox.getSelectedItem();
        if (holdingTypeMo == null) {
            // Searches the loaded holding types for the default id and takes the first match.
            return this.moSet.find(THoldingTypeType.INSTANCE, THoldingTypeType.ID, THoldingTypeType.DEFAULT_TYPE_ID).getFirstOrNull();
        } else {
            return holdingTypeMo;
        }
    }

    /**
     * Action performed listener Approve button
     *
     * @param evt action event
     */
    @Override
    public void actionPerformed(ActionEvent evt) {

        // Save and Activate share the same path. Activate also toggles the alive flag before
        // saving.
        if (Objects.equals(evt.getSource(), btApprove) || Objects.equals(evt.getSource(), btActivate)) {

            // For a new transaction a null portfolio is rejected by checkDataEdition before it is
            // used.
            ManagedObject lastSelectedPortfolio = this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            // The record is looked up by the bean's id, which must match the key used when it was
            // loaded into moSet.
            ManagedObject transactionMo = moSet.findMo(KeyBuilder.createSingle(ATTRTransactionType.INSTANCE, transaction.getAttrdId()));

            // Validation also writes the settlement and portfolio currency ids into the bean.
            ManagedObject instrumentMo = checkDataEdition(lastSelectedPortfolio);
            // Validation failed and the user has already been warned, so nothing is written.
            if (instrumentMo == null) {
                return;
            }


            // Copies the ids, dates and amounts from the record and the widgets into the bean.
            updateTransactionType(evt, lastSelectedPortfolio, transactionMo, instrumentMo);

            // Copies the link fields after the amounts. A null link becomes -1.
            updateAttrTransaction(transactionMo);

            // The dialog closes only when the apply step reports a commit. After a failure it
            // stays open for correction.
            if (dialog != null) {
                try {
                    // An exception is shown to the user and the commit flag alone decides what
                    // happens next.
                    this.applyFunctor.run();
                } catch (Exception e) {
                    ExceptionDialog.showException(e);
                }
                if (this.applyFunctor.isCommit()) {
                    dialog.dispose();
                }

            }

        } else if (Objects.equals(evt.getSource(), btCancel)) {
            // Reached only if this card is also registered on the cancel button. createButtonPanel
            // gives that button its own listener.
            if (dialog != null) {
                dialog.dispose();
            }
        }
    }

    private void updateAttrTransaction(ManagedObject transactionMo) {
        // Each link field is read from the record. The combos write into the record, so these
        // values reflect the user's choices.
        setValueInTransactionMo(transactionMo, ATTRTransactionType.ACTOR_ID,transaction::setActorId);
        setValueInTransactionMo(transactionMo, ATTRTransactionType.FEES_CURRENCY_ID, transaction::setFeesCurId);
        setValueInTransactionMo(transactionMo, ATTRTransactionType.BROKER_ID, transaction::setBrokerId);
        setValueInTransactionMo(transactionMo, ATTRTransactionType.COUNTER_PART_ID, transaction::setCounterPartId);
        setValueInTransactionMo(transactionMo, ATTRTransactionType.CUSTODIAN_ID, transaction::setCustodianId);
        setValueInTransactionMo(transactionMo, ATTRTransactionType.MARKET_LOCATION_ID, transaction::setMarketId);
        setValueInTransactionMo(transactionMo, ATTRTransactionType.REPORT_CURRENCY_ID, transaction::setReportingCurId);
        setValueInTransactionMo(transactionMo, ATTRTransactionType.SETTLEMENT_MODE_ID, transaction::setSettlementModeId);
    }

    /**
     * The order matters: the type and holding ids go into the bean before the amounts are copied,
     * and the amounts come after the sale check so their signs are right.
     */
    private void updateTransactionType(ActionEvent evt, ManagedObject lastSelectedPortfolio, ManagedObject transactionMo, ManagedObject instrumentMo) {
        // Only the Activate button toggles the flag. Save keeps it as it is.
        updateAliveFlag(evt);
        // The portfolio comes from the last selection in the shared handler, not from the bean.
        transaction.setAtPtfId(lastSelectedPortfolio.get(PortfolioType.ID));

        updateInstrumentId();

        updateCashInstrumentId();

        // The type is written before the sign handling, because isSaleTransaction reads the type
        // from the bean.
        updateTransactionTypeId();

        updateHoldingTypeId();

        updateTransactionType(transactionMo);

        updateDataTransaction(transactionMo, instrumentMo);
    }

    private void updateDataTransaction(ManagedObject transactionMo, ManagedObject instrumentMo) {
        // Dates come from the date combos. A null settlement or trade date was already rejected.
        transaction.setAttrdDate(cbTradeDate.getDate());
        transaction.setOriginalBookingDate(originalBookingDate.getDate());
        transaction.setAttrdStltDate(cbStltDate.getDate());
        // Fees, PnL and the settlement cross are read from the record, so a manual edit or a
        // recompute is what gets saved.
        transaction.setAttrdFeesAmntStltCur(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.FEES_AMOUNT_SETTL_CUR)));
        transaction.setAttrdProfitLossInstrCur(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.PNL_INSTR_CUR)));
        transaction.setAttrdProfitLossPortfCur(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.PNL_PORTF_CUR)));
        transaction.setAttrdStltCrossCur(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.SETTL_CURRENCY_CROSS)));

        final String cancellingCode = tfCancellingCode.getText();
        // Empty codes are stored as null, not as empty strings.
        transaction.setAttrdCancellingCode((cancellingCode.isEmpty()) ? null : cancellingCode);

        final String orderCode = tfOrderCode.getText();
        transaction.setAttrdOrderCode((orderCode.isEmpty()) ? null : orderCode);
        // The portfolio cross is read from the record, where setPortfolioCross forces 1 when the
        // portfolio and instrument currencies match.
        transaction.setAttrdCrossCurrency(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.CURRENCY_CROSS)));

        // Needs the instrument validated by checkDataEdition, which is never null here.
        updateTransactionCurrency(instrumentMo);
        // The price is saved from the record, as bound to tfPrice.
        transaction.setAttrdPrice(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.PRICE)));

        updateFreeAttributes(transactionMo);

        transaction.setAttrdAccruedIntRate(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.ACCRUED_INT_RATE)));

        updateBroker(transactionMo);

        // An empty trade code is stored as null.
        updateAttrCode();

        transaction.setAttrdCommission(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.COMMISSION)));

        // The reporting net is passed as read, without going through getDouble.
        transaction.setAttrdNetInReportCur(transactionMo.get(ATTRTransactionType.NET_VALUE_REPORT_CUR));
        transaction.setAttrdOtherFeesQty(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.OTHER_FEES_QTY)));

        transaction.setAttrdUnitCostInstrCur(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.UNIT_COST_INSTR_CUR)));
        transaction.setAttrdUnitCostPortfCur(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.UNIT_COST_PORTF_CUR)));
        transaction.setAttrdVatAmt(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.VAT_MAT)));
        // The revaluation status is saved as shown in its combo, which the listeners may have set
        // to NEED_REVALUATION.
        transaction.setRevaluationStatusId(revaluationStatus.getSelectedValue());
        transaction.setWeightingRuleId(weightingRuleMoCombo.getSelectedValue());

        // Every save through this card sets the status to GENERATED.
        transaction.setStatutId(TAttrStatutType.GENERATED);
    }

    private void updateBroker(final ManagedObject transactionMo) {
        // Broker fee and rate come from the record fields bound to their editors.
        transaction.setAttrdBrokerFee(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.BROKER_FEE)));
        transaction.setAttrdBrokerFeesRate(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.BROKER_FEES_RATE)));

    }

    private void updateFreeAttributes(final ManagedObject transactionMo) {
        // Texts and dates come from the widgets, and the values from the record.
        updateFreeCharacs();
        updateFreeDates();
        updateFreeValues(transactionMo);
    }

    /**
     * Takes the instrument currency from the delegate. If it returns null, the last known currency
     * id is kept.
     */
    private void updateTransactionCurrency(ManagedObject instrumentMo) {

        // Example: if the delegate returns 978 that becomes instrumentCurrencyId, and if it
        // returns null the id set at load time or by the last instrument selection is saved.
        Integer curId = transDelegate.getInstrumentCurrency(instrumentMo.get(InstrumentType.ID));
        if (curId != null) {
            instrumentCurrencyId = curId;
        }
        transaction.setCurrencyId(instrumentCurrencyId);
    }

    /**
     * The sale check reads the bean's transaction type, which updateTransactionTypeId has just set
     * from the combo.
     */
    private void updateTransactionType(ManagedObject transactionMo) {
        // For a sale the signs are inverted again, which undoes the flip made when the card was
        // loaded.
        if (isSaleTransaction()) {
            // The argument order matters: it must match the parameters of the eleven-value
            // overload below. Example: a displayed quantity of 100 is saved as -100 for a sale.
            updateTransactionType(
                    DoubleUtils.getDouble(DoubleUtils.invertSign((transactionMo.get(ATTRTransactionType.QUANTITY)))),
                    DoubleUtils.getDouble(DoubleUtils.invertSign((transactionMo.get(ATTRTransactionType.NET_VALUE_SETTL_CUR)))),
                    DoubleUtils.getDouble(DoubleUtils.invertSign((transactionMo.get(ATTRTransactionType.NET_VALUE_PORTF_CUR)))),
                    DoubleUtils.getDouble(DoubleUtils.invertSign((transactionMo.get(ATTRTransactionType.NET_VALUE_INSTR_CUR)))),
                    DoubleUtils.getDouble(DoubleUtils.invertSign((transactionMo.get(ATTRTransactionType.EXPO_VALUE_INSTR_CUR)))),
                    DoubleUtils.getDouble(DoubleUtils.invertSign((transactionMo.get(ATTRTransactionType.EXPO_VALUE_PORTF_CUR)))),
                    DoubleUtils.getDouble(DoubleUtils.invertSign((transactionMo.get(ATTRTransactionType.GROSS_VALUE_INSTR_CUR)))),
                    DoubleUtils.getDouble(DoubleUtils.invertSign((transactionMo.get(ATTRTransactionType.GROSS_VALUE_PORTF_CUR)))),
                    DoubleUtils.getDouble(DoubleUtils.invertSign((transactionMo.get(ATTRTransactionType.GROSS_VALUE_SETTL_CUR)))),
                    DoubleUtils.getDouble(DoubleUtils.invertSign((transactionMo.get(ATTRTransactionType.ACCRUED_INT_AMOUNT)))),
                    DoubleUtils.getDouble(DoubleUtils.invertSign((transactionMo.get(ATTRTransactionType.ACCRUED_INT_AMOUNT_INSTR_CUR)))));
        } else {

            // Non-sale amounts are saved as displayed.
            updateTransactionType(
                    DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.QUANTITY)),
                    DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.NET_VALUE_SETTL_CUR)),
                    DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.NET_VALUE_PORTF_CUR)),
                    DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.NET_VALUE_INSTR_CUR)),
                    DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.EXPO_VALUE_INSTR_CUR)),
                    DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.EXPO_VALUE_PORTF_CUR)),
                    DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.GROSS_VALUE_INSTR_CUR)),
                    DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.GROSS_VALUE_PORTF_CUR)),
                    DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.GROSS_VALUE_SETTL_CUR)),
                    DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.ACCRUED_INT_AMOUNT)),
                    DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.ACCRUED_INT_AMOUNT_INSTR_CUR)));
        }
    }

    private void updateAttrCode() {
        // Both null and empty text become null.
        if (StringUtils.isEmptyString(tfTradeCode.getText())) {
            transaction.setAttrdCode(null);
        } else {
            transaction.setAttrdCode(tfTradeCode.getText());
        }
    }

    private void updateFreeValues(ManagedObject transactionMo) {
        // The free values are read from the record, not from the widgets.
        transaction.setFreeValue1(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.FREE_VALUE_1)));
        transaction.setFreeValue2(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.FREE_VALUE_2)));
        transaction.setFreeValue3(DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.FREE_VALUE_3)));
    }

    private void updateFreeCharacs() {
        // Each text goes through updateFreeCharac, so an empty one becomes null.
        updateFreeCharac(this.tfFreeCarac1.getText(), transaction::setFreeCarac1);
        updateFreeCharac(this.tfFreeCarac2.getText(), transaction::setFreeCarac2);
        updateFreeCharac(this.tfFreeCarac3.getText(), transaction::setFreeCarac3);
        updateFreeCharac(this.tfFreeCarac4.getText(), transaction::setFreeCarac4);
    }

    private void updateFreeDates() {
        // Dates are copied as the combos hold them. An empty combo gives null.
        transaction.setFreeDate1(cbFreeDate1.getDate());
        transaction.setFreeDate2(cbFreeDate2.getDate());
        transaction.setFreeDate3(cbFreeDate3.getDate());
    }

    /**
     * Shared by the four free characteristics. The setter receives either the text or null.
     */
    private void updateFreeCharac(String freeCharac1Text, Consumer<String> consumer) {
        final String freeCarac1;
        if (StringUtils.isEmptyString(freeCharac1Text)) {
            freeCarac1 = null;
        } else {
            freeCarac1 = freeCharac1Text;
        }
        consumer.accept(freeCarac1);
    }

    private void updateTransactionType(double quantity,
            double netSettlement,
            double netPortfCur,
            double netInstrCur,
            double expInstrCur,
            double expPortCur,
            double grossInstrCur,
            double grossPortfCur,
            double grossSettlementCur,
            double accruedAmount,
            double accruedAmountInstrCur) {
        // The settlement net goes to setNetSettlementIns. The other amounts map one to one onto
        // their setters.
        transaction.setAttrdQuantity(quantity);
        transaction.setNetSettlementIns(netSettlement);
        transaction.setAttrdNetPortfCur(netPortfCur);
        transaction.setAttrdNetInInstrCur(netInstrCur);
        transaction.setAttrdExpInstrCur(expInstrCur);
        transaction.setAttrdExpPortfCur(expPortCur);
        transaction.setAttrdGrossInstrCur(grossInstrCur);
        transaction.setAttrdGrossPortfCur(grossPortfCur);
        transaction.setAttrdGrossStltCur(grossSettlementCur);
        transaction.setAttrdAccruedIntAmount(accruedAmount);
        transaction.setAttrdAccruedIntAmountInstrCur(accruedAmountInstrCur);
    }

    private void updateCashInstrumentId() {
        // An empty cash combo clears the cash instrument in the bean.
        if (instrumentCashComboBox.getSelectedItem() == null) {
            transaction.setCashInstrumentId(null);
        } else {
            transaction.setCashInstrumentId(instrumentCashComboBox.getSelectedItem().get(InstrumentType.ID));
        }
    }

    /**
     * A missing instrument is stored as -1, the same value the check uses for no instrument.
     */
    private void updateInstrumentId() {
        // Cannot be null after checkDataEdition, but the -1 keeps the bean consistent if it is
        // called before that check.
        if (instrumentComboBox.getSelectedItem() == null) {
            transaction.setInstrumentId(-1);
        } else {
            transaction.setInstrumentId(instrumentComboBox.getSelectedItem().get(InstrumentType.ID));
        }
    }

    private void updateAliveFlag(ActionEvent evt) {
        // Example: an ENABLED flag becomes DISABLED, and any other value becomes ENABLED.
        if (Objects.equals(evt.getSource(), btActivate)) {

            if (transaction.getAttrdAliveFlag() == TAttrStatutType.ENABLED.intValue()) {
                transaction.setAttrdAliveFlag(TAttrStatutType.DISABLED);
            } else {
                transaction.setAttrdAliveFlag(TAttrStatutType.ENABLED);
            }
        }
    }

    /**
     * Checks the inputs before saving and returns the selected instrument, or null after showing a
     * warning. As side effects it writes the settlement and portfolio currency ids into the bean,
     * even when a later check fails.
     */
    @Nullable
    private ManagedObject checkDataEdition(ManagedObject lastSelectedPortfolio) {

        // Only new transactions need a selected portfolio. For an existing one the portfolio combo
        // is disabled.
        if (isCreateTransaction && lastSelectedPortfolio == null) {
            JOptionPane.showMessageDialog(TransactionCard.this, ATRResource.getString("dialog.msg.no.portfolio.transaction.selected"),
                    ATRResource.getString("CashTransactionCard.dlMissingIntrument.title"), JOptionPane.WARNING_MESSAGE);
            return null;
        }

        // Checked before any bean field is written.
        ManagedObject instrumentMo = this.instrumentComboBox.getSelectedItem();
        // The id -1 means no instrument.
        if (instrumentMo == null || instrumentMo.get(InstrumentType.ID) == -1) { // no instrument
            JOptionPane.showMessageDialog(TransactionCard.this, ATRResource.getString("TransactionCard.message.NullInstrument"),
                    ATRResource.getString("label.warning"), JOptionPane.WARNING_MESSAGE);
            return null;
        }

        // Stays -1 when no settlement currency is selected.
        int currency = -1;

        ManagedObject settlementCcyMo = (ManagedObject) settlementCcyComboBox.getSelectedItem();
        if (settlementCcyMo != null) {
            currency = settlementCcyMo.get(TCurrencyType.ID);
        }

        // An id of -1 marks a transaction not yet saved. Only such a transaction must have a
        // settlement currency. An existing one may save -1.
        if (transaction.getAttrdId() == -1 && currency == -1) {
            JOptionPane.showMessageDialog(TransactionCard.this, ATRResource.getString("Message.TransactionCurrencyNotFound"),
                    ATRResource.getString("label.warning"), JOptionPane.WARNING_MESSAGE);
            return null;
        }

        // Runs only once the currency check passes, so an existing transaction can be saved with
        // -1.
        transaction.setSettlCurId(currency);
        // The portfolio currency id comes from the last portfolio selection, or stays 0 if none
        // was made.
        transaction.setPortfCurId(portfolioCurrencyId);

        // An existing transaction of a linked type may only change to another linked type.
        if (transaction.getAttrdId() != -1 && transDelegate.isLinkedTransactionType(transaction.getTransactionTypeId())) {
            // Compares the type currently selected in the combo with the linked status of the type
            // in the bean.
            ManagedObject transactionTypeMo = getSelectedTransactionTypeMo();
            final int transType = transactionTypeMo.get(TTransactionTypeType.ID);

            if (!transDelegate.isLinkedTransactionType(transType)) {
                JOptionPane.showMessageDialog(TransactionCard.this, ATRResource.getString("Message.TransactionTypeMustBeLink"),
                        ATRResource.getString("label.warning"), JOptionPane.WARNING_MESSAGE);
                return null;
            }
        }
        // The settlement date is checked before the trade date, so with both empty only the
        // settlement warning appears.
        if (cbStltDate.getDate() == null) {
            JOptionPane.showMessageDialog(TransactionCard.this, ATRResource.getString("Message.ReglementDateNotFound"),
                    ATRResource.getString("label.warning"), JOptionPane.WARNING_MESSAGE);
            return null;
        }
        if (cbTradeDate.getDate() == null) {
            JOptionPane.showMessageDialog(TransactionCard.this, ATRResource.getString("Message.TransactionDateNotFound"),
                    ATRResource.getString("label.warning"), JOptionPane.WARNING_MESSAGE);
            return null;
        }
        // The settlement date may equal the trade date but may not come before it.
        if (cbStltDate.getDate().before(cbTradeDate.getDate())) {
            JOptionPane.showMessageDialog(TransactionCard.this, ATRResource.getString("TransactionCard.message.SettlementDate"),
                    ATRResource.getString("label.warning"), JOptionPane.WARNING_MESSAGE);
            return null;
        }
        return instrumentMo;
    }

    /**
     * A null link in the record is stored as -1 in the bean.
     */
    private void setValueInTransactionMo(ManagedObject transactionMo,
                                         LinkField linkField,
                                         IntConsumer setter) {

        // The setter is a method reference on the bean. Example: a cleared broker combo leaves the
        // link null, and the bean gets -1.
        Integer valueToSet =  transactionMo.get(linkField);
        if (valueToSet != null) {
            setter.accept(valueToSet);
        } else {
            setter.accept(-1);
        }

    }

    private void updateTransactionTypeId() {
        // Falls back to the undefined type when nothing is selected.
        ManagedObject transactionTypeMo = getSelectedTransactionTypeMo();
        transaction.setTransactionTypeId(transactionTypeMo.get(TTransactionTypeType.ID));
    }

    private void updateHoldingTypeId() {
        ManagedObject holdingTypeMo = getSelectedHoldingTypeMo();
        // Uses the default holding type when none is selected.
        transaction.setHoldingTypeId(holdingTypeMo.get(THoldingTypeType.ID));
    }

    /**
     * If the sale check fails, the transaction is treated as not a sale, so no signs are inverted.
     */
    private boolean isSaleTransaction() {
        try {
            // The delegate judges the bean, so its transaction type must be set before this call
            // for the answer to match the combo.
            return transDelegate.isSalesTransTypes(transaction);
        } catch (Exception e) {
            return false;
        }
    }

    private void setTransactionCurrency(Transaction transaction) {
        // The id comes from the bean and may be null, in which case the ISO code falls back to the
        // undefined currency.
        Integer transactionCurrencyId = transaction.getCurrencyId();
        // Unboxed into the int field, so a null id would fail at this assignment.
        instrumentCurrencyId = transactionCurrencyId;
        // Goes through getCurrencyIsoCode to show the ISO code of this currency id.
        tfInstrCurrency.setText(getCurrencyIsoCode(transactionCurrencyId));
        tfInstrCurrency.setToolTipText(getCcyToolTip(transactionCurrencyId));
    }

    private String getCcyToolTip(Integer transactionCurrencyId) {
        // Builds the tooltip from the currency record and its language data in moSet.
        MoStringifier currencyStringifier = new CurrencyLgStringifier();
        return currencyStringifier.toString(getCurrencyMo(transactionCurrencyId),moSet);
    }

    private void createLayout() {

        // Created first because every editor and combo below is obtained from it.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), readOnly);
        // The two instrument combos are built before createAllComponents and the panels, which
        // place them.
        createInstrumentCombo();
        createInstrumentCashCombo();

        cbTradeDate.setName("cbTradeDate");
        cbStltDate.setName("cbStltDate");

        // Creates all bound amount fields, which the listeners below and the panel builders need.
        createAllComponents();

        // Separate from QuantityFocusListener. This one only recomputes amounts and never changes
        // the revaluation status.
        tfQuantity.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // Not implemented
            }
            @Override
            public void focusLost(FocusEvent e) {
                // Recomputes when focus leaves the quantity, but only for a new transaction with a
                // price already entered.
                if (isCreateTransaction && isAutomaticCalculation && StringUtils.isNotEmpty(tfPrice.getText())) {
                    refreshCalcul();
                }
            }
        });

        tfPrice.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // Not implemented
            }

            @Override
            public void focusLost(FocusEvent e) {
                // The mirror of the quantity rule: a price only recomputes once a quantity is
                // present.
                if (isCreateTransaction && isAutomaticCalculation
                        && StringUtils.isNotEmpty(tfQuantity.getText())) {
                    refreshCalcul();
                }
            }
        });

        // Built after the amount fields because its listener, added below, calls
        // setSettlementCross, which uses tfStltCross.
        createSettlementCurrencyCombo();

        // All four buttons share the same size, and Activate is also sized to match Recompute.
        Dimension buttonSize = new Dimension(100, 30);
        btApprove.setPreferredSize(buttonSize);
        btApprove.setIcon(IconsResource.getImageIcon("button.ok.icon"));
        btCancel.setPreferredSize(buttonSize);
        btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
        btCancel.setName("cancelButton");
        btActivate.setPreferredSize(buttonSize);
        btRecompute.setPreferredSize(buttonSize);
        btRecompute.setIcon(IconsResource.getImageIcon("action.running"));

        JComponentUtils.resizeComponent(btActivate, btRecompute.getPreferredSize());

        // The listener is first added here. updateSettlementCurrencyComboBox takes it off and puts
        // it back around each programmatic selection.
        settlementCcyComboBox.addActionListener(cbStltCurrencyActionListener);

        JTabbedPane tabbedPaneBottom = new JTabbedPane();
        // createCashPanel also builds the cash transaction table, so enableComponents depends on
        // this tab being created.
        tabbedPaneBottom.add(ATRResource.getString("TransactionCard.Cash"), createCashPanel());
        tabbedPaneBottom.add(ATRResource.getString("TransactionCard.FeesAndThirdParty"), createFeesAndThirdPartyPanel());
        tabbedPaneBottom.add(ATRResource.getString("TransactionCard.Characteristics"), createCharacsPanel());
        tabbedPaneBottom.add(ATRResource.getString("TransactionCard.FreeCharacteristics"), createFreeCharacsPanel());

        // Rows: description, transaction, then the instrument, settlement and portfolio currency
        // sections side by side, then the tabs. Each full-width row spans three columns.
        JPanel mainPanel = GUIGridPanelBuilder.init()
                .add(createDescriptionPanel(), 3)
                .newRow()
                .add(createTransactionPanel(), 3)
                .newRow()
                .add(createInstrumentPanel())
                .add(createSettlementPanel())
                .add(createPortfolioPanel())
                .newRow()
                .add(tabbedPaneBottom, 3)
                .getFilledPanel();

        // The preferred size is fixed before the card goes into the dialog's scroll pane.
        setPreferredSize(new Dimension(800, 600));

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Cash instruments are those whose instrument type has system type 1. Picking one writes its
     * id straight into the transaction record.
     */
    private void createInstrumentCashCombo() {
        // Collects the instrument type ids whose system type field equals 1 and uses them as the
        // cash filter.
        Set<Integer> instrumentTypecurrencyIds = moSet.getAll(TInstrumentTypeType.INSTANCE,
                new MoFieldFilter(TInstrumentTypeType.SYS_INSTR_TYPE_ID,  1))
                .getUniqueValues(TInstrumentTypeType.ID);

        // Kept apart from the shared handler so that picking a cash instrument does not run the
        // main instrument listener.
        MoSelectionHandler cashSelectionHandler = new MoSelectionHandler();

        // Same rendering as the instrument combo, restricted to the cash types, and it allows
        // clearing the choice.
        JMoFilterableComboBuilder filterableComboBuilder = JMoFilterableComboBuilder.initWith(InstrumentType.NAME)
                .withRenderOptimization(JMoFilterableComboModel.RenderOptimization.DONT_SORT_AND_APPLY_MAX_SIZE)
                .withSwitchStringification()
                .withMoFilter(
                        new InMoFilter(InstrumentType.INSTR_TYPE_ID, instrumentTypecurrencyIds)
                )
                .withSelectionHandler(cashSelectionHandler)
                .allowNull();
        // Registered as a not-null listener, so clearing the combo leaves the record's cash
        // instrument unchanged.
        cashSelectionHandler.addListener(InstrumentType.INSTANCE, (NotNullMoSingleSelectionListener) mo -> {
            Integer instrumentId = mo.get(InstrumentType.ID);

            // The key uses getTransactionId, while other places use getAttrdId.
            moSet.update(KeyBuilder.createSingle(ATTRTransactionType.INSTANCE, transaction.getTransactionId()), ATTRTransactionType.CASH_INSTRUMENT_ID, instrumentId);
        });
        // Built through the editor factory so it shares moSet.
        instrumentCashComboBox = this.editorFactory.getFilterableComboBox(filterableComboBuilder);
        instrumentCashComboBox.setName("cbInstrumentCash");
    }

    private void createInstrumentCombo() {

        // The all-instruments entry cannot be picked.
        JMoFilterableComboBuilder filterableComboInstrumentBuilder = JMoFilterableComboBuilder.initWith(InstrumentType.NAME)
                .withRenderOptimization(JMoFilterableComboModel.RenderOptimization.DONT_SORT_AND_APPLY_MAX_SIZE)
                .withSwitchStringification()
                .withMoFilter(
                        new NotFilter(
                                new MoFieldFilter(InstrumentType.ID, InstrumentType.ALL_INSTRUMENTS_ID)
                        )
                )
                .withSelectionHandler(selectionHandler);

        // Uses the shared handler, so its selections reach the instrument listener below.
        instrumentComboBox = this.editorFactory.getFilterableComboBox(filterableComboInstrumentBuilder);


        // Choosing an instrument updates its currency, the settlement currency, the ISO code and
        // the portfolio cross, then stores the instrument id in the record.
        this.selectionHandler.addListener(InstrumentType.INSTANCE, (NotNullMoSingleSelectionListener) mo -> {
            Integer instrumentId = mo.get(InstrumentType.ID);
            // Fills the instrument id box as soon as an instrument is chosen.
            tfInstrument.setText(instrumentId.toString());
            // A null currency keeps the previous instrumentCurrencyId, but null is still passed
            // on, which clears the settlement combo and shows the undefined ISO code.
            Integer curId = transDelegate.getInstrumentCurrency(instrumentId);
            if (curId != null)
                instrumentCurrencyId = curId;

            // The settlement currency follows the instrument currency on each selection and
            // overrides a previous choice.
            updateSettlementCurrencyComboBox(curId);

            // The instrument currency id is set above, before setPortfolioCross reads it.
            tfInstrCurrency.setText(getCurrencyIsoCode(curId));
            setPortfolioCross();

            // Stores the id in the record so it is read back on the next load. Saving uses the
            // combo selection.
            moSet.update(KeyBuilder.createSingle(ATTRTransactionType.INSTANCE, transaction.getTransactionId()), ATTRTransactionType.INSTRUMENT_ID, instrumentId);

        });

        instrumentComboBox.setName("cbInstrument");
    }

    private void createAllComponents() {
        // Every field must exist before the panel builders and enableComponents refer to it.
        createTransactionComponents();
        createPortfolioCurrencyComponents();
        createSettlementCurrencyComponents();
        createInstrumentCurrencyComponents();
        createFeesAndThirdPartyComponents();
        createOtherDataComponents();
        createFreeDataComponents();
    }

    private void createPortfolioCurrencyComponents() {
        // Each field is bound to the matching record field through createDoubleComponent.
        tfGrossPtfCur = createDoubleComponent(ATTRTransactionType.GROSS_VALUE_PORTF_CUR);
        tfNetPtfCur = createDoubleComponent(ATTRTransactionType.NET_VALUE_PORTF_CUR);
        tfPtfCross = createDoubleComponent(ATTRTransactionType.CURRENCY_CROSS);
        tfPnlPtfCur = createDoubleComponent(ATTRTransactionType.PNL_PORTF_CUR);
        tfExpPtfCur = createDoubleComponent(ATTRTransactionType.EXPO_VALUE_PORTF_CUR);
    }

    private void createSettlementCurrencyComponents() {
        tfGrossStltCur = createDoubleComponent(ATTRTransactionType.GROSS_VALUE_SETTL_CUR);
        tfNetStltCur = createDoubleComponent(ATTRTransactionType.NET_VALUE_SETTL_CUR);
        // This cross is forced to 1 and locked when the settlement and instrument currencies
        // match.
        tfStltCross = createDoubleComponent(ATTRTransactionType.SETTL_CURRENCY_CROSS);
        tfFeesAmntStltCur = createDoubleComponent(ATTRTransactionType.FEES_AMOUNT_SETTL_CUR);
    }

    private void createInstrumentCurrencyComponents() {
        tfGrossInstrCur = createDoubleComponent(ATTRTransactionType.GROSS_VALUE_INSTR_CUR);
        tfNetInstrCur = createDoubleComponent(ATTRTransactionType.NET_VALUE_INSTR_CUR);
        tfPnlIntrCur = createDoubleComponent(ATTRTransactionType.PNL_INSTR_CUR);
        tfExpInstrCur = createDoubleComponent(ATTRTransactionType.EXPO_VALUE_INSTR_CUR);
    }

    private void createTransactionComponents() {
        // Price and quantity are the inputs of refreshCalcul.
        tfPrice = createDoubleComponent(ATTRTransactionType.PRICE);
        tfQuantity = createDoubleComponent(ATTRTransactionType.QUANTITY);
    }

    private void createFeesAndThirdPartyComponents() {
        tfTradeCommission = createDoubleComponent(ATTRTransactionType.COMMISSION);
        tfTradeBrokerFee = createDoubleComponent(ATTRTransactionType.BROKER_FEE);
        tfTradeBrokerFeesRate = createDoubleComponent(ATTRTransactionType.BROKER_FEES_RATE);
        tfTradeOtherFeesQty = createDoubleComponent(ATTRTransactionType.OTHER_FEES_QTY);
    }

    private void createOtherDataComponents() {
        tfTradeUnitCostPortfCur = createDoubleComponent(ATTRTransactionType.UNIT_COST_PORTF_CUR);
        tfTradeVatAmt = createDoubleComponent(ATTRTransactionType.VAT_MAT);
        // The reporting net is only editable while a reporting currency is selected, as set by the
        // portfolio listener.
        tfTradeNetInReportCur = createDoubleComponent(ATTRTransactionType.NET_VALUE_REPORT_CUR);
        tfTradeAccruedIntRate = createDoubleComponent(ATTRTransactionType.ACCRUED_INT_RATE);
        tfTradeAccruedIntAmount = createDoubleComponent(ATTRTransactionType.ACCRUED_INT_AMOUNT);
        tfTradeAccruedIntAmountInstrCur = createDoubleComponent(ATTRTransactionType.ACCRUED_INT_AMOUNT_INSTR_CUR);

        // Uses the same display format as the bound amount fields, but holds a value that is
        // computed, not entered.
        tfCrossReportingCur = new JFormattedTextField(DoubleFormatterFactory.createFormatterFactory(DoubleFormat.DISPLAY_DOUBLE));

        tfCrossReportingCur.setHorizontalAlignment(JTextField.RIGHT);
        tfCrossReportingCur.setEditable(false);
        tfCrossReportingCur.setName("crossReportingCurTextField");
    }

    private void createFreeDataComponents() {
        tfFreeValue1 = createDoubleComponent(ATTRTransactionType.FREE_VALUE_1);
        tfFreeValue2 = createDoubleComponent(ATTRTransactionType.FREE_VALUE_2);
        tfFreeValue3 = createDoubleComponent(ATTRTransactionType.FREE_VALUE_3);
    }

    /**
     * Every amount field is built from its model field and shares the same display format.
     */
    private JMoDoubleField createDoubleComponent(DoubleField doubleField) {
        JMoDoubleField doubleComponent = (JMoDoubleField) editorFactory.getEditor(doubleField, true);
        // Replaces the editor's formatter so all amounts display with the same format.
        doubleComponent.setFormatterFactory(DoubleFormatterFactory.createFormatterFactoryToDisplayDouble(DoubleFormat.DISPLAY_DOUBLE));
        return doubleComponent;
    }

    private void addListeners() {

        // Runs for every portfolio selection made through the shared handler. A null selection is
        // ignored, so the previous values stay.
        selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfMo -> {
            if (portfMo == null) {
                return;
            }
            tfPortfolio.setText(IntegerUtils.get(portfMo.get(PortfolioType.ID)));

            // Follows the portfolio's currency link to the currency record in moSet.
            ManagedObject currencyMo = getPortfolioCurrencyMo(portfMo);
            String portfCurrencyIsoCode = getCurrencyIsoCode (currencyMo);
            // Stored so setPortfolioCross and checkDataEdition use the selected portfolio's
            // currency.
            this.portfolioCurrencyId = currencyMo.get(TCurrencyType.ID);
            tfPtfCurrency.setText(portfCurrencyIsoCode);
            tfPtfCurrency.setToolTipText(getCcyToolTip(currencyMo.get(TCurrencyType.ID)));
            // Runs after portfolioCurrencyId is updated, so the comparison uses the new portfolio
            // currency.
            setPortfolioCross();

            // For a new transaction, a change of portfolio clears the reporting net entered for
            // the previous portfolio.
            if (isCreateTransaction) {
                //gestion du cross report cur value
                this.tfTradeNetInReportCur.setValue(null);
            }
            // The reporting net can only be edited once a reporting currency is chosen.
            this.tfTradeNetInReportCur.setEditable(this.cbReportingCur.getSelectedMo() != null);
        });

        // Selecting the transaction record, as done on load, after a cross change or after a
        // recompute, refreshes the reporting cross.
        this.selectionHandler.addListener(ATTRTransactionType.INSTANCE, (MoSingleSelectionListener) this::updateCrossReportingValue);

        // listener to update the reporting currency cross
        moSet.addUpdateChangeListener(ATTRTransactionType.INSTANCE,
                (mo, field, value) -> {
                    if (ATTRTransactionType.NET_VALUE_PORTF_CUR.equals(field)
                        || ATTRTransactionType.NET_VALUE_REPORT_CUR.equals(field)) {
                        updateCrossReportingValue(mo);
                    }
                });
    }

    /**
     * The reporting cross is the reporting net divided by the portfolio net. Example: 1100 / 1000
     * gives 1.1.
     */
    private void updateCrossReportingValue(ManagedObject transactionMo) {
        // Both amounts may be null, and the result is left to DoubleUtils.divide.
        Double portfolioNetAmount = transactionMo
                .get(ATTRTransactionType.NET_VALUE_PORTF_CUR);
        Double amount = transactionMo.get(ATTRTransactionType.NET_VALUE_REPORT_CUR);
        tfCrossReportingCur.setValue(DoubleUtils.divide(amount, portfolioNetAmount));
    }

    /**
     * Looks the id up in moSet first, so an id that is not loaded gives the undefined ISO code.
     */
    private String getCurrencyIsoCode(Integer currencyId) {
        ManagedObject currencyMo = getCurrencyMo(currencyId);
        return getCurrencyIsoCode (currencyMo);
    }

    private ManagedObject getCurrencyMo(Integer currencyId) {
        // Returns null for an id missing from the loaded currencies.
        return moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
    }

    /**
     * Returns the ISO code of the currency. A null currency returns the undefined ISO code.
     */
    private String getCurrencyIsoCode(ManagedObject currencyMo) {

        if (currencyMo != null) {
            // A new stringifier is built for each call.
            CurrencyIsoCodeStringifier currencyIsoCodeStringifier = new CurrencyIsoCodeStringifier();
            return currencyIsoCodeStringifier.toString(currencyMo, moSet);

        } else
            return TCurrencyType.UNDEFINED_MO.getIsoCode();
    }

    private ATRPanel createCashPanel() {

        // The table must exist before it is wrapped in the scroll pane.
        createCashTransactionTable();

        ATRPanel pnCash = new ATRPanel(new GridBagLayout());
        // The scroll pane fills the whole tab in both directions.
        pnCash.add(new JScrollPane(cashTransactionsTable), new GridBagConstraints(0, 0, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return pnCash;
    }

    private JPanel createFeesAndThirdPartyPanel() {

        // These editors are bound to the record's link fields, so a selection writes straight into
        // the record.
        cbActor = (JMoComboBox) editorFactory.getEditor(ATTRTransactionType.ACTOR_ID, false);
        cbFeesCur = (JMoComboBox) editorFactory.getEditor(ATTRTransactionType.FEES_CURRENCY_ID, false);
        cbBroker = (JMoComboBox) editorFactory.getEditor(ATTRTransactionType.BROKER_ID, false);
        cbCounterPart = (JMoComboBox) editorFactory.getEditor(ATTRTransactionType.COUNTER_PART_ID, false);
        cbCustodian = (JMoComboBox) editorFactory.getEditor(ATTRTransactionType.CUSTODIAN_ID, false);

        // Fees and amounts sit on the left and the third parties on the right. Other fees quantity
        // stands alone in the last row.
        return GUIGridPanelBuilder.init()
                .newRow(10)
                .addWithResourceLabel("TransactionCard.FeesCur", cbFeesCur)
                .addWithResourceLabel("TransactionCard.Actor", cbActor)
                .newRow()
                .addWithResourceLabel("TransactionCard.TradeCommission", this.tfTradeCommission)
                .addWithResourceLabel("TransactionCard.Broker", this.cbBroker)
                .newRow()
                .addWithResourceLabel("TransactionCard.TradeBrokerFee", this.tfTradeBrokerFee)
                .addWithResourceLabel("TransactionCard.CounterPart", this.cbCounterPart)
                .newRow()
                .addWithResourceLabel("TransactionCard.TradeBrokerFeesRate", this.tfTradeBrokerFeesRate)
                .addWithResourceLabel("TransactionCard.Custodian", this.cbCustodian)
                .newRow()
                .addWithResourceLabel("TransactionCard.TradeOtherFeesQty", this.tfTradeOtherFeesQty)
                .resizeAllComboBox()
                .getFilledPanel();
    }

    private JPanel createCharacsPanel() {

        this.cbMarketLocation = (JMoComboBox) this.editorFactory.getEditor(ATTRTransactionType.MARKET_LOCATION_ID, false);
        // Bound to the portfolio's reporting currency field, with an extra flag, unlike the
        // transaction fields in this panel.
        this.cbReportingCur = (JMoComboBox) this.editorFactory.getEditor(PortfolioType.REPORTING_CURRENCY_ID, false, true);
        this.cbSettlementMode = (JMoComboBox) this.editorFactory.getEditor(ATTRTransactionType.SETTLEMENT_MODE_ID, false);
        this.tfCancellingCode.setName(getFieldFullName(ATTRTransactionType.CANCELLING_CODE));

        // The reporting currency, reporting net and reporting cross share one row so the derived
        // cross sits next to its inputs.
        return GUIGridPanelBuilder.init()
                .newRow(10)
                .addWithResourceLabel("TransactionCard.MarketLocation", this.cbMarketLocation)
                .addWithResourceLabel("TransactionCard.TradeUnitCostInstrCur", this.tfTradeUnitCostPortfCur)
                .newRow()
                .addWithResourceLabel("TransactionCard.PortfolioReportingCur", this.cbReportingCur)
                .addWithResourceLabel("TransactionCard.TradeNetInReportCur", this.tfTradeNetInReportCur)
                .addWithResourceLabel("TransactionCard.Cross", this.tfCrossReportingCur)
                .newRow()
                .newRow()
                .addWithResourceLabel("TransactionCard.SettlementMode", this.cbSettlementMode)
                .addWithResourceLabel("TransactionCard.TradeVatAmt", this.tfTradeVatAmt)
                .newRow()
                .addWithResourceLabel("TransactionCard.TradeAccruedIntAmount", this.tfTradeAccruedIntAmount)
                .addWithResourceLabel("TransactionCard.CancellingCode", this.tfCancellingCode)
                .newRow()
                .addWithResourceLabel("TransactionCard.TradeAccruedIntAmountInstrCur", this.tfTradeAccruedIntAmountInstrCur)
                .addWithResourceLabel("TransactionCard.TradeAccruedIntRate", this.tfTradeAccruedIntRate)
                .resizeAllComboBox()
                .getFilledPanel();
    }

    private JPanel createFreeCharacsPanel() {

        // Names are the full field names, matching those given to the bound editors.
        this.tfFreeCarac1.setName(getFieldFullName(ATTRTransactionType.FREE_CARAC_1));
        this.tfFreeCarac2.setName(getFieldFullName(ATTRTransactionType.FREE_CARAC_2));
        this.tfFreeCarac3.setName(getFieldFullName(ATTRTransactionType.FREE_CARAC_3));
        this.tfFreeCarac4.setName(getFieldFullName(ATTRTransactionType.FREE_CARAC_4));

        this.tfFreeValue1.setName(getFieldFullName(ATTRTransactionType.FREE_VALUE_1));
        this.tfFreeValue2.setName(getFieldFullName(ATTRTransactionType.FREE_VALUE_2));
        this.tfFreeValue3.setName(getFieldFullName(ATTRTransactionType.FREE_VALUE_3));

        this.cbFreeDate1.setName(getFieldFullName(ATTRTransactionType.FREE_DATE_1));
        this.cbFreeDate2.setName(getFieldFullName(ATTRTransactionType.FREE_DATE_2));
        this.cbFreeDate3.setName(getFieldFullName(ATTRTransactionType.FREE_DATE_3));

        // Each row pairs a text, a value and a date of the same index. The fourth row has only a
        // text.
        return GUIGridPanelBuilder.init()
                .newRow(10)
                .addWithResourceLabel("TransactionCard.FreeCarac1", this.tfFreeCarac1)
                .addWithResourceLabel("TransactionCard.FreeValue1", this.tfFreeValue1)
                .addWithResourceLabel("TransactionCard.FreeDate1", this.cbFreeDate1)
                .newRow()
                .addWithResourceLabel("TransactionCard.FreeCarac2", this.tfFreeCarac2)
                .addWithResourceLabel("TransactionCard.FreeValue2", this.tfFreeValue2)
                .addWithResourceLabel("TransactionCard.FreeDate2", this.cbFreeDate2)
                .newRow()
                .addWithResourceLabel("TransactionCard.FreeCarac3", this.tfFreeCarac3)
                .addWithResourceLabel("TransactionCard.FreeValue3", this.tfFreeValue3)
                .addWithResourceLabel("TransactionCard.FreeDate3", this.cbFreeDate3)
                .newRow()
                .addWithResourceLabel("TransactionCard.FreeCarac4", this.tfFreeCarac4)
                .resizeAllComboBox()
                .getFilledPanel();
    }

    private JPanel createInstrumentPanel() {
        // The section is titled with the instrument-currency resource key.
        return GUIGridPanelBuilder.init()
                .addWithResourceLabel("TransactionCard.GrossAmount", tfGrossInstrCur)
                .newRow()
                .addWithResourceLabel("TransactionCard.NetAmount", tfNetInstrCur)
                .newRow()
                .addWithResourceLabel("TransactionCard.PNL", tfPnlIntrCur)
                .newRow()
                .addWithResourceLabel("TransactionCard.Exposure", tfExpInstrCur)
                .newRow()
                .getSectionPanel("TransactionCard.InstrCur", true);
    }

    private JPanel createSettlementPanel() {
        // The settlement cross comes first, above the amounts it converts.
        return GUIGridPanelBuilder.init()
                .addWithResourceLabel("TransactionCard.Cross", tfStltCross)
                .newRow()
                .addWithResourceLabel("TransactionCard.GrossAmount", tfGrossStltCur)
                .newRow()
                .addWithResourceLabel("TransactionCard.NetAmount", tfNetStltCur)
                .newRow()
                .addWithResourceLabel("TransactionCard.FeesAmount", tfFeesAmntStltCur)
                .newRow()
                .getSectionPanel("TransactionCard.StltCur", true);
    }

    private JPanel createPortfolioPanel() {
        // Same layout as the settlement section, with PnL and exposure added.
        return GUIGridPanelBuilder.init()
                .addWithResourceLabel("TransactionCard.Cross", tfPtfCross)
                .newRow()
                .addWithResourceLabel("TransactionCard.GrossAmount", tfGrossPtfCur)
                .newRow()
                .addWithResourceLabel("TransactionCard.NetAmount", tfNetPtfCur)
                .newRow()
                .addWithResourceLabel("TransactionCard.PNL", tfPnlPtfCur)
                .newRow()
                .addWithResourceLabel("TransactionCard.Exposure", tfExpPtfCur)
                .newRow()
                .getSectionPanel("TransactionCard.PtfCur", true);
    }

    private JPanel createDescriptionPanel() {

        ATRRubricPanel descriptionPanel = new ATRRubricPanel(ATRResource.getString("Description"));
        descriptionPanel.setLayout(new GridBagLayout());

        // Named after the record fields, though these two are plain text fields not bound to
        // moSet.
        tfTradeCode.setName(getFieldFullName(ATTRTransactionType.CODE));
        tfOrderCode.setName(getFieldFullName(ATTRTransactionType.ORDER_CODE));

        // Codes are limited to 40 characters.
        tfTradeCode.setMaxCharacters(40);
        tfOrderCode.setMaxCharacters(40);

        // Ids, codes and order code share one row.
        return GUIGridPanelBuilder.init()
                .addWithResourceLabel("TransactionCard.Transaction", tfTransaction)
                .addWithResourceLabel("TransactionCard.CashTransaction", tfCashTransaction)
                .addWithResourceLabel("code", tfTradeCode)
                .addWithResourceLabel("TransactionCard.OrderCode", tfOrderCode)
                .newRow()
                .getSectionPanel("Description", true);
    }

    private JPanel createTransactionPanel() {

        // Each row pairs widgets with their labels. The blanks keep the right-hand fields in one
        // column.
        JPanel tranasctionPanel = GUIGridPanelBuilder.init()
                .add(createBoldLabel("TransactionCard.Portfolio"))
                .add(createPortfolioComboBox())
                .add(tfPortfolio)
                .addWithResourceLabel("TransactionCard.PtfCur", tfPtfCurrency)
                .newRow()

                .add(createBoldLabel("TransactionCard.Instrument"))
                .add(instrumentComboBox)
                .add(tfInstrument)
                .addWithResourceLabel("TransactionCard.InstrCur", tfInstrCurrency)
                .newRow()

                .add(createBoldLabel("TransactionCard.TransactionType"))
                .add(createTransactionTypeComboBox())
                .insertBlank()
                .addWithResourceLabel("TransactionCard.StltCur", settlementCcyComboBox)
                .newRow()
                .addWithResourceLabel("TransactionCard.WeightingRule", this.weightingRuleMoCombo.getComboBox())
                .newRow()
                .addWithResourceLabel("TransactionCard.CashInstrument", instrumentCashComboBox)
                .insertBlank()
                .addWithResourceLabel("TransactionCard.TradeDate", cbTradeDate)
                .newRow()

                .addWithResourceLabel("TransactionCard.OriginalBookingDate", originalBookingDate)
                .insertBlank()
                .addWithResourceLabel("TransactionCard.SettlementDate", cbStltDate)
                .newRow()
                .addWithResourceLabel("TransactionCard.lbRevaluationStatus", this.revaluationStatus.getComboBox())
                .insertBlank()
                .addWithResourceLabel("TransactionCard.Price", tfPrice)
                .newRow()

                .addWithResourceLabel("TransactionCard.HoldingType", createHoldingTypeComboBox())
                .insertBlank()
                .addWithResourceLabel("TransactionCard.Quantity", tfQuantity)

                .resizeAllComboBox()
                .getSectionPanel("TransactionCard.Trans", true);

        // Id boxes, currency codes and dates or amounts get three fixed widths, applied after the
        // panel is built.
        Dimension size = new Dimension(80, 20);
        JComponentUtils.resizeComponent(tfPortfolio, size);
        JComponentUtils.resizeComponent(tfInstrument, size);
        size = new Dimension(60, 20);
        JComponentUtils.resizeComponent(tfPtfCurrency, size);
        JComponentUtils.resizeComponent(tfInstrCurrency, size);
        JComponentUtils.resizeComponent(settlementCcyComboBox, size);

        size = new Dimension(110, 20);
        JComponentUtils.resizeComponent(cbTradeDate, size);
        JComponentUtils.resizeComponent(originalBookingDate, size);
        JComponentUtils.resizeComponent(cbStltDate, size);
        JComponentUtils.resizeComponent(tfPrice, size);
        JComponentUtils.resizeComponent(tfQuantity, size);

        return tranasctionPanel;
    }

    private void createSettlementCurrencyCombo() {
        // Shows only ISO codes. It is bound through the editor factory and shares moSet.
        settlementCcyComboBox = CurrencyComboBuilder.init(this.editorFactory)
                .withIsoCodeOnlyStringifier()
                .getSelectionComboBox();
        settlementCcyComboBox.setName(getFieldFullName(ATTRTransactionType.SETTL_CURRENCY_ID));
    }

    private JMoFilterableCombo createTransactionTypeComboBox() {

        // Shows every transaction type by external name.
        this.transactionTypeComboBox = this.editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(TTransactionTypeType.EXT_NAME)
                .withSwitchStringification()
                .withMoFilter(MoFilter.ALL));

        return this.transactionTypeComboBox;
    }

    private JComboBox createHoldingTypeComboBox() {
        // Lists every holding type by external name, with no null entry.
        this.holdingTypeComboBox = this.editorFactory.getSelectionComboBox(THoldingTypeType.EXT_NAME, MoFilter.ALL, false, SelectionChange.NULL);
        return this.holdingTypeComboBox;
    }



    private JMoFilterableCombo createPortfolioComboBox() {
        // Selection and filtering are left to the builder, which receives the shared editor
        // factory.
        portfolioComboBox = PortfolioComboBoxBuilder.init(this.editorFactory).get();

        return this.portfolioComboBox;
    }

    /**
     * To create the main panel with the buttons.
     *
     * @return JPanel
     */
    JPanel createButtonPanel() {

        // Button names identify each command button.
        btApprove.setName("ApproveButton");
        btActivate.setName("ActivateButton");
        btCancel.setName("CancelButton");
        btRecompute.setName("RecomputeButton");

        // Save and Activate share actionPerformed, which tells them apart by event source.
        btApprove.addActionListener(this);
        btActivate.addActionListener(this);
        // Cancel closes the dialog directly and writes nothing back to the bean.
        btCancel.addActionListener(e -> {
            if (dialog != null) {
                dialog.dispose();
            }
        });
        // A manual recompute turns automatic calculation off for the rest of this card's life, so
        // later focus or currency changes no longer recompute.
        btRecompute.addActionListener(e -> {
            disableAutomaticCalculation();
            refreshCalcul();
        });

        // Recompute sits on the left, and the glue pushes Activate, Save and Cancel to the right.
        ATRPanel pnCommand = new ATRPanel(new GridBagLayout());
        pnCommand.add(btRecompute, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, INSETS_5555, 0, 0));
        pnCommand.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, INSETS_5555, 0, 0));
        pnCommand.add(btActivate, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, INSETS_5555, 0, 0));
        pnCommand.add(btApprove, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, INSETS_5555, 0, 0));
        pnCommand.add(btCancel, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, INSETS_5555, 0, 0));

        return pnCommand;
    }

    private void disableAutomaticCalculation() {
        // Once false, nothing in this class turns it back on.
        isAutomaticCalculation = false;
    }

    /**
     * Sets the settlement cross to 1 and locks the field when the settlement currency equals the
     * instrument currency. Otherwise the field becomes editable and gets the cross held by the
     * bean.
     */
    private void setSettlementCross() {

        // The key is built from getAttrdId and must match the record loaded by
        // loadTransactionWithCash.
        Key transactionKey = KeyBuilder.createSingle(ATTRTransactionType.INSTANCE, transaction.getAttrdId());
        ManagedObject transactionMo = moSet.findMo(transactionKey);

        ManagedObject settlementCcyMo = (ManagedObject) settlementCcyComboBox.getSelectedItem();
        // With no settlement currency selected, the last known settlementCurrencyId is kept and
        // compared.
        if (settlementCcyMo != null) {
            // Only a selected currency replaces the stored id.
            settlementCurrencyId = settlementCcyMo.get(TCurrencyType.ID);
        }
        if (settlementCurrencyId == instrumentCurrencyId) {// Transaction in Instr ccy
            // The field locks even on an editable card, since a cross of 1 is implied.
            tfStltCross.setEditable(false);
            moSet.update(transactionKey, ATTRTransactionType.SETTL_CURRENCY_CROSS, 1.);

        } else {
            // Editable only when the card is neither read-only nor locked.
            tfStltCross.setEditable(!readOnly && !isDataLocked());
            // Restores the bean's stored cross rather than keeping a value the user typed into the
            // record.
            moSet.update(transactionKey, ATTRTransactionType.SETTL_CURRENCY_CROSS, transaction.getAttrdStltCrossCur());
        }

        // Re-selecting the transaction pushes the updated cross to the bound editors and
        // listeners.
        if (transactionMo != null) {
            this.selectionHandler.select(transactionMo);
        }
    }

    /**
     * Sets the portfolio cross to 1 and locks the field when the portfolio and instrument
     * currencies match. Otherwise the field becomes editable and gets the cross held by the bean.
     */
    private void setPortfolioCross() {
        // Writes go to the record so the bound tfPtfCross shows the new value.
        Key transactionKey = KeyBuilder.createSingle(ATTRTransactionType.INSTANCE, transaction.getAttrdId());

        if (portfolioCurrencyId == instrumentCurrencyId) {
            tfPtfCross.setEditable(false);
            // Example: a EUR portfolio holding a EUR instrument gets a portfolio cross of exactly
            // 1.
            moSet.update(transactionKey, ATTRTransactionType.CURRENCY_CROSS, 1.);
        } else {
            tfPtfCross.setEditable(!readOnly && !isDataLocked());
            // Otherwise the cross stored in the bean comes back, overwriting any value typed into
            // the record.
            moSet.update(transactionKey, ATTRTransactionType.CURRENCY_CROSS, transaction.getAttrdCrossCurrency());
        }
    }

    /**
     * Recalculates the gross, net and exposure amounts in instrument, settlement and portfolio currencies.
     */
    private void refreshCalcul() {

        // Recomputes the amounts from quantity, price and the two crosses. Both crosses divide the
        // instrument amount, so either cross at zero or NaN stops the step before anything is
        // written. Example: quantity 100, price 12.5, settlement cross 1.25 and portfolio cross
        // 0.8 give gross 1250 in the instrument currency, 1000 in the settlement currency and
        // 1562.5 in the portfolio currency.
        Key transactionKey = KeyBuilder.createSingle(ATTRTransactionType.INSTANCE, transaction.getAttrdId());
        // Reads the record, not the bean, so values edited but not saved are used.
        ManagedObject transactionMo = moSet.findMo(transactionKey);

        // The crosses are read as the bound fields or setSettlementCross and setPortfolioCross
        // left them.
        double crossStlt = DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.SETTL_CURRENCY_CROSS));
        double crossPtf = DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.CURRENCY_CROSS));

        // A zero cross would turn the divisions below into infinities, so the user is sent back to
        // the missing cross instead.
        if (isZeroOrNan(crossStlt, "msg.transac.noSettlementCrossCurrency")) {
            // Focus goes to the cross that needs a value, and nothing is written.
            tfStltCross.requestFocus();
            return;
        }
        if (isZeroOrNan(crossPtf, "msg.transac.noPortfolioCrossCurrency")) {
            tfPtfCross.requestFocus();
            return;
        }

        // Calculate Quantity X Price (In Instrument Currency)

        double price = 0.;
        // Only a non-null price is read.
        if (transactionMo.get(ATTRTransactionType.PRICE) != null) {
            price = DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.PRICE));
        }

        double quantity = 0.;
        if (transactionMo.get(ATTRTransactionType.QUANTITY) != null) {
            quantity = DoubleUtils.getDouble(transactionMo.get(ATTRTransactionType.QUANTITY));
        }

        // A missing price or quantity counts as 0, so the gross amounts come out as 0 rather than
        // null.
        final double grossAmountInstr = quantity * price;
        // Each amount is rounded to two decimals as it is written, while the unrounded value feeds
        // the next step.
        moSet.update(transactionKey, ATTRTransactionType.GROSS_VALUE_INSTR_CUR, roundDecimal(grossAmountInstr));

        // Gross amount Instrument/Settlement currencies Cross
        final double grossAmountStlt = (grossAmountInstr) / crossStlt;
        // The gross amount in the settlement currency is the instrument amount divided by the
        // settlement cross.
        moSet.update(transactionKey, ATTRTransactionType.GROSS_VALUE_SETTL_CUR, roundDecimal(grossAmountStlt));
        // Example: 1250 divided by a portfolio cross of 0.8 gives 1562.5.
        final double grossAmountPtf = grossAmountInstr / crossPtf;
        moSet.update(transactionKey, ATTRTransactionType.GROSS_VALUE_PORTF_CUR, roundDecimal(grossAmountPtf));

        // Calculate Net

        refreshNetAmount(crossStlt, crossPtf, grossAmountStlt);

        // Calculate Exposures

        moSet.update(transactionKey, ATTRTransactionType.EXPO_VALUE_INSTR_CUR, roundDecimal(grossAmountInstr));
        // Exposure is set to the gross amount and does not include fees.
        moSet.update(transactionKey, ATTRTransactionType.EXPO_VALUE_PORTF_CUR, roundDecimal(grossAmountPtf));

        // Selecting the transaction again fires the selection listeners, which refreshes the
        // reporting cross shown for the new net values.
        selectionHandler.select(transactionMo);
    }

    /**
     * Takes the crosses and the unrounded settlement gross from refreshCalcul and writes the three
     * net amounts into the record.
     */
    private void refreshNetAmount(double crossStlt, double crossPtf, double grossAmountStlt) {

        // Works on the transaction record held in moSet, not on the Transaction bean, so it sees
        // edits the user has not saved yet.
        Key transactionKey = KeyBuilder.createSingle(ATTRTransactionType.INSTANCE, transaction.getAttrdId());
        ManagedObject transactionMo = moSet.findMo(transactionKey);

        // Fees are in the settlement currency, so they are applied to the settlement gross.
        Double fees = transactionMo.get(ATTRTransactionType.FEES_AMOUNT_SETTL_CUR);
        if (fees == null) {
            fees = 0.;
        }
        // The transaction type is copied from the combo into the bean for the category checks,
        // because equalsTransactionCategory reads the category from the bean. The previous type
        // is put back afterwards.
        Integer previousTransactionTypeId = transaction.getTransactionTypeId();
        // The combo's type goes into the bean only for the category checks below.
        updateTransactionTypeId();

        // Net amount: fees are deducted for sale-like categories and added for purchase-like categories
        Double netAmountStlt = null;
        // Example: gross 1000 with fees 10 in the settlement currency gives a net of 990 for a
        // sale and 1010 for a purchase. Any category not listed leaves the net null.
        if (equalsTransactionCategory(TTransactionCategoryType.SALE.getExtCode(), TTransactionCategoryType.INCOME.getExtCode(),
                TTransactionCategoryType.REDEMPTION.getExtCode(), TTransactionCategoryType.FEES.getExtCode())) {
            netAmountStlt = grossAmountStlt - fees;
        } else if (equalsTransactionCategory(TTransactionCategoryType.PURCHASE.getExtCode(), TTransactionCategoryType.TRANSFER.getExtCode(),
                TTransactionCategoryType.SUBSCRIPTION.getExtCode())) {
            netAmountStlt = grossAmountStlt + fees;
        }
        // Puts back the type read before the checks, so the bean's type only changes on save.
        transaction.setTransactionTypeId(previousTransactionTypeId);

        // The settlement net is turned back into the instrument currency by multiplying by the
        // settlement cross. Example: 990 × 1.25 = 1237.5.
        Double netTradeInInstrCur = DoubleUtils.multiply(netAmountStlt, crossStlt);

        // Set values

        if (netTradeInInstrCur == null) {
            // No category matched, so the instrument net is cleared rather than left stale.
            moSet.update(transactionKey, ATTRTransactionType.NET_VALUE_INSTR_CUR, null);

        } else {
            moSet.update(transactionKey, ATTRTransactionType.NET_VALUE_INSTR_CUR, roundDecimal(getDouble(netTradeInInstrCur)));
        }

        if (netAmountStlt != null) {
            // Example: a settlement net of 990 is written as 990, rounded to two decimals.
            moSet.update(transactionKey, ATTRTransactionType.NET_VALUE_SETTL_CUR, roundDecimal(getDouble(netAmountStlt)));
        } else {
            moSet.update(transactionKey, ATTRTransactionType.NET_VALUE_SETTL_CUR, null);
        }

        // The portfolio net stays NaN when the portfolio cross is 0. Unlike the other amounts it
        // is stored without rounding.
        Double netAmountPtf = Double.NaN;
        // Example: an instrument net of 1237.5 with a portfolio cross of 0.8 gives 1546.875,
        // stored unrounded.
        if (crossPtf != 0) {
            netAmountPtf = DoubleUtils.divide(
                    netTradeInInstrCur,
                    getDouble(crossPtf));

        }

        moSet.update(transactionKey, ATTRTransactionType.NET_VALUE_PORTF_CUR, netAmountPtf);
    }

    private boolean isZeroOrNan(double value, String messageKey) {
        // NaN also counts, so a cross that could not be read is reported the same way as a zero
        // cross.
        if (Double.isNaN(value) || value == 0) {
            // The message key picks the error text for the missing cross.
            MessageDialog.showMessageDialog(this, Message.error(messageKey));
            return true;
        }
        return false;
    }

    /**
     * Looks up the category of the bean's transaction type and tests it against the given codes. A
     * lookup failure shows the error and counts as no match.
     */
    private boolean equalsTransactionCategory(String... categories) {

        try {
            // The map is fetched from the delegate on each call. It is keyed by transaction type
            // id and holds category codes.
            Map transactionTypeCategoryMap = transDelegate.getTransactionTypeCategoryMap();
            // A type missing from the map gives a null category, which matches nothing.
            String categoryValue = (String) transactionTypeCategoryMap.get(transaction.getTransactionTypeId());
            for (String category : categories) {
                // Called on the expected code, so a null category simply fails to match.
                if (category.equals(categoryValue)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            // A failure is shown to the user, and the method then returns false.
            ExceptionDialog.showException(ex);
        }
        return false;
    }

    private ManagedObject getPortfolioCurrencyMo(ManagedObject portfMo) {
        // Follows the portfolio's currency link to its currency record in moSet. Null is possible
        // if that currency is not loaded.
        return MoLinkUtils.findTargetMo(portfMo, PortfolioType.CURRENCY_ID, moSet);
    }

    /**
     * Enables the fields unless the card is read-only, the data is locked or the transaction belongs to an aggregated parent portfolio.
     * @param isAggregatedParentPtf true if Transaction is an Aggregated Parent Ptf
     */
    private void enableComponents(boolean isAggregatedParentPtf) {

        // Example: an editable card whose trade date falls in a locked period gets false here, and
        // every field below is disabled.
        final boolean isEnabled = !readOnly && !isDataLocked() && !isAggregatedParentPtf;

        tfPrice.setEnabled(isEnabled);

        tfQuantity.setEnabled(isEnabled);
        tfOrderCode.setEnabled(isEnabled);
        // The trade code is made non-editable instead of disabled, and is greyed when locked.
        tfTradeCode.setEditable(isEnabled);
        if (!isEnabled)
            tfTradeCode.setBackground(Color.lightGray);

        instrumentComboBox.setEnabled(isEnabled);
        // The portfolio stays fixed for existing transactions even when everything else is
        // enabled.
        portfolioComboBox.setEnabled(isEnabled && isCreateTransaction);
        cbTradeDate.setEnabled(isEnabled);
        originalBookingDate.setEnabled(isEnabled);
        cbStltDate.setEnabled(isEnabled);
        settlementCcyComboBox.setEnabled(isEnabled);
        transactionTypeComboBox.setEnabled(isEnabled);
        holdingTypeComboBox.setEnabled(isEnabled);

        tfNetInstrCur.setEnabled(isEnabled);
        tfPnlIntrCur.setEnabled(isEnabled);
        tfExpInstrCur.setEnabled(isEnabled);
        tfGrossInstrCur.setEnabled(isEnabled);

        tfFeesAmntStltCur.setEnabled(isEnabled);
        tfGrossStltCur.setEnabled(isEnabled);
        tfNetStltCur.setEnabled(isEnabled);
        tfStltCross.setEnabled(isEnabled);

        tfExpPtfCur.setEnabled(isEnabled);
        tfExpPtfCur.setEnabled(isEnabled);
        tfGrossPtfCur.setEnabled(isEnabled);
        tfPnlPtfCur.setEnabled(isEnabled);
        tfNetPtfCur.setEnabled(isEnabled);
        tfPtfCross.setEnabled(isEnabled);

        // Disabling the table blocks interaction with the cash rows.
        cashTransactionsTable.setEnabled(isEnabled);

        tfTradeCommission.setEnabled(isEnabled);
        tfTradeBrokerFee.setEnabled(isEnabled);
        tfTradeBrokerFeesRate.setEnabled(isEnabled);
        tfTradeOtherFeesQty.setEnabled(isEnabled);

        cbActor.setEnabled(isEnabled);
        cbBroker.setEnabled(isEnabled);
        cbCounterPart.setEnabled(isEnabled);
        cbCustodian.setEnabled(isEnabled);
        cbFeesCur.setEnabled(isEnabled);

        tfCancellingCode.setEnabled(isEnabled);

        tfTradeAccruedIntRate.setEnabled(isEnabled);
        tfTradeUnitCostPortfCur.setEnabled(isEnabled);

        cbSettlementMode.setEnabled(isEnabled);
        tfTradeVatAmt.setEnabled(isEnabled);
        cbMarketLocation.setEnabled(isEnabled);

        tfTradeAccruedIntAmount.setEnabled(isEnabled);
        tfTradeAccruedIntAmountInstrCur.setEnabled(isEnabled);

        tfFreeCarac1.setEnabled(isEnabled);
        tfFreeCarac2.setEnabled(isEnabled);
        tfFreeCarac3.setEnabled(isEnabled);
        tfFreeCarac4.setEnabled(isEnabled);

        tfFreeValue1.setEnabled(isEnabled);
        tfFreeValue2.setEnabled(isEnabled);
        tfFreeValue3.setEnabled(isEnabled);

        cbFreeDate1.setEnabled(isEnabled);
        cbFreeDate2.setEnabled(isEnabled);
        cbFreeDate3.setEnabled(isEnabled);

        // The revaluation and weighting combos are reached through their wrappers.
        revaluationStatus.getComboBox().setEnabled(isEnabled);

        weightingRuleMoCombo.getComboBox().setEnabled(isEnabled);

        btApprove.setEnabled(isEnabled);
        // The cancel button is always enabled. Its label becomes Close when nothing can be edited.
        btCancel.setText(ATRResource.getString(isEnabled ? "button.Cancel" : "button.Close"));
        btActivate.setEnabled(isEnabled);
        btRecompute.setEnabled(isEnabled);

    }

    /**
     * With no transaction set, nothing is locked.
     */
    private boolean isDataLocked() {
        if (transaction != null) {
            // Uses the bean's stored trade date and portfolio, not the values shown in the
            // widgets.
            Date tradeDate = transaction.getAttrdDate();
            Integer portfolioId = transaction.getAtPtfId();
            return lockDateManager.isLockedDate(portfolioId, tradeDate);
        }
        return false;
    }

    /**
     * Helper Round
     * @param value raw value
     * @return rounded value 2 decimal
     */
    private static double roundDecimal(double value) {
        // NaN is returned unchanged, so a missing result stays visible as NaN instead of being
        // rounded.
        if (Double.isNaN(value))
            return value;

        // Example: 1562.5 stays 1562.5, because only the digits after the second decimal change.
        return DoubleUtils.round(value, ROUND_DECIMAL);
    }

    private static JLabel createBoldLabel(String keyLabel) {
        // The label text comes from the resource bundle.
        JLabel label = new JLabel(ATRResource.getString(keyLabel));
        Font font = label.getFont();
        // The XOR toggles bold, so a font that is already bold comes out plain.
        label.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
        return label;
    }

    private static GUITextField createReadOnlyTextField(String name) {
        // Used for the id and currency boxes. They are filled only by code and never edited by the
        // user.
        GUITextField textField = new GUITextField();
        textField.setEditable(false);
        textField.setBackground(Color.lightGray);
        textField.setName(name);
        return textField;
    }

    /**
     * Compares the quantity text from when focus was gained with the text when focus is lost.
     * Leaving the field without a change keeps the status.
     */
    private class QuantityFocusListener implements FocusListener {

        /**
         * Holds the quantity text from the last focus gain. It is null until the field first gains
         * focus.
         */
        private String previousValue;

        @Override
        public void focusGained(FocusEvent e) {
            // Saves the text, so a later comparison only sees changes made during this visit.
            this.previousValue = tfQuantity.getText();
        }

        @Override
        public void focusLost(FocusEvent e) {
            String currentValue = tfQuantity.getText();
            // Compares text, not numbers, so retyping a value with a different format counts as a
            // change.
            if (!StringUtils.equals(currentValue, previousValue)) {
                revaluationStatus.setSelectedValue(TRevaluationStatusType.NEED_REVALUATION);
            }
        }
    }
}
