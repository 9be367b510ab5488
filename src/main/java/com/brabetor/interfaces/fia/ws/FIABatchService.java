/*
 * JAX-WS service contract that starts attribution and volatility-effect runs, where each launcher
 * returns a long to the caller. Only launchFixedIncomeAttrib also declares BsmSystemException.
 * Parameters are bound by their @WebParam names, so the long argument list of
 * launchFixedIncomeAttrib must keep those names to stay compatible with existing clients.
 */
package com.brabetor.interfaces.fia.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.eqafia.types.Option;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface FIABatchService {
    /**
     * Primitive parameters such as ptfId, portfConfigId, userId and the boolean flags can never be
     * sent as null. periodsSettingId, periodsGroupId and frequencyValuationForMultiDate are
     * Integer and may be left null. frequencies is an int array carrying several values in one
     * call.
     */
    long launchFixedIncomeAttrib(@WebParam(name = "ptfId") int ptfId,
                                 @WebParam(name = "isALot") boolean isALot,
                                 @WebParam(name = "portfConfigId") int portfConfigId,
                                 @WebParam(name = "frequencies") int[] frequencies,
                                 @WebParam(name = "calculDate") Date calculDate,
                                 @WebParam(name = "beginDate") Date beginDate,
                                 @WebParam(name = "remakeCalculation") boolean remakeCalculation,
                                 @WebParam(name = "onlyElementaryPeriods") boolean onlyElementaryPeriods,
                                 @WebParam(name = "usePeriodsSetting") boolean usePeriodsSetting,
                                 @WebParam(name = "periodsSettingId") Integer periodsSettingId,
                                 @WebParam(name = "periodsGroupId") Integer periodsGroupId,
                                 @WebParam(name = "isMultiDate") boolean isMultiDate,
                                 @WebParam(name = "frequencyValuationForMultiDate") Integer frequencyValuationForMultiDate,
                                 @WebParam(name = "userId") int userId)
            throws BsmSystemException,
            BsmApplicationException;

    long launchVolatilityEffect(@WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate, @WebParam(name = "userId") int userId)
            throws BsmApplicationException;

    /**
     * launchAttributionSingleDate and launchAttributionMultiDates take the same arguments except
     * the third, a SingleDate or a MultiDates, so any change to the shared arguments has to be
     * made in both.
     */
    long launchAttributionSingleDate(@WebParam(name = "selectedEntities") SelectedEntities selectedEntities, @WebParam(name = "periods") CalculationPeriods periods,
                                     @WebParam(name = "singleDate") SingleDate singleDate, @WebParam(name = "option") Option option, @WebParam(name = "userId") int userId)
            throws BsmApplicationException;

    long launchAttributionMultiDates(@WebParam(name = "selectedEntities") SelectedEntities selectedEntities, @WebParam(name = "periods") CalculationPeriods periods,
                                     @WebParam(name = "multiDates") MultiDates multiDates, @WebParam(name = "option") Option option, @WebParam(name = "userId") int userId)
            throws BsmApplicationException;

}
