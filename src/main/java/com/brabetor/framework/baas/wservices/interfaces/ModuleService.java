package com.brabetor.framework.baas.wservices.interfaces;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.model.drim.typology.TLanguage;
import com.brabetor.model.tech.TechBrabetorModule;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.ResponseWrapper;

/**
 * Web Service that allow to manage drim modules (update modules).
 */

@WebService
public interface ModuleService {

	/**
	 * Returns the module as stored, which callers should use in place of the one they sent.
	 */
	public TechBrabetorModule update(
			@WebParam(name = "module") TechBrabetorModule module)
			throws ApplicationException;
	/**
	 * Retourne la liste de toutes les langues disponibles.
	 * 
	 * @return La liste des langues
	 * @throws ApplicationException
	 */
	@ResponseWrapper(className = "com.brabetor.core.ws.ListWrapper")
	@WebResult(name = "values")
	public List<TLanguage> getAllLanguages() throws ApplicationException;
}
