/*
 * Parses an XML expert-filter expression into a tree of ExpertFilter objects and evaluates that
 * tree against a FilterContext describing one portfolio, benchmark, instrument or composite.
 * getFilter hands the XML to a SAX stack parser with a FilterXmlNode handler and returns the tree
 * it builds; OR and AND nodes combine leaf filters, which each test one managed object. Besides
 * returning a boolean, accept writes validity periods into the context, and the context's period
 * collection is shared by every filter in the tree: AND nodes read it after each nested filter,
 * and the historic and aggregated filters clear it before adding their own. getTypesToLoad reports
 * which object types the filters read from the ReadOnlyMoSet.
 */
package com.brabetor.externalperf.filters.xml;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolutionPeriod;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.benchmark.BenchmarkTypogenType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.source.rules.InstrumentGroup;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.workflow.WFProcessExecType;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.SaxStackParser;

public class XmlFilterParser {

    /**
     * Contract for every node of a parsed filter tree: getTypesToLoad names the object types the
     * filter reads from the set, and accept decides the result and may add validity periods to the
     * context.
     */
    public interface ExpertFilter {

        /**
         * Accepts unconditionally and records the always-valid period, so an enclosing AND
         * intersection keeps the full range for this branch.
         */
        ExpertFilter ALL = new ExpertFilter() {

            public Collection<ObjectType> getTypesToLoad(ReadOnlyMoSet moSet) {
                return Collections.emptyList();
            }

            public boolean accept(FilterContext filterContext, ReadOnlyMoSet moSet) {
                //all portfolios are valid all the time
                filterContext.addValidityPeriod(ValidityPeriod.ALWAYS_VALID_PERIOD);
                return true;
            }
        };

        /**
         * Rejects unconditionally and adds no validity period.
         */
        ExpertFilter NONE = new ExpertFilter() {
            public Collection<ObjectType> getTypesToLoad(ReadOnlyMoSet moSet) {
                return Collections.emptyList();
            }

            public boolean accept(FilterContext filterContext, ReadOnlyMoSet moSet) {
                return false;
            }

        };

        Collection<ObjectType> getTypesToLoad(ReadOnlyMoSet moSet);

        boolean accept(FilterContext filterContext, ReadOnlyMoSet moSet);
    }

    /**
     * An empty expression yields ALL, so a missing filter lets everything through rather than
     * nothing.
     */
    public static ExpertFilter getFilter(String xmlExpertFilter) {
        if (StringUtils.isNotEmpty(xmlExpertFilter)) {
            StringReader xmldata = new StringReader(xmlExpertFilter);

            FilterXmlNode filterXmlNode = new FilterXmlNode();
            // The parse fills filterXmlNode as it reads the XML, so its filter is read only after
            // parse returns.
            SaxStackParser.parse(new SAXParser(), filterXmlNode, xmldata);

            // extract the content of the filter
            return filterXmlNode.getFilter();
        } else {
            return ExpertFilter.ALL;
        }
    }


    /**
     * Accepts as soon as one nested filter accepts; later filters are not evaluated, so only
     * periods added by the filters evaluated up to that point are in the context.
     */
    static class OrExpertFilter implements ExpertFilter {

        private final ExpertFilter[] filters;

        OrExpertFilter(ExpertFilter... filters) {
            this.filters = filters;
        }

        public Collection<ObjectType> getTypesToLoad(ReadOnlyMoSet moSet) {
            // The set removes types that several nested filters need, such as PortfolioType
            // requested by two portfolio field filters.
            HashSet<ObjectType> objectTypes = new HashSet<ObjectType>();
            for (ExpertFilter filter : filters) {
                objectTypes.addAll(filter.getTypesToLoad(moSet));
            }
            return objectTypes;
        }

