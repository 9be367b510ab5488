package com.brabetor.interfaces.totalreturn.ws;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.totalreturn.types.TROption;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * Interface du webService TotalReturnBatchService
 * regroupe les differentes operation possible sur les batchs de calcul de TR
 */
@WebService
public interface TotalReturnBatchService {

	/**
	 * appel du Robot allocation sur le portfolio ou la lot indique
	 * @param entityId id du portfolio ou du lot (selon le parametre isLot)
	 * @param entityTypeId type d'entitée du portfolio (portfolio ou lot)
	 * @param isLot indique si le parametre entityId est un lotId ou un portfId
	 * @param date date de calcul 
	 * @param userId l'id de l'utilisateur
	 * @return le traId du batch
	 */
	public long launchAssetAllocation(
			@WebParam(name = "entityId") int entityId,
			@WebParam(name = "entityTypeId") int entityTypeId,
			@WebParam(name = "isLot") boolean isLot,
			@WebParam(name = "date") Date date,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	@Deprecated
	public long launchTotalReturn(
			@WebParam(name = "entityId") int entityId,
			@WebParam(name = "entityTypeId") int entityTypeId,
			@WebParam(name = "beginDate") Date beginDate,
			@WebParam(name = "endDate") Date endDate,
			@WebParam(name = "periods") int[] periods,
			@WebParam(name = "frequencyId") Integer frequencyId,
			@WebParam(name = "indicatorsId") int[] indicatorsId,
			@WebParam(name = "periodLotId") Integer periodLotId,
			@WebParam(name = "periodsSettingId") Integer periodsSettingId,
			@WebParam(name = "indicatorLotId") Integer indicatorLotId,
			@WebParam(name = "lifePeriodsMode") boolean isLifePeriodsMode,
			@WebParam(name = "launchExternalPerf") boolean launchExternalPerf,
			@WebParam(name = "launchIndicator") boolean launchIndicator,
			@WebParam(name = "launchKIID") boolean launchKIID,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	/**
	 * appel le robot Total Return sur le portfolio passé en parametre
	 * @param singleDate la date de calcul
	 * @param options Options du calcul de la TR (balai etc.)
	 * @param calculationPeriods le type de calcul (mensuel, semaine, journalier etc...)
	 */
	public long launchTotalReturnSingleDate(
			@WebParam(name = "entityId") int entityId,
			@WebParam(name = "entityTypeId") int entityTypeId,
			@WebParam(name = "periods") CalculationPeriods calculationPeriods,
			@WebParam(name = "singleDate") SingleDate singleDate,
			@WebParam(name = "options") TROption options,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	/**
	 * appel le robot Total Return sur le portfolio passé en parametre
	 * @param multiDates les dates de calcul
	 * @param calculationPeriods le type de calcul (mensuel, semaine, journalier etc...)
	 * @param options Options du calcul de la TR (balai etc.)
	 */
	public long launchTotalReturnMultiDates(
			@WebParam(name = "entityId") int entityId,
			@WebParam(name = "entityTypeId") int entityTypeId,
			@WebParam(name = "periods") CalculationPeriods calculationPeriods,
			@WebParam(name = "multiDates") MultiDates multiDates,
			@WebParam(name = "options") TROption options,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	/**
	 * appel le robot de calcul GUISE
	 * @param portfId id du portfolio
	 * @param date date de calcul
	 * @param userId id user
	 */
	public long launchGuiseIndicatorOnPortfolio(
			@WebParam(name = "portfId") int portfId,
			@WebParam(name = "date") Date date,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;

	/**
	 * appel le robot de calcul GUISE
	 * @param shareGroupId id du groupe de parts
	 * @param date date de calcul
	 * @param userId id user
	 */
	public long launchGuiseIndicatorOnShareGroup(
			@WebParam(name = "shareGroupId") int shareGroupId,
			@WebParam(name = "date") Date date,
			@WebParam(name = "userId") int userId) throws BsmApplicationException;
}
