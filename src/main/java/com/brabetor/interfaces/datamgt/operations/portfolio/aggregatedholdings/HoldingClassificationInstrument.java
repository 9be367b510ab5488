/*
 * Read-only view of the portfolio id, config id and date of a holdings request.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio.aggregatedholdings;

import java.util.Date;

public interface HoldingClassificationInstrument {

	Integer getConfigId();

	Date getDate();

	Integer getPtfId();
}
