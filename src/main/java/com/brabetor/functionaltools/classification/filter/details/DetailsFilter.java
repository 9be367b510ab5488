/*
 * Detail filters combine through addAnd and addOr into new filters. Both implementations cast the
 * argument to their own class, so both operands must use the same implementation.
 */
package com.brabetor.functionaltools.classification.filter.details;

import java.util.Set;

public interface DetailsFilter {

    DetailsFilter addAnd(DetailsFilter detailsFilter);

    DetailsFilter addOr(DetailsFilter detailsFilter);

    Set<Integer> extractUnion(Set<Integer> firstSet, Set<Integer> secondSet);

    Set<Integer> extractIntersection(Set<Integer> firstSet, Set<Integer> secondSet);
}