        public boolean accept(FilterContext filterContext, ReadOnlyMoSet moSet) {
            for (ExpertFilter filter : filters) {
                if (filter.accept(filterContext, moSet)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "OrExpertFilter{" +
                    "filters=" + Arrays.toString(filters) +
                    '}';
        }
    }

    /**
     * Accepts only when every nested filter accepts and their validity periods still overlap.
     */
    static class AndExpertFilter implements ExpertFilter {

        private final ExpertFilter[] filters;

        AndExpertFilter(ExpertFilter... filters) {
            this.filters = filters;
        }

        public Collection<ObjectType> getTypesToLoad(ReadOnlyMoSet moSet) {
            HashSet<ObjectType> objectTypes = new HashSet<ObjectType>();
            for (ExpertFilter filter : filters) {
                objectTypes.addAll(filter.getTypesToLoad(moSet));
            }
            return objectTypes;
        }

        /**
         * For each nested filter, we need to check both the result and the validity period.
         */
        public boolean accept(FilterContext filterContext, ReadOnlyMoSet moSet) {
            // Starting from the always-valid period makes the first intersection yield exactly the
            // periods added by the first nested filter.
            Set<ValidityPeriod> andFiltersValidityPeriods = initWithAlwaysValidPeriod();
            for (ExpertFilter filter : filters) {
                // The nested accept may add or clear periods in the context, and the intersection
                // below reads them straight after.
                boolean filterResult = filter.accept(filterContext, moSet);
                if (!filterResult) {
                    // a nested filter is not valid => result is false
                    return false;
                } else {
                    // we need to compute the portion where the AND filter is turned to true
                    andFiltersValidityPeriods = getIntersectedPeriods(filterContext, andFiltersValidityPeriods);
                }

            }

            // result is true only if there is some valid period (intersection between the portfolio and the filters)
            return !andFiltersValidityPeriods.isEmpty();
        }

        /**
         * Intersects each running period with the context's current periods and unites the
         * results; for example, running {ALWAYS} against context periods P1 and P2 gives
         * ALWAYS.intersect({P1, P2}). Null periods are skipped.
         */
        private Set getIntersectedPeriods(FilterContext filterContext, Set<ValidityPeriod> andFiltersValidityPeriods) {
            Set intersectedValidityPeriods = new HashSet();
            for (ValidityPeriod validityPeriod : andFiltersValidityPeriods) {
                if (validityPeriod != null) {
                    intersectedValidityPeriods.addAll(validityPeriod.intersect(filterContext.getValidityPeriods()));
                }
            }
            return intersectedValidityPeriods;
        }

        private Set<ValidityPeriod> initWithAlwaysValidPeriod() {
            return new HashSet<ValidityPeriod>(Collections.singletonList(ValidityPeriod.ALWAYS_VALID_PERIOD));
        }

        @Override
        public String toString() {
            return "AndExpertFilter{" +
                    "filters=" + Arrays.toString(filters) +
                    '}';
        }
    }

    /**
     * Leaf filter that picks one managed object according to the field's object type and applies
     * moFilter to it; typogen fields are resolved through the entity type of their typogen type.
     */
    static class FieldFilter implements ExpertFilter {

        private final MoFilter moFilter;
        private final Field field;
        private final Integer typogenTypeId;
        /**
         * A null flag from the four-argument constructor counts as false, so only an explicit TRUE
         * selects the reference benchmark.
         */
        private final boolean isReferenceField;

        FieldFilter(MoFilter moFilter, Field field) {
            // Leaves typogenTypeId null, so this form only suits fields whose object type is not
            // TTypogenTypeType, because the typogen branches key their lookups on that id.
            this(moFilter, field, null, null);
        }

        FieldFilter(MoFilter moFilter, Field field, Integer typogenTypeId, Boolean isReferenceField) {
            this.moFilter = moFilter;
            this.field = field;
            this.typogenTypeId = typogenTypeId;
            this.isReferenceField = Boolean.TRUE.equals(isReferenceField);
        }

        public Collection<ObjectType> getTypesToLoad(ReadOnlyMoSet moSet) {
            ObjectType objectType = this.field.getObjectType();
            // For a typogen field the TTypogenTypeType row with this id must already be in moSet;
            // its entity type decides which tables are needed.
            if (objectType.equals(TTypogenTypeType.INSTANCE)) {
                ManagedObject typogenMo = moSet.findMo(KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, this.typogenTypeId));
                Integer typogenEntityTypeId = typogenMo.get(TTypogenTypeType.ENTITY_TYPE_ID);
                ObjectType entityType = TEntityTypeType.getObjectTypeFromEntityType(typogenEntityTypeId);
                if (entityType.equals(PortfolioType.INSTANCE)) {
                    return Arrays.asList(PortfolioType.INSTANCE, PortfolioTypogenType.INSTANCE, PortfolioShareClassType.INSTANCE);
                } else if (entityType.equals(BenchmarkType.INSTANCE)) {
                    return Arrays.asList(BenchmarkType.INSTANCE, BenchmarkTypogenType.INSTANCE);
                } else if (entityType.equals(GipsCompositeType.INSTANCE)) {
                    // Composite typogen values sit in the portfolio typogen table, which matches
                    // the lookup keyed by composite id in accept.
                    return Arrays.asList(GipsCompositeType.INSTANCE, PortfolioTypogenType.INSTANCE);
                } else if (entityType.equals(ATTRInstrRefType.INSTANCE)) {
                    return Arrays.asList(ATTRInstrumentType.INSTANCE, AttrInstrumentTypogenType.INSTANCE);
                }
            }
            // Typogen fields of any other entity type, and all non-typogen fields, use the simple
            // mapping.
            return getObjectTypesForSimpleFields(objectType);
        }

        /**
         * Maps a plain field's object type to the types to load: a portfolio or share-class field
         * loads both, the reference types are matched by name and map to their underlying
         * benchmark or composite index type, and configuration, total-return and any unlisted
         * type, including the workflow and instrument types that accept handles, need nothing
         * loaded.
         */
        private Collection<ObjectType> getObjectTypesForSimpleFields(ObjectType objectType) {
            if (objectType.equals(PortfolioType.INSTANCE)) {
                return Arrays.asList(PortfolioType.INSTANCE, PortfolioShareClassType.INSTANCE);
            } else if (objectType.equals(PortfolioShareClassType.INSTANCE)) {
                return Arrays.asList(PortfolioType.INSTANCE, PortfolioShareClassType.INSTANCE);
            } else if (objectType.equals(BenchmarkType.INSTANCE)) {
                return Collections.singleton(objectType);
            } else if (objectType.equals(ATTRInstrumentType.INSTANCE)) {
                return Collections.<ObjectType>singleton(ATTRInstrumentType.INSTANCE);
            } else if (objectType.equals(CompositeIndexType.INSTANCE)) {
                return Collections.singleton(objectType);
            } else if (objectType.equals(GipsFirmType.INSTANCE)) {
                return Collections.singleton(objectType);
            } else if (objectType.equals(GipsCompositeType.INSTANCE)) {
                return Arrays.asList(PortfolioType.INSTANCE, GipsCompositeType.INSTANCE);
            } else if (objectType.getName().equals("ReferenceBenchmarkType")) {
                return Collections.<ObjectType>singleton(BenchmarkType.INSTANCE);
            } else if (objectType.getName().equals("ReferenceCompositeIndexType")) {
                return Collections.<ObjectType>singleton(CompositeIndexType.INSTANCE);
            } else if (objectType.equals(TPortfConfigLgType.INSTANCE)) {
                return Collections.emptySet();
            } else if (objectType.equals(TotalReturnSettingType.INSTANCE)) {
                return Collections.emptySet();
            }
            return Collections.emptySet();
        }

        /**
         * Typogen fields look up the typogen row of the context object and pass it to moFilter
         * even when none was found; other fields test the context object directly.
         */
        public boolean accept(FilterContext filterContext, ReadOnlyMoSet moSet) {
            ObjectType objectType = this.field.getObjectType();
            if (objectType.equals(TTypogenTypeType.INSTANCE)) {
                // Stays null when the entity type matches no branch or the chosen benchmark is
                // missing from the context.
                ManagedObject moToFilter = null;

                ManagedObject typogenMo = moSet.findMo(KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, this.typogenTypeId));
                Integer typogenEntityTypeId = typogenMo.get(TTypogenTypeType.ENTITY_TYPE_ID);
                ObjectType entityType = TEntityTypeType.getObjectTypeFromEntityType(typogenEntityTypeId);
                if (entityType.equals(PortfolioType.INSTANCE)) {
                    ManagedObject portfMo = filterContext.getPortfolioMo();
                    // The key combines this typogen type id with the context portfolio's id, so
                    // the context must hold a portfolio MO.
                    moToFilter = moSet.findMo(KeyBuilder.init(PortfolioTypogenType.INSTANCE)
                            .set(PortfolioTypogenType.TYPOGEN_TYPE_ID, this.typogenTypeId)
                            .set(PortfolioTypogenType.PORTF_ID, portfMo.get(PortfolioType.ID)).getKey());
                } else if (entityType.equals(GipsCompositeType.INSTANCE)) {
                    ManagedObject compositeMo = filterContext.getGipsCompositeMo();
                    // The composite's id goes into the PORTF_ID key column, because composite
                    // typogen rows share the portfolio typogen table.
                    moToFilter = moSet.findMo(KeyBuilder.init(PortfolioTypogenType.INSTANCE)
                            .set(PortfolioTypogenType.TYPOGEN_TYPE_ID, this.typogenTypeId)
                            .set(PortfolioTypogenType.PORTF_ID, compositeMo.get(GipsCompositeType.ID)).getKey());
                } else if (entityType.equals(BenchmarkType.INSTANCE)) {
                    ManagedObject benchMo = filterContext.getBenchMo();
                    ManagedObject refBenchMo = filterContext.getRefBenchMo();
                    // The reference flag chooses which benchmark's id keys the lookup; if that
                    // benchmark is absent the lookup is skipped and null reaches moFilter.
                    if (!isReferenceField && benchMo != null) {
                        moToFilter = moSet.findMo(KeyBuilder.init(BenchmarkTypogenType.INSTANCE)
                                .set(BenchmarkTypogenType.TYPOGEN_TYPE_ID, this.typogenTypeId)
                                .set(BenchmarkTypogenType.BENCH_ID, benchMo.get(BenchmarkType.BENCH_ID)).getKey());
                    } else if (isReferenceField && refBenchMo != null) {                   //refBench is not always filled
                        moToFilter = moSet.findMo(KeyBuilder.init(BenchmarkTypogenType.INSTANCE)
                                .set(BenchmarkTypogenType.TYPOGEN_TYPE_ID, this.typogenTypeId)
                                .set(BenchmarkTypogenType.BENCH_ID, refBenchMo.get(BenchmarkType.BENCH_ID)).getKey());
                    }


                } else if (entityType.equals(ATTRInstrRefType.INSTANCE)) {
                    moToFilter = getAttrInstrumentTypogenMo(filterContext, moSet);
                }
                // Unlike the branch below, a missing typogen row is still handed to moFilter,
                // which decides what null means.
                return moFilter.accept(moToFilter);
            } else {
                ManagedObject moToFilter = getMoToFilter(filterContext, objectType);
                // A context that lacks the requested object rejects without consulting moFilter.
                return moToFilter != null && moFilter.accept(moToFilter);
            }
        }

