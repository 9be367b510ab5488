/*
 * Decides which period ids a calculation must cover, then drops the ones the chosen filter
 * rejects. The two factories fix that filter. Attribution keeps periods accepted by
 * TFrequencyUtils.isAttributionPeriod and honours the caller's usePeriodsSetting flag. Total
 * return keeps periods accepted by isPeriod and always passes false for that flag.
 * retrievePeriodIds takes one source in priority order: period group, period setting, portfolio
 * configuration, then the raw periods string. The first three sources go through the typology
 * filter. The multi-dates end date and count stored by setCurrentMultiDatesLimits are forwarded to
 * the setting and configuration lookups, so they must be set before each call that needs them.
 */
package com.brabetor.functionaltools.periodsetting;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.util.collections.ArrayUtils;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;
import com.brabetor.treatments.TechnicalMessageHandler;
import com.brabetor.treatments.repository.utils.CalcOptionPeriodsParamTranslation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

public class PeriodsToCompute {

    private final boolean usePeriodsSetting;
    private final String periods;
    private final Integer periodSettingId;
    private final Integer periodGroupId;
    private final ServicesRepository servicesRepository;
    private final TechnicalMessageHandler technicalMessageHandler;
    /**
     * Tested against each period's typology object in getCompliantPeriods. Rejected periods are
     * logged and left out of the result.
     */
    private final Predicate<ManagedObject> periodFilter;

    /**
     * These two fields are the only mutable state. They reach the setting and configuration
     * lookups only, not the group lookup or the string translation.
     */
    private Date endDateForMultiDates = null;
    private int numberOfMultiDatesDone = 0;

    private PeriodsToCompute(boolean usePeriodsSetting, String periods, Integer periodSettingId, Integer periodGroupId, ServicesRepository servicesRepository, TechnicalMessageHandler technicalMessageHandler, Predicate<ManagedObject> periodFilter) {
        this.usePeriodsSetting = usePeriodsSetting;
        this.periods = periods;
        this.periodSettingId = periodSettingId;
        this.periodGroupId = periodGroupId;
        this.servicesRepository = servicesRepository;
        this.technicalMessageHandler = technicalMessageHandler;
        this.periodFilter = periodFilter;

        setCurrentMultiDatesLimits(null, 0);
    }

    public static PeriodsToCompute initForAttribution(boolean usePeriodsSetting, String periods, Integer periodSettingId, Integer periodGroupId, ServicesRepository servicesRepository, TechnicalMessageHandler technicalMessageHandler) {
        // Attribution keeps the caller's usePeriodsSetting, so it may fall back to the periods
        // defined on the portfolio configuration.
        return new PeriodsToCompute(usePeriodsSetting, periods, periodSettingId, periodGroupId, servicesRepository, technicalMessageHandler, TFrequencyUtils::isAttributionPeriod);
    }

    public static PeriodsToCompute initForTotalReturn(String periods, Integer periodSettingId, Integer periodGroupId, ServicesRepository servicesRepository, TechnicalMessageHandler technicalMessageHandler) {
        // Passing false means the configuration branch is never taken here: with neither a group
        // id nor a setting id, the periods string is used.
        return new PeriodsToCompute(false, periods, periodSettingId, periodGroupId, servicesRepository, technicalMessageHandler, TFrequencyUtils::isPeriod);
    }

    /**
     * Returns this so it can be chained before retrievePeriodIds. The values stay in effect for
     * every later call until they are set again.
     */
    public PeriodsToCompute setCurrentMultiDatesLimits(Date endDateForMultiDates, int numberOfMultiDatesDone) {
        this.endDateForMultiDates = endDateForMultiDates;
        this.numberOfMultiDatesDone = numberOfMultiDatesDone;
        return this;
    }

