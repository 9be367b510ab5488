/*
 * Declares a SOAP web service contract for listing, creating, updating and deleting tech entities,
 * and for searching and deleting tech user data. Each list result is wrapped by the ListWrapper
 * class under an element named values.
 */
package com.brabetor.framework.baas.wservices.interfaces;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.framework.baas.exception.DuplicateEntityException;
import com.brabetor.framework.baas.exception.NoSuchEntityException;
import com.brabetor.model.tech.TechEntity;
import com.brabetor.model.tech.TechUserData;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.ResponseWrapper;

@WebService
public interface EntityService {
	
	/**
	 * Retourne la liste toutes les entities disponibles.
	 * 
	 * @return La liste des entities de BaaS
	 * @throws ApplicationException
	 */
	@ResponseWrapper(className = "com.brabetor.core.ws.ListWrapper")
	@WebResult(name = "values")
	public List<TechEntity> getAllEntities() throws ApplicationException;	

	/**
	 * Declares NoSuchEntityException besides ApplicationException, so callers must handle a
	 * missing entity as a separate checked fault.
	 */
	public boolean deleteTechEntity(@WebParam(name="entity") TechEntity techEntity) throws ApplicationException, NoSuchEntityException;

	public TechEntity create(@WebParam(name="entity") TechEntity techEntity) throws ApplicationException, DuplicateEntityException;

	public TechEntity update(@WebParam(name="entity") TechEntity entity) throws ApplicationException;
	
	public boolean deleteTechUserData(@WebParam(name="techUserData") TechUserData techUserData) throws ApplicationException;
	
	/**
	 * Both filters are primitive ints, so a caller cannot pass null to leave either one unset.
	 */
	@ResponseWrapper(className = "com.brabetor.core.ws.ListWrapper")
	@WebResult(name = "values")
	public List<TechUserData> searchTechUserDatas(@WebParam(name="dataTypeId") int dataTypeId, @WebParam(name="userId")int userId) throws ApplicationException;
	
}
