/*
 * Grouping key for aggregated holdings, made of an instrument id, a holding type id, a portfolio
 * id and the fund node the holding came through.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.holdings;

class HoldingAggregatedKey {
    private final Integer instrId;
    private final Integer holdingTypeId;
    private final Integer portfId;
    private final FundNodeState fundNodeState;

    HoldingAggregatedKey(Integer instrId, Integer holdingTypeId, Integer portfId, FundNodeState fundNodeState) {
        this.instrId = instrId;
        this.holdingTypeId = holdingTypeId;
        this.portfId = portfId;
        this.fundNodeState = fundNodeState;
    }

    public Integer getInstrId() {
        return instrId;
    }

    public Integer getHoldingTypeId() {
        return holdingTypeId;
    }

    public Integer getPortfId() {
        return portfId;
    }

    FundNodeState getFundNodeState() {
        return fundNodeState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HoldingAggregatedKey that = (HoldingAggregatedKey) o;

        // Each id is compared null-safely: two nulls are equal, while a null and a value are not.
        if (instrId != null ? !instrId.equals(that.instrId) : that.instrId != null) return false;
        if (holdingTypeId != null ? !holdingTypeId.equals(that.holdingTypeId) : that.holdingTypeId != null)
            return false;
        if (portfId != null ? !portfId.equals(that.portfId) : that.portfId != null) return false;
        // FundNodeState does not override equals, so nodes match only when they are the same
        // object; the same ids reached through different nodes give different keys.
        return fundNodeState != null ? fundNodeState.equals(that.fundNodeState) : that.fundNodeState == null;
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0 and are combined with the multiplier 31 over the same four fields
        // that equals compares.
        int result = instrId != null ? instrId.hashCode() : 0;
        result = 31 * result + (holdingTypeId != null ? holdingTypeId.hashCode() : 0);
        result = 31 * result + (portfId != null ? portfId.hashCode() : 0);
        result = 31 * result + (fundNodeState != null ? fundNodeState.hashCode() : 0);
        return result;
    }
}
