package com.brabetor.di.operation;

import com.brabetor.core.sql.Db;

/**
 * Résolution de la valeur d'un paramètre
 */
public interface ParameterFunctor {
	
	/**
	 * Identifies the parameter, while getValue resolves its value per session.
	 */
	public String getName();
	
	public String getValue(Integer sessionId, Db db);

}
