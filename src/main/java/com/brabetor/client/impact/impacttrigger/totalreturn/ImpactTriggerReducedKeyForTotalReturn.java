/*
 * Immutable key made of entity type id, entity id and result type id, so impact trigger results
 * can be grouped or looked up by these three ints alone. equals compares all three fields and
 * hashCode sums them.
 */
package com.brabetor.client.impact.impacttrigger.totalreturn;

public class ImpactTriggerReducedKeyForTotalReturn {

    private final int entityTypeId;
    private final int entityId;
    private final int resultTypeId;

    public ImpactTriggerReducedKeyForTotalReturn(int entityTypeId, int entityId, int resultTypeId) {
        this.entityTypeId = entityTypeId;
        this.entityId = entityId;
        this.resultTypeId = resultTypeId;
    }

    public int getEntityTypeId() {
        return entityTypeId;
    }

    public int getEntityId() {
        return entityId;
    }

    public int getResultTypeId() {
        return resultTypeId;
    }

    @Override
    public int hashCode() {
        // Sum of the three ids, so permuted fields such as (1,2,3) and (3,2,1) share hash 6
        // without being equal; overflow of large sums only changes the hash value.
        return entityId + entityTypeId + resultTypeId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // instanceof is already false for null, so the earlier null check only returns sooner.
        if (!(obj instanceof ImpactTriggerReducedKeyForTotalReturn)) {
            return false;
        }
        final ImpactTriggerReducedKeyForTotalReturn otherImpactReducedKey = (ImpactTriggerReducedKeyForTotalReturn) obj;
        return (this.getEntityId() == otherImpactReducedKey.getEntityId())
                && (this.getEntityTypeId() == otherImpactReducedKey.getEntityTypeId())
                && (this.getResultTypeId() == otherImpactReducedKey.getResultTypeId());
    }
}
