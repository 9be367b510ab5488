package com.brabetor.interfaces.assetallocation.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;
import com.brabetor.interfaces.common.types.SingleDate;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * Both operations return a long, presumably a launch identifier, and report failures through
 * BsmApplicationException.
 */
@WebService
public interface AssetAllocationBatchService {
	/**
	 * Launches the computation of asset allocation for the given entities at the given date.
	 * @param selectedEntities
	 * @param singleDate
     * @param simulationMode
	 * @param userId 
	 * @throws BsmApplicationException 
	 */
	public long launchAssetAllocationSingleDate(@WebParam(name = "selectedEntities") SelectedEntities selectedEntities, @WebParam(name = "singleDate") SingleDate singleDate, @WebParam(name = "remakeCalculation") boolean simulationMode, @WebParam(name = "userId") int userId) throws BsmApplicationException;
	
	/**
	 * Launches the computation of asset allocation for the given entities at the given dates.
	 * @param selectedEntities
	 * @param multiDates
     * @param simulationMode
	 * @param userId 
	 * @throws BsmApplicationException 
	 */
	public long launchAssetAllocationMultiDates(@WebParam(name = "selectedEntities") SelectedEntities selectedEntities, @WebParam(name = "multiDates") MultiDates multiDates, @WebParam(name = "remakeCalculation") boolean simulationMode, @WebParam(name = "userId") int userId) throws BsmApplicationException;
}
