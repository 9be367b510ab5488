/*
 * Key that combines an ancestor portfolio id, a holding type id and the ancestor hierarchy list;
 * equality and hashing use all three, while toString shows only the ancestor id. The natural order
 * puts deeper hierarchies first, then larger ancestor ids, then larger holding type ids.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.holdings;

import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class AncestorIdAndHoldingTypeId implements Comparable<AncestorIdAndHoldingTypeId> {
    /**
     * List of portfolio ids whose size is the first sort criterion.
     */
    private final List<Integer> hierarchy;
    private final Integer ancestorId;
    private final Integer holdingTypeId;

    AncestorIdAndHoldingTypeId(List<Integer> hierarchy, Integer ancestorId, Integer holdingTypeId) {
        this.hierarchy = hierarchy;
        this.ancestorId = ancestorId;
        this.holdingTypeId = holdingTypeId;
    }

    public List<Integer> getHierarchy() {
        return hierarchy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AncestorIdAndHoldingTypeId that = (AncestorIdAndHoldingTypeId) o;
        return Objects.equals(ancestorId, that.ancestorId)
                && Objects.equals(holdingTypeId, that.holdingTypeId)
                && Objects.equals(hierarchy, that.hierarchy);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ancestorId, holdingTypeId, hierarchy);
    }

    @Override
    public String toString() {
        return StringUtils.toString(ancestorId);
    }

    @Override
    public int compareTo(@NotNull AncestorIdAndHoldingTypeId o) {
        // The arguments are swapped so the order is descending: a hierarchy of size 3 sorts before
        // one of size 2.
        int compare = IntegerUtils.compare(o.getHierarchy().size(), this.getHierarchy().size());
        if(compare == 0) {
            compare = IntegerUtils.compare(o.ancestorId, this.ancestorId);
            if(compare  == 0){
                compare = IntegerUtils.compare(o.holdingTypeId, this.holdingTypeId);
                if(compare == 0) {
                    // The last tie-break compares the hierarchies' hash codes, so two equal lists
                    // compare as 0.
                    compare = Integer.compare(o.getHierarchy().hashCode(), this.getHierarchy().hashCode());
                }
            }
        }
        return compare;
    }
}
