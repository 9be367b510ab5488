/*
 * Exposes classification lookups as a web service: UdGroup entries for a segment, the typology
 * descriptions, and the typology values of one description for a language. Each InByteArray
 * operation takes the same arguments as its list counterpart but returns an OptimizedDataContainer
 * instead of a list.
 */
package com.brabetor.interfaces.datamgt.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.model.commons.TypologyImpl;
import com.brabetor.model.segmentation.TypologyDescription;
import com.brabetor.model.segmentation.UdGroup;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.ResponseWrapper;

@WebService
public interface ClassificationService {

	/**
	 * The response is wrapped in the named ListWrapper class with the list under a values element;
	 * both names are part of what clients parse.
	 */
	@WebResult(name = "values")
	@ResponseWrapper(className = "com.brabetor.core.ws.ListWrapper")
	List<UdGroup> getUdGroupList(@WebParam(name = "segmentId") Integer segmentId) throws BsmApplicationException;

	OptimizedDataContainer getUdGroupListInByteArray(@WebParam(name = "segmentId") Integer segmentId)
			throws BsmApplicationException;

	@WebResult(name = "values")
	@ResponseWrapper(className = "com.brabetor.core.ws.ListWrapper")
	List<TypologyDescription> getTypologyDescriptionList() throws BsmApplicationException;

	OptimizedDataContainer getTypologyDescriptionListInByteArray() throws BsmApplicationException;

	/**
	 * Only this lookup has no byte-array variant, and it takes a whole TypologyDescription object
	 * plus a language string rather than an id.
	 */
	@WebResult(name = "values")
	@ResponseWrapper(className = "com.brabetor.core.ws.ListWrapper")
	List<TypologyImpl> getTypologyValuesList(@WebParam(name = "td") TypologyDescription td,
			@WebParam(name = "lang") String lang) throws BsmApplicationException;

}