        /**
         * Looks for the instrument typogen row in source priority order: the source configured for
         * this typogen type in the instrument group, then the group's default source, then the
         * portfolio source; each step runs only if the previous one found nothing.
         */
        private ManagedObject getAttrInstrumentTypogenMo(FilterContext filterContext, ReadOnlyMoSet moSet) {
            ManagedObject moToFilter = null;
            ManagedObject attrInstrMo = filterContext.getAttrInstrMo();
            Date instrumentDate = filterContext.getInstrumentDate();
            InstrumentGroup instrumentGroup = filterContext.getInstrumentGroup();
            // The map is keyed by typogen type id and returns null when no specific source is
            // configured for this type.
            Integer instrumentTypogenSourceId = instrumentGroup.getTypogenAndIndicatorContainer().getSpecificSourceByTypogen().get(typogenTypeId);
            if (instrumentTypogenSourceId != null) {
                moToFilter = getFilteredAttrInstrumentTypogenMo(moSet, attrInstrMo, instrumentDate, instrumentTypogenSourceId);
            }

            Integer defaultSourceId = instrumentGroup.getDefaultSourceId();
            if (moToFilter == null && defaultSourceId != null) {
                moToFilter = getFilteredAttrInstrumentTypogenMo(moSet, attrInstrMo, instrumentDate, defaultSourceId);
            }

            if (moToFilter == null) {
                //if no instrument-typogen is found with a specific or default source, fall back to the portfolio source
                moToFilter = getFilteredAttrInstrumentTypogenMo(moSet, attrInstrMo, instrumentDate, filterContext.getPortfolioSourceId());
            }
            return moToFilter;
        }

