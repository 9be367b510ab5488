/*
 * Turns a portfolio's composite memberships into a set of SettingParameterProvider objects, one
 * for each distinct combination of portfolio, share, valuation source and LOM flag. One entry
 * point starts from a single composition row and reads its details and firm kind through
 * PortfolioManager and the metamodel helpers. The other loads shares, composites, firms,
 * compositions and composition details for a portfolio in five queries and matches them in memory.
 * Each provider keeps these values and answers source holding, benchmark and reference lookups
 * against a versioned portfolio object passed by the caller, falling back between direct portfolio
 * fields and configuration records. Results go into a HashSet, so duplicates collapse according to
 * the provider's equals.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionDetails;
import com.brabetor.metamodel.portfolio.PortfolioCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.utils.Entity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class SettingParameterRetrieverImpl implements SettingParameterRetriever {

    private final Db db;
    private final PortfolioManager portfolioManager;

    public SettingParameterRetrieverImpl(ServicesRepository servicesRepository, Db db) {
        this.db = db;
        // The same PortfolioManager instance is handed to every provider built here, and the
        // providers call it later for benchmark fields, configurations and portfolio flags.
        this.portfolioManager = servicesRepository.get(PortfolioManager.class);
    }

    /**
     * Builds providers for one composition row: the parent is looked up as a composite to decide
     * LOM versus GIPS, and the child is the portfolio whose shares are used. This path always
     * passes false for useDefaultShareInEquals, so equality between its providers ignores the
     * default-share flag.
     */
    @Override
    public Set<SettingParameterProvider> get(ManagedObject compositionMo) {
        Set<SettingParameterProvider> parameterProviders = new HashSet<>();
        ManagedObject compositeMo = portfolioManager.getComposite(compositionMo.get(PortfolioCompositionType.PARENT_PTF_ID));
        Integer portfolioId = compositionMo.get(PortfolioCompositionType.CHILD_PTF_ID);
        MoList compositionDetailsMos = PortfolioCompositionDetails.Utils.getCompositionDetailsMos(compositionMo, db);
        Integer valuationSourceId = compositionMo.get(PortfolioCompositionType.SOURCE_HOLDING_ID);
        boolean isLom = TCompositeFirmTypeType.isInLomFirm(compositeMo, db);

        // No detail rows means the composition is not split by share, so the portfolio's LOM or
        // GIPS default share is used and the provider is marked as default share.
        if (compositionDetailsMos.isEmpty()) {
            ManagedObject defaultShareMo = portfolioManager.getLomOrGipsShareMo(portfolioId, isLom);
            if (defaultShareMo != null) {
                Integer shareId = defaultShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
                parameterProviders.add(new SettingParameterProviderImpl(portfolioId, shareId, valuationSourceId, isLom, true, portfolioManager, false));
            } else {
                // Without a default share both share and valuation source are null, and
                // getSourceHoldingId then reads the source from the versioned portfolio instead.
                parameterProviders.add(new SettingParameterProviderImpl(portfolioId, null, null, isLom, true, portfolioManager, false));
            }
        } else {
            // One non-default provider is built for each distinct share id in the details, so two
            // detail rows for share 7 yield a single provider.
            Set<Integer> shareIds = compositionDetailsMos.getUniqueValues(PortfolioCompositionDetailsType.SHARE_ID);
            for (Integer shareId : shareIds) {
                parameterProviders.add(new SettingParameterProviderImpl(portfolioId, shareId, valuationSourceId, isLom, false, portfolioManager, false));
            }
        }
        return parameterProviders;
    }

    /**
     * Collects providers for every composite the portfolio belongs to, limited to one firm when
     * firmId is given, plus one provider for the GIPS default share and one for the LOM default
     * share. All rows are fetched before the loop, which then matches them in memory.
     */
    @Override
    public Set<SettingParameterProvider> get(Integer portfolioId, Integer firmId, boolean useDefaultShareInEquals) {
        MoList shareMos = getShareMos(portfolioId);
        MoList compositeMos = getCompositeMos(portfolioId, firmId);
        MoList firmMos = getFirmMos(portfolioId, firmId);
        MoList compositionMos = getCompositionMos(portfolioId, firmId);
        MoList compositionDetailsMos = getCompositionDetailsMos(portfolioId, firmId);
        ManagedObject gipsShareMo = portfolioManager.getGipsPortfShareMo(portfolioId);
        ManagedObject lomShareMo = portfolioManager.getLomPortfShareMo(portfolioId);
        Set<SettingParameterProvider> parameterProviders = new HashSet<>();
        // Default-share providers carry a null valuation source, so their source holding comes
        // from the versioned portfolio field for their LOM flag.
        if (gipsShareMo != null) {
            parameterProviders.add(new SettingParameterProviderImpl(portfolioId, gipsShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID), null, false, true, portfolioManager, useDefaultShareInEquals));
        }
        if (lomShareMo != null) {
            parameterProviders.add(new SettingParameterProviderImpl(portfolioId, lomShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID), null, true, true, portfolioManager, useDefaultShareInEquals));
        }
        // Each composition is matched to its own details and to its firm within the lists loaded
        // above; getFirmMo expects the composite and firm of the composition to be present in
        // those lists.
        for (ManagedObject compositionMo : compositionMos) {
            MoList detailsMos = getDetailsMos(compositionMo, compositionDetailsMos);
            boolean isLom = TCompositeFirmTypeType.isLom(getFirmMo(compositionMo, compositeMos, firmMos));
            Integer valuationSourceId = compositionMo.get(PortfolioCompositionType.SOURCE_HOLDING_ID);
            // Here the default share comes from the preloaded share rows by flag rather than from
            // PortfolioManager, and a composition whose firm kind has no flagged share is skipped.
            if (detailsMos.isEmpty()) {
                Integer shareId = getShareId(shareMos, isLom);
                if (shareId == null) {
                    continue;
                }
                // Worked case: two compositions of the same GIPS firm, both without details and
                // with source 4, produce providers with the same portfolio, share, source and LOM
                // flag, so the set keeps one.
                parameterProviders.add(new SettingParameterProviderImpl(portfolioId, shareId, valuationSourceId, isLom, true, portfolioManager, useDefaultShareInEquals));
            } else {
                Set<Integer> shareIds = detailsMos.getUniqueValues(PortfolioCompositionDetailsType.SHARE_ID);
                for (Integer shareId : shareIds) {
                    parameterProviders.add(new SettingParameterProviderImpl(portfolioId, shareId, valuationSourceId, isLom, false, portfolioManager, useDefaultShareInEquals));
                }
            }
        }
        return parameterProviders;
    }

    /**
     * Picks a share row flagged for the firm kind, IS_LOM when isLom and IS_GIPS otherwise, and
     * returns null when none of the portfolio's loaded shares carries that flag.
     */
    private Integer getShareId(MoList shareMos, boolean isLom) {
        ManagedObject shareMo;
        if (isLom) {
            shareMo = shareMos.findMo(PortfolioShareClassType.IS_LOM, true);
        } else {
            shareMo = shareMos.findMo(PortfolioShareClassType.IS_GIPS, true);
        }
        return shareMo != null ? shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID) : null;
    }

    /**
     * Resolves the composition's firm in two steps: the parent portfolio id gives the composite
     * row, then the composite's FIRM_ID gives the firm row.
     */
    private ManagedObject getFirmMo(ManagedObject compositionMo, MoList compositeMos, MoList firmMos) {
        ManagedObject compositeMo = compositeMos.findMo(GipsCompositeType.ID, compositionMo.get(PortfolioCompositionType.PARENT_PTF_ID));
        return firmMos.findMo(GipsFirmType.ID, compositeMo.get(GipsCompositeType.FIRM_ID));
    }

    /**
     * The preloaded details cover every composition of the portfolio, so rows are narrowed to this
     * composition by matching parent, child and begin date together.
     */
    private MoList getDetailsMos(ManagedObject compositionMo, MoList compositionDetailsMos) {
        return compositionDetailsMos.filter(new AndFilter(new MoFieldFilter(PortfolioCompositionDetailsType.PARENT_PTF_ID, compositionMo.get(PortfolioCompositionType.PARENT_PTF_ID)),
                new MoFieldFilter(PortfolioCompositionDetailsType.CHILD_PTF_ID, compositionMo.get(PortfolioCompositionType.CHILD_PTF_ID)),
                new MoFieldFilter(PortfolioCompositionDetailsType.BEGIN_DATE, compositionMo.get(PortfolioCompositionType.BEGIN_DATE))));
    }

    /**
     * Loads compositions whose child is the portfolio; equating PARENT_PTF_ID with the composite
     * ID joins the composite table so the optional FIRM_ID condition can apply.
     */
    private MoList getCompositionMos(Integer ptfId, Integer firmId) {
        // With no firmId the firm condition stays NULL_CONSTRAINT instead of an equality on
        // FIRM_ID.
        Constraint firmConstraint = Constraint.NULL_CONSTRAINT;
        if (firmId != null) {
            firmConstraint = Constraints.equal(GipsCompositeType.FIRM_ID, firmId);
        }
        return db.getQueryBuilder(PortfolioCompositionType.INSTANCE, Constraints.and(Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, GipsCompositeType.ID),
                        firmConstraint,
                        Constraints.equal(PortfolioCompositionType.CHILD_PTF_ID, ptfId)))
                .selectAll().getQuery().executeAsMoList();
    }

    /**
     * Uses the same join and filters as getCompositionMos, applied to the composition detail
     * table.
     */
    private MoList getCompositionDetailsMos(Integer ptfId, Integer firmId) {
        Constraint firmConstraint = Constraint.NULL_CONSTRAINT;
        if (firmId != null) {
            firmConstraint = Constraints.equal(GipsCompositeType.FIRM_ID, firmId);
        }
        return db.getQueryBuilder(PortfolioCompositionDetailsType.INSTANCE, Constraints.and(Constraints.equal(PortfolioCompositionDetailsType.PARENT_PTF_ID, GipsCompositeType.ID),
                        firmConstraint,
                        Constraints.equal(PortfolioCompositionDetailsType.CHILD_PTF_ID, ptfId)))
                .selectAll().getQuery().executeAsMoList();
    }

    /**
     * With a firmId only that firm is loaded; otherwise the firms linked to the portfolio through
     * the firm association table are selected by a subquery.
     */
    private MoList getFirmMos(Integer ptfId, Integer firmId) {
        if (firmId != null) {
            return db.getQueryBuilder(GipsFirmType.INSTANCE, Constraints.equal(GipsFirmType.ID, firmId)).selectAll().getQuery().executeAsMoList();

        } else {
            SubQuery firmsSubQuery = db.getQueryBuilder(GipsFirmAssocType.INSTANCE, Constraints.equal(GipsFirmAssocType.PORTFOLIO_ID, ptfId))
                    .select(GipsFirmAssocType.FIRM_ID).getSubQuery(true);
            return db.getQueryBuilder(GipsFirmType.INSTANCE, Constraints.in(GipsFirmType.ID, firmsSubQuery)).selectAll().getQuery().executeAsMoList();
        }
    }

    /**
     * With a firmId every composite of that firm is loaded; otherwise the composites that are
     * parents of the portfolio's compositions are selected by a subquery.
     */
    private MoList getCompositeMos(Integer ptfId, Integer firmId) {
        if (firmId != null) {
            return db.getQueryBuilder(GipsCompositeType.INSTANCE, Constraints.equal(GipsCompositeType.FIRM_ID, firmId)).selectAll().getQuery().executeAsMoList();
        } else {
            SubQuery portfolioCompositionSubQuery = db.getQueryBuilder(PortfolioCompositionType.INSTANCE, Constraints.equal(PortfolioCompositionType.CHILD_PTF_ID, ptfId))
                    .select(PortfolioCompositionType.PARENT_PTF_ID).getSubQuery(true);
            return db.getQueryBuilder(GipsCompositeType.INSTANCE, Constraints.in(GipsCompositeType.ID, portfolioCompositionSubQuery)).selectAll().getQuery().executeAsMoList();
        }
    }

    /**
     * Only shares of the portfolio flagged GIPS or LOM are loaded, which are the only ones
     * getShareId can match.
     */
    private MoList getShareMos(Integer ptfId) {
        return db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, ptfId),
                Constraints.or(Constraints.equal(PortfolioShareClassType.IS_GIPS, true), Constraints.equal(PortfolioShareClassType.IS_LOM, true))))
                .selectAll().getQuery().executeAsMoList();
    }

    /**
     * Immutable holder for one portfolio, share, source and firm-kind combination; it answers
     * lookups by combining its fields with a versioned portfolio object and the shared
     * PortfolioManager.
     */
    private static class SettingParameterProviderImpl implements SettingParameterProvider {

        private final Integer portfolioId;
        private final Integer valuationSourceId;
        private final boolean isLom;
        /**
         * True when the share was chosen as the portfolio's default rather than taken from
         * composition details.
         */
        private final boolean isDefaultShare;
        private final PortfolioManager portfolioManager;
        /**
         * When false, equals ignores isDefaultShare; hashCode never uses that flag, so hashing
         * stays consistent either way.
         */
        private final boolean useDefaultShareInEquals;
        private final Integer shareId;

        private SettingParameterProviderImpl(Integer portfolioId, Integer shareId, Integer valuationSourceId, boolean isLom, boolean isDefaultShare,
                                             PortfolioManager portfolioManager,
                                             boolean useDefaultShareInEquals) {
            this.portfolioId = portfolioId;
            this.shareId = shareId;
            this.valuationSourceId = valuationSourceId;
            this.isLom = isLom;
            this.isDefaultShare = isDefaultShare;
            this.portfolioManager = portfolioManager;
            this.useDefaultShareInEquals = useDefaultShareInEquals;
        }

        @Override
        public Integer getPortfolioId() {
            return portfolioId;
        }

        @Override
        public Integer getShareId() {
            return shareId;
        }

        @Override
        public boolean isDefaultShare() {
            return isDefaultShare;
        }

        @Override
        public Integer getSourceHoldingId(ManagedObject versionedPortfolioMo) {
            if (valuationSourceId == null) {
                LinkField sourceHoldingField = isLom ? PortfolioType.LOM_SOURCE_HOLDING_ID :
                        PortfolioType.SOURCE_HOLDING_ID;
                return versionedPortfolioMo.get(sourceHoldingField);
            }
            return valuationSourceId;
        }

        @Override
        public Integer getBenchmarkId(ManagedObject versionedPortfolioMo, Date endDate) {
            Integer benchId = versionedPortfolioMo.get(portfolioManager.getBenchmarkField(isLom));
            if (benchId != null) {
                return benchId;
            }
            LinkField portfConfigField = portfolioManager.getCompositePortfolioConfigField(isLom);
            Integer gipsConfigId = versionedPortfolioMo.get(portfConfigField);
            if (gipsConfigId != null) {
                // The link is looked up with the versioned portfolio's own ID, not this provider's
                // portfolioId.
                ManagedObject attrLinkPtfBenchMo = portfolioManager.getAttrLinkPtfBench(versionedPortfolioMo.get(PortfolioType.ID), gipsConfigId,
                        endDate);
                return attrLinkPtfBenchMo.get(ATTRLinkAttrPtfBenchType.BENCH_ID);
            }
            return null;
        }

        @Override
        public Integer getBenchmarkIdFromConfiguration(ManagedObject versionedPortfolioMo, Date beginDate) {
            LinkField portfBenchId;
            LinkField portfConfigField;
            if (isLom) {
                portfBenchId = PortfolioType.LOM_BENCH_ID;
                portfConfigField = PortfolioType.LOM_PORTF_CONFIG_ID;
            } else {
                portfBenchId = PortfolioType.GIPS_BENCH_ID;
                portfConfigField = PortfolioType.GIPS_PORTF_CONFIG_ID;
            }
            Integer gipsConfigId = versionedPortfolioMo.get(portfConfigField);
            if (gipsConfigId != null) {
                // The configuration is fetched for this provider's portfolioId, not for the
                // versioned object's ID.
                PortfolioManager.Configuration portfConfig = portfolioManager.getConfiguration(portfolioId, gipsConfigId);
                return portfConfig.getBenchId(beginDate);
            }
            Integer benchId = versionedPortfolioMo.get(portfBenchId);
            if (benchId != null) {
                return benchId;
            }
            return null;
        }

        @Override
        public Entity getReferenceEntityForGips(ManagedObject versionedPortfolioMo, Date endDate) {
            Integer benchId = versionedPortfolioMo.get(portfolioManager.getBenchmarkField(isLom));
            if (benchId != null) {
                return new Entity(2, benchId);
            }
            LinkField portfConfigField = portfolioManager.getCompositePortfolioConfigField(isLom);
            Integer gipsConfigId = versionedPortfolioMo.get(portfConfigField);
            if (gipsConfigId != null) {
                return new Entity(30, gipsConfigId);
            }
            return null;
        }

        @Override
        public int getCompositeReturnType() {
            return isLom ? 2 : 1;
        }

        @Override
        public boolean useLoadedAum() {
            return Boolean.TRUE.equals(portfolioManager.getPortfolio(portfolioId).get(PortfolioType.GIPS_USE_LOADED_AUM));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SettingParameterProviderImpl)) return false;

            SettingParameterProviderImpl that = (SettingParameterProviderImpl) o;
            if (isLom != that.isLom) return false;
            if (portfolioId != null ? !portfolioId.equals(that.portfolioId) : that.portfolioId != null)
                return false;
            if (shareId != null ? !shareId.equals(that.shareId) : that.shareId != null) return false;
            if (valuationSourceId != null ? !valuationSourceId.equals(that.valuationSourceId) : that.valuationSourceId != null)
                return false;
            if (useDefaultShareInEquals && isDefaultShare != that.isDefaultShare)
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            int result = valuationSourceId != null ? valuationSourceId.hashCode() : 0;
            result = 31 * result + (isLom ? 1 : 0);
            result = 31 * result + (portfolioId != null ? portfolioId.hashCode() : 0);
            result = 31 * result + (shareId != null ? shareId.hashCode() : 0);
            return result;
        }
    }
}
