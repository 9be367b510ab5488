package com.brabetor.core.ws.interfaces;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.ws.OptimizedDataContainer;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * Interface for the extra services for data and metadata transmission
 */
@WebService
public interface MoService{

    /**
     * 
     * @param objectTypeName
     * @param range
     *            nomber of ids to return at once
     */
    Integer getNextId(@WebParam(name = "objectTypeName")
    String objectTypeName, @WebParam(name = "range")
    int range) throws BsmApplicationException;

    /**
     * 
     * @param objectTypeName
     * @param range
     *                nomber of ids to return at once
     */
    Long getNextLongId(@WebParam(name = "objectTypeName")
    String objectTypeName, @WebParam(name = "range")
    long range) throws BsmApplicationException;

    /**
     * 
     * @param query
     *            query that must be executed
     * @return result of execution in a data container
     * 
     * @throws BsmApplicationException
     */
    OptimizedDataContainer execute(@WebParam(name = "query")
    byte[] query, @WebParam(name = "userId")
    int userId) throws BsmApplicationException;

    /**
     * Allows the web service client to apply any present and future
     * modifications to the database using ModificationObject objects derived
     * from any kind of {@link Query} (even those not implemented in the web
     * service interface)
     * 
     * @param bytes
     *            the {@link ModificationObject}s to apply in a array of bytess
     * @param userId
     * @param auditComment
     * @throws BsmApplicationException
     */
    void applyChanges(@WebParam(name = "bytes")
    byte[] bytes, @WebParam(name = "userId")
    int userId, @WebParam(name = "auditComment")
    String auditComment) throws BsmApplicationException;

    OptimizedDataContainer run(@WebParam(name = "operationId")
    OperationConstants operationId, @WebParam(name = "data")
    byte[] data, @WebParam(name = "userId")
    int userId) throws BsmApplicationException;

}
