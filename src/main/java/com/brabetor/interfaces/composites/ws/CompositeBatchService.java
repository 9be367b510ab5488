package com.brabetor.interfaces.composites.ws;

import com.brabetor.bfw.exception.BsmApplicationException;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * Interface for composite actions.
 */
@WebService
public interface CompositeBatchService {

    /**
     * Launches returns compuation on an portfolioComposite.
     * 
     * @param portfolioCompositionId
     *            portfolioCompositionOid
     * @param portfolioCompositionTypeId
     *            assetTypeOid
     * @param startDate
     *            startDate
     * @param endDate
     *            endDate
     * @param remakeCalculation
     *            Should it recompute all or only from last computation
     * @param userId
     *            userId
     * @return last created cgui
     * @throws BsmApplicationException
     *             If an error event had occurred.
     */
    public long launchPortfolioReturns(@WebParam(name = "entityId") final int portfolioCompositionId,
        @WebParam(name = "entityTypeId") final int portfolioCompositionTypeId,
        @WebParam(name = "beginDate") final Date startDate, @WebParam(name = "endDate") final Date endDate,
        @WebParam(name = "remakeCalculation") final boolean remakeCalculation,
        @WebParam(name = "userId") final int userId) throws BsmApplicationException;

    /**
     * Launches results ordering.
     * 
     * @param gipsCompositeId
     *            gipsCompositeId
     * @param gipsCompositeTypeId
     *            gipsCompositeTypeId
     * @param endDate
     *            to be computed to
     * @param beginDate
     *            start date
     * @param forceRemake
     *            Should it recompute all or only last monthly
     * @param userId
     *            userId
     * @return last created cgui
     * @throws BsmApplicationException
     *             If an error event had occurred.
     */
    public long launchComputeResults(@WebParam(name = "entityId") final int gipsCompositeId,
        @WebParam(name = "entityTypeId") final int gipsCompositeTypeId,
        @WebParam(name = "endDate") final Date endDate, @WebParam(name = "beginDate") final Date beginDate,
        @WebParam(name = "remakeCalculation") final boolean forceRemake, @WebParam(name = "userId") final int userId)
        throws BsmApplicationException;

    /**
     * Launches aum calculation.
     *
     * @param entityId
     *            The entity Id.
     * @param startDate
     *            The start date.
     * @param endDate
     *            The end date.
     * @param remakeCalculation
     *            Should it recompute all or only from last computation
     * @param userId
     *            The user id.
     * @return The last created cgui.
     * @throws BsmApplicationException
     *             If an error event occurs.
     */
    public long launchComputeAUM(@WebParam(name = "entityId") int entityId,
        @WebParam(name = "startDate") Date startDate, @WebParam(name = "endDate") Date endDate,
        @WebParam(name = "remakeCalculation") boolean remakeCalculation, @WebParam(name = "userId") int userId)
        throws BsmApplicationException;
}
