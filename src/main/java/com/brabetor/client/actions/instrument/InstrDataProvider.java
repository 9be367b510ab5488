/*
 * Supplies the date range and ids that instrument actions read when they open a frame.
 */
package com.brabetor.client.actions.instrument;

import java.util.Date;

public interface InstrDataProvider {

    Date getFromDate();

    Date getToDate();

    Integer getInstrumentId();

    Integer getDataProviderId();

    default Integer getPortfolioId() {
        return null;
    }

}
