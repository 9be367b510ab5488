/*
 * Declares a local service contract, not annotated @WebService, with three launch methods. Each
 * takes a date range, a config id and a long executionId, and returns a boolean.
 */
package com.brabetor.interfaces.datamgt.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.services.StatelessService;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

/**
 * The type argument of StatelessService is this interface itself.
 */
public interface SmsService extends StatelessService<SmsService> {

	/**
	 * Declares no checked exceptions, unlike the other two methods, and receives a
	 * TechnicalMessageHandler from the caller.
	 */
	boolean launchSMSBond(int portfolioId, int configId, Date beginDate, Date endDate, long executionId, TechnicalMessageHandler treatmentHandler);

	/**
	 * The only launch method here without a TechnicalMessageHandler parameter.
	 */
	boolean launchSMSShare(int portfolioId, int configId, Date beginDate, Date endDate, long executionId) throws BsmSystemException, BsmApplicationException;

	boolean launchCheckNetValue(int entityId, int configId, Date beginDate, Date endDate, long executionId, TechnicalMessageHandler treatmentHandler) throws BsmSystemException, BsmApplicationException;
}
