/*
 * Adapts the EntityMoProvider lookups to two services taken from a ServicesRepository once, at
 * construction. Portfolio, share and free-value queries go straight to the portfolio manager. The
 * two benchmark lookups first find a benchmark id and then fetch that benchmark from the benchmark
 * manager. The id comes either from the portfolio's default benchmark link at a date or from the
 * benchmark field of the portfolio record itself. A missing link or a null id returns null without
 * calling the benchmark manager.
 */
package com.brabetor.functionaltools.entities;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.BenchmarkManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.util.xmlFilter.accessor.EntityMoProvider;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;
import java.util.List;

public class EntityMoProviderImpl implements EntityMoProvider {

    private final PortfolioManager portfolioManager;

    private final BenchmarkManager benchmarkManager;

    /**
     * Both managers are resolved here once, so the repository must already hold them, and every
     * later call reuses these same instances.
     */
    public EntityMoProviderImpl(ServicesRepository servicesRepository) {
        portfolioManager = servicesRepository.get(PortfolioManager.class);
        benchmarkManager = servicesRepository.get(BenchmarkManager.class);
    }

    @Override
    public ManagedObject getPortfolio(int ptfId, Date date) {
        return portfolioManager.getPortfolio(ptfId, date);
    }

    @Override
    public ManagedObject getShare(int shareId) {
        return portfolioManager.getPortfShare(shareId);
    }

    @Override
    public ManagedObject getBenchmarkOnDefaultConfig(int ptfId, Date date) {
        List<ManagedObject> configMos = portfolioManager.getAttrLinkPtfBench(ptfId, date);

        // Keeps only the link rows whose default flag equals Boolean.TRUE, so rows with a false or
        // null flag are dropped.
        List<ManagedObject> defaultConfig = MoUtils.filter(configMos,
                new MoFieldFilter((Field) ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.TRUE));

        if (defaultConfig.isEmpty()) {
            return null;
        }

        // When several links are flagged default, the first in list order wins: default links to
        // benchmarks 7 and 9 give benchmark 7 if that row comes first.
        Integer benchId = (Integer) defaultConfig.get(0).get((Field) ATTRLinkAttrPtfBenchType.BENCH_ID);
        if (benchId == null) {
            return null;
        }

        return benchmarkManager.getBenchmark(benchId);
    }

    @Override
    public ManagedObject getBenchmarkOnPortfolioCharacteristics(int ptfId, Date date) {
        // Goes through getPortfolio so the portfolio is read at the same date, and takes the
        // benchmark id from the portfolio record rather than from the link rows used by
        // getBenchmarkOnDefaultConfig.
        ManagedObject portfolioMo = getPortfolio(ptfId, date);

        Integer benchId = (Integer) portfolioMo.get((Field) PortfolioType.BENCH_ID);

        if (benchId == null) {
            return null;
        }

        return benchmarkManager.getBenchmark(benchId);
    }

    @Override
    public Integer getPortfolioFreeValue(Integer portfolioId, Integer typogenTypeId,
                                         Date date) {
        return portfolioManager.getFreeValue(portfolioId, typogenTypeId, date);
    }


}
