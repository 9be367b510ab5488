/*
 * Validates one benchmark definition row. When the constituent is a share, it rejects shares whose
 * portfolio is a linked fund and requires a gross-of-fees or net-of-fees return type. When the
 * constituent is a benchmark, it walks the benchmark hierarchy in the database upward from the
 * parent and downward from the constituent, and rejects the row if the two walks meet. check is
 * the single entry point; the private helpers each query through the given Db and return plain id
 * sets.
 */
package com.brabetor.checks.benchmark;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility class to check a Benchmark Definition: a share constituent must not be linked to a fund and needs a gross or net
 * return type; a benchmark constituent must not create a cycle between benchmarks.
 */
public class BenchmarkConstituentCheckUtil {

    /**
     * Returns null when the definition passes and an error Message otherwise; the first failing
     * rule wins, so a share row reports at most one error.
     */
    public static Message check(ManagedObject benchmarkDefinitionMo, Db db) {
        // entity type 11: the constituent is a share
        if (IntegerUtils.equals((Integer) benchmarkDefinitionMo.get((Field) BenchmarkDefinitionType.ENTITY_TYPE_ID),
                Integer.valueOf(11))) {
            Integer shareId = (Integer) benchmarkDefinitionMo.get((Field) BenchmarkDefinitionType.ENTITY_ID);
            // This runs before the return type check, so a linked-fund share gets this error even
            // if its return type is also invalid.
            if (isLinkedFundShare(shareId, db)) {
                return Message.error("msg.benchmarkDefinition.linkedFundShareNotAllowed");
            }
            Integer returnTypeId = (Integer) benchmarkDefinitionMo.get((Field) BenchmarkDefinitionType.SHARE_RETURN_TYPE_ID);
            // A missing return type gets the same message as an unsupported one.
            if (returnTypeId == null) {
                return Message.error("msg.benchmarkDefinition.invalidReturnTypeForShare");
            }
            if (!(returnTypeId.equals(TTotalReturnNetOrGrossShareValueType.MO_GROSS_OF_FEES.getId())
                    || returnTypeId.equals(TTotalReturnNetOrGrossShareValueType.MO_NET_OF_FEES.getId()))) {
                return Message.error("msg.benchmarkDefinition.invalidReturnTypeForShare");
            }
        }

        // entity type 2: the constituent is a benchmark
        if (!IntegerUtils.equals((Integer) benchmarkDefinitionMo.get((Field) BenchmarkDefinitionType.ENTITY_TYPE_ID),
                Integer.valueOf(2))) {
            // Share rows that passed the checks above also end here, since their entity type is
            // not the benchmark one.
            return null;
        }

        Integer fatherBenchmarkId = (Integer) benchmarkDefinitionMo.get((Field) BenchmarkDefinitionType.BENCHMARK_ID);
        Integer constituentBenchmarkId = (Integer) benchmarkDefinitionMo.get((Field) BenchmarkDefinitionType.ENTITY_ID);

        // Linking the parent and the constituent creates a cycle exactly when the parent's
        // ancestors (plus the parent) share an id with the constituent's descendants (plus the
        // constituent). Example: if A already contains B and this row makes B contain A, the
        // ancestors of B plus B give {A, B}, and the descendants of A plus A give {B, A}, so the
        // row is rejected. A row whose parent and constituent are the same id is rejected the same
        // way.
        Set<Integer> ancestorIds = getFatherBenchmarkAncestors(fatherBenchmarkId, db);
        ancestorIds.add(fatherBenchmarkId);

        Set<Integer> descendantIds = getSelfBenchmarkDescendant(constituentBenchmarkId, db);
        descendantIds.add(constituentBenchmarkId);
        if (!Collections.disjoint(ancestorIds, descendantIds)) {
            return Message.error("msg.benchmarkDefinition.invalidSubBenchmark")
                    .setLgEntity("BENCHMARK_CONSTITUENT",
                            KeyBuilder.createSingle(BenchmarkType.INSTANCE, constituentBenchmarkId))
                    .setLgEntity("BENCHMARK_FATHER", KeyBuilder.createSingle(BenchmarkType.INSTANCE, fatherBenchmarkId));
        }

        return null;
    }

    /**
     * Collects every benchmark reachable downward from the given one. It queries definition rows
     * whose parent is this benchmark and whose constituent is a benchmark, takes their distinct
     * constituent ids, and recurses on each, issuing one query per visited benchmark. The given id
     * itself is not included.
     */
    private static Set<Integer> getSelfBenchmarkDescendant(Integer constituentBenchmarkId, Db db) {
        MoList benchmarkDefinitionMos = db.getQueryBuilder(BenchmarkDefinitionType.INSTANCE,
                Constraints.and(Constraints.equal((Field) BenchmarkDefinitionType.ENTITY_TYPE_ID, Integer.valueOf(2)),
                        Constraints.equal((Field) BenchmarkDefinitionType.BENCHMARK_ID, constituentBenchmarkId))).getQuery()
                .executeAsMoList();
        Set<Integer> childIds = benchmarkDefinitionMos.getUniqueValues((Field) BenchmarkDefinitionType.ENTITY_ID);
        // A new set gathers this level and the recursive results, and the caller may add to the
        // returned set.
        Set<Integer> descendantIds = new HashSet<Integer>(childIds);
        for (Integer childId : childIds) {
            descendantIds.addAll(getSelfBenchmarkDescendant(childId, db));
        }
        return descendantIds;
    }

    /**
     * Mirrors the descendant walk: it queries rows that use this benchmark as a benchmark
     * constituent, takes their distinct parent ids, and recurses upward; the given id itself is
     * not included.
     */
    private static Set<Integer> getFatherBenchmarkAncestors(Integer fatherBenchmarkId, Db db) {
        MoList benchmarkDefinitionMos = db.getQueryBuilder(BenchmarkDefinitionType.INSTANCE,
                Constraints.and(Constraints.equal((Field) BenchmarkDefinitionType.ENTITY_TYPE_ID, Integer.valueOf(2)),
                        Constraints.equal((Field) BenchmarkDefinitionType.ENTITY_ID, fatherBenchmarkId))).getQuery()
                .executeAsMoList();
        Set<Integer> fatherIds = benchmarkDefinitionMos.getUniqueValues((Field) BenchmarkDefinitionType.BENCHMARK_ID);
        Set<Integer> ancestorsIds = new HashSet<Integer>(fatherIds);
        for (Integer fatherId : fatherIds) {
            ancestorsIds.addAll(getFatherBenchmarkAncestors(fatherId, db));
        }
        return ancestorsIds;
    }

    /**
     * Joins portfolios to share classes by portfolio id, keeps the class with this share id, and
     * reads only the portfolio type of the first row found; a share with no matching portfolio is
     * not treated as a linked fund.
     */
    private static boolean isLinkedFundShare(Integer shareId, Db db) {
        ManagedObject portfMo = db.getQueryBuilder(PortfolioType.INSTANCE,
                Constraints.and(Constraints.equal((Field) PortfolioType.ID, (Field) PortfolioShareClassType.PORTF_ID),
                        Constraints.equal((Field) PortfolioShareClassType.PORTF_SHARE_ID, shareId)))
                .select((Field) PortfolioType.PORTFOLIO_TYPE)
                .getQuery().executeAsMoList().getFirstOrNull();

        if (portfMo == null) {
            return false;
        }

        // portfolio type 3: linked fund
        return IntegerUtils.equals((Integer) portfMo.get((Field) PortfolioType.PORTFOLIO_TYPE), Integer.valueOf(TPortfolioTypeType.LINKED_FUND));
    }
}
