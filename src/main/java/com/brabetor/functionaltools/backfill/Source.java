package com.brabetor.functionaltools.backfill;

import com.brabetor.functionaltools.util.Currency;

public interface Source {

    /**
     * Placeholder source; every id is -1000 and both currencies are built from that id.
     */
    Source NULL = new Source() {
        private static final int FAKE_ID = -1000;
        private final Currency fakeCurrency = Currency.createForCalcul(FAKE_ID);


        @Override
        public int getShareId() {
            return FAKE_ID;
        }

        @Override
        public int getSourceHoldingId() {
            return FAKE_ID;
        }

        @Override
        public Currency getCurrency() {
            return fakeCurrency;
        }

        @Override
        public Currency getCurrencyValuationPoint() {
            return fakeCurrency;
        }

        @Override
        public boolean isMain() {
            return false;
        }
    };

    /**
     * @return the id of the class when the entity is an instrument. Or the portfolio shareClassId when the entity is a PoS.
     */
    int getShareId();

    /**
     * @return the related instrument id when the entity is a portfolio. 0 when no instrument is bound.
     */
    int getSourceHoldingId();

    /**
     * @return the source shareClass currency.
     *
     */
    Currency getCurrency();

    /**
     * @return the source shareClass valuation point currency.
     */
    Currency getCurrencyValuationPoint();

    /**
     * @return true when the source is a portfolio with this share the main one when this share is PoS
     */
    boolean isMain();
}
