package com.telsaren.brabetor.bone.plugin.api.feature.parameter;

import java.time.LocalDate;

/**
 * Parameters for the EQA feature
 * @param portfolioId the portfolio to execute
 * @param portfolioConfigId the configuration of the portfolio that we use for the current ID
 * @param frequencyId the frequency that we want to use on the calculation
 * @param beginDate the start of the calculation date
 * @param calculDate the end of the calculation date
 */
public record EQAParameters(
        Integer portfolioId,
        Integer portfolioConfigId,
        Integer frequencyId,
        LocalDate beginDate,
        LocalDate calculDate
) implements Parameters {

}
