/*
 * JAX-WS service contract for yield curves and for AttxYieldCurveAffect records read by
 * techEntityId. Each read has an InByteArray twin returning an OptimizedDataContainer, and the
 * save and delete operations each take a whole list and return a boolean.
 */
package com.brabetor.interfaces.fia.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.model.attr.AttxYieldCurveAffect;
import com.brabetor.model.drim.YieldCurve;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface YieldCurveService {
    List<YieldCurve> getYieldCurveList() throws BsmApplicationException;

    OptimizedDataContainer getYieldCurveListInByteArray() throws BsmApplicationException;

    List<AttxYieldCurveAffect> getYieldCurveAffectList(@WebParam(name = "techEntityId") Integer techEntityId) throws BsmApplicationException;

    OptimizedDataContainer getYieldCurveAffectListInByteArray(@WebParam(name = "techEntityId") Integer techEntityId) throws BsmApplicationException;

    /**
     * Save and delete both send their list under the element name attxYieldCurveAffects, so the
     * two operations share one wire shape.
     */
    boolean saveYieldCurveAffectList(@WebParam(name = "attxYieldCurveAffects") List<AttxYieldCurveAffect> attxYieldCurveAffects) throws BsmApplicationException;

    boolean deleteYieldCurveAffectList(@WebParam(name = "attxYieldCurveAffects") List<AttxYieldCurveAffect> attxYieldCurveAffects) throws BsmApplicationException;

}