        /**
         * Selects instrument typogen rows matching this typogen type, the instrument date, the
         * instrument's id and release number and the given source, and keeps the first one, or
         * null when none match.
         */
        private ManagedObject getFilteredAttrInstrumentTypogenMo(ReadOnlyMoSet moSet, ManagedObject attrInstrMo, Date instrumentDate, int instrumentTypogenSourceId) {
            return moSet.getAll(AttrInstrumentTypogenType.INSTANCE, AttrInstrumentTypogenType.getAttrInstrumentTypogenFilter(typogenTypeId, instrumentDate, attrInstrMo.get(ATTRInstrumentType.ID), attrInstrMo.get(ATTRInstrumentType.RELEASE_NUMBER), instrumentTypogenSourceId)).getFirstOrNull();
        }

        /**
         * Maps a plain field's object type to the context getter holding the object to test; the
         * reference types are again matched by name.
         */
        private ManagedObject getMoToFilter(FilterContext filterContext, ObjectType objectType) {
            ManagedObject moToFilter;
            if (objectType.equals(PortfolioType.INSTANCE)) {
                moToFilter = filterContext.getPortfolioMo();
            } else if (objectType.equals(PortfolioShareClassType.INSTANCE)) {
                moToFilter = filterContext.getShareMo();
            } else if (objectType.equals(BenchmarkType.INSTANCE)) {
                moToFilter = filterContext.getBenchMo();
            } else if (objectType.equals(ATTRInstrumentType.INSTANCE)) {
                moToFilter = filterContext.getAttrInstrMo();
            } else if (objectType.equals(CompositeIndexType.INSTANCE)) {
                moToFilter = filterContext.getIndexMo();
            } else if (objectType.getName().equals("ReferenceBenchmarkType")) {
                moToFilter = filterContext.getRefBenchMo();
            } else if (objectType.getName().equals("ReferenceCompositeIndexType")) {
                moToFilter = filterContext.getRefIndexMo();
            } else if (objectType.equals(TPortfConfigLgType.INSTANCE)) {
                moToFilter = filterContext.getRefConfigMo();
            } else if (objectType.equals(TotalReturnSettingType.INSTANCE)) {
                moToFilter = filterContext.getSettingMo();
            } else if (objectType.equals(WFProcessExecType.INSTANCE)) {
                moToFilter = filterContext.getProcessExecMo();
            } else if (objectType.equals(GipsFirmType.INSTANCE)) {
                moToFilter = filterContext.getGipsFirmMo();
            } else if (objectType.equals(GipsCompositeType.INSTANCE)) {
                moToFilter = filterContext.getGipsCompositeMo();
            } else if (objectType.equals(InstrumentType.INSTANCE)) {
                moToFilter = filterContext.getInstrumentMo();
            } else {
                // Any object type without a branch here fails loudly, so supporting a new field
                // type needs a branch here and usually one in getObjectTypesForSimpleFields.
                throw new InvalidCodeException(objectType.getName() + " is not managed");
            }
            return moToFilter;
        }

