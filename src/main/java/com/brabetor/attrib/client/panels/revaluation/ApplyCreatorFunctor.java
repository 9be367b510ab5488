/*
 * Saves a newly created transaction. run pulls the transaction from the card it was given, cash or
 * security, passes it with the portfolio id to saveTransactionsAndRunImpactAnalysis, and keeps the
 * result for isCommit. Unlike the update functors, it saves without comparing against an earlier
 * state.
 */
package com.brabetor.attrib.client.panels.revaluation;

import com.brabetor.attrib.client.panels.transaction.CashTransactionCard;
import com.brabetor.attrib.client.panels.transaction.TransactionCard;
import com.brabetor.client.datamgt.dataaccess.TransactionDelegate;
import com.brabetor.client.datamgt.impactanalysis.ChangeActionHandler;
import com.brabetor.client.datamgt.impactanalysis.ImpactAnalysisUtils;
import com.brabetor.core.mo.MoAccess;

import javax.swing.JComponent;

	class ApplyCreatorFunctor implements ApplyFunctor {
		private boolean isCommit;
		/**
		 * Typed as JComponent so one class serves both card types; getTransaction picks the
		 * accessor by runtime type.
		 */
		private final JComponent transactionComponent;
		private final int ptfId;
		private final TransactionDelegate transactionDelegate;
		private final ChangeActionHandler changeStatusHandler;
		private final MoAccess moAccess;

		public ApplyCreatorFunctor(JComponent transactionComponent,
				int ptfId,
				TransactionDelegate transactionDelegate,
				ChangeActionHandler changeStatusHandler,
				MoAccess moAccess) {
			this.transactionComponent = transactionComponent;
			this.ptfId = ptfId;
			this.transactionDelegate = transactionDelegate;
			this.changeStatusHandler = changeStatusHandler;
			this.moAccess = moAccess;
		}

		/** {@inheritDoc} */
		public void run() throws Exception {
			Object createdTransaction = getTransaction();
			isCommit = ImpactAnalysisUtils.saveTransactionsAndRunImpactAnalysis(ptfId,
					transactionDelegate, createdTransaction, changeStatusHandler, moAccess,
					transactionComponent);
		}

		/**
		 * Returns null for any other component type, and that null reaches the save call
		 * unchanged.
		 */
		private Object getTransaction() {
			Object createdTransaction = null;
			if (transactionComponent instanceof CashTransactionCard) {
				createdTransaction = ((CashTransactionCard) transactionComponent)
						.getCashTransaction();
			} else if (transactionComponent instanceof TransactionCard) {
				createdTransaction = ((TransactionCard) transactionComponent).getTransaction();
			}
			return createdTransaction;
		}

		/** {@inheritDoc} */
		public boolean isCommit() {
			return isCommit;
		}
	}
