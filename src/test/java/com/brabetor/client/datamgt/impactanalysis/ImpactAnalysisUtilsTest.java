/*
 * Runs ApplyCommitFunctor.launchCommit with a TransactionDelegate subclass that reports the audit
 * comment as already set. The subclass records what setTransactions receives instead of calling
 * the service, whose proxy answers every call with null. The ChangeActionHandler reports no
 * aggregated selection, gives no parent panel and reloads nothing. launchCommit must return true,
 * and the one transaction must have been passed for saving.
 */
package com.brabetor.client.datamgt.impactanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brabetor.client.datamgt.dataaccess.TransactionDelegate;
import com.brabetor.interfaces.datamgt.types.model.performances.Transaction;
import com.brabetor.interfaces.datamgt.ws.TransactionService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import org.junit.Test;

/**
 * A transaction confirmed in the impact dialog is saved, also when an earlier save of the session
 * already gave the audit comment.
 */
public class ImpactAnalysisUtilsTest {

	@Test
	public void aConfirmedTransactionIsSavedWhenTheAuditCommentIsAlreadySet() throws Exception {
		TransactionService transactionService = (TransactionService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {TransactionService.class}, (proxy, method, args) -> null);
		List<Object> saved = new ArrayList<>();
		// MoAccess and the third argument are null, so the overridden methods must not reach them.
		TransactionDelegate transactionDelegate = new TransactionDelegate(null, transactionService, null) {
			@Override
			public boolean isAuditCommentAlreadySet() {
				return true;
			}

			@Override
			public void setTransactions(Collection transactions, String auditComment) {
				saved.addAll(transactions);
			}
		};
		ChangeActionHandler changeActionHandler = new ChangeActionHandler() {
			public boolean isAggregatedSelected() {
				return false;
			}

			public JComponent getParentPanel() {
				return null;
			}

			public void reloadTransactions() {
			}
		};
		Transaction transaction = new Transaction();

		ImpactAnalysisUtils.ApplyCommitFunctor commitFunctor = new ImpactAnalysisUtils.ApplyCommitFunctor(transactionDelegate,
				null, null, Collections.singletonList(transaction), changeActionHandler);

		assertTrue(commitFunctor.launchCommit());
		// Equality with a one-element list also means the transaction was passed exactly once
		// across all calls.
		assertEquals(Collections.singletonList(transaction), saved);
	}
}