        @Override
        public String toString() {
            return "FieldFilter{" +
                    "moFilter=" + moFilter +
                    ", field=" + field +
                    ", typogenTypeId=" + typogenTypeId +
                    ", isReferenceField=" + isReferenceField +
                    '}';
        }
    }

    /**
     * Filters a portfolio on its historic characteristics: each historic entry accepted by the historic filter
     * is valid from the previous entry's end date up to its own end date, and the portfolio field filter
     * decides the validity after the last historic entry.
     */
    static class HistoricCharacFieldFilter implements ExpertFilter {

        /**
         * characId and typogenTypeId select which historic rows the context returns;
         * historicFilter tests each row, while portfolioFieldFilter tests the current portfolio.
         */
        private final Integer characId;
        private final Integer typogenTypeId;
        private final MoFilter historicFilter;
        private final ExpertFilter portfolioFieldFilter;

        HistoricCharacFieldFilter(Integer characId, Integer typogenTypeId, MoFilter historicFilter, ExpertFilter portfolioFieldFilter) {
            this.characId = characId;
            this.typogenTypeId = typogenTypeId;
            this.historicFilter = historicFilter;
            this.portfolioFieldFilter = portfolioFieldFilter;
        }

        /**
         * Only the portfolio field filter's types are reported; the historic rows come from the
         * context, not from the set.
         */
        public Collection<ObjectType> getTypesToLoad(ReadOnlyMoSet moSet) {
            return portfolioFieldFilter.getTypesToLoad(moSet);
        }

