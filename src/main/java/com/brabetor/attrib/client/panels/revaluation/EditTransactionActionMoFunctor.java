/*
 * Opens the edit card for a transaction row picked on the revaluation screen, and ignores rows
 * without a transaction id, portfolio id or date. A cash row linked to a stock transaction opens
 * the stock card for the linked transaction, with the cash transaction loaded beside it. An
 * unlinked cash row opens the cash card, and any other row opens the stock card. Each editor gets
 * a fresh delegate set to cash or stock mode; the card edits a clone, and the loaded original goes
 * to the apply functor passed to showDialog. Any exception is reported to the user and logged.
 */
package com.brabetor.attrib.client.panels.revaluation;

import com.brabetor.attrib.client.panels.transaction.CashTransactionCard;
import com.brabetor.attrib.client.panels.transaction.TransactionCard;
import com.brabetor.client.datamgt.dataaccess.TransactionDelegate;
import com.brabetor.client.datamgt.impactanalysis.ChangeActionHandler;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.interfaces.datamgt.types.model.performances.CashTransaction;
import com.brabetor.interfaces.datamgt.types.model.performances.Transaction;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.tablemodel.data.transaction.TransactionConverter;
import com.brabetor.tablemodel.data.transaction.TransactionType;

import java.util.Date;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EditTransactionActionMoFunctor {

	private static final Log LOG = LogFactory.getLog(EditTransactionActionMoFunctor.class);

	/**
	 * Supplies the parent panel for every dialog here and is passed on to both apply functors.
	 */
	private final ChangeActionHandler changeStatusHandler;
	/**
	 * Only passed on to the stock apply functor.
	 */
	private final JComponent parentComponent;
	private final boolean isRightReadOnly;
	private final MoAccess moAccess;
	private final PortfolioDataLockingManager lockDateManager;

	public EditTransactionActionMoFunctor(MoAccess moAccess, ChangeActionHandler changeStatusHandler,
			PortfolioDataLockingManager lockDateManager, JComponent parentComponent, boolean isRightReadOnly) {
		this.changeStatusHandler = changeStatusHandler;
		this.parentComponent = parentComponent;
		this.isRightReadOnly = isRightReadOnly;
		this.moAccess = moAccess;
		this.lockDateManager = lockDateManager;
	}

	public void process(ManagedObject transactionMo, ManagedObject parentPortfMo) {
		openTransactionEditor(transactionMo, parentPortfMo);
	}

	private void openTransactionEditor(ManagedObject transactionMo, ManagedObject parentPortfMo) {
		if (transactionMo == null) {
			return;
		}
		Integer transactionId = transactionMo.get(TransactionType.TRANSACTION_ID);
		Integer ptfId = transactionMo.get(TransactionType.PORTFOLIO_ID);
		Date date = transactionMo.get(TransactionType.DATE);
		// All three values are needed to load the transaction; if any is missing, the call ends
		// silently.
		if (transactionId == null || ptfId == null || date == null) {
			return;
		}
		Boolean isCash = transactionMo.get(TransactionType.IS_CASH);
		try {
			if (Boolean.TRUE.equals(isCash)) {
				// For a linked cash row, the stock card opens on the linked id and the cash row's
				// own id becomes the cash transaction to load. A cash row with id 12 linked to
				// stock transaction 7 leads to openStockTransactionEditor(7, ptfId, date, 12,
				// parentPortfMo).
				Integer linkedId = TransactionConverter.convertLinkedTransactionId(transactionMo.get(TransactionType.LINKED_TRANSACTION));
				if (linkedId != null) {
					// call transaction card with this linked transaction id
					openStockTransactionEditor(linkedId, ptfId, date, transactionId, parentPortfMo);
				} else {
					// call cash transaction card
					openCashTransactionEditor(transactionId, ptfId, date);
				}
			} else {
				openStockTransactionEditor(transactionId, ptfId, date, null, parentPortfMo);
			}
		} catch (Exception e) {
			MessageDialog.showMessageDialog(changeStatusHandler.getParentPanel(),
					Message.error("msg.transactionRevaluation.cannotEditTransaction")
							.set("TRANSACTION_ID", transactionId));
			LOG.error(e);
		}
	}

	/**
	 * The int parameters are unboxed from values the caller has already checked for null.
	 */
	private void openStockTransactionEditor(int transactionId, int ptfId, Date date, Integer cashTransactionId, ManagedObject parentPortfMo) {
		TransactionDelegate transactionDelegate = new TransactionDelegate(moAccess);
		// The delegate is put in stock mode before loading. The same delegate also loads the
		// linked cash transaction and is passed to both the card and the apply functor.
		transactionDelegate.setCash(false);
		Transaction stockTransaction = loadStockTransaction(transactionDelegate, transactionId, ptfId, date);
		// A missing stock transaction is reported with its id, portfolio and date, and no card is
		// opened.
		if (stockTransaction == null) {
			MessageDialog.showMessageDialog(changeStatusHandler.getParentPanel(),
					Message.error("msg.transactionRevaluation.cannotFindStockTransaction")
							.set("TRANSACTION_ID", transactionId)
							.set("PTF_ID", ptfId)
							.set("DATE", date)
							.format(MessageParamStringifier.NULL));
			return;
		}
		CashTransaction cashTransaction = null;
		// The cash transaction is loaded only for a linked cash row; otherwise it stays null.
		if (cashTransactionId != null) {
			cashTransaction = loadCashTransaction(transactionDelegate, cashTransactionId, ptfId, date);
		}

		TransactionCard transactionCard = new TransactionCard(transactionDelegate, lockDateManager, isRightReadOnly, moAccess);
		transactionCard.setCreateTransaction(false);
		// The card works on a clone while the loaded original goes to the apply functor; the
		// aggregated flag comes from the parent portfolio row.
		transactionCard.setTransaction((Transaction) stockTransaction.clone(), TPortfolioTypeType.isAggregated(parentPortfMo));
		ApplyStockUpdaterFunctor applyFunctor =
				new ApplyStockUpdaterFunctor(transactionCard, stockTransaction, cashTransaction, ptfId, transactionDelegate, changeStatusHandler, moAccess,
						parentComponent);
		transactionCard.showDialog(changeStatusHandler.getParentPanel(), applyFunctor);
	}

	private void openCashTransactionEditor(int cashTransactionId, int ptfId, Date date) {
		TransactionDelegate transactionDelegate = new TransactionDelegate(moAccess);
		transactionDelegate.setCash(true);
		// If nothing is found, the clone call below throws, and openTransactionEditor catches it
		// and shows the cannot-edit message.
		CashTransaction cashTransaction = loadCashTransaction(transactionDelegate, cashTransactionId, ptfId, date);
		CashTransactionCard cashTransactionCard = new CashTransactionCard(lockDateManager, isRightReadOnly, moAccess);
		cashTransactionCard.setCreateTransaction(false);
		cashTransactionCard.setCashTransaction((CashTransaction) cashTransaction.clone());
		ApplyCashUpdaterFunctor applyFunctor =
				new ApplyCashUpdaterFunctor(cashTransactionCard, cashTransaction, ptfId, transactionDelegate, changeStatusHandler, moAccess);
		cashTransactionCard.showDialog(changeStatusHandler.getParentPanel(), applyFunctor);
	}

	/**
	 * The caller sets the delegate's cash mode before this lookup.
	 */
	private CashTransaction loadCashTransaction(TransactionDelegate transactionDelegate, int cashTransactionId, int ptfId, Date date) {
		return transactionDelegate.getOneCashTransaction(cashTransactionId, ptfId, date);
	}

	private Transaction loadStockTransaction(TransactionDelegate transactionDelegate, int transactionId, int ptfId, Date date) {
		return transactionDelegate.getOneTransaction(transactionId, ptfId, date);
	}

}
