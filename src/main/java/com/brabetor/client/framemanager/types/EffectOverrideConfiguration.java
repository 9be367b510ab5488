/*
 * Holds an instrument id, a portfolio id and an effect date as one value, which
 * EffectOverrideFrameType and EffectOverridePreviewFrameType store as a blob.
 */
package com.brabetor.client.framemanager.types;

import java.util.Date;

public class EffectOverrideConfiguration {

    private final Integer instrumentId;
    private final Integer portfolioId;
    private final Date effectDate;

    /**
     * Stores the three arguments as given, without null checks; all three fields are final, so
     * they stay fixed once the object is constructed.
     */
    public EffectOverrideConfiguration(Integer instrumentId, Integer portfolioId, Date effectDate) {
        this.instrumentId = instrumentId;
        this.portfolioId = portfolioId;
        this.effectDate = effectDate;
    }

    public Integer getInstrumentId() {
        return instrumentId;
    }

    public Integer getPortfolioId() {
        return portfolioId;
    }

    public Date getEffectDate() {
        return effectDate;
    }
}
