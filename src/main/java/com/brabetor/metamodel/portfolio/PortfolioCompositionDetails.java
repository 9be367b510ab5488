/*
 * Describes the fields a portfolio composition-details object type exposes: parent portfolio,
 * child portfolio, begin date and share. It also offers helpers that fetch the detail rows
 * belonging to one composition row. Each detail type registers an implementation of this interface
 * under ID, and callers obtain it through the object type's additional data. Utils first picks
 * either the hierarchy or the plain composition and details metadata from the composition row's
 * object type. It then matches the composition's parent, child and begin date against the details
 * type, either inside an in-memory MoSet or with a database query.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

/**
 * Field accessors let code such as Utils work with either details table without knowing its
 * concrete field constants.
 */
public interface PortfolioCompositionDetails {

    /** Retrieve a PortfolioCompositionDetails instance associated with an ObjectType {@link ObjectType#getAdditionalData(KeyInfo)} */
    public static final KeyInfo<PortfolioCompositionDetails> ID = TypeKeyInfoGenerator.createKey();

    ObjectType getObjectType();

    LinkField getParentPtfId();

    LinkField getChildPtfId();

    DateField getBeginDate();

    LinkField getShareId();


    /**
     * Both lookups share the same steps: resolve the metadata pair from the row's type, then match
     * on the three shared key fields.
     */
    class Utils {

        /**
         * In-memory variant that scans the given set rather than the database; a null composition
         * yields an empty list instead of an exception.
         */
        public static MoList getCompositionDetailsMos(final ManagedObject compositionMo, final ReadOnlyMoSet moSet) {
            if (compositionMo == null) {
                return new MoList();
            }

            final PortfolioComposition portfolioComposition = getPortfolioComposition(compositionMo);
            final PortfolioCompositionDetails portfolioCompositionDetails = getPortfolioCompositionDetails(compositionMo);

            // Share id is not part of the filter, so every share row stored for the same parent,
            // child and begin date is returned.
            return moSet.getAll(portfolioCompositionDetails.getObjectType(), new AndFilter(
                    new MoFieldFilter(portfolioCompositionDetails.getParentPtfId(), compositionMo.get(portfolioComposition.getParentPtfId())),
                    new MoFieldFilter(portfolioCompositionDetails.getChildPtfId(), compositionMo.get(portfolioComposition.getChildPtfId())),
                    new MoFieldFilter(portfolioCompositionDetails.getBeginDate(), compositionMo.get(portfolioComposition.getBeginDate()))
                    )
            );
        }

        /**
         * Database variant of the lookup above; it builds the same three equality tests as SQL
         * constraints and runs a select-all on the details table.
         */
        public static MoList getCompositionDetailsMos(final ManagedObject compositionMo, final Db db) {
            if (compositionMo == null) {
                return new MoList();
            }

            final PortfolioComposition portfolioComposition = getPortfolioComposition(compositionMo);
            final PortfolioCompositionDetails portfolioCompositionDetails = getPortfolioCompositionDetails(compositionMo);

            return db.getQueryBuilder(portfolioCompositionDetails.getObjectType(), and(
                    equal(portfolioCompositionDetails.getParentPtfId(), compositionMo.get(portfolioComposition.getParentPtfId())),
                    equal(portfolioCompositionDetails.getChildPtfId(), compositionMo.get(portfolioComposition.getChildPtfId())),
                    equal(portfolioCompositionDetails.getBeginDate(), compositionMo.get(portfolioComposition.getBeginDate()))
                    )
            ).selectAll().getQuery().executeAsMoList();
        }

        /**
         * Only the hierarchy composition type maps to the hierarchy details; any other object
         * type, including unrelated ones, falls back to the plain details type.
         */
        private static PortfolioCompositionDetails getPortfolioCompositionDetails(final ManagedObject compositionMo) {
            if (PortfolioHierarchyCompositionType.INSTANCE.equals(compositionMo.getObjectType())) {
                // Reading INSTANCE initialises the details class, whose static block registers the
                // ID entry, so the lookup sees it.
                return PortfolioHierarchyCompositionDetailsType.INSTANCE.getAdditionalData(ID);
            } else {
                return PortfolioCompositionDetailsType.INSTANCE.getAdditionalData(ID);
            }
        }

        /**
         * Mirrors the branch above so that the composition metadata and the details metadata
         * always come from the same family.
         */
        private static PortfolioComposition getPortfolioComposition(final ManagedObject compositionMo) {
            if (PortfolioHierarchyCompositionType.INSTANCE.equals(compositionMo.getObjectType())) {
                return PortfolioHierarchyCompositionType.INSTANCE.getAdditionalData(PortfolioComposition.ID);
            } else {
                return PortfolioCompositionType.INSTANCE.getAdditionalData(PortfolioComposition.ID);
            }
        }
    }
}
