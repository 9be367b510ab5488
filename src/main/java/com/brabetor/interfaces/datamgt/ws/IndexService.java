/*
 * Web service for CompositeIndex records: listing by index class, reading one by id, creating and
 * updating with the acting user's id, and checking whether an index is linked to a benchmark.
 */
package com.brabetor.interfaces.datamgt.ws;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.model.drim.CompositeIndex;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface IndexService {

	/**
	 * indexClassId is an Integer and may arrive null; the InByteArray variant takes the same
	 * argument and returns an OptimizedDataContainer.
	 */
	List<CompositeIndex> getAllInfoCompoIndexes(@WebParam(name = "indexClassId") Integer indexClassId)
			throws ApplicationException;

	OptimizedDataContainer getAllInfoCompoIndexesInByteArray(@WebParam(name = "indexClassId") Integer indexClassId)
			throws ApplicationException;

	CompositeIndex getCompositeIndex(@WebParam(name = "id") int id) throws ApplicationException;

	/**
	 * Create and update return nothing, and userId is an Integer here, so it may be null, unlike
	 * the primitive int ids.
	 */
	void create(@WebParam(name = "index") CompositeIndex index, @WebParam(name = "userId") Integer userId) throws ApplicationException;

	void update(@WebParam(name = "index") CompositeIndex index, @WebParam(name = "userId") Integer userId) throws ApplicationException;

	boolean isLinkedToBenchmark(@WebParam(name = "id") int id) throws ApplicationException;

}
