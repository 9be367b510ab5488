/*
 * Declares a SOAP web service contract whose single operation imports settings passed in as an XML
 * string.
 */
package com.brabetor.interfaces.settings.ws;

import com.brabetor.bfw.exception.BsmApplicationException;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService()
public interface ImportSettingsBatchService {
	void importSettings(
			@WebParam(name = "inputXml") String inputXml,
			@WebParam(name = "forceImport") boolean forceImport,
			int modus) throws BsmApplicationException;
}
