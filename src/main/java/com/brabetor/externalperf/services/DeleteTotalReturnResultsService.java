package com.brabetor.externalperf.services;

import com.brabetor.core.services.StatelessService;
import com.brabetor.core.sql.Db;

/**
 * Delete total return results (Statistics over period and portfolio performances)
 * which were calculated during an inactive period.
 *
 */
public interface DeleteTotalReturnResultsService extends StatelessService<DeleteTotalReturnResultsService> {


    /**
     * Deletes (performance) results calculated during an inactive period.
     * That means for an inactive portfolio, all of its results.
     *
     * @param portfolioId The id of the inactive portfolio.
     * @param db The current {@link Db}.
     */
    void deleteInconsistentResults(Integer portfolioId, Db db);
}
