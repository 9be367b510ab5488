/*
 * Key for a share source holding, made with a Builder: init from a ManagedObject or three ids,
 * optionally withCalendar, then get. Equality, hashing and ordering use only the share, currency
 * and source-holding ids. The calendar id is carried along but ignored, so keys that differ only
 * in calendar are equal and collide in sets and maps.
 */
package com.brabetor.externalperf;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;

/**
 * A ShareSourceHoldingFunctionnalKey is a functional key for a ShareSourceHolding.
 * A ShareSourceHolding is uniquely identified by {ShareId,SourceHoldingId, CurrencyId}
 * And ShareSourceHoldingFunctionnalKey implements the {@link Comparable} interface.
 */
public class ShareSourceHoldingFunctionnalKey implements Comparable<ShareSourceHoldingFunctionnalKey> {

    /**
     * The three ids are fixed when the builder is created; the calendar stays null unless
     * withCalendar is called.
     */
    public static class Builder {
        private final Integer shareId;
        private final Integer currencyId;
        private final Integer sourceHoldingId;
        private Integer calendarId;

        private Builder(final Integer shareId, final Integer currencyId, final Integer sourceHoldingId) {
            this.shareId = shareId;
            this.currencyId = currencyId;
            this.sourceHoldingId = sourceHoldingId;
        }

        /**
         * This returns the same builder for chaining, and a repeated call overwrites the earlier
         * calendar.
         */
        public Builder withCalendar(final Integer calendarId) {
            this.calendarId = calendarId;
            return this;
        }

        /**
         * Each call creates a new key from the builder's current values.
         */
        public ShareSourceHoldingFunctionnalKey get() {
            return new ShareSourceHoldingFunctionnalKey(this.shareId, this.currencyId, this.sourceHoldingId, this.calendarId);
        }
    }

    /**
     * The share id is read from the PORTF_SHARE_ID field.
     */
    public static Builder init(final ManagedObject shareSourceHoldingMo) {
        return new Builder(
                shareSourceHoldingMo.get(ShareSourceHoldingType.PORTF_SHARE_ID),
                shareSourceHoldingMo.get(ShareSourceHoldingType.CURRENCY_ID),
                shareSourceHoldingMo.get(ShareSourceHoldingType.SOURCE_HOLDING_ID)
        );
    }

    public static Builder init(final Integer shareId, final Integer currencyId, final Integer sourceHoldingId) {
        return new Builder(shareId, currencyId, sourceHoldingId);
    }

    private final Integer shareId;
    private final Integer currencyId;
    private final Integer sourceHoldingId;
    private final Integer calendarId;

    /**
     * The constructor is private, so keys are made only through a Builder.
     */
    private ShareSourceHoldingFunctionnalKey(final Integer shareId, final Integer currencyId,
            final Integer sourceHoldingId, final Integer calendarId) {

        this.shareId = shareId;
        this.currencyId = currencyId;
        this.sourceHoldingId = sourceHoldingId;
        this.calendarId = calendarId;
    }

    public Integer getShareId() {
        return shareId;
    }

    public Integer getCurrencyId() {
        return currencyId;
    }

    public Integer getSourceHoldingId() {
        return sourceHoldingId;
    }

    /**
     * The calendar id is the only field that takes no part in equals, hashCode or compareTo.
     */
    public Integer getCalendarId() {
        return calendarId;
    }

    @Override
    public boolean equals(Object o) {
        // The exact class must match, so a subclass instance is never equal; a null id matches
        // only a null id.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShareSourceHoldingFunctionnalKey that = (ShareSourceHoldingFunctionnalKey) o;

        if (currencyId != null ? !currencyId.equals(that.currencyId) : that.currencyId != null) return false;
        if (shareId != null ? !shareId.equals(that.shareId) : that.shareId != null) return false;
        if (sourceHoldingId != null ? !sourceHoldingId.equals(that.sourceHoldingId) : that.sourceHoldingId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The 31-multiplier hash covers the same three fields as equals, so equal keys get equal
        // hashes.
        int result = shareId != null ? shareId.hashCode() : 0;
        result = 31 * result + (currencyId != null ? currencyId.hashCode() : 0);
        result = 31 * result + (sourceHoldingId != null ? sourceHoldingId.hashCode() : 0);
        return result;
    }

    /**
     * Keys are ordered by share id, then source-holding id, then currency id: share 1, holding 2,
     * currency 9 sorts before share 1, holding 3, currency 1. A null id on either side throws
     * NullPointerException, unlike equals.
     */
    public int compareTo(final ShareSourceHoldingFunctionnalKey anotherFunctionnalKey) {
        // First comparison is by share id
        int result = this.getShareId().compareTo(anotherFunctionnalKey.getShareId());
        if (result == 0) {
            // then by source holding id
            result = this.getSourceHoldingId().compareTo(anotherFunctionnalKey.getSourceHoldingId());
        }
        if (result == 0) {
            // then by currency id
            result = this.getCurrencyId().compareTo(anotherFunctionnalKey.getCurrencyId());
        }
        return result;
    }
}
