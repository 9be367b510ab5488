/*
 * Declares the JAX-WS endpoint that launches equity attribution and IRR calculations, each call
 * returning a long. Each kind of launch has a deprecated flat form plus single-date and multi-date
 * forms that bundle the target into SelectedEntities, the periods into CalculationPeriods, the
 * date into SingleDate or MultiDates, and the flags into EQAOption or IrrOption. The @WebParam
 * names, not the Java parameter names, form the wire contract, so begDate travels as beginDate and
 * usePeriodSetting as usePeriodsSetting; renaming a Java parameter leaves clients unaffected,
 * while changing a name string does not.
 */
package com.brabetor.interfaces.eqafia.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.eqafia.types.EQAOption;
import com.brabetor.interfaces.eqafia.types.IrrOption;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface EQABatchService {

    /**
     * Takes the target, dates, period setting and calculation flags as separate parameters; ptfId,
     * isALot and portfConfigId have the shape of the arguments of
     * EntitySelectionUtils.getSelectedEntity, which builds a SelectedEntities from an id, a lot
     * flag and a configuration id. periodsSettingId, periodsGroupId and
     * frequencyValuationForMultiDate are Integer, so they can arrive as null, unlike the int
     * parameters.
     */
    @Deprecated
    public long launchEquitiesAttrib(
            @WebParam(name = "ptfId") int ptfId,
            @WebParam(name = "isALot") boolean isALot,
            @WebParam(name = "frequencies") int[] frequencies,
            @WebParam(name = "calculDate") Date calculDate,
            @WebParam(name = "beginDate") Date begDate,
            @WebParam(name = "remakeCalculation") boolean remakeCalculation,
            @WebParam(name = "elementaryCalcul") boolean elementaryCalcul,
            @WebParam(name = "redoPeerGroupCalculationOnly") boolean redoPeerGroupCalculationOnly,
            @WebParam(name = "portfConfigId") int portfConfigId,
            @WebParam(name = "elementaryResultsSaveType") int elementaryResultsSaveType,
            @WebParam(name = "usePeriodsSetting") boolean usePeriodSetting,
            @WebParam(name = "periodsSettingId") Integer periodsSettingId,
            @WebParam(name = "periodsGroupId") Integer periodsGroupId,
            @WebParam(name = "userId") int userId,
            @WebParam(name = "isMultiDate") boolean isMultiDate,
            @WebParam(name = "frequencyValuationForMultiDate") Integer frequencyValuationForMultiDate)
            throws BsmSystemException, BsmApplicationException;

    /**
     * Takes a SingleDate, and its EQAOption carries the two Option flags, the peer-group redo flag
     * and the elementary save type in one object.
     */
    public long launchEquitiesAttribSingleDate(
            @WebParam(name = "selectedEntities") SelectedEntities entities,
            @WebParam(name = "periods") CalculationPeriods periods,
            @WebParam(name = "singleDate") SingleDate calcDate,
            @WebParam(name = "option") EQAOption options,
            @WebParam(name = "userId") int userId)
            throws BsmSystemException, BsmApplicationException;

    /**
     * Same inputs as launchEquitiesAttribSingleDate except that a MultiDates replaces the
     * SingleDate.
     */
    public long launchEquitiesAttribMultiDates(
            @WebParam(name = "selectedEntities") SelectedEntities entities,
            @WebParam(name = "periods") CalculationPeriods periods,
            @WebParam(name = "multiDates") MultiDates multiDates,
            @WebParam(name = "option") EQAOption options,
            @WebParam(name = "userId") int userId)
            throws BsmSystemException, BsmApplicationException;

    /**
     * Flat IRR form; unlike launchEquitiesAttrib it has no lot flag, so the target is given by
     * portfolioId alone, and the two period-setting ids are Integer and may be null.
     */
    @Deprecated
    public long launchIrr(
            @WebParam(name = "portfolioId") int portfolioId,
            @WebParam(name = "portfolioConfigId") int portfolioConfigId,
            @WebParam(name = "calculDate") Date calculDate,
            @WebParam(name = "adhocBeginDate") Date adhocBeginDate,
            @WebParam(name = "period") int[] period,
            @WebParam(name = "calculVintage") boolean calculVintage,
            @WebParam(name = "usePeriodsSetting") boolean usePeriodsSetting,
            @WebParam(name = "periodsSettingId") Integer periodsSettingId,
            @WebParam(name = "periodsGroupId") Integer periodsGroupId,
            @WebParam(name = "userId") int userId)
            throws BsmSystemException, BsmApplicationException;

    /**
     * IRR counterpart of launchEquitiesAttribSingleDate, taking an IrrOption instead of an
     * EQAOption.
     */
    public long launchIrrAttribSingleDate(
            @WebParam(name = "selectedEntities") SelectedEntities entities,
            @WebParam(name = "periods") CalculationPeriods periods,
            @WebParam(name = "singleDate") SingleDate calcDate,
            @WebParam(name = "option") IrrOption options,
            @WebParam(name = "userId") int userId)
            throws BsmSystemException, BsmApplicationException;


    /**
     * Matches launchIrrAttribSingleDate with MultiDates in place of SingleDate.
     */
    public long launchIrrAttribMultiDates(
            @WebParam(name = "selectedEntities") SelectedEntities entities,
            @WebParam(name = "periods") CalculationPeriods periods,
            @WebParam(name = "multiDates") MultiDates multiDates,
            @WebParam(name = "option") IrrOption options,
            @WebParam(name = "userId") int userId)
            throws BsmSystemException, BsmApplicationException;

}