    /**
     * <p>
     * Renvoie l'obtention de la liste des périodes à calculer.
     * </p>
     * <p>
     * Si un paramètre de période est renseigné, on utilise celui-ci.<br>
     * Sinon on utilise le paramètre de période défini sur le portefeuille.
     * </p>
     * @param portfolioId
     *              L'id du portefeuille.
     * @param portfolioConfigId
     * 			    L'id de la configuration du portefeuille.
     * @return la liste des périodes à calculer.
     */
    public int[] retrievePeriodIds(Integer portfolioId, Integer portfolioConfigId, Date calculDate) {

        // A group id wins over every other source, and the group lookup ignores calculDate and the
        // multi-dates limits.
        if (periodGroupId != null) {
            PeriodsSettingService periodsSettingService = servicesRepository.get(PeriodsSettingService.class);
            int[] tmp = periodsSettingService.retievePeriodIdsInGroup(periodGroupId);
            return checkPeriods(tmp, "msg.period.group.empty", periodGroupId);
        }

        // Only a setting id gets the calculation date and the current multi-dates limits, which
        // may narrow the periods returned.
        if (periodSettingId != null) {
            PeriodsSettingService periodsSettingService = servicesRepository.get(PeriodsSettingService.class);
            int[] tmp = periodsSettingService.retievePeriodIdsInSetting(periodSettingId, calculDate, endDateForMultiDates, numberOfMultiDatesDone);
            return checkPeriods(tmp, "msg.period.setting.empty", periodSettingId);
        }

        // The warning here carries both the portfolio and the configuration id instead of a single
        // ID, which is why this branch filters directly rather than calling checkPeriods.
        if (usePeriodsSetting) {
            PeriodsSettingService periodsSettingService = servicesRepository.get(PeriodsSettingService.class);
            int[] tmp = periodsSettingService.retievePeriodIdsOnConfig(portfolioId, portfolioConfigId, calculDate, endDateForMultiDates, numberOfMultiDatesDone);
            int[] compliantBasisPeriods = getCompliantPeriods(tmp);
            if (compliantBasisPeriods.length == 0) {
                technicalMessageHandler.log(Message.warning("msg.period.setting.on.config.empty").set("PTF", portfolioId).set("CONFIG", portfolioConfigId));
            }
            return compliantBasisPeriods;
        }

        // This last fallback parses the periods string into database ids. It skips the typology
        // filter and logs no warning when the result is empty.
        return CalcOptionPeriodsParamTranslation.translatePeriodsToDatabaseIds(
                CalcOptionPeriodsParamTranslation.initialise().readPeriods(periods));
    }

    /**
     * Filters the ids, and if none remain, logs a warning built from messageKey with id as ID. An
     * empty array is still returned, so the caller simply computes nothing.
     */
    private int[] checkPeriods(int[] tmp, String messageKey, Integer id) {
        int[] compliantPeriods = getCompliantPeriods(tmp);
        if (compliantPeriods.length == 0) {
            technicalMessageHandler.log(Message.warning(messageKey).set("ID", id));
        }
        return compliantPeriods;
    }

    /**
     * Each id is tested on its own, and input order is kept. For example, {3, 5, 3} with 5
     * rejected gives {3, 3} and one info message for 5.
     */
    private int[] getCompliantPeriods(int[] periodIds) {
        TypologyManager typologyManager = servicesRepository.get(TypologyManager.class);

        List<Integer> supportedbasisPeriods = new ArrayList<>();
        for (int periodId : periodIds) {
            ManagedObject periodMo = typologyManager.getTypologyMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId));
            // A rejected period is only logged at info level, so the calculation goes on with the
            // periods that remain.
            if (!periodFilter.test(periodMo)) {
                technicalMessageHandler.log(Message.info("msg.period.not.compatible").setLgEntity("ID", periodMo.getKey()));
            } else {
                supportedbasisPeriods.add(periodId);
            }
        }
        return  ArrayUtils.toPrimitive(supportedbasisPeriods);
    }
}
