/*
 * Form for viewing and editing one cash transaction, shown in a dialog with Activate, Save and
 * Cancel buttons. The constructor loads portfolios and cached typologies into one object set, then
 * builds every combo through a single editor factory. That factory shares a selection handler
 * whose listeners link portfolio, instrument, currency and revaluation status. setCashTransaction
 * must run before the user interacts, because it copies the transaction into the widgets. Save or
 * Activate validates the widgets, writes them back into the same transaction object and runs the
 * apply functor, which decides whether the dialog closes. Save and edit fields are disabled when
 * the panel is read-only or the transaction's trade date is locked for its portfolio.
 */
package com.brabetor.attrib.client.panels.transaction;

import com.brabetor.attrib.client.panels.revaluation.ApplyFunctor;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.datamgt.WSDataMgtProxyFactory;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.NotNullMoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.textfield.GUIDecimalFormattedField;
import com.brabetor.gui.textfield.GUIFormattedField;
import com.brabetor.interfaces.datamgt.types.model.performances.CashTransaction;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.THoldingTypeLgType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;
import com.brabetor.metamodel.typology.TTransactionTypeLgType;
import com.brabetor.metamodel.typology.TTransactionTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The panel is its own listener for all three buttons. Its editing state is the cashTransaction
 * field, which actionPerformed overwrites in place from the widgets.
 */
public class CashTransactionCard extends ATRRubricPanel implements ActionListener {

	private final static Log LOG = LogFactory.getLog(CashTransactionCard.class);

	/**
	 * Formatted in the constructor to show 2 to 5 fraction digits; actionPerformed parses its text
	 * after removing commas.
	 */
	private final GUIDecimalFormattedField tfQuantity = new GUIDecimalFormattedField(GUIFormattedField.Style.DECIMAL);

	private final GUIDateComboBox cbTradeDate = new GUIDateComboBox();

	private final GUINumericField portfCurrencyAmount = new GUINumericField(3);

	/**
	 * Cleared whenever a portfolio is selected while creating, and editable only while the
	 * reporting currency combo has a selection.
	 */
	private final GUINumericField reportingCurrencyAmount = new GUINumericField(3);

	/**
	 * Stays null until showDialog, and actionPerformed runs the apply functor or disposes only
	 * when it is set.
	 */
	private ATRDialog dialog = null;

	private final JButton btApprove = new RedToolTipButton(ATRResource.getString("button.Save"));

	private final JButton btCancel = new JButton(ATRResource.getString("button.Cancel"));

	/**
	 * Toggles the alive status on click; setCashTransaction relabels it Unactivate when the
	 * transaction is enabled.
	 */
	private final JButton btActivate = new RedToolTipButton(ATRResource.getString("button.Activate"));

	/**
	 * Set to NEED_REVALUATION by listeners when a transaction loaded as UNVALIDATED is edited.
	 */
	private final RevaluationStatusMoComboBox revaluationStatus;

	private final WeightingRuleMoCombo weightingRuleMoCombo;

	private final GUIDateComboBox originalBookingDate = new GUIDateComboBox();

	/**
	 * The transaction that is edited in the panel
	 */
	private CashTransaction cashTransaction;

	/**
	 * Answers whether a portfolio's date is locked, and supplies that portfolio's locking date for
	 * the tooltip.
	 */
	private final PortfolioDataLockingManager dataLockingManager;

	private final boolean readOnly;

	private final MoAccess moAccess;

	/**
	 * Backing set for every combo: currencies, transaction, instrument and holding types, and
	 * portfolios from loadData, plus cash instruments put in by createLayout.
	 */
	private MoSet moSet;

	private JMoEditorFactory editorFactory;

	/**
	 * Shared with the editor factory, so a selection in a combo notifies the portfolio, instrument
	 * and transaction-type listeners registered here.
	 */
	private final MoSelectionHandler selectionHandler;

	private JMoComboBox transactionTypeComboBox;

	private JMoComboBox holdingTypeComboBox;

	private JMoComboBox currencyComboBox;

	private JMoFilterableCombo portfolioComboBox;

	private JMoFilterableCombo instrumentComboBox;

