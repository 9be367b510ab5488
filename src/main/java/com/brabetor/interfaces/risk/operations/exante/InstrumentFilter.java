/*
 * Instrument selection choices carried in matrix request arguments and written with writeObject.
 */
package com.brabetor.interfaces.risk.operations.exante;

import java.io.Serializable;

public enum InstrumentFilter implements Serializable
{
	PORTFOLIO_ONLY,
	REFERENCE_ONLY, 
	INDEX_ONLY, 
	BOTH, 
	
	SCENARIO_AND_OR_PORTFOLIO;
}
