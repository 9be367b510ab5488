/*
 * Declares a SOAP web service contract for starting impact-analysis and recompute batch
 * operations. Each operation takes the calling user's id and returns a long.
 */
package com.brabetor.interfaces.impact.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface ImpactBatchService {
	/**
	 * This is the only operation that also declares BsmSystemException.
	 */
	public long launchImpactAnalysisDependencyEntityResolver(
			@WebParam(name = "launchResultResolver") boolean launchResultResolver, @WebParam(name = "userId") int userId)
			throws BsmSystemException, BsmApplicationException;

	/**
	 * The id is a boxed Long, so a message may omit it and arrive as null.
	 */
	public long launchRecomputeAfterImpactAnalysisNow(@WebParam(name = "impactAnalysisId") Long impactAnalysisId,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	/**
	 * @param entityId
	 *            is optional
	 */
	public long launchRecomputeAfterImpactAnalysis(@WebParam(name = "entityId") Integer entityId,
			@WebParam(name = "entityTypeId") Integer entityTypeId, @WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate, @WebParam(name = "launchExternalPerf") boolean launchExternalPerf,
			@WebParam(name = "launchIndicator") boolean launchIndicator,
			@WebParam(name = "launchGipsPortfolioReturn") boolean launchGipsPortfolioReturn,
			@WebParam(name = "launchGipsCompositeResult") boolean launchGipsCompositeResult,
			@WebParam(name = "launchGipsFirmAUM") boolean launchGipsFirmAUM, @WebParam(name = "userId") int userId)
			throws BsmApplicationException;

	/**
	 * The user id is the only input to this operation.
	 */
	public long launchImpactRecomputeValuations(@WebParam(name = "userId") int userId)
			throws BsmApplicationException;

}
