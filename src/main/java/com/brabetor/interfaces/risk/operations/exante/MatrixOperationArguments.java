/*
 * Read-only view of a matrix request's inputs. GetMatrixOperationContext.Arguments implements it
 * and returns null from getTypoDescrId, getLocale and getTypoDescrIds.
 */
package com.brabetor.interfaces.risk.operations.exante;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public interface MatrixOperationArguments
{
	int getPortfolioId();
	Integer getConfigId();
	Date getCalculDate();
	InstrumentFilter getInstrumentFilter();
	Integer getPeriodId();
	Integer getCalculationStepId();

    boolean isSimulation();
    Integer getTypoDescrId();
    Locale getLocale();
    List<Integer> getTypoDescrIds();
}
