/*
 * Single callback that receives a computation request: an entity id with its type id, a date range
 * and two flags.
 */
package com.brabetor.client.composites.gips.portfolioreturns;

import java.util.Date;

public interface GipsPortfolioReturnsFunctor {

    void compute(
                int entityId,
                int entityTypeId,
                Date beginDate,
                Date endDate,
                boolean remakeCalculation,
                boolean deleteAllResults);

}
