/*
 * JAX-WS service contract for generating, saving and reading an instrument's cash flows. Every
 * operation may throw both BsmSystemException and BsmApplicationException, and each read has an
 * InByteArray twin that returns an OptimizedDataContainer.
 */
package com.brabetor.interfaces.fia.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.model.attr.ATTRInstrument;
import com.brabetor.model.attr.CashFlowParametersForScreen;
import com.brabetor.model.drim.CashFlow;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface CashFlowService {

    List<CashFlow> generateCashFlows(ATTRInstrument attrInstr, CashFlowParametersForScreen scr) throws BsmSystemException, BsmApplicationException;

    OptimizedDataContainer generateCashFlowsInByteArray(@WebParam(name = "instr") ATTRInstrument attrInstrument) throws BsmSystemException,
            BsmApplicationException;

    boolean saveCashFlows(@WebParam(name = "instrId") Integer instrId, @WebParam(name = "cashFlows") List<CashFlow> cashFlows,
                          @WebParam(name = "cashFlowFlag") boolean cashFlowFlag) throws BsmSystemException, BsmApplicationException;

    List<CashFlow> getInstrumentCashFlows(@WebParam(name = "instrId") Integer instrId) throws BsmSystemException, BsmApplicationException;

    OptimizedDataContainer getInstrumentCashFlowsInByteArray(@WebParam(name = "instrId") Integer instrId) throws BsmSystemException,
            BsmApplicationException;

}
