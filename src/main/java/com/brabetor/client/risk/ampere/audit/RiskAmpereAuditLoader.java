/*
 * Defines the data source for the risk ampere audit panel. load fills the loader from a control
 * set of managed objects, and the other methods then expose the calculation parameters, the
 * ex-ante and ex-post date ranges, the audit rows, the audit date rows and the error state.
 */
package com.brabetor.client.risk.ampere.audit;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.treatments.repository.risk.RiskAmpereCalculMethod;

import java.util.Date;
import java.util.List;

interface RiskAmpereAuditLoader {
    /**
     * Must run before the methods that read loaded results.
     */
    void load(ReadOnlyMoSet controlMoSet);

    Integer getPortfolioId();

    Integer getConfigurationId();

    Date getCalculDate();

    Integer getBenchmarkId();

    Date getReferenceDate();

    Date getExAnteBeginDate();

    Date getExAnteEndDate();

    Date getExPostBeginDate();

    Date getExPostEndDate();

    List<ManagedObject> getRiskAmpereAuditMos();

    List<ManagedObject> getRiskAmpereAuditDateMos();

    Integer getExAnteNumberExpectedCurrencyQuotes();

    /**
     * True when the last load ended with an error.
     */
    boolean endWithError();

    RiskAmpereCalculMethod getCalculMethod();
}
