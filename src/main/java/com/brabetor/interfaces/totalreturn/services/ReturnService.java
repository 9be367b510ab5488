/*
 * Contract for a stateless service with two calls: createSettingMos builds an MoList from
 * TotalReturnSettingsArguments, and computeReturns takes an MoList of settings with an entity,
 * period, GrossUpNetDownMode and dates, and returns an MoList.
 */
package com.brabetor.interfaces.totalreturn.services;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.StatelessService;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.interfaces.totalreturn.operations.arguments.TotalReturnSettingsArguments;
import com.brabetor.interfaces.totalreturn.types.GrossUpNetDownMode;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

public interface ReturnService extends StatelessService<ReturnService> {

	/**
	 * Unlike PerformanceService.getExternalPerf, this declares no checked exception; it takes a
	 * TechnicalMessageHandler as its last argument.
	 */
	MoList computeReturns(int refEntityId, PeriodImpl period,
			GrossUpNetDownMode mode, MoList settingMos, Date asOfDate,
			Date defaultFinishCalculationDate, Integer deprecatedFieldSet,
			TechnicalMessageHandler messageHandler);

	MoList createSettingMos(Integer serieTypError, TotalReturnSettingsArguments arguments);

}
