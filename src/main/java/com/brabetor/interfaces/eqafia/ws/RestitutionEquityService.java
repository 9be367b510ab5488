/*
 * Declares the JAX-WS endpoint that reads AttrPerfEffects results back for four scopes: one
 * portfolio at a group and instrument level, a portfolio lot, all portfolios keyed by userId, and
 * an asset-class lot. Each scope has a method returning a List and an InByteArray twin returning
 * an OptimizedDataContainer with nearly the same parameters. Every method filters by frequency, a
 * begin and end date, a target currency id and a view-all flag; the Java names begDate and
 * currencyIdCalcul travel as beginDate and targetCurrencyId, so clients must use the @WebParam
 * names.
 */
package com.brabetor.interfaces.eqafia.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.model.attr.AttrPerfEffects;

import java.util.Date;
import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface RestitutionEquityService {

    /**
     * Narrows one portfolio's results by groupId and instrId on top of configuration, frequency
     * and date range; all ids are boxed Integers and may arrive as null.
     */
    public List<AttrPerfEffects> getAttrPerfEffectsAtLevelOnPeriod(
            @WebParam(name = "portfId") Integer portfId,
            @WebParam(name = "portfConfigId") Integer portfConfigId,
            @WebParam(name = "frequencyId") Integer frequencyId,
            @WebParam(name = "groupId") Integer groupId,
            @WebParam(name = "instrId") Integer instrId,
            @WebParam(name = "beginDate") Date begDate,
            @WebParam(name = "endDate") Date endDate,
            @WebParam(name = "targetCurrencyId") Integer currencyIdCalcul,
            @WebParam(name = "viewAllResults") boolean viewAllResultsAllowed)
            throws BsmSystemException, BsmApplicationException;

    /**
     * Keyed by portfLotId instead of a portfolio id; it ends with an int portfId, where
     * getAttrPerfEffectsForPortfLotInByteArray ends with an int userId, so the two signatures are
     * not interchangeable.
     */
    public List<AttrPerfEffects> getAttrPerfEffectsForPortfLot(
            @WebParam(name = "portfLotId") Integer portfLotId,
            @WebParam(name = "portfConfigId") Integer portfConfigId,
            @WebParam(name = "frequencyId") Integer frequencyId,
            @WebParam(name = "beginDate") Date begDate,
            @WebParam(name = "endDate") Date endDate,
            @WebParam(name = "targetCurrencyId") Integer currencyIdCalcul,
            @WebParam(name = "viewAllResults") boolean viewAllResultsAllowed,
            int portfId)
            throws BsmSystemException, BsmApplicationException;

    /**
     * Has no entity id; userId, a primitive int that cannot be null, takes that place as the first
     * parameter.
     */
    public List<AttrPerfEffects> getAttrPerfEffectsForAllPortfs(
            @WebParam(name = "userId") int userId,
            @WebParam(name = "portfConfigId") Integer portfConfigId,
            @WebParam(name = "frequencyId") Integer frequencyId,
            @WebParam(name = "beginDate") Date begDate,
            @WebParam(name = "endDate") Date endDate,
            @WebParam(name = "targetCurrencyId") Integer currencyIdCalcul,
            @WebParam(name = "viewAllResults") boolean viewAllResultsAllowed)
            throws BsmSystemException, BsmApplicationException;

    /**
     * The only scope without a portfConfigId, so results are selected by asset-class lot,
     * frequency, date range and currency alone.
     */
    public List<AttrPerfEffects> getAttrPerfEffectsForAssetClassLot(
            @WebParam(name = "assetClassLotId") Integer assetClassLotId,
            @WebParam(name = "frequencyId") Integer frequencyId,
            @WebParam(name = "beginDate") Date begDate,
            @WebParam(name = "endDate") Date endDate,
            @WebParam(name = "targetCurrencyId") Integer currencyIdCalcul,
            @WebParam(name = "viewAllResults") boolean viewAllResultsAllowed)
            throws BsmSystemException, BsmApplicationException;

    /**
     * Same filters as getAttrPerfEffectsAtLevelOnPeriod, but the flag travels as
     * viewAllResultsAllowed rather than viewAllResults, so a client moving between the two must
     * change that part name.
     */
    public OptimizedDataContainer getAttrPerfEffectsAtLevelOnPeriodInByteArray(
            @WebParam(name = "portfId") Integer portfId,
            @WebParam(name = "portfConfigId") Integer portfConfigId,
            @WebParam(name = "frequencyId") Integer frequencyId,
            @WebParam(name = "groupId") Integer groupId,
            @WebParam(name = "instrId") Integer instrId,
            @WebParam(name = "beginDate") Date begDate,
            @WebParam(name = "endDate") Date endDate,
            @WebParam(name = "targetCurrencyId") Integer currencyIdCalcul,
            @WebParam(name = "viewAllResultsAllowed") boolean viewAllResultsAllowed)
            throws BsmSystemException, BsmApplicationException;

    /**
     * Twin of getAttrPerfEffectsForPortfLot that closes with an annotated userId instead of
     * portfId.
     */
    public OptimizedDataContainer getAttrPerfEffectsForPortfLotInByteArray(
            @WebParam(name = "portfLotId") Integer portfLotId,
            @WebParam(name = "portfConfigId") Integer portfConfigId,
            @WebParam(name = "frequencyId") Integer frequencyId,
            @WebParam(name = "beginDate") Date begDate,
            @WebParam(name = "endDate") Date endDate,
            @WebParam(name = "targetCurrencyId") Integer currencyIdCalcul,
            @WebParam(name = "viewAllResults") boolean viewAllResultsAllowed,
            @WebParam(name = "userId") int userId)
            throws BsmSystemException, BsmApplicationException;

    /**
     * Twin of getAttrPerfEffectsForAllPortfs with identical parameters and wire names.
     */
    public OptimizedDataContainer getAttrPerfEffectsForAllPortfsInByteArray(
            @WebParam(name = "userId") int userId,
            @WebParam(name = "portfConfigId") Integer portfConfigId,
            @WebParam(name = "frequencyId") Integer frequencyId,
            @WebParam(name = "beginDate") Date begDate,
            @WebParam(name = "endDate") Date endDate,
            @WebParam(name = "targetCurrencyId") Integer currencyIdCalcul,
            @WebParam(name = "viewAllResults") boolean viewAllResultsAllowed)
            throws BsmSystemException, BsmApplicationException;

    /**
     * Twin of getAttrPerfEffectsForAssetClassLot with identical parameters and wire names.
     */
    public OptimizedDataContainer getAttrPerfEffectsForAssetClassLotInByteArray(
            @WebParam(name = "assetClassLotId") Integer assetClassLotId,
            @WebParam(name = "frequencyId") Integer frequencyId,
            @WebParam(name = "beginDate") Date begDate,
            @WebParam(name = "endDate") Date endDate,
            @WebParam(name = "targetCurrencyId") Integer currencyIdCalcul,
            @WebParam(name = "viewAllResults") boolean viewAllResultsAllowed)
            throws BsmSystemException, BsmApplicationException;

}
