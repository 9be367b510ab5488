package com.brabetor.calculator.utils;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.List;

public class InceptionDateUtils {

    /**
     * If the inception date is invalid or cannot be determined a message is submitted otherwise it is returned
     * @param portfId - the portfolio id
     * @param portfolioConfigId - the config to find the date
     * @param portfolioManager - service used to get the portfolio and its config versions
     * @param messageHandler - used to add a message when the date cannot be determined
     * @return the inception date for this config if it can be determined
     *         return null otherwise
     */
    public static Date searchInceptionDate(Integer portfId, int portfolioConfigId, PortfolioManager portfolioManager, TechnicalMessageHandler messageHandler) {

        // The portfolio is loaded first because its name and id are needed in the error message.
        ManagedObject portfolioMo = portfolioManager.getPortfolio(portfId);
        List<ManagedObject> configVersions = portfolioManager.getAttrLinkPtfBench(portfId, portfolioConfigId);
        // An empty version list gets its own message and returns null before the two-argument
        // overload runs, which would otherwise fail on get(0).
        if (configVersions.isEmpty()) {
            messageHandler.log(Message
                            .error("msg.attributionPerformance.invalidConfigForPortfolio")
                            .setLgEntity("CONFIG", KeyBuilder.createSingle(TPortfConfigType.INSTANCE, portfolioConfigId))
                            .set("CONFIGID", portfolioConfigId)
                            .set("PTF", portfolioMo.get(PortfolioType.NAME))
                            .set("PTFID", portfolioMo.get(PortfolioType.ID))
                    , null, null);
            return null;
        } else {
            return InceptionDateUtils.searchInceptionDate(portfolioMo, portfolioConfigId, configVersions, messageHandler);
        }
    }


    /**
     * Takes the begin date of the first config version; logs a message when it is missing.
     */
    public static Date searchInceptionDate(ManagedObject portfolioMo, Integer configId, List<ManagedObject> configVersions, TechnicalMessageHandler messageHandler) {
        // Precondition: configVersions is not empty. The first entry is taken as the inception
        // date, so the list's order decides the result.
        Date inceptionDate = configVersions.get(0).get(ATTRLinkAttrPtfBenchType.BEGIN_DATE);
        // A missing begin date is logged but still returned as null, so callers must check for
        // null.
        if (inceptionDate == null) {
            messageHandler.log(Message
                            .error("msg.attributionPerformance.noInceptionDate")
                            .setLgEntity("CONFIG", KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId))
                            .set("CONFIGID", configId)
                            .set("PTF", portfolioMo.get(PortfolioType.NAME))
                            .set("PTFID", portfolioMo.get(PortfolioType.ID))
                    , null, null);
        }
        return inceptionDate;
    }
}
