/*
 * JAX-WS service contract with one operation that takes a date range and three Integer
 * identifiers, each of which a client may send as null, and returns a String.
 */
package com.brabetor.interfaces.fia.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface FixedIncomeAuditService {

    String computeForAudit(@WebParam(name = "beginDate") Date beginDate, @WebParam(name = "endDate") Date endDate,
                           @WebParam(name = "portfId") Integer portfId, @WebParam(name = "instrId") Integer instrId,
                           @WebParam(name = "configId") Integer configId) throws BsmSystemException, BsmApplicationException;


}
