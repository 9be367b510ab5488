/*
 * Declares lookups that map instruments to a head stock per elementary period, together with a
 * date setter and a call that starts each elementary period.
 */
package com.brabetor.functionaltools.instrument;

import java.util.Date;

public interface HeadStockProvider {

    void startElementaryPeriod();

    boolean isHeadStockDrivesSector();

    void setDate(Date beginDate);

    Integer getHeadStockId(Integer instrumentId, Integer elementaryPeriodId);

    Integer processInstrIdForHeadStock(Integer itId, Integer elementaryPeriodId);

    boolean isHeadStock(Integer instrumentId);
}
