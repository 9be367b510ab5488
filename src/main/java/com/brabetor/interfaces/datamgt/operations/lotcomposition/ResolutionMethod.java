/*
 * Says which dates a lot composition request carries: none, one, or a period.
 */
package com.brabetor.interfaces.datamgt.operations.lotcomposition;

public enum ResolutionMethod {

	NO_DATE,
	AT_DATE,
	FOR_PERIOD
}
