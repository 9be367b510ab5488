/*
 * A detail filter without time lines that keeps a plain set of typology ids for each typology
 * descriptor id. addAnd and addOr return new filters keyed by every descriptor from either
 * operand, holding the intersection or the union of the two sets. A null set means the descriptor
 * places no restriction, so it passes through intersections and turns unions into null.
 */
package com.brabetor.functionaltools.classification.filter.details;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class DetailsFilterWithoutTimeLines implements DetailsFilter {

    /**
     * After addOr, some values may be null, marking a descriptor that places no restriction.
     */
    private final Map<Integer, Set<Integer>> detailFilterByTypologyMap;

    /**
     * Starts with one descriptor that selects one typology id.
     */
    DetailsFilterWithoutTimeLines(Integer typoDescrId, Integer typologyId) {
        Set<Integer> typologyIds = new HashSet<>();
        typologyIds.add(typologyId);
        detailFilterByTypologyMap = new HashMap<>();
        detailFilterByTypologyMap.put(typoDescrId, typologyIds);
    }

    Map<Integer, Set<Integer>> getDetailFilterByTypologyMap() {
        return detailFilterByTypologyMap;
    }

    @Override
    public DetailsFilter addAnd(DetailsFilter detailsFilter) {
        Set<Integer> newKeys = new HashSet<>();

        // The argument must be of this class, or the cast throws ClassCastException.
        Map<Integer, Set<Integer>> detailFilterByTypologyToAdd = ((DetailsFilterWithoutTimeLines)detailsFilter).getDetailFilterByTypologyMap();
        newKeys.addAll(detailFilterByTypologyToAdd.keySet());
        newKeys.addAll(detailFilterByTypologyMap.keySet());

        Map<Integer, Set<Integer>> newDetailFilterByTypology = new HashMap<>();

        for (Integer key : newKeys) {
            // A descriptor present on only one side keeps that side's set, because get yields null
            // for the other. Example: {5: {1, 2}} and {5: {2, 3}, 6: {4}} give 5: {2} and 6: {4}.
            Set<Integer> intersectionSet = extractIntersection(detailFilterByTypologyToAdd.get(key), detailFilterByTypologyMap.get(key));
            newDetailFilterByTypology.put(key, intersectionSet);
        }
        return new DetailsFilterWithoutTimeLines(newDetailFilterByTypology);
    }

    @Override
    public DetailsFilter addOr(DetailsFilter detailsFilter) {
        Set<Integer> newKeys = new HashSet<>();

        Map<Integer, Set<Integer>> detailFilterByTypologyToAdd = ((DetailsFilterWithoutTimeLines)detailsFilter).getDetailFilterByTypologyMap();
        newKeys.addAll(detailFilterByTypologyToAdd.keySet());
        newKeys.addAll(detailFilterByTypologyMap.keySet());

        Map<Integer, Set<Integer>> newDetailFilterByTypology = new HashMap<>();

        for (Integer key : newKeys) {
            // The same example gives 5: {1, 2, 3} and 6: null; unlike the time-line variant, the
            // null entry stays in the map.
            Set<Integer> unionSet = extractUnion(detailFilterByTypologyToAdd.get(key), detailFilterByTypologyMap.get(key));
            newDetailFilterByTypology.put(key, unionSet);
        }
        return new DetailsFilterWithoutTimeLines(newDetailFilterByTypology);
    }

    @Override
    public Set<Integer> extractUnion(Set<Integer> firstSet, Set<Integer> secondSet) {
        // Null when either side is null, because one unrestricted side makes the union
        // unrestricted.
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
        // Null counts as no restriction, and the other set itself is returned rather than a copy.
        if (firstSet == null) {
            return secondSet;
        }

        if (secondSet == null) {
            return firstSet;
        }

        Set<Integer> resultSet = new HashSet<>();
        for (Integer currentTypologyId : firstSet) {
            if (secondSet.contains(currentTypologyId)) {
                resultSet.add(currentTypologyId);
            }
        }

        return resultSet;
    }

    /**
     * Wraps the map built by addAnd or addOr without copying it.
     */
    private DetailsFilterWithoutTimeLines(Map<Integer, Set<Integer>> detailFilterByTypologyMap) {
        this.detailFilterByTypologyMap = detailFilterByTypologyMap;
    }
}
