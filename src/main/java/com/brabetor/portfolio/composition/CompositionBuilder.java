/*
 * Flattens an aggregated portfolio's hierarchy over an analysis period into direct compositions of
 * a master portfolio. analyse reads the parent's composition rows in begin-date order and recurses
 * into any child that is itself aggregated, unless the parent is a GIPS composite. Each leaf
 * composition is clipped to the current period, re-parented to masterPtfId and merged into the
 * per-child list kept in orderedCompositionsByChildPtfId. That map is shared by every analyse
 * call, including recursive ones, so results accumulate until getComposition reads them. The
 * expected order is init, then analyse, then getComposition.
 */
package com.brabetor.portfolio.composition;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.portfolio.PortfolioCompositionDetails;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class CompositionBuilder {
    private final Db db;
    /**
     * Per child portfolio, the compositions merged so far, kept sorted by begin date; rebuilt
     * whole on each merge.
     */
    private final MultiValuesHashMap<Integer, Composition> orderedCompositionsByChildPtfId = new MultiValuesHashMap<>();

    private CompositionBuilder(Db db) {
        this.db = db;
    }

    static CompositionBuilder init(Db db) {
        return new CompositionBuilder(db);
    }

    /**
     * The period is a half-open range [analysisIncludedBeginDate, analysisExcludedEndDate).
     * masterPtfId is passed down unchanged, so leaves found at any depth are attached to the top
     * portfolio.
     */
    void analyse(int aggregatedPortfolioId, Date analysisIncludedBeginDate,
        Date analysisExcludedEndDate, int masterPtfId) {
        List<CompositionDetails> compositionDetailsList = getPortfolioHierarchyCompositionDetailsList(aggregatedPortfolioId, analysisIncludedBeginDate, analysisExcludedEndDate);
        // Sorts by the BEGIN_DATE field, so rows for the same child reach mergeComposition in
        // begin-date order.
        Collections.sort(compositionDetailsList);

        ManagedObject parentPtfMo = db.getQueryBuilder(PortfolioType.INSTANCE,
                Constraints.equal(PortfolioType.ID, aggregatedPortfolioId)
        ).select(PortfolioType.PORTFOLIO_TYPE).getQuery().executeAsMoList().getFirstOrNull();

        // A missing parent row counts as not a composite, which lets aggregated children be
        // expanded.
        boolean isComposite = false;
        if (parentPtfMo != null) {
            isComposite = TPortfolioTypeType.isGipsComposite(parentPtfMo);
        }

        for (CompositionDetails compositionDetails : compositionDetailsList) {
            ManagedObject compositionMo = compositionDetails.getCompositionMo();
            final int childPtfId = compositionMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
            // For a composite parent, every child is kept as a direct member, even an aggregated
            // one; otherwise only non-aggregated children are merged here.
            if (isComposite || !PortfolioHierarchyCompositionProvider.isAggregatedPortfolioImpl(childPtfId, db)) {
                mergeComposition(compositionDetails, analysisIncludedBeginDate,
                        analysisExcludedEndDate, masterPtfId);
            } else {
                // Sub-aggregates are flattened: recurse with the period restricted to this composition
                Date compositionBeginDateIncluded = compositionMo
                    .get(PortfolioHierarchyCompositionType.BEGIN_DATE);
                Date compositionEndDateExcluded = compositionMo
                    .get(PortfolioHierarchyCompositionType.END_DATE);
                // Example: a composition from 2020-01-01 to 2022-01-01 under an analysis from
                // 2021-01-01 to 2023-01-01 sends the child to analysis from 2021-01-01 to
                // 2022-01-01.
                compositionBeginDateIncluded = DateUtils
                    .maxDate(compositionBeginDateIncluded,
                            analysisIncludedBeginDate);
                compositionEndDateExcluded = DateUtils.minDate(
                        compositionEndDateExcluded, analysisExcludedEndDate);
                analyse(childPtfId, compositionBeginDateIncluded, compositionEndDateExcluded, masterPtfId);
            }
        }
    }

    /**
     * Returns one entry per composition row of this parent that crosses the period, each paired
     * with its set of share ids.
     */
    private List<CompositionDetails> getPortfolioHierarchyCompositionDetailsList(int aggregatedPortfolioId, Date analysisIncludedBeginDate, Date analysisExcludedEndDate) {
        List<CompositionDetails> compositionDetailsList = new ArrayList<>();
        MoList compositionMos = db.getQueryBuilder(PortfolioHierarchyCompositionType.INSTANCE,
                Constraints.and(Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, aggregatedPortfolioId), Constraints.crossingPeriod(
                        PortfolioHierarchyCompositionType.BEGIN_DATE, analysisIncludedBeginDate,
                        PortfolioHierarchyCompositionType.END_DATE, analysisExcludedEndDate,
                        Constraints.CrossingPeriodMode.STRICTLY_ON_BOTH))).selectAll().getQuery().executeAsMoList();

        // Counts the whole details table once; when it is empty, the per-row detail lookups are
        // skipped.
        final boolean hasCompositionDetails = db.getAggregateBuilder(PortfolioHierarchyCompositionDetailsType.INSTANCE, Constraint.NULL_CONSTRAINT)
            .getCountQuery().getUniqueValue() > 0;

        for (ManagedObject compositionMo : compositionMos) {
            // Default for rows without share details, so getCompositionShareIds is never null
            // here.
            Set<Integer> compositionSharIds = Collections.emptySet();
            if (hasCompositionDetails) {
                compositionSharIds = PortfolioCompositionDetails.Utils.getCompositionDetailsMos(compositionMo, db)
                        .getUniqueValues(PortfolioHierarchyCompositionDetailsType.SHARE_ID);
            }
            compositionDetailsList.add(new CompositionDetails(compositionMo, compositionSharIds));
        }
        return compositionDetailsList;
    }

    /**
     * Clips the row to the analysis period, rewrites its parent to masterPtfId and merges it with
     * what is already held for the same child.
     */
    private void mergeComposition(CompositionDetails compositionDetails,
                                  Date analysisIncludedBeginDate,
                                  Date analysisExcludedEndDate,
            int masterPtfId) {
        ManagedObject compositionMo = compositionDetails.getCompositionMo();
        final Date consolidatedIncludedBeginDate = DateUtils.maxDate(compositionMo
            .get(PortfolioHierarchyCompositionType.BEGIN_DATE),
                analysisIncludedBeginDate);
        final Date consolidatedExcludedEndDate = DateUtils.minDate(compositionMo
                .get(PortfolioHierarchyCompositionType.END_DATE),
                analysisExcludedEndDate);
        Integer childPtfId = compositionMo
            .get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
        // A copy is taken because the map entry for this child is cleared and replaced below.
        List<Composition> orderedCompositions = new ArrayList<>(orderedCompositionsByChildPtfId.get(childPtfId));
        orderedCompositions.add(new CompositionImpl(compositionMo.cloneBuilder()
            .set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, masterPtfId)
            .set(PortfolioHierarchyCompositionType.BEGIN_DATE,
                consolidatedIncludedBeginDate)
            .set(PortfolioHierarchyCompositionType.END_DATE,
                consolidatedExcludedEndDate).getMo(),
                                                    compositionDetails.getCompositionShareIds()));

        // Collections.sort is stable, so a new composition whose begin date equals an existing one
        // stays after it and reaches selectCompositionForSameBegindate as the second argument.
        Collections.sort(orderedCompositions);
        List<Composition> mergedCompositions = computeMergedCompositions(orderedCompositions);
        orderedCompositionsByChildPtfId.clear(childPtfId);
        orderedCompositionsByChildPtfId.addAll(childPtfId, mergedCompositions);
    }

    /**
     * Sweeps the list in begin-date order and keeps one running composition. Example, with equal
     * disclosures and shares: [Jan, Mar) then [Mar, Jun) become [Jan, Mar→Jun) = [Jan, Jun). If
     * the second instead begins in Apr, or its disclosures or shares differ, both are kept.
     */
    private List<Composition> computeMergedCompositions(
        List<Composition> orderedCompositions) {
        final List<Composition> mergedCompositions = new ArrayList<>();
        Composition currentComposition = null;
        for (Composition composition : orderedCompositions) {
            if (currentComposition == null) {
                currentComposition = composition;
            } else if (haveSameBeginDate(currentComposition, composition)) {
                currentComposition = selectCompositionForSameBegindate(currentComposition, composition);
            } else if (haveSameDisclosures(currentComposition, composition) && haveSameShares(currentComposition, composition)
                    && DateUtils.isBeforeOrEquals(composition.getIncludedBeginDate(), currentComposition.getExcludedEndDate())) {
                currentComposition = mergeComposition(currentComposition, composition);
            } else {
                mergedCompositions.add(currentComposition);
                currentComposition = composition;
            }
        }
        if (currentComposition != null) {
            mergedCompositions.add(currentComposition);
        }
        Collections.sort(mergedCompositions);
        return mergedCompositions;
    }

    /**
     * An open-ended current composition already covers the later one and is returned as is.
     * Otherwise a new composition keeps the current row's fields and shares and only takes the
     * larger end date.
     */
    @NotNull
    private static Composition mergeComposition(Composition currentComposition, Composition composition) {
        final Date currentEndDate = currentComposition.getExcludedEndDate();
        if (currentEndDate == null) {
            return currentComposition;
        }
        return new CompositionImpl(currentComposition.getConsolidatedCompoMo().cloneBuilder()
                .set(PortfolioHierarchyCompositionType.END_DATE, maxEndDate(currentEndDate, composition.getExcludedEndDate())).getMo(),
                                   currentComposition.getCompositionShareIds());
    }

    /**
     * For equal end dates, the current one is kept unless its DisclosureIn is null. For different
     * end dates, the one ending later wins; for example, [Jan, Mar) and [Jan, Jun) keep [Jan,
     * Jun).
     */
    @NotNull
    private static Composition selectCompositionForSameBegindate(Composition currentComposition, Composition composition) {
        if (DateUtils.equals(currentComposition.getExcludedEndDate(), composition.getExcludedEndDate())) {
            if (currentComposition.getDisclosureIn() == null) {
                currentComposition = composition;
            }
        } else if (DateUtils.isBeforeOrEquals(currentComposition.getExcludedEndDate(), composition.getExcludedEndDate())) {
            currentComposition = composition;
        }
        return currentComposition;
    }

    /**
     * Returns a new list holding every child's merged compositions.
     */
    public List<Composition> getComposition() {
        return new ArrayList<>(orderedCompositionsByChildPtfId.values());
    }

    private boolean haveSameBeginDate(Composition currentComposition, Composition composition) {
        return DateUtils.equals(currentComposition.getIncludedBeginDate(), composition.getIncludedBeginDate());
    }

    private boolean haveSameDisclosures(Composition currentComposition, Composition composition) {
        return IntegerUtils.equals(currentComposition.getDisclosureIn(), composition.getDisclosureIn())
                && IntegerUtils.equals(currentComposition.getDisclosureOut(), composition.getDisclosureOut());
    }

    /**
     * Compares the sets both ways, so it is true only for equal sets, including two empty ones.
     */
    private boolean haveSameShares(Composition currentComposition, Composition composition) {
        return currentComposition.getCompositionShareIds().containsAll(composition.getCompositionShareIds())
                && composition.getCompositionShareIds().containsAll(currentComposition.getCompositionShareIds());
    }

    // A null end date means open-ended, which wins over any other end date
    private static Date maxEndDate(Date currentEndDate, Date endDate) {
        if (endDate == null) {
            return null;
        }
        return DateUtils.maxDate(currentEndDate, endDate);
    }

    /**
     * Pairs a fetched composition row with its share ids and orders entries by the row's
     * BEGIN_DATE.
     */
    private static class CompositionDetails implements Comparable<CompositionDetails> {
        private final ManagedObject compositionMo;
        private final Set<Integer> compositionShareIds;
        private final MoFieldComparator comparator = new MoFieldComparator(PortfolioHierarchyCompositionType.BEGIN_DATE);

        private CompositionDetails(ManagedObject compositionMo, Set<Integer> compositionShareIds) {
            this.compositionMo = compositionMo;
            this.compositionShareIds = compositionShareIds;
        }

        public ManagedObject getCompositionMo() {
            return compositionMo;
        }

        Set<Integer> getCompositionShareIds() {
            return compositionShareIds;
        }

        @Override
        public int compareTo(CompositionDetails that) {
            return comparator.compare(getCompositionMo(), that.getCompositionMo());
        }
    }
}
