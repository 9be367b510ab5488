/*
 * Declares, through JAX-WS annotations, a web service that launches a batch data extract and
 * returns a long.
 */
package com.brabetor.interfaces.dataextract.ws;

import com.brabetor.bfw.exception.BsmApplicationException;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface DataExtractBatchService
{
	public long launchDataExtract(@WebParam(name="formatCode") String formatCode,
									@WebParam(name="fileType") String fileType,
									@WebParam(name="columnSeperatorType") String crlSeparatorType,
									@WebParam(name="prompts") String[] prompts,
									@WebParam(name="filePath") String rootPath,
									@WebParam(name="fileName") String fileName,
									@WebParam(name="timeout") Integer timeout,
									@WebParam(name="maxRow") Integer maxRow,
									@WebParam(name="locale") String locale,
									@WebParam(name="userId") int userId) throws BsmApplicationException; 
}
