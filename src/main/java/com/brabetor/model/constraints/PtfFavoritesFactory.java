/*
 * Turns a user's saved favourites lot preference into an in-memory filter over already-fetched
 * portfolio objects. create reads the preference row, loads the named portfolio lot, and collects
 * its portfolio ids, either from explicit lot composition rows or from
 * PortfolioLotCompositionService. A missing preference or lot returns NO_FILTER. The resulting
 * PtfFavoritesFilter removes from the result collection every portfolio whose id is not in that
 * set, except gips composites.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.favorites.PostQueryFilter;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotCompositionService;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechUserPreferenceType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PtfFavoritesFactory implements PostQueryFilter.Factory {

    public PostQueryFilter create(final Db conn, final int userId, final ObjectType objectType, final ServicesRepository serviceRepo) {
        // The preference is matched on the user id stored in TECH_GUID, the module and a fixed
        // name; only the first row is used if several match.
        ManagedObject tecHUserPrefMo = conn.getQueryBuilder(TechUserPreferenceType.INSTANCE, Constraints.and(
            Constraints.equal(TechUserPreferenceType.TECH_GUID, userId),
            Constraints.equal(TechUserPreferenceType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE),
            Constraints.equal(TechUserPreferenceType.TECH_UPRE_NAME, "FAVORITES_FILTERING_BY_PTF_GROUP"))).selectAll().getQuery().executeAsMoList().getFirstOrNull();
        if (tecHUserPrefMo == null) {
            // No lot-filter is set for that user
            return PostQueryFilter.NO_FILTER;
        }
        // The stored value is read as an integer through IntegerUtils.get, with the default lot id
        // passed as the second argument.
        int ptfLotId = IntegerUtils.get(tecHUserPrefMo.get(TechUserPreferenceType.TECH_UPRE_VALUE), PortfolioLotType.DEFAULT_ID.intValue());
        ManagedObject favoriteMo = conn
            .getQueryBuilder(PortfolioLotType.INSTANCE, Constraints.and(Constraints.equal(PortfolioLotType.ID, ptfLotId)))
            .selectAll().getQuery().executeAsMoList().getFirstOrNull();
        if (favoriteMo == null) {
            // The configured lot does not exist
            return PostQueryFilter.NO_FILTER;
        }
        // Lot type 1: portfolios are listed explicitly in the lot composition
        if (favoriteMo.get(PortfolioLotType.LOT_TYPE_ID).intValue() == 1) {
            List<ManagedObject> favoriteMos = conn
                .getQueryBuilder(PortfolioLotCompoType.INSTANCE, Constraints.and(Constraints.equal(PortfolioLotCompoType.PORTFOLIO_LOT_ID, ptfLotId)))
                .selectAll().getQuery().executeAsMoList();
            // Duplicate portfolio rows in the composition collapse into one id in the set.
            Set<Integer> favoritePtfIds = MoUtils.getDistinctValues(favoriteMos, PortfolioLotCompoType.PORTFOLIO_ID);
            return new PtfFavoritesFilter(favoritePtfIds);
        } else {
            PortfolioLotCompositionService portfolioLotCompositionService = serviceRepo.get(PortfolioLotCompositionService.class);
            // Other lot types are resolved by the service for this lot and user. The result is
            // copied into a HashSet, so the filter's lookups are set membership tests.
            Set<Integer> porttfolioIds = new HashSet<Integer>(portfolioLotCompositionService.resolveNoDate(ptfLotId, userId));
            return new PtfFavoritesFilter(porttfolioIds);
        }
    }

    /**
     * Adds the portfolio type to the fields fetched for the query; the filter checks each fetched
     * object for being a gips composite before testing its id.
     */
    public Collection<Field> getAdditionnalFields() {
        return Collections.<Field>singletonList(PortfolioType.PORTFOLIO_TYPE);
    }

    private static class PtfFavoritesFilter implements PostQueryFilter {
        private final Set     favoritePtfIds;

        public PtfFavoritesFilter(final Set favoritePtfIds) {
            this.favoritePtfIds = favoritePtfIds;
        }

        /**
         * Removal goes through the iterator, so the passed collection is changed in place and must
         * allow removal. With an empty id set, every non-composite portfolio is removed.
         */
        public void filter(final Collection<ManagedObject> mos) {
            for (Iterator iterator = mos.iterator(); iterator.hasNext();) {
                ManagedObject ptfMo = (ManagedObject) iterator.next();
                // Gips composites are never filtered out.
                if (TPortfolioTypeType.isGipsComposite(ptfMo)) {
                    continue;
                }
                Integer ptfId = ptfMo.get(PortfolioType.ID);
                if (!favoritePtfIds.contains(ptfId)) {
                    iterator.remove();
                }
            }
        }

    }
}