        public boolean accept(FilterContext filterContext, ReadOnlyMoSet moSet) {
            //reset the valid periods of the first managed filter
            filterContext.getValidityPeriods().clear();

            ManagedObject portfolioMo = filterContext.getPortfolioMo();
            if (historicFilter == null || portfolioMo == null) {
                return false;
            } else {
                boolean portfolioFieldFilterResult = portfolioFieldFilter.accept(filterContext, moSet);
                if (portfolioFieldFilterResult) {
                    // The always-valid period recorded here is kept alongside any narrower
                    // historic periods added below.
                    filterContext.addValidityPeriod(ValidityPeriod.ALWAYS_VALID_PERIOD);
                }

                // The rows must be in ascending END_DATE order: each period starts at the previous
                // row's end and the last row is taken as the latest.
                List<ManagedObject> histoCharacMos = filterContext.getPortfolioHistoCharacMos(portfolioMo, characId, typogenTypeId);
                if (histoCharacMos != null && !histoCharacMos.isEmpty()) {
                    boolean validForPortfolio = addValidityPeriodForPortfolio(filterContext, portfolioFieldFilterResult, histoCharacMos);
                    // Both helpers run before the OR so that each records its periods.
                    boolean validForHistoCharac = addValidityPeriodsForHistoCharac(filterContext, histoCharacMos);

                    return validForPortfolio || validForHistoCharac;
                } else {
                    // Without history the current portfolio value alone decides, backed by the
                    // always-valid period when accepted.
                    return portfolioFieldFilterResult;
                }
            }
        }

        /**
         * Each accepted row is valid from the previous row's end date up to its own; with end
         * dates D1 < D2 < D3 and rows 1 and 3 accepted, the periods are FROM_INFINITY to D1 and D2
         * to D3, each opening with Boundary.OUT and closing with Boundary.IN.
         */
        private boolean addValidityPeriodsForHistoCharac(FilterContext filterContext, List<ManagedObject> histoCharacMos) {
            boolean atLeastOneHistoCharacIsValid = false;
            Date previousBeginDate = ValidityPeriod.FROM_INFINITY;
            for (ManagedObject histoCharacMo : histoCharacMos) {
                if (historicFilter.accept(histoCharacMo)) {
                    atLeastOneHistoCharacIsValid = true;
                    filterContext.addValidityPeriod(new ValidityPeriod(Boundary.OUT, previousBeginDate, histoCharacMo.get(GipsHistoricCharacType.END_DATE), Boundary.IN));
                }
                // Updated for rejected rows as well, so a rejected row leaves a gap instead of
                // stretching the next accepted period back.
                previousBeginDate = histoCharacMo.get(GipsHistoricCharacType.END_DATE);
            }
            return atLeastOneHistoCharacIsValid;
        }

