/*
 * Declares a JAX-WS service with two operations: one takes only a URL, and the other also takes a
 * JSON string; both return a string.
 */
package com.brabetor.server.tech.services;

import com.brabetor.bfw.exception.BsmApplicationException;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface OTPService {

	String send(@WebParam(name = "url") String url) throws BsmApplicationException;
	
	String post(@WebParam(name = "url") String url, @WebParam(name = "jsonData") String jsonData) throws BsmApplicationException;
	
}
