/*
 * Checks that the arguments a client context builds for one portfolio are read back unchanged on
 * the server side. The list must hold a single entry: portfolio 7 with its locking date.
 */
package com.brabetor.interfaces.datamgt.operations.closedperiod;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/**
 * The server reads back the portfolios a client context sends.
 */
public class LockingDateImpactOperationContextTest {

	@Test
	public void theServerReadsTheSentPortfolios() throws Exception {
		Date lockingDate = new Date(0);
		// The context takes an error handler; this one fails the test on any error it receives.
		byte[] bytes = new LockingDateImpactOperationContext(e -> {
			throw new AssertionError(e);
		}).addPortfolioToAnalyse(7, lockingDate).getArguments();

		// Reads the bytes as the server does, through the Arguments constructor.
		LockingDateImpactOperationContext.Arguments arguments = new LockingDateImpactOperationContext.Arguments(bytes);

		assertEquals(1, arguments.impactedPortfolios.size());
		assertEquals(7, arguments.impactedPortfolios.get(0).getPtfId());
		assertEquals(lockingDate, arguments.impactedPortfolios.get(0).getLockingDate());
	}
}
