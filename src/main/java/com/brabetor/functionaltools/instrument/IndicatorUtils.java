/*
 * Static helpers that decide which data sources indicator lookups use for a portfolio. A
 * configuration id, or the portfolio's default when it is null, gives a source id. isView tells
 * whether that source is a source-setting view; if so, getViewInstrumentGroup builds its
 * instrument group from typology data, and otherwise it returns InstrumentGroup.NULL.
 * getDataProviderIds lists the provider ids to search, taken from that group when there is one,
 * else from an explicit provider or the provider manager. getMaxLag caps lag limits.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.DataProviderManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.source.rules.DataSourceRuleAccessor;
import com.brabetor.metamodel.source.rules.InstrumentGroup;
import com.brabetor.metamodel.source.rules.SourceRulesMosProvider;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyInstances;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;
import com.brabetor.segmentation.dynamic.InstrumentGroupParameters;
import com.brabetor.treatments.LogTechnicalMessageHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IndicatorUtils {

    /**
     * Caps the lag at the day count of the two-month period in the frequency typology. A null lag
     * gives that cap, a larger value is lowered to it, and any other value is returned unchanged.
     */
    static int getMaxLag(Integer maxLag) {
        if (maxLag == null) {
            return TFrequencyInstances.Period.MO_2_MONTHS.get(TFrequencyType.DAYS_NUMBER);
        }
        if (maxLag > TFrequencyInstances.Period.MO_2_MONTHS.get(TFrequencyType.DAYS_NUMBER)) {
            return TFrequencyInstances.Period.MO_2_MONTHS.get(TFrequencyType.DAYS_NUMBER);
        }
        return maxLag;
    }

    /**
     * Uses the last link row for the portfolio and configuration; when there is none, it returns
     * -1.
     */
    static int getPortfolioConfigSourceId(Integer ptfId, Integer configId, final ServicesRepository servicesRepository) {
        PortfolioManager portfolioManager = servicesRepository.get(PortfolioManager.class);
        final ManagedObject configMo = portfolioManager.getAttrLinkPtfBench(ptfId, configId).getLastOrNull();
        if (configMo == null) {
            return -1;
        }
        return configMo.get(ATTRLinkAttrPtfBenchType.SOURCE_ID);
    }

    /**
     * True only when the source exists in the data provider typology and its type is source
     * setting; an unknown id gives false.
     */
    static boolean isView(int sourceId, ServicesRepository servicesRepository) {
        TypologyManager typologyManager = servicesRepository.get(TypologyManager.class);
        final ManagedObject dataSourceMo = typologyManager.findTypologyMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE, sourceId));
        if (dataSourceMo == null) {
            return false;
        }
        return TDataProviderTypeType.DataProviderType.MO_SOURCE_SETTING.getId().equals(dataSourceMo.get(TDataProviderType.DATA_PROVIDER_TYPE_ID));
    }

    public static Integer getPortfolioSourceId(int portfolioId, ServicesRepository servicesRepository) {
        // Reads the portfolio's instrument data provider id.
        return servicesRepository.get(PortfolioManager.class).getPortfolio(portfolioId).get(PortfolioType.INSTR_DATA_PROVIDER_ID);
    }

    public static InstrumentGroup getViewInstrumentGroup(int portfolioConfigSourceId, final ServicesRepository servicesRepository, LogTechnicalMessageHandler messageHandler) {
        if (isView(portfolioConfigSourceId, servicesRepository)) {
            // The rules accessor reads data providers, generic typology types and indicator types
            // from the typology manager, and the group is the definition of the view with the
            // given id.
            return new DataSourceRuleAccessor(new SourceRulesMosProvider() {

                private final TypologyManager typologyManager = servicesRepository.get(TypologyManager.class);

                public MoList getAllDataProviderMos() {
                    return typologyManager.getAll(TDataProviderType.INSTANCE);
                }

                public MoList getAllTypogenTypeMos() {
                    return typologyManager.getAll(TTypogenTypeType.INSTANCE);
                }

                public MoList getAllIndicatorTypeMos() {
                    return typologyManager.getAll(TIndicatorTypeType.INSTANCE);
                }
            }).getDefinitionFromView(portfolioConfigSourceId, messageHandler);
        }
        return InstrumentGroup.NULL;
    }

    public static int getPortfolioConfigSourceIdOrDefault(Integer configId, int portfolioId, ServicesRepository servicesRepository) {
        final int portfolioConfigSourceId;
        // Without a configuration id, the portfolio's default configuration source is used; with
        // one, the linked source is used, or -1 when there is no link.
        if (configId == null) {
            PortfolioManager portfolioManager = servicesRepository.get(PortfolioManager.class);
            portfolioConfigSourceId = portfolioManager.getDefaultPortfolioConfigSourceId(portfolioId);
        } else {
            portfolioConfigSourceId = getPortfolioConfigSourceId(portfolioId, configId, servicesRepository);
        }
        return portfolioConfigSourceId;
    }

    static List<Integer> getDataProviderIds(Integer instrId, Integer dataProviderId, Date date, DataProviderManager dataProviderManager, Date elementaryPeriodEndDate, InstrumentGroupParameters instrumentGroupParameters) {
        List<Integer> dataProviderIds = new ArrayList<Integer>();
        InstrumentGroup viewInstrumentGroup = instrumentGroupParameters.getViewInstrumentGroup();
        Integer portfolioSourceId = instrumentGroupParameters.getPortfolioSourceId();
        Integer indicatorTypeId = instrumentGroupParameters.getIndicatorTypeId();
        // With a view group, dataProviderId is ignored: the list is the view's needed sources for
        // the indicator type, followed by the portfolio source.
        if (!InstrumentGroup.NULL.equals(viewInstrumentGroup)) {
            dataProviderIds = viewInstrumentGroup.getNeededIndicatorSourceIds(indicatorTypeId);
            dataProviderIds.add(portfolioSourceId);
        } else {
            // Without a view, an explicit provider gives a one-element list; otherwise the
            // manager's ordered providers for the instrument and dates are used.
            if (dataProviderId != null) {
                dataProviderIds.add(dataProviderId);
            } else {
                dataProviderIds = dataProviderManager.getOrderedDataProviderIdsFromCalculDate(instrId, date, elementaryPeriodEndDate, true);
            }
        }
        return dataProviderIds;
    }
}
