/*
 * A detail filter that keeps, for each typology descriptor id, the selected typology ids together
 * with the period time lines attached to each. addAnd and addOr build a fresh instance in which
 * each descriptor's typology ids are the intersection or union of both operands. They then copy in
 * the time lines that both operands hold for each kept typology id, so a typology selected on both
 * sides carries the time lines of both.
 */
package com.brabetor.functionaltools.classification.filter.details;

import com.brabetor.metamodel.segmentation.TimeLine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DetailsFilterWithTimeLines implements DetailsFilter {

    /**
     * Maps each descriptor id to its typologies and their time lines; the private constructor
     * stores a given map as it is.
     */
    private final Map<Integer, TimeLinesAndTypology> detailFilterByTypologyMap;


    /**
     * Starts with a single descriptor mapped to a single typology and its period time lines.
     */
    public DetailsFilterWithTimeLines(Integer typoDescrId, Integer typologyId, List<TimeLine> periodTimeLines) {
        TimeLinesAndTypology timeLinesAndTypology = new TimeLinesAndTypology();
        timeLinesAndTypology.addPeriodTimeLines(typologyId, periodTimeLines);
        detailFilterByTypologyMap = new HashMap<>();
        detailFilterByTypologyMap.put(typoDescrId, timeLinesAndTypology);
    }

    /**
     * Returns the live map; addAnd and addOr read the other operand through it.
     */
    public Map<Integer, TimeLinesAndTypology> getDetailFilterByTypologyMap() {
        return detailFilterByTypologyMap;
    }

    @Override
    public DetailsFilter addAnd(DetailsFilter detailsFilter) {
        // Union entre les typoDescrId.
        Set<Integer> typoDescrIds = new HashSet<>();
        // Throws ClassCastException when the argument is the implementation without time lines.
        Map<Integer, TimeLinesAndTypology> detailFilterByTypologyToAdd = ((DetailsFilterWithTimeLines) detailsFilter).getDetailFilterByTypologyMap();
        typoDescrIds.addAll(detailFilterByTypologyToAdd.keySet());
        typoDescrIds.addAll(detailFilterByTypologyMap.keySet());
        Map<Integer, TimeLinesAndTypology> newDetailFilterByTypology = new HashMap<>();

        for (Integer typoDescrId : typoDescrIds) {
            TimeLinesAndTypology timeLinesAndTypologyToAdd = getTimeLinesAndTypologyToAdd(detailFilterByTypologyToAdd, typoDescrId);
            Set<Integer> typologyIdsToAdd = getTypologyIds(timeLinesAndTypologyToAdd);


            TimeLinesAndTypology timeLinesAndTypology = getTimeLinesAndTypologyToAdd(detailFilterByTypologyMap, typoDescrId);
            Set<Integer> typologyIds = getTypologyIds(timeLinesAndTypology);

            // An absent side yields null, which extractIntersection treats as no restriction.
            // Example: this {5: {1, 2}} with other {5: {2, 3}, 6: {4}} gives 5: {2} and 6: {4}.
            Set<Integer> intersectionSet = extractIntersection(typologyIdsToAdd, typologyIds);

            TimeLinesAndTypology newTimeLinesAndTypology = new TimeLinesAndTypology();
            for (Integer intersectionId : intersectionSet) {
                // Both calls are needed: in the example, typology 2 receives the time lines from
                // each operand.
                addTimeLines(timeLinesAndTypologyToAdd, newTimeLinesAndTypology, intersectionId);
                addTimeLines(timeLinesAndTypology, newTimeLinesAndTypology, intersectionId);
            }
            // Unlike addOr, every descriptor from either side is kept.
            newDetailFilterByTypology.put(typoDescrId, newTimeLinesAndTypology);
        }

        return new DetailsFilterWithTimeLines(newDetailFilterByTypology);
    }

    private void addTimeLines(TimeLinesAndTypology timeLinesAndTypologyToAdd, TimeLinesAndTypology newTimeLinesAndTypology, Integer intersectionId) {
        // Null when the descriptor is missing on that side, which then contributes no time lines.
        if(timeLinesAndTypologyToAdd != null) {
            List<TimeLine> timeLinesToAdd = timeLinesAndTypologyToAdd.getTimeLines(intersectionId);
            newTimeLinesAndTypology.addPeriodTimeLines(intersectionId, timeLinesToAdd);
        }
    }

    private Set<Integer> getTypologyIds(TimeLinesAndTypology timeLinesAndTypologyToAdd) {
        // Null stands for a descriptor absent from an operand, and it flows into the set
        // operations.
        return timeLinesAndTypologyToAdd == null ? null : timeLinesAndTypologyToAdd.getTypologyIds();
    }

    @Override
    public DetailsFilter addOr(DetailsFilter detailsFilter) {
        // Union entre les typoDescrId.
        Set<Integer> typoDescrIds = new HashSet<>();
        Map<Integer, TimeLinesAndTypology> detailFilterByTypologyToAdd = ((DetailsFilterWithTimeLines) detailsFilter).getDetailFilterByTypologyMap();
        typoDescrIds.addAll(detailFilterByTypologyToAdd.keySet());
        typoDescrIds.addAll(detailFilterByTypologyMap.keySet());
        Map<Integer, TimeLinesAndTypology> newDetailFilterByTypology = new HashMap<>();

        for (Integer typoDescrId : typoDescrIds) {
            TimeLinesAndTypology timeLinesAndTypologyToAdd = getTimeLinesAndTypologyToAdd(detailFilterByTypologyToAdd, typoDescrId);
            Set<Integer> typologyIdsToAdd = getTypologyIds(timeLinesAndTypologyToAdd);

            TimeLinesAndTypology timeLinesAndTypology = getTimeLinesAndTypologyToAdd(detailFilterByTypologyMap, typoDescrId);
            Set<Integer> typologyIds = getTypologyIds(timeLinesAndTypology);
            // The union is null when one side lacks this typoDescrId: as in
            // DetailsFilterWithoutTimeLines, that descriptor then restricts nothing and is left out.
            Set<Integer> unionSet = extractUnion(typologyIdsToAdd, typologyIds);
            if (unionSet == null) {
                continue;
            }

            TimeLinesAndTypology newTimeLinesAndTypology = new TimeLinesAndTypology();
            // With the addAnd example, addOr gives 5: {1, 2, 3} and drops 6, which only the other
            // operand holds.
            for (Integer intersectionId : unionSet) {
                addTimeLines(timeLinesAndTypologyToAdd, newTimeLinesAndTypology, intersectionId);
                addTimeLines(timeLinesAndTypology, newTimeLinesAndTypology, intersectionId);
            }

            newDetailFilterByTypology.put(typoDescrId, newTimeLinesAndTypology);
        }

        return new DetailsFilterWithTimeLines(newDetailFilterByTypology);

    }

    private TimeLinesAndTypology getTimeLinesAndTypologyToAdd(Map<Integer, TimeLinesAndTypology> detailFilterByTypologyToAdd, Integer typoDescrId) {
        // Equivalent to a plain get, since both branches return the map's value for the id.
        return detailFilterByTypologyToAdd.get(typoDescrId) == null ? null : detailFilterByTypologyToAdd.get(typoDescrId);
    }

    @Override
    public Set<Integer> extractUnion(Set<Integer> firstSet, Set<Integer> secondSet) {
        // Null when either side is null, which tells addOr that the descriptor is unrestricted on
        // that side.
        if (null != firstSet && null != secondSet) {
            HashSet<Integer> resultSet = new HashSet<>();
            resultSet.addAll(firstSet);
            resultSet.addAll(secondSet);
            return resultSet;
        }
        return null;
    }

    @Override
    public Set<Integer> extractIntersection(Set<Integer> firstSet, Set<Integer> secondSet) {
        // A null set means no restriction, so the other set itself is returned. The result is null
        // only when both sets are null.
        if (firstSet == null) {
            return secondSet;
        }

        if (secondSet == null) {
            return firstSet;
        }

        // Example: {1, 2} and {2, 3} give {2}, while disjoint sets give an empty set rather than
        // null.
        Set<Integer> resultSet = new HashSet<>();
        for (Integer currentTypologyId : firstSet) {
            if (secondSet.contains(currentTypologyId)) {
                resultSet.add(currentTypologyId);
            }
        }

        return resultSet;
    }

    /**
     * Used by addAnd and addOr to wrap the freshly built map without copying it.
     */
    private DetailsFilterWithTimeLines(Map<Integer, TimeLinesAndTypology> detailFilterByTypologyMap) {
        this.detailFilterByTypologyMap = detailFilterByTypologyMap;
    }

}
