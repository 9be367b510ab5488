/*
 * Supplies the "sessionId" parameter as the text of the session id; a null id gives the string
 * "null".
 */
package com.brabetor.di.operation.Parameters;

import com.brabetor.core.sql.Db;
import com.brabetor.di.operation.ParameterFunctor;

public class SessionIdFunctor implements ParameterFunctor {

	@Override
	public String getName() {
		return "sessionId";
	}

	@Override
	public String getValue(Integer sessionId, Db db) {
		return "" + sessionId;
	}

}
