/*
 * Detects cycles in the portfolio aggregation hierarchy during a walk driven by another class.
 * That class reports the path it follows with push and pop, and calls checkCycle at each portfolio
 * it visits. When a cycle is found, the tracked path is turned into portfolio names and thrown as
 * an InvalidDataException. The detector can also be given the origin's newly added direct sons, so
 * that reaching any of them counts as a cycle.
 */
package com.brabetor.portfolio.composition;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class CycleDetector {

    private final List<Integer> cyclePortfolios = new ArrayList<>();
    private final Db db;
    private final Integer originePtf;
    /**
     * Child ids taken from the directSons rows; empty when the two-argument constructor is used,
     * which disables the first check.
     */
    private final Set<Integer> newlyAddedSonPortfolioIds;

    CycleDetector(Integer originePtf, Db db) {
        this(originePtf, Collections.emptyList(), db);
    }

    CycleDetector(Integer originePtf, List<ManagedObject> directSons, Db db) {
        this.newlyAddedSonPortfolioIds = directSons.stream()
                .map(son -> son.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID))
                .collect(Collectors.toSet());
        this.originePtf = originePtf;
        this.db = db;
    }

    /**
     * Reaching a new son of the origin appends the origin to the path before failing. Reaching the
     * origin while the parent set contains it fails with the path as it stands.
     */
    void checkCycle(Integer currentPortfolioId, Set<Integer> allParentPortfolioIds) {
        if (newlyAddedSonPortfolioIds.contains(currentPortfolioId)) {
            cyclePortfolios.add(originePtf);
            throw new InvalidDataException(buildErrorMessage(cyclePortfolios));
        }
        if (currentPortfolioId.equals(originePtf) && allParentPortfolioIds.contains(originePtf)) {
            throw new InvalidDataException(buildErrorMessage(cyclePortfolios));
        }
    }

    /**
     * Reverses the tracked list in place, so the path [1, 5, 9] reads as the names of 9 -> 5 -> 1.
     * Each id costs one portfolio query.
     */
    private Message buildErrorMessage(List<Integer> cyclePortfolios) {
        Collections.reverse(cyclePortfolios);
        final String cycleDescription = cyclePortfolios.stream().map(this::getPortfolioName)
                .collect(Collectors.joining(" -> "));
        return Message.error("cycle.in.aggregation.hierarchy").set("HIERARCHY_CYCLE", cycleDescription);
    }

    /**
     * An id with no portfolio row yields "Unknown portfolio id=<id>" instead of failing the
     * message.
     */
    private String getPortfolioName(Integer portfolioId) {
        ManagedObject ptfMo = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfolioId)
        ).selectAll().getQuery().executeAsMoList().getFirstOrNull();
        if (ptfMo == null) {
            return "Unknown portfolio id=" + portfolioId;
        }
        return ptfMo.get(PortfolioType.NAME);
    }

    public void push(Integer portfolioId) {
        cyclePortfolios.add(portfolioId);
    }

    /**
     * Must pair with an earlier push: on an empty path, ArrayList.remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public void pop() {
        cyclePortfolios.remove(cyclePortfolios.size() - 1);
    }
}
