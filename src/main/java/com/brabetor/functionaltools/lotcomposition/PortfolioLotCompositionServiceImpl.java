/*
 * Resolves a portfolio lot, or a bare XML filter, into a list of portfolio ids the given user may
 * see. A stored lot is loaded first: type 2 means dynamic, and its XML filter is evaluated against
 * every authorized non-composite portfolio for a resolution period that is unbounded, a single day
 * or a date range. Any other lot is static, and its ids come straight from its composition table
 * with no date involved. The public resolve methods only choose the period and route to one of
 * these two paths.
 */
package com.brabetor.functionaltools.lotcomposition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.externalperf.filters.xml.FilterContext;
import com.brabetor.externalperf.filters.xml.XmlFilterParser;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.model.constraints.AuthorizedMoRetriever;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PortfolioLotCompositionServiceImpl implements PortfolioLotCompositionService {

    private final Db db;

    public PortfolioLotCompositionServiceImpl(Db db) {
        this.db = db;
    }

    /**
     * Uses the ALWAYS period, so a dynamic lot's filter is not restricted to any dates.
     */
    public List<Integer> resolveNoDate(Integer portfolioLotId, int userId) {
        return lotComposition(portfolioLotId, PortfolioLotResolutionPeriod.ALWAYS, userId);
    }

    @Override
    public List<Integer> resolveAtDate(Integer portfolioLotId, Date endDate, int userId) {
        // The period covers only the single day given by endDate.
        return lotComposition(portfolioLotId, PortfolioLotResolutionPeriod.day(endDate), userId);
    }

    public List<Integer> resolveForPeriod(Integer portfolioLotId, Date beginDate, Date endDate, int userId) {
        return lotComposition(portfolioLotId, PortfolioLotResolutionPeriod.range(beginDate, endDate), userId);
    }

    /**
     * Skips the lot lookup and applies the given XML filter directly, as if it belonged to a
     * dynamic lot.
     */
    public List<Integer> resolveWithXmlFilterNoDate(String xmlExpertFilter, int userId) {
        return retrievePortfolioIdsForDynamicLot(xmlExpertFilter, PortfolioLotResolutionPeriod.ALWAYS, userId);
    }

    public List<Integer> resolveWithXmlFilterAtDate(String xmlExpertFilter, Date endDate, int userId) {
        return retrievePortfolioIdsForDynamicLot(xmlExpertFilter, PortfolioLotResolutionPeriod.day(endDate), userId);
    }

    public List<Integer> resolveWithXmlFilterForPeriod(String xmlExpertFilter, Date beginDate, Date endDate, int userId) {
        return retrievePortfolioIdsForDynamicLot(xmlExpertFilter, PortfolioLotResolutionPeriod.range(beginDate, endDate), userId);
    }

    private List<Integer> lotComposition(Integer portfolioLotId, PortfolioLotResolutionPeriod resolutionPeriod, int userId) {
        ManagedObject portfolioLotMo = findPortfolioLotMo(portfolioLotId);
        // A null id or an id with no matching lot row gives an empty list rather than an error.
        if (portfolioLotMo == null) {
            return Collections.emptyList();
        }
        if (isDynamicLot(portfolioLotMo)) {
            return retrievePortfolioIdsForDynamicLot(portfolioLotMo.get(PortfolioLotType.DYNAMIC_LOT_FILTER_XML), resolutionPeriod, userId);
        } else {
            // The resolution period is not passed on, so a static lot returns the same ids for any
            // dates.
            return retrievePortfolioIdsForStaticLot(portfolioLotId, userId);
        }
    }

    private List<Integer> retrievePortfolioIdsForDynamicLot(String xmlExpertFilter, PortfolioLotResolutionPeriod resolutionPeriod, int userId) {
        // Puts into one set the portfolios the user is authorized to see (non-composite only)
        // together with the full contents of three generic typology tables, so the filter can
        // check a portfolio against its typology values without further queries.
        MoSet moSet = MoSetBuilder.init()
                .addAll(AuthorizedMoRetriever.executeAsMoList(PortfolioType.INSTANCE, PortfolioConstraints.getAllNonCompositePortfolios(), userId, db))
                .addAll(db.getQueryBuilder(TTypogenTypeType.INSTANCE).selectAll().getQuery().executeAsMoList())
                .addAll(db.getQueryBuilder(TTypogenTypeLgType.INSTANCE).selectAll().getQuery().executeAsMoList())
                .addAll(db.getQueryBuilder(PortfolioTypogenType.INSTANCE).selectAll().getQuery().executeAsMoList())
                .getMoSet();

        XmlFilterParser.ExpertFilter expertFilter = XmlFilterParser.getFilter(xmlExpertFilter);

        // Both caches are created once per call and shared by every portfolio the filter tests, so
        // history and composition data loaded for one portfolio can be reused for the next.
        PortfolioHistoCharacCache histoCharacByPortfolioIdAndCharacId = new PortfolioHistoCharacCache(resolutionPeriod, db);
        PortfolioCompositionCache portfolioCompositionCache = new PortfolioCompositionCache(resolutionPeriod, db);
        // Keeps each portfolio the parsed filter accepts and returns only their ids.
        return moSet.getAll(PortfolioType.INSTANCE, portfolioMo -> {
            FilterContext filterContext = FilterContext.init()
                    .withPortfolioMo(portfolioMo)
                    .withPortfolioHistoCharacCache(histoCharacByPortfolioIdAndCharacId)
                    .withPortfolioCompositionCache(portfolioCompositionCache)
                    .withFilterResolutionPeriod(resolutionPeriod);

            return expertFilter.accept(filterContext, moSet);
        }).getValues(PortfolioType.ID);
    }

    private List<Integer> retrievePortfolioIdsForStaticLot(Integer portfolioLotId, int userId) {
        // Restricts the query to portfolios that are both in this lot's composition rows and
        // visible to the user, reading only the id column.
        return new MoList(AuthorizedMoRetriever.executeAsMoList(PortfolioType.INSTANCE, new Field[]{PortfolioType.ID},
                Constraints.and(Constraints.equal(PortfolioType.ID, PortfolioLotCompoType.PORTFOLIO_ID),
                        Constraints.equal(PortfolioLotCompoType.PORTFOLIO_LOT_ID, portfolioLotId)), userId, db)).getValues(PortfolioType.ID);
    }

    private ManagedObject findPortfolioLotMo(Integer portfolioLotId) {
        if (portfolioLotId == null) {
            return null;
        }
        // Takes the first matching row, or null when none matches.
        return db.getQueryBuilder(PortfolioLotType.INSTANCE, Constraints.equal(PortfolioLotType.ID, portfolioLotId))
                .selectAll().getQuery().executeAsMoList().getFirstOrNull();
    }

    private static boolean isDynamicLot(ManagedObject portfolioLotMo) {
        // lot type 2 denotes a dynamic lot
        Integer portfolioLotTypeId = 2;
        // IntegerUtils.equals is used to compare the boxed type id with the lot's type value.
        return IntegerUtils.equals(portfolioLotTypeId, portfolioLotMo.get(PortfolioLotType.LOT_TYPE_ID));
    }
}
