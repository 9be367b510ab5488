/*
 * JAX-WS service contract for reading a portfolio's performance effects. It offers one result for
 * a single date, lists over a date range, and lists for one date that also take an int callIndex.
 * The list queries have InByteArray twins that return an OptimizedDataContainer. All operations
 * take an Integer configId.
 */
package com.brabetor.interfaces.fia.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.model.attr.AttxPerfEffects;

import java.util.Date;
import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface PerfEffectsService {

    /**
     * Interface fields are implicitly public static final, and this one is a compile-time
     * constant. Its value of 1000 is copied into classes compiled against it, so changing it has
     * no effect on those classes until they are recompiled.
     */
    public static final int MAX_ITEM_COUNT_BY_CALL = 1000;

    /**
     * The Java parameter attrPerfId is published as portfId. The segment argument is named
     * segmentationId here but segmentId in the date-range methods, so clients must use each
     * method's own names.
     */
    AttxPerfEffects getPortfolioPerfEffects(@WebParam(name = "portfId") Integer attrPerfId,
                                            @WebParam(name = "configId") Integer configId,
                                            @WebParam(name = "date") Date date, @WebParam(name = "freqId") Integer freqId,
                                            @WebParam(name = "segmentationId") Integer segmentationId) throws BsmApplicationException;

    List<AttxPerfEffects> getPortfolioPerfEffectsWithConfig(@WebParam(name = "portfId") Integer ptfId,
                                                            @WebParam(name = "beginDate") Date beginDate,
                                                            @WebParam(name = "endDate") Date endDate,
                                                            @WebParam(name = "freqId") Integer freqId,
                                                            @WebParam(name = "segmentId") Integer segmentId,
                                                            @WebParam(name = "configId") Integer configId) throws BsmApplicationException;

    OptimizedDataContainer getPortfolioPerfEffectsWithConfigInByteArray(@WebParam(name = "portfId") Integer ptfId,
                                                                        @WebParam(name = "beginDate") Date beginDate,
                                                                        @WebParam(name = "endDate") Date endDate,
                                                                        @WebParam(name = "freqId") Integer freqId,
                                                                        @WebParam(name = "segmentId") Integer segmentId,
                                                                        @WebParam(name = "configId") Integer configId) throws BsmApplicationException;

    /**
     * callIndex is a primitive int, so every call must send it, unlike the Integer identifiers,
     * which can be null.
     */
    List<AttxPerfEffects> getPerfEffects(@WebParam(name = "portfId") Integer ptfId,
                                         @WebParam(name = "date") Date date, @WebParam(name = "freqId") Integer freqId,
                                         @WebParam(name = "callIndex") int callIndex,
                                         @WebParam(name = "configId") Integer configId) throws BsmApplicationException;

    OptimizedDataContainer getPerfEffectsInByteArray(@WebParam(name = "portfId") Integer ptfId,
                                                     @WebParam(name = "date") Date date, @WebParam(name = "freqId") Integer freqId,
                                                     @WebParam(name = "callIndex") int callIndex,
                                                     @WebParam(name = "configId") Integer configId) throws BsmApplicationException;
}
