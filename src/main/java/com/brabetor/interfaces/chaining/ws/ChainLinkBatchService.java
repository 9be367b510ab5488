package com.brabetor.interfaces.chaining.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface ChainLinkBatchService {

       /**
     * launch Chaining
     * 
     * @param ptfId
     *            the portfolio id
     * @param isALot
     *            true if the chaining is launched with a lot
     * @param frequencies
     *            the frequencies
     * @param calculDate
     *            the calculation date
     * @param beginDate
     *            the begin date
     * @param portfConfigId
     *            the portfolio configuration id
     * @param usePeriodsSetting
     *            true if a periods setting is used
     * @param periodsSettingId
     *            the periods setting id
     * @param periodsGroupId
     *            the periods group id
     * @param userId
     *            the user id
     * @param isMultiDate
     *            true for a multi-date chaining
     * @param frequencyValuationForMultiDate
     *            the valuation frequency for a multi-date chaining
     * @param isSimulation
     *            true for a simulation
     * @param annualisedResults
     *            true if results are annualised
     * @param typeId
     *            the type id of process
     * @return id of launch process
     * @throws BsmSystemException
     * @throws BsmApplicationException
     */
	long launchChaining(@WebParam(name = "ptfId") int ptfId,
			@WebParam(name = "isALot") boolean isALot,
			@WebParam(name = "frequencies") int[] frequencies,
			@WebParam(name = "calculDate") Date calculDate,
			@WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "portfConfigId") int portfConfigId,
			@WebParam(name = "usePeriodsSetting") boolean usePeriodsSetting,
			@WebParam(name = "periodsSettingId") Integer periodsSettingId,
			@WebParam(name = "periodsGroupId") Integer periodsGroupId,
			@WebParam(name = "userId") int userId,
			@WebParam(name = "isMultiDate") boolean isMultiDate,
			@WebParam(name = "frequencyValuationForMultiDate") Integer frequencyValuationForMultiDate,
			@WebParam(name = "isSimulation") boolean isSimulation,
			@WebParam(name = "annualisedResults") boolean annualisedResults,
			@WebParam(name = "typeId") int typeId) throws BsmSystemException,
			BsmApplicationException;
    

}
