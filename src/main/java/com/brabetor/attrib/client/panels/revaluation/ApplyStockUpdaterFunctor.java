/*
 * Saves edits to an existing security transaction, together with its linked cash transaction when
 * there is one. run compares the card's transaction with the pre-edit copy and does nothing if
 * equalsAll holds; otherwise it marks the edited transaction modified. With a linked cash
 * transaction, it switches the delegate to cash mode, lets setLinkedTransaction derive an updated
 * cash transaction from the new and old security transactions, and saves that. Without one, it
 * saves the security transaction itself. isCommit returns the save result, which is false when
 * nothing changed.
 */
package com.brabetor.attrib.client.panels.revaluation;

import com.brabetor.attrib.client.panels.transaction.TransactionCard;
import com.brabetor.client.datamgt.dataaccess.TransactionDelegate;
import com.brabetor.client.datamgt.impactanalysis.ChangeActionHandler;
import com.brabetor.client.datamgt.impactanalysis.ImpactAnalysisUtils;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.interfaces.datamgt.types.model.performances.CashTransaction;
import com.brabetor.interfaces.datamgt.types.model.performances.Transaction;

import javax.swing.JComponent;

@SuppressWarnings( { "synthetic-access" })
	class ApplyStockUpdaterFunctor implements ApplyFunctor {
		private boolean isCommit;
		private final TransactionCard transactionCard;
		private final Transaction transaction;
		// Null means there is no linked cash transaction, so only the security transaction is
		// saved.
		private final CashTransaction cashTransaction;
		private final int ptfId;
		private final TransactionDelegate transactionDelegate;
		private final ChangeActionHandler changeStatusHandler;
		private final MoAccess moAccess;
		// Used only by setLinkedTransaction; the save call is given the card instead.
		private final JComponent parentComponent;

		public ApplyStockUpdaterFunctor(TransactionCard transactionCard,
				Transaction transaction,
				CashTransaction cashTransaction,
				int ptfId,
				TransactionDelegate transactionDelegate,
				ChangeActionHandler changeStatusHandler,
				MoAccess moAccess,
				JComponent parentComponent) {
			this.transactionCard = transactionCard;
			this.transaction = transaction;
			this.ptfId = ptfId;
			this.transactionDelegate = transactionDelegate;
			this.changeStatusHandler = changeStatusHandler;
			this.moAccess = moAccess;
			this.parentComponent = parentComponent;
			this.cashTransaction = cashTransaction;
		}

		/** {@inheritDoc} */
		public void run() throws Exception {
			Transaction modifiedTransaction = transactionCard.getTransaction();
			if (!transaction.equalsAll(modifiedTransaction)) {
				modifiedTransaction.setModified(true);
				if (cashTransaction != null) {
					cashTransaction.setModified(true);
					// Cash mode is set before setLinkedTransaction and the save, because the
					// object saved on this branch is the cash transaction.
					transactionDelegate.setCash(true);
					CashTransaction updatedCashTransaction = transactionDelegate
							.setLinkedTransaction(modifiedTransaction, transaction, cashTransaction,
									parentComponent);
					isCommit = ImpactAnalysisUtils.saveTransactionsAndRunImpactAnalysis(ptfId,
							transactionDelegate, updatedCashTransaction, changeStatusHandler,
							moAccess, transactionCard);
				} else {
					isCommit = ImpactAnalysisUtils.saveTransactionsAndRunImpactAnalysis(ptfId,
							transactionDelegate, modifiedTransaction, changeStatusHandler,
							moAccess, transactionCard);
				}
			}
		}

		/** {@inheritDoc} */
		public boolean isCommit() {
			return isCommit;
		}
	}
