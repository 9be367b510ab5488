package com.brabetor.interfaces.internalperf.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * Portfolio Internal Returns Web Service. Allows to launch internal returns
 * calculation.
 *
 *
 */
@WebService
public interface PortfolioInternalReturnsBatchService {

    /**
     * For test only
     *
     * @param portfolioId
     * @param isALot
     * @param calculDate
     * @param beginDate
     * @param remakeCalculation
     * @param userId
     * @return
     * @throws BsmApplicationException
     */
    @SuppressWarnings("javadoc")
    public abstract long launchPortfolioInternalReturnsForTest(
	    @WebParam(name = "portfolioId") int portfolioId, @WebParam(name = "isALot") boolean isALot,
	    @WebParam(name = "calculDate") Date calculDate, @WebParam(name = "beginDate") Date beginDate,
	    @WebParam(name = "remakeCalculation") boolean remakeCalculation, @WebParam(name = "userId") int userId)
		    throws BsmApplicationException;

    /**
     * Launch Portfolio Internal Returns
     *
     * @param selectedEntities
     * @param calculDate
     * @param beginDate
     * @param remakeCalculation
     * @param userId
     * @return
     * @throws BsmApplicationException
     */
    @SuppressWarnings("javadoc")
    public abstract long launchPortfolioInternalReturns(@WebParam(name = "selectedEntities")
    SelectedEntities selectedEntities, @WebParam(name = "calculDate") Date calculDate,
	    @WebParam(name = "beginDate") Date beginDate, @WebParam(name = "remakeCalculation") boolean remakeCalculation,
	    @WebParam(name = "userId") int userId) throws BsmApplicationException;

}