        private boolean addValidityPeriodForPortfolio(FilterContext context, boolean portfolioFieldFilterResult, List<ManagedObject> histoCharacMos) {
            // The caller only calls this with a non-empty list, so the last index exists.
            ManagedObject lastCharac = histoCharacMos.get(histoCharacMos.size() - 1);
            //after the last historic charac, only the portfolio field filter decides the validity
            Date lastCharacEndDate = lastCharac.get(GipsHistoricCharacType.END_DATE);
            boolean validFromPtfPointOfView = false;
            PortfolioLotResolutionPeriod filterResolutionPeriod = context.getFilterResolutionPeriod();
            Date filterEndDate = filterResolutionPeriod.getEndDate();
            // When the last row ends at or after the end of the resolution period, the current
            // portfolio value never applies within it and the result stays false even if the
            // portfolio field filter accepted.
            if (DateUtils.isBefore(lastCharacEndDate, filterEndDate)) {
                validFromPtfPointOfView = portfolioFieldFilterResult;
            }
            if (validFromPtfPointOfView) {
                // The period runs from the last historic end date to TO_INFINITY, covering the
                // time only the current portfolio value describes.
                context.addValidityPeriod(new ValidityPeriod(Boundary.OUT, lastCharacEndDate, ValidityPeriod.TO_INFINITY, Boundary.IN));
            }
            return validFromPtfPointOfView;
        }

    }

    /**
     * When the filter uses data on the portfolio parent and a date field,
     * every time there is a new portfolio with the requested field,
     * the date field should be valid during [begin_date..end_date]
     */
    static class AggregatedPortfolioFilter implements ExpertFilter {

        /**
         * Applied to portfolio composition rows rather than to the portfolio itself.
         */
        private final MoFilter moFilter;

        AggregatedPortfolioFilter(MoFilter moFilter) {
            this.moFilter = moFilter;
        }

        /**
         * Nothing needs loading into the set, because the composition rows come from the context.
         */
        public Collection<ObjectType> getTypesToLoad(ReadOnlyMoSet moSet) {
            return Collections.emptySet();
        }

        public boolean accept(FilterContext filterContext, ReadOnlyMoSet moSet) {
            //reset the valid periods of the first managed filter
            filterContext.getValidityPeriods().clear();

            if (moFilter == null) {
                return false;
            } else {
                ManagedObject portfolioMo = filterContext.getPortfolioMo();
                if (portfolioMo == null) {
                    return false;
                }
                // Rows where the portfolio is the child; each accepted row adds a period from its
                // BEGIN_DATE to its END_DATE, so a portfolio held by two accepted parents gets two
                // periods, and an empty list rejects with no periods.
                List<ManagedObject> portfolioCompoMos = filterContext.getCompositionContainingChild(portfolioMo);
                boolean acceptPortfolioCompo = false;
                for (ManagedObject portfolioCompoMo : portfolioCompoMos) {
                    if (moFilter.accept(portfolioCompoMo)) {
                        acceptPortfolioCompo = true;
                        filterContext.addValidityPeriod(new ValidityPeriod(Boundary.OUT, portfolioCompoMo.get(PortfolioCompositionType.BEGIN_DATE), portfolioCompoMo.get(PortfolioCompositionType.END_DATE), Boundary.IN));
                    }
                }

                return acceptPortfolioCompo;
            }
        }
    }

}