	/**
	 * False unless setCreateTransaction sets it. When true, the portfolio combo is enabled and
	 * Save requires a selected portfolio.
	 */
	private boolean createTransaction;

	/**
	 * Set by showDialog. Run on Save or Activate, and its isCommit result decides whether the
	 * dialog closes.
	 */
	private ApplyFunctor applyFunctor;

	private JMoComboBox reportingCurrencyComboBox;

	/**
	 * The order is required: loadData fills moSet before createLayout builds the editor factory on
	 * it, and enableComponents needs the combos that createLayout creates. cashTransaction is
	 * still null here, so the currency combo ends up disabled and no lock applies.
	 */
	public CashTransactionCard(final PortfolioDataLockingManager dataLockingManager, boolean isReadOnly,
			MoAccess moAccess) {
		this.dataLockingManager = dataLockingManager;
		this.readOnly = isReadOnly;
		this.moAccess = moAccess;
		this.weightingRuleMoCombo = new WeightingRuleMoCombo(moAccess);
		this.revaluationStatus = new RevaluationStatusMoComboBox(moAccess.getLocale(), moAccess.getDescriptionHandler());
		btApprove.setIcon(IconsResource.getImageIcon("button.ok.icon"));
		btApprove.addActionListener(this);
		btActivate.addActionListener(this);
		btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
		btCancel.addActionListener(this);
		JComponentUtils.resizeComponent(btActivate, new Dimension(80, 23));
		tfQuantity.getDecimalFormat().setMinimumFractionDigits(2);
		tfQuantity.getDecimalFormat().setMaximumFractionDigits(5);
		tfQuantity.setName("tfQuantity"); // NOI18N
		// Rechecks the lock on every trade-date change, using the portfolio stored in the
		// transaction rather than the selected one, so it depends on setCashTransaction having
		// run. When locked, both buttons are disabled and their tooltip is the locked-date message
		// followed by the formatted locking date.
		cbTradeDate.addActionListener(e -> {
			final Date tradeDate = cbTradeDate.getDate();
			Integer portfolioId = cashTransaction.getPortfolioId();
			if (dataLockingManager.isLockedDate(portfolioId, tradeDate)) {
				btApprove.setEnabled(false);
				btActivate.setEnabled(false);
				String text = ATRResource.getString("transaction.locked.date")
						+ ATRFormat.getDateFormatInstance().format(dataLockingManager.getLockingDate(portfolioId));
				btApprove.setToolTipText(text);
				btActivate.setToolTipText(text);
			} else {
				// When unlocked, the buttons go back to what read-only mode allows, and the lock
				// tooltip is removed.
				btApprove.setEnabled(!readOnly);
				btActivate.setEnabled(!readOnly);
				btApprove.setToolTipText(null);
				btActivate.setToolTipText(null);
			}
		});
		revaluationStatus.getComboBox().setEnabled(!isReadOnly);
		selectionHandler = new MoSelectionHandler();
		loadData();
		createLayout();
		enableComponents();
		// When creating, choosing a portfolio discards any entered reporting amount. In every
		// mode, the amount can be typed only if a reporting currency is selected.
		selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) mo -> {
			if (createTransaction) {
				reportingCurrencyAmount.setValue(null);
			}
			reportingCurrencyAmount.setEditable(reportingCurrencyComboBox.getSelectedMo() != null);
		});
	}

	/**
	 * Load all the data needed.
	 */
	private void loadData() {
		moAccess.useFiltering(PortfolioType.INSTANCE);
		// Reads only the name, code, currency and reporting-currency columns of portfolios that
		// match the standard constraint.
		List<ManagedObject> portfMos = moAccess.startQuery(PortfolioType.INSTANCE,
				PortfolioConstraints.getAttribStandardConstraint()).select(PortfolioType.NAME)
				.select(PortfolioType.CODE)
				.select(PortfolioType.CURRENCY_ID)
				.select(PortfolioType.REPORTING_CURRENCY_ID)
				.execute();
		// Instruments are absent at this point; createLayout adds them with reset after the
		// instrument combo exists.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(new ObjectType[]{TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
						TTransactionTypeType.INSTANCE,
						TTransactionTypeLgType.INSTANCE,
						TInstrumentTypeType.INSTANCE,
						THoldingTypeType.INSTANCE,
						THoldingTypeLgType.INSTANCE}))
				.addAll(portfMos)
				.getMoSet();
	}

	/**
	 * The glue and Activate both carry horizontal weight, which pushes the buttons to the right in
	 * the order Activate, Save, Cancel.
	 */
	private JPanel createPnCommand() {
		JPanel pnCommand = new JPanel(new GridBagLayout());
		pnCommand.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		pnCommand.add(btActivate, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		pnCommand.add(btApprove, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		pnCommand.add(btCancel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		return pnCommand;
	}

	/**
	 * Create transactionTypes ComboBox.
	 *
	 * @return JComboBox
	 */
	private JComboBox createTransactionTypeComboBox() {
		transactionTypeComboBox = editorFactory.getSelectionComboBox(TTransactionTypeType.EXT_NAME, MoFilter.ALL, false,
				SelectionChange.NULL);
		return transactionTypeComboBox;
	}

	/**
	 * Create holdingTypes ComboBox.
	 *
	 * @return JComboBox
	 */
	private JComboBox createHoldingTypeComboBox() {
		holdingTypeComboBox =
				editorFactory.getSelectionComboBox(THoldingTypeType.EXT_NAME, MoFilter.ALL, false, SelectionChange.NULL);
		return holdingTypeComboBox;
	}

	/**
	 * Compose all components of the panel.
	 */
	private void createLayout() {
		// Must exist before any combo is built. Every editor it creates is bound to moSet and
		// selectionHandler.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
		// allowNull lets the instrument combo have no selection; actionPerformed then refuses to
		// save.
		JMoFilterableComboBuilder filterableComboBuilder =
				JMoFilterableComboBuilder.initWith(InstrumentType.NAME).withRenderOptimization(JMoFilterableComboModel.RenderOptimization.DONT_SORT_AND_APPLY_MAX_SIZE)
						.withSwitchStringification().allowNull();
		instrumentComboBox = editorFactory.getFilterableComboBox(filterableComboBuilder);
		instrumentComboBox.setName("cbInstrument");
		cbTradeDate.setName("cbTradeDate");
		reportingCurrencyComboBox = (JMoComboBox) editorFactory.getEditor(PortfolioType.REPORTING_CURRENCY_ID, false, true);
		reportingCurrencyAmount.setName("reportingCurrencyAmount");

		// The create methods called inside this chain are what assign portfolioComboBox,
		// currencyComboBox, transactionTypeComboBox and holdingTypeComboBox, so those fields are
		// null before this statement.
		add(GUIGridPanelBuilder.init().add(moAccess.getDescriptionHandler().getName(PortfolioType.INSTANCE),
				createPortfolioComboBox()).newRow().addWithResourceLabel("Instrument",
				instrumentComboBox).newRow().addWithResourceLabel("Currency",
				createCurrencyCombo()).newRow().addWithResourceLabel("TRANSACTION_TYPE",
				createTransactionTypeComboBox()).newRow().addWithResourceLabel("NET_QTY",
				tfQuantity).newRow().addWithResourceLabel("TRADE_DATE",
				cbTradeDate).newRow().addWithResourceLabel("CashTransactionCard.OriginalBookingDate",
				originalBookingDate).newRow().addWithResourceLabel("NET_PORTF_CUR",
				portfCurrencyAmount).newRow().addWithResourceLabel("TransactionCard.PortfolioReportingCur",
				reportingCurrencyComboBox).newRow().addWithResourceLabel("NET_REPORT_CUR",
				reportingCurrencyAmount).newRow().addWithResourceLabel("CashTransactionCard.WeightingRule",
				weightingRuleMoCombo.getComboBox()).newRow().addWithResourceLabel("TransactionCard.lbRevaluationStatus",
				revaluationStatus.getComboBox()).newRow().addWithResourceLabel("TransactionCard.HoldingType",
				createHoldingTypeComboBox()).getFilledPanel());
		// Choosing an instrument asks the instrument service for its currency and selects that
		// currency. Any failure is only logged, and the currency selection stays as it was.
		selectionHandler.addListener(InstrumentType.INSTANCE, (NotNullMoSingleSelectionListener) mo -> {
			try {
				Integer curId =
						WSDataMgtProxyFactory.getInstrumentService().getInstrumentCurrency(mo.get(InstrumentType.ID));
				final ManagedObject ccyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, curId));
				currencyComboBox.getModel().setSelectedItem(ccyMo);
			} catch (Exception ex) {
				LOG.error(ex);
			}
		});
		// Replaces the instrument objects in the set with the cash instruments, then refreshes the
		// combo so it lists them.
		moSet.reset(InstrumentType.INSTANCE, getInstrumentCashMosForComboBox());
		instrumentComboBox.refresh();
		// Kept disabled until setCashTransaction or enableComponents decides whether the currency
		// may be chosen.
		currencyComboBox.setEnabled(false);
	}

	/**
	 * Create portfolios ComboBox.
	 *
	 * @return JComboBox
	 */
	private JMoFilterableCombo createPortfolioComboBox() {
		portfolioComboBox = PortfolioComboBoxBuilder.init(editorFactory).get();
		return portfolioComboBox;
	}

	/**
	 * Create currencies ComboBox showing only the ISO code of each currency.
	 *
	 * @return JComboBox
	 */
	private JComboBox createCurrencyCombo() {
		currencyComboBox = CurrencyComboBuilder.init(editorFactory).withIsoCodeOnlyStringifier().getSelectionComboBox();
		return currencyComboBox;
	}

	/**
	 * This method has to be called in order to display the CashTransaction in the panel.
	 *
	 * @param cashTransaction
	 */
	public void setCashTransaction(CashTransaction cashTransaction) {
		// A null argument fails at the first getPortfolioId call. The object is kept, not copied,
		// so later saves mutate the caller's instance.
		this.cashTransaction = cashTransaction;
		// The weighting-rule combo receives the stored portfolio and transaction type ids before
		// its value is selected further down.
		weightingRuleMoCombo.setPortfId(cashTransaction.getPortfolioId());
		weightingRuleMoCombo.setTransactionTypeId(cashTransaction.getTransactionTypeId());
		ManagedObject portfMo =
				moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, cashTransaction.getPortfolioId()));
		// A portfolio absent from the loaded set, such as one outside the standard constraint,
		// leaves the portfolio combo empty.
		if (portfMo == null) {
			selectionHandler.clearSelection(PortfolioType.INSTANCE);
		} else {
			selectionHandler.select(portfMo);
		}
		instrumentComboBox.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE,
				cashTransaction.getInstrumentId())));
		ManagedObject transactionTypeMo =
				moSet.findMo(KeyBuilder.createSingle(TTransactionTypeType.INSTANCE, cashTransaction.getTransactionTypeId()));
		transactionTypeComboBox.getModel().setSelectedItem(transactionTypeMo);
		ManagedObject holdingTypeMo =
				moSet.findMo(KeyBuilder.createSingle(THoldingTypeType.INSTANCE, cashTransaction.getHoldTypeId()));
		holdingTypeComboBox.getModel().setSelectedItem(holdingTypeMo);
		tfQuantity.setDoubleValue(cashTransaction.getQuantity());
		cbTradeDate.setDate(cashTransaction.getTradeDate());
		originalBookingDate.setDate(cashTransaction.getOriginalBookingDate());
		portfCurrencyAmount.setValue(cashTransaction.getNetPortfolioCurrency());
		reportingCurrencyAmount.setValue(cashTransaction.getNetReportingCurrency());
		// Set after the instrument, so the stored currency is what stays shown even if selecting
		// the instrument made its listener pick another currency.
		final ManagedObject ccyMo =
				moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, cashTransaction.getCurrencyId()));
		currencyComboBox.getModel().setSelectedItem(ccyMo);
		if (cashTransaction.getAliveStatus() == TAttrStatutType.ENABLED.intValue()) {
			btActivate.setText(ATRResource.getString("button.Unactivate"));
		} else {
			btActivate.setText(ATRResource.getString("button.Activate"));
		}
		// Resized again after the label change so the button keeps the same 80 by 23 size for both
		// labels.
		JComponentUtils.resizeComponent(btActivate, new Dimension(80, 23));
		// Currency can be chosen only for a new transaction, shown by id -1. The enableComponents
		// call at the end of this method keeps this rule and also applies the read-only and lock state.
		this.currencyComboBox.setEnabled(cashTransaction.getCashTransactionId() == -1);
		this.revaluationStatus.setSelectedValue(cashTransaction.getRevaluationStatusId());

		// Captured once at load time. Only a transaction that was UNVALIDATED when loaded has its
		// status switched automatically by the listeners added below.
		int revaluationStatusId = cashTransaction.getRevaluationStatusId();
		boolean isAutomaticUpdate = (revaluationStatusId == TRevaluationStatusType.UNVALIDATED.intValue());

		// Each call registers a further trade-date listener, alongside the locking listener added
		// in the constructor.
		cbTradeDate.addActionListener(e -> {
			if (isAutomaticUpdate) {
				revaluationStatus.setSelectedValue(TRevaluationStatusType.NEED_REVALUATION);
			}
		});
		// Any transaction-type selection event, including a cleared one, marks the transaction as
		// needing revaluation.
		if (isAutomaticUpdate) {
			selectionHandler.addListener(TTransactionTypeType.INSTANCE, (MoSingleSelectionListener) mo -> revaluationStatus
					.setSelectedValue(TRevaluationStatusType.NEED_REVALUATION));
			addListenersForQuantityField();
		}
		weightingRuleMoCombo.setSelectedValue(cashTransaction.getWeightingRuleId());
		enableComponents();
	}

	/**
	 * Marks NEED_REVALUATION three ways: the field's action event, the Enter key, and losing focus
	 * with text that differs from when focus was gained.
	 */
	private void addListenersForQuantityField() {
		tfQuantity.addActionListener(e -> revaluationStatus.setSelectedValue(TRevaluationStatusType.NEED_REVALUATION));
		tfQuantity.addFocusListener(new QuantityFocusListener());
		tfQuantity.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					revaluationStatus.setSelectedValue(TRevaluationStatusType.NEED_REVALUATION);
				}
			}
		});
	}

	/**
	 * Returns the same object that actionPerformed updates, so after Save it holds the widget
	 * values even when the apply did not commit.
	 */
	public CashTransaction getCashTransaction() {
		return cashTransaction;
	}

	/**
	 * Display in a dialog the CashTransactionPanel
	 *
	 * @param parent
	 */
	public void showDialog(Component parent, ApplyFunctor applyFunctor) {
		// The owner is the parent itself if it is a Frame, otherwise its nearest Frame ancestor.
		// The title gains a locked suffix when the stored trade date is locked.
		this.applyFunctor = applyFunctor;
		final Frame frame = (Frame) (parent instanceof Frame ? parent : SwingUtilities.getAncestorOfClass(Frame.class,
				parent));
		String title = ATRResource.getString("SpeciesTransactions");
		if (isDataLocked()) {
			title += " (" + ATRResource.getString("locked.data") + ")";
		}
		dialog = new ATRDialog(frame, title, true);
		// The form sits in a scroll pane with the command row below it. The dialog is packed to
		// that size and then fixed.
		dialog.getMainContainer().add(new JScrollPane(this), BorderLayout.CENTER);
		dialog.getMainContainer().add(createPnCommand(), BorderLayout.SOUTH);
		dialog.pack();
		dialog.setResizable(false);
		GUIUtils.centerWindow(dialog);
		dialog.setVisible(true);
	}

    @Override
    public void actionPerformed(final ActionEvent evt) {
        if (Objects.equals(evt.getSource(), btApprove) || Objects.equals(evt.getSource(), btActivate)) {
            ManagedObject selectedPortfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            if (createTransaction && (selectedPortfMo == null)) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("dialog.msg.no.portfolio.transaction.selected"),
                        ATRResource.getString("label.warning"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (instrumentComboBox.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("CashTransactionCard.dlMissingIntrument.msg"),
                        ATRResource.getString("label.warning"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Stays -1 when no currency is selected. An existing transaction passes the check and
            // stores -1, for example id 42 saved with an empty currency combo.
            int currency = -1;
            final ManagedObject ccyMo = (ManagedObject) currencyComboBox.getSelectedItem();
            if (ccyMo != null) {
                currency = ccyMo.get(TCurrencyType.ID);
            }
            if ((cashTransaction.getCashTransactionId() == -1) && (currency == -1)) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("Message.TransactionCurrencyNotFound"),
                        ATRResource.getString("label.warning"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            cashTransaction.setCurrencyId(currency);
            if (cbTradeDate.getDate() == null) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("Message.TransactionDateNotFound"),
                        ATRResource.getString("label.warning"), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Only Activate flips the alive status, ENABLED to DISABLED or back. Save keeps the
            // current status.
            if (Objects.equals(evt.getSource(), btActivate)) {
                if (cashTransaction.getAliveStatus() == TAttrStatutType.ENABLED.intValue()) {
                    cashTransaction.setAliveStatus(TAttrStatutType.DISABLED);
                } else {
                    cashTransaction.setAliveStatus(TAttrStatutType.ENABLED);
                }
            }
            // selectedPortfMo is checked for null only when createTransaction is set; when editing
            // with no portfolio selected, the transaction keeps its stored portfolio.
            if (selectedPortfMo != null) {
                cashTransaction.setPortfolioId(selectedPortfMo.get(PortfolioType.ID));
            }
            // The earlier null check on the instrument combo guarantees a selection here.
            cashTransaction.setInstrumentId(instrumentComboBox.getSelectedItem().get(InstrumentType.ID));
            setTransactionTypeId();
            setHoldingTypeId();
            // Commas are stripped first, so the text 1,234.50 is parsed as 1234.5.
            cashTransaction.setQuantity(
                    DoubleUtils.getDouble(DoubleUtils.parseDouble(tfQuantity.getText().replace(",", ""))));
            cashTransaction.setTradeDate(cbTradeDate.getDate());
            cashTransaction.setOriginalBookingDate(originalBookingDate.getDate());
            cashTransaction.setNetPortfolioCurrency(portfCurrencyAmount.getValue());
            cashTransaction.setNetReportingCurrency(reportingCurrencyAmount.getValue());
            cashTransaction.setRevaluationStatusId(revaluationStatus.getSelectedValue());
            cashTransaction.setWeightingRuleId(weightingRuleMoCombo.getSelectedValue());
            // Exceptions from the apply are shown to the user, and isCommit is still consulted
            // afterwards. The dialog closes only on commit; otherwise it stays open with the
            // transaction already updated.
            if (dialog != null) {
                try {
                    applyFunctor.run();
                } catch (Exception e) {
                    ExceptionDialog.showException(e);
                }
                if (applyFunctor.isCommit()) {
                    dialog.dispose();
                }
            }
        } else if (Objects.equals(evt.getSource(), btCancel)) {
            // Closes without reading the widgets, but changes written by an earlier uncommitted
            // Save remain in the transaction.
            if (dialog != null) {
                dialog.dispose();
            }
        }
    }


	/**
	 * Returns MO_UNDEFINED instead of null, so setTransactionTypeId always has an object to read
	 * the id from.
	 */
	private ManagedObject getSelectedTransactionTypeMo() {
		ManagedObject transactionTypeMo = (ManagedObject) transactionTypeComboBox.getSelectedItem();
		if (transactionTypeMo == null) {
			return TTransactionTypeType.MO_UNDEFINED;
		}
		return transactionTypeMo;
	}

	/**
	 * Falls back to the holding type whose id is DEFAULT_TYPE_ID, or to null when the set holds no
	 * such type.
	 */
	private ManagedObject getSelectedHoldingTypeMo() {
		ManagedObject holdingTypeMo = (ManagedObject) holdingTypeComboBox.getSelectedItem();
		if (holdingTypeMo == null) {
			return moSet.find(THoldingTypeType.INSTANCE, THoldingTypeType.ID,
					THoldingTypeType.DEFAULT_TYPE_ID).getFirstOrNull();
		}
		return holdingTypeMo;
	}


	private void setTransactionTypeId() {
		ManagedObject transactionTypeMo = getSelectedTransactionTypeMo();
		cashTransaction.setTransactionTypeId(transactionTypeMo.get(TTransactionTypeType.ID));
	}

	private void setHoldingTypeId() {
		ManagedObject holdingTypeMo = getSelectedHoldingTypeMo();
		cashTransaction.setHoldingTypeId(holdingTypeMo.get(THoldingTypeType.ID));
	}

	/**
	 * Disable components depending on the readonly mode of the panel and on the data locking
	 */
	private void enableComponents() {
		boolean isEnabled = (!readOnly && !isDataLocked());
		btApprove.setEnabled(isEnabled);
		btActivate.setEnabled(isEnabled);
		// The label is "Cancel" when editing is allowed and "Close" when it is not.
		this.btCancel.setText(ATRResource.getString(isEnabled ? "button.Cancel" : "button.Close"));
		tfQuantity.setEnabled(isEnabled);
		portfolioComboBox.setEnabled(isEnabled && createTransaction);
		instrumentComboBox.setEnabled(isEnabled);
		transactionTypeComboBox.setEnabled(isEnabled);
		holdingTypeComboBox.setEnabled(isEnabled);
		cbTradeDate.setEnabled(isEnabled);
		originalBookingDate.setEnabled(isEnabled);
		portfCurrencyAmount.setEnabled(isEnabled);
		reportingCurrencyAmount.setEnabled(isEnabled);
		currencyComboBox.setEnabled(isEnabled && cashTransaction != null
				&& cashTransaction.getCashTransactionId() == -1);
		weightingRuleMoCombo.getComboBox().setEnabled(isEnabled);
		revaluationStatus.getComboBox().setEnabled(isEnabled);
	}

	/**
	 * Reports false while no transaction is set, so the constructor's call restricts controls only
	 * through read-only mode.
	 */
	private boolean isDataLocked() {
		if (cashTransaction != null) {
			Date tradeDate = cashTransaction.getTradeDate();
			Integer portfolioId = cashTransaction.getPortfolioId();
			return dataLockingManager.isLockedDate(portfolioId, tradeDate);
		}
		return false;
	}

	/**
	 * Enables the portfolio combo from the flag alone, without read-only or lock state. Those are
	 * combined only by a later enableComponents call, such as the one at the end of
	 * setCashTransaction.
	 */
	public void setCreateTransaction(boolean createTransaction) {
		this.createTransaction = createTransaction;
		this.portfolioComboBox.setEnabled(createTransaction);
	}

	/**
	 * Keeps the text from when focus was gained. Changing 10.00 to 12.00 and leaving the field
	 * marks NEED_REVALUATION, while leaving it unchanged does not.
	 */
	private class QuantityFocusListener implements FocusListener {

		private String previousValue;

		@Override
		public void focusGained(FocusEvent e) {
			previousValue = tfQuantity.getText();
		}

		@Override
		public void focusLost(FocusEvent e) {
			String currentValue = tfQuantity.getText();
			if (!StringUtils.equals(currentValue, previousValue)) {
				revaluationStatus.setSelectedValue(TRevaluationStatusType.NEED_REVALUATION);
			}
		}
	}

	/**
	 * The cash category id comes from the first parameter row whose name matches the cash category
	 * parameter. When no row exists, the string stays as initialised, and -1 is passed to
	 * IntegerUtils.get as the default.
	 */
	private MoList getInstrumentCashMosForComboBox() {
		String parameterValues = "";
		MoList paramMos =
				moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME,
						ATTRParamType.MO_CASH_CATEGORY.getParamName())).selectAll().execute();
		if (paramMos.isNotEmpty()) {
			ManagedObject paramMo = paramMos.get(0);
			parameterValues = paramMo.get(ATTRParamType.ATTR_VALUE);
		}
		int cashCategoryParam = IntegerUtils.get(parameterValues, -1);
		// Keeps the ids of instrument types whose category equals that id. The query below loads
		// only the name and internal code of instruments of those types.
		final Set<Integer> instrumentTypeCashIds =
				moSet.getAll(TInstrumentTypeType.INSTANCE,
						new MoFieldFilter(TInstrumentTypeType.INSTR_CATEGORY_TYPE_ID, cashCategoryParam))
						.getUniqueValues(TInstrumentTypeType.ID);
		return moAccess.startQuery(InstrumentType.INSTANCE,
				Constraints.in(InstrumentType.INSTR_TYPE_ID, instrumentTypeCashIds)).select(InstrumentType.NAME)
				.select(InstrumentType.INTERNAL_CODE)
				.execute();
	}


}
