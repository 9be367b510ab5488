/*
 * Saves edits to an existing cash transaction. run compares the card's current cash transaction
 * with the copy given at construction, and only when equalsAll finds a difference does it mark the
 * edited one modified and save it with impact analysis. isCommit then reports that save's result;
 * it stays false when nothing changed or run was never called.
 */
package com.brabetor.attrib.client.panels.revaluation;

import com.brabetor.attrib.client.panels.transaction.CashTransactionCard;
import com.brabetor.client.datamgt.dataaccess.TransactionDelegate;
import com.brabetor.client.datamgt.impactanalysis.ChangeActionHandler;
import com.brabetor.client.datamgt.impactanalysis.ImpactAnalysisUtils;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.interfaces.datamgt.types.model.performances.CashTransaction;

	class ApplyCashUpdaterFunctor implements ApplyFunctor {
		private boolean isCommit;
		private final CashTransactionCard cashTransactionCard;
		/**
		 * The state before editing; any field difference found by equalsAll triggers the save.
		 */
		private final CashTransaction cashTransaction;
		private final int ptfId;
		private final TransactionDelegate transactionDelegate;
		private final ChangeActionHandler changeStatusHandler;
		private final MoAccess moAccess;

		public ApplyCashUpdaterFunctor(CashTransactionCard cashTransactionCard,
				CashTransaction cashTransaction,
				int ptfId,
				TransactionDelegate transactionDelegate,
				ChangeActionHandler changeStatusHandler,
				MoAccess moAccess) {
			this.cashTransactionCard = cashTransactionCard;
			this.cashTransaction = cashTransaction;
			this.ptfId = ptfId;
			this.transactionDelegate = transactionDelegate;
			this.changeStatusHandler = changeStatusHandler;
			this.moAccess = moAccess;
		}

		/** {@inheritDoc} */
		public void run() {
			CashTransaction modifiedCashTransaction = cashTransactionCard.getCashTransaction();
			if (!cashTransaction.equalsAll(modifiedCashTransaction)) {
				// The edited object, not this original, is flagged and saved.
				modifiedCashTransaction.setModified(true);
				isCommit = ImpactAnalysisUtils.saveTransactionsAndRunImpactAnalysis(ptfId,
						transactionDelegate, modifiedCashTransaction, changeStatusHandler,
						moAccess, cashTransactionCard);
			}
		}

		/** {@inheritDoc} */
		public boolean isCommit() {
			return isCommit;
		}
	}
