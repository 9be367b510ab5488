/*
 * Maps an instrument id to its portfolio and share ids and supplies the date range used to open
 * share holdings.
 */
package com.brabetor.client.datamgt.portfolio.holding;

import java.util.Date;

public interface SharePeriod {

    Integer getPortfolioId(Integer instrId);

    Integer getShareId(Integer instrId);

    Date getBeginDate();

    Date getEndDate();

}
