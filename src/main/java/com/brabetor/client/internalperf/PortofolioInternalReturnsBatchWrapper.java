/*
 * Gives the client one shared entry point for starting the portfolio internal-returns batch
 * through a web service proxy. Calls are routed through BatchLauncher rather than made on the
 * proxy directly. The date arguments follow the panel's order: the calculation date comes before
 * the begin date.
 */
package com.brabetor.client.internalperf;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;
import com.brabetor.interfaces.internalperf.ws.PortfolioInternalReturnsBatchService;
import com.brabetor.wservices.ServiceProxyFactory;

import java.util.Date;

public class PortofolioInternalReturnsBatchWrapper
{

	private static PortofolioInternalReturnsBatchWrapper instance = null;

	private final PortfolioInternalReturnsBatchService batchService;
	private final BatchLauncher launcher = BatchLauncher.getInstance();

	public static PortofolioInternalReturnsBatchWrapper getInstance()
	{
		// The instance is built on the first call while the class lock is held. The second null
		// check stops two threads that both passed the first check from each creating one.
		if (instance == null)
		{
			synchronized (PortofolioInternalReturnsBatchWrapper.class)
			{
				if (instance == null)
				{
					instance = new PortofolioInternalReturnsBatchWrapper();
				}
			}
		}
		return instance;
	}

	private PortofolioInternalReturnsBatchWrapper()
	{
		this.batchService = ServiceProxyFactory
				.getProxyInstance(PortfolioInternalReturnsBatchService.class);
	}

	public long launchPortfolioInternalReturns(final SelectedEntities selectedEntities,
			final Date calculDate, final Date beginDate, final boolean remakeCalculation,
			final int userId) throws Exception
	{
		// The service call is wrapped in a lambda, so BatchLauncher runs it. The returned long is
		// whatever launcher.launch returns.
		return launcher.launch(() -> batchService.launchPortfolioInternalReturns(selectedEntities,
				calculDate, beginDate, remakeCalculation, userId));
	}

}
