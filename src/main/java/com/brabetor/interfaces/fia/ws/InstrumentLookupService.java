/*
 * JAX-WS service contract for looking up ATTRInstrRef values by name together with a techEntityId,
 * by an expression, or by id. The name and expression searches each have an InByteArray twin
 * returning an OptimizedDataContainer, while the id lookup has none.
 */
package com.brabetor.interfaces.fia.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.model.attr.ATTRInstrRef;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface InstrumentLookupService {

    List<ATTRInstrRef> findInstrumentsByName(@WebParam(name = "name") String name, @WebParam(name = "techEntityId") int techEntityId)
            throws BsmApplicationException;

    OptimizedDataContainer findInstrumentsByNameInByteArray(@WebParam(name = "name") String name, @WebParam(name = "techEntityId") int techEntityId)
            throws BsmApplicationException;

    /**
     * The Java parameter is called expression but its wire name is expr, so clients must send
     * expr.
     */
    List<ATTRInstrRef> findInstruments(@WebParam(name = "expr") String expression)
            throws BsmApplicationException;

    OptimizedDataContainer findInstrumentsInByteArray(@WebParam(name = "expr") String expression)
            throws BsmApplicationException;

    ATTRInstrRef findInstrumentsById(@WebParam(name = "instrId") Integer instrId) throws BsmApplicationException;
}
