package com.brabetor.client.impact;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.impact.ws.ImpactBatchService;
import com.brabetor.wservices.ServiceProxyFactory;

import java.util.Date;

public class ImpactBatchWrapper {
	
	/**
	 * Lazily created by getInstance; the double-checked lock relies on this field, so it should be
	 * volatile for safe publication across threads.
	 */
	private static ImpactBatchWrapper instance = null;
	private final ImpactBatchService impactBatchService;
	private final BatchLauncher launcher = BatchLauncher.getInstance();
	
	/**
	 * Retourne l'unique instance de ce wrapper.
	 * 
	 * @return {@link ImpactBatchWrapper}
	 */
	public static ImpactBatchWrapper getInstance() {
		if (instance == null) {
			synchronized (ImpactBatchWrapper.class) {
				if (instance == null) {
					instance = new ImpactBatchWrapper();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Création du service
	 */
	private ImpactBatchWrapper() {
		// The proxy is built once per wrapper, so every launch below shares the same service
		// proxy.
		impactBatchService = ServiceProxyFactory.getProxyInstance(ImpactBatchService.class);
	}
	
	/**
	 * Calcule immédiat des données qui ont été impactées selon les impacts fournis.
	 * 
	 * @param impactAnalysisId
	 *            l'id d'un lot d'impacts analysés
	 * @return le nexus du batch une fois lancé
	 * @throws Exception
	 */
	public long launchRecomputeAfterImpactAnalysisNow(Long impactAnalysisId, int readVersion) throws Exception {
		// Each call is handed to BatchLauncher as a deferred action, so the remote call runs under
		// the launcher and its return value is the batch id.
		return launcher.launch(
				() -> impactBatchService.launchRecomputeAfterImpactAnalysisNow(impactAnalysisId, readVersion));
	}

	public long launchRecomputeAfterImpactAnalysis(
		Integer entityId,
		Integer entityTypeId,
		Date beginDate,
		Date endDate,
		boolean launchTotalReturn,
		boolean launchStatistics,
		boolean launchGipsPortfolioReturn,
		boolean launchGipsPtfReturnAndCompositeResult,
		boolean launchGipsPtfReturnAndFirmAUM,
		int readVersion
	) throws Exception {
		// Arguments are captured by the lambda and forwarded unchanged and in this order; the
		// service signature must keep the same parameter order.
		return launcher.launch(
				() -> impactBatchService.launchRecomputeAfterImpactAnalysis(
				entityId, entityTypeId, beginDate, endDate, launchTotalReturn, launchStatistics,
				launchGipsPortfolioReturn, launchGipsPtfReturnAndCompositeResult, launchGipsPtfReturnAndFirmAUM, readVersion));
	}

	public long launchImpactRecomputeValuations(int readVersion) throws Exception {
		return launcher.launch(() -> impactBatchService.launchImpactRecomputeValuations(readVersion));
	}
}
