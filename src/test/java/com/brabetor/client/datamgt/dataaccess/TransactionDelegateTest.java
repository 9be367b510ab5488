/*
 * Checks that when the transaction service refuses a save, TransactionDelegate.setTransactions
 * throws a RuntimeException that wraps the service's BsmApplicationException, and that the
 * transaction stays marked modified. Both collaborators are dynamic proxies: the service throws
 * only from setTransactions, and MoAccess answers getUserId with 1 and every other call with null.
 */
package com.brabetor.client.datamgt.dataaccess;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.interfaces.datamgt.types.model.performances.Transaction;
import com.brabetor.interfaces.datamgt.ws.TransactionService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

/**
 * When the service refuses to save a transaction, the failure reaches the caller and the
 * transaction keeps its changes.
 */
public class TransactionDelegateTest {

	@Test
	public void aRefusedSaveIsReportedAndKeepsTheTransactionModified() {
		// Only setTransactions fails; any other method called on the service gets back an empty
		// list of integers.
		TransactionService service = (TransactionService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {TransactionService.class}, (proxy, method, args) -> {
					if ("setTransactions".equals(method.getName())) {
						throw new BsmApplicationException(Message.error("msg.none"));
					}
					return new ArrayList<Integer>();
				});
		// A MoAccess method with a primitive return type other than int would fail when it gets
		// null, so the delegate is expected to call only getUserId or methods returning objects.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> "getUserId".equals(method.getName()) ? 1 : null);
		TransactionDelegate delegate = new TransactionDelegate(moAccess, service, null);
		Transaction transaction = new Transaction();
		transaction.setAttrdId(-1); // a new transaction, so it is inserted
		transaction.setModified(true);

		// The exception is caught by hand rather than declared as expected, so that its cause and
		// the transaction's flag can still be checked afterwards.
		RuntimeException reported = null;
		try {
			delegate.setTransactions(Collections.singletonList(transaction), null);
		} catch (RuntimeException e) {
			reported = e;
		}

		assertNotNull(reported);
		assertTrue(reported.getCause() instanceof BsmApplicationException);
		// After a refused save, the modified flag must still be set.
		assertTrue(transaction.isModified());
	}
}
