/*
 * Contract for a stateless service that looks up one ExtPtfPerf for a portfolio and benchmark over
 * a date range, given a performance type, currency and gross flag.
 */
package com.brabetor.interfaces.totalreturn.services;

import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.services.StatelessService;
import com.brabetor.interfaces.totalreturn.types.ExtPtfPerf;

import java.util.Date;

public interface PerformanceService extends StatelessService<PerformanceService> {

	ExtPtfPerf getExternalPerf(Integer portfolioId, Integer benchId,
			Date startDate, Date endDate, Integer perfTypeId, Integer currId,
			boolean isGrossPerf) throws BsmSystemException;

}
