/*
 * JAX-WS service contract for instrument baskets and their compositions. Each list query is paired
 * with an InByteArray variant that takes the same parameters but returns an
 * OptimizedDataContainer, and there are save and delete operations. The @WebParam names fix the
 * element names that clients send, so renaming a Java parameter is harmless but changing a name
 * attribute changes the published contract.
 */
package com.brabetor.interfaces.fia.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.model.drim.InstrBasket;
import com.brabetor.model.drim.InstrBasketCompo;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface BasketService {
    List<InstrBasket> getInstrBasketList() throws BsmApplicationException;

    OptimizedDataContainer getInstrBasketListInByteArray() throws BsmApplicationException;

    List<InstrBasketCompo> getInstrBasketCompo(@WebParam(name = "basketId") Integer basketId) throws BsmApplicationException;

    OptimizedDataContainer getInstrBasketCompoInByteArray(@WebParam(name = "basketId") Integer basketId) throws BsmApplicationException;

    boolean deleteInstrBasket(@WebParam(name = "basket") InstrBasket basket) throws BsmApplicationException;

    void saveInstrBasket(@WebParam(name = "basket") InstrBasket basket) throws BsmApplicationException;

    boolean saveInstrBasketCompo(@WebParam(name = "bcList") List<InstrBasketCompo> bcList) throws BsmApplicationException;

    boolean deleteInstrBasketCompos(@WebParam(name = "bcList") List<InstrBasketCompo> bcList) throws BsmApplicationException;
}
