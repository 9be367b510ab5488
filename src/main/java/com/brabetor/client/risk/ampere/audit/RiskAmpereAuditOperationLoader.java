/*
 * Runs the server-side risk ampere audit operation for a fixed portfolio, configuration, date
 * range and calculation method, then serves its results to the audit panel. load builds a fresh
 * operation context, runs it through MoAccess and, unless it failed, turns the three real-date
 * sets it returns into RiskAmpereAuditDateType rows. Most getters read the context that the last
 * load stored, so load must be called before them.
 */
package com.brabetor.client.risk.ampere.audit;

import com.brabetor.client.audit.AuditOperationErrorCallbackDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.interfaces.risk.operations.riskampere.riskampere.RiskAmpereAuditOperationContext;
import com.brabetor.treatments.repository.risk.RiskAmpereCalculMethod;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

class RiskAmpereAuditOperationLoader implements RiskAmpereAuditLoader {
    private final MoAccess moAccess;
    private final Component parent;
    private final Integer portfolioId;
    private final Integer portfConfigId;
    private final Date calculDate;
    private final Date beginDate;
    private final RiskAmpereCalculMethod calculMethod;
    /**
     * Stays null until the first load, and each later load replaces it.
     */
    private RiskAmpereAuditOperationContext riskAmpereAuditOperationContext;
    /**
     * Supplies the ids for the generated date rows without a database round trip.
     */
    private final NextIdProvider nextIdProviderNoDb;
    /**
     * The same list is cleared and refilled on each load, so callers holding it see the change.
     */
    private final List<ManagedObject> riskAmpereAuditDateMos = new ArrayList<>();

    RiskAmpereAuditOperationLoader(Integer portfolioId, Integer portfConfigId, Date beginDate, Date calculDate, RiskAmpereCalculMethod calculMethod, MoAccess moAccess, Component parent) {
        this.portfolioId = portfolioId;
        this.portfConfigId = portfConfigId;
        this.calculDate = calculDate;
        this.beginDate = beginDate;
        this.calculMethod = calculMethod;
        this.moAccess = moAccess;
        this.parent = parent;
        this.nextIdProviderNoDb = NextIdUtils.getNextIdProviderWithoutDb();
    }

    @Override
    public void load(ReadOnlyMoSet controlMoSet) {
        // Clearing first stops rows from a previous load from piling up when load runs again.
        riskAmpereAuditDateMos.clear();
        // Errors are reported through a dialog opened over the parent component, which uses the
        // control set and the description handler.
        riskAmpereAuditOperationContext = new RiskAmpereAuditOperationContext(
            portfolioId, portfConfigId, beginDate, calculDate, getCalculMethod(calculMethod),
            new AuditOperationErrorCallbackDialog(parent, controlMoSet, moAccess.getDescriptionHandler())
        );
        moAccess.runOperation(riskAmpereAuditOperationContext);
        // When the operation fails, the date list stays empty after the clear above.
        if (riskAmpereAuditOperationContext.endWithError()) {
            return;
        }
        // Each date series gets its own audit type id: ex-ante dates 1, ex-post benchmark dates 5,
        // ex-post portfolio dates 4, added in that order.
        List<ManagedObject> exAnteDateMos = convertDatesToRiskAmpereAuditMos(riskAmpereAuditOperationContext.getExAnteRealDates(), 1);
        riskAmpereAuditDateMos.addAll(exAnteDateMos);
        List<ManagedObject> exPostBenchmarkDateMos = convertDatesToRiskAmpereAuditMos(riskAmpereAuditOperationContext.getExPostRealBenchmarkDates(), 5);
        riskAmpereAuditDateMos.addAll(exPostBenchmarkDateMos);
        List<ManagedObject> exPostPortfolioDateMos = convertDatesToRiskAmpereAuditMos(riskAmpereAuditOperationContext.getExPostRealPortfolioDates(), 4);
        riskAmpereAuditDateMos.addAll(exPostPortfolioDateMos);
    }

    /**
     * Maps the repository enum onto the operation context's own enum. Any value other than ALL,
     * EX_ANTE or EX_POST, including null, yields null.
     */
    private RiskAmpereAuditOperationContext.CalculMethod getCalculMethod(RiskAmpereCalculMethod calculMethod) {
        if (calculMethod == RiskAmpereCalculMethod.ALL) {
            return RiskAmpereAuditOperationContext.CalculMethod.ALL;
        } else if (calculMethod == RiskAmpereCalculMethod.EX_ANTE) {
            return RiskAmpereAuditOperationContext.CalculMethod.EX_ANTE;
        } else if (calculMethod == RiskAmpereCalculMethod.EX_POST) {
            return RiskAmpereAuditOperationContext.CalculMethod.EX_POST;
        }
        return null;
    }

    /**
     * Builds one row per date, in the set's iteration order, each with a new id, the given type id
     * and the date. An empty set gives an empty list.
     */
    private List<ManagedObject> convertDatesToRiskAmpereAuditMos(Set<Date> dates, Integer auditTypeId) {
        List<ManagedObject> riskAmpereAuditMos = new ArrayList<>();
        for (Date date : dates) {
            riskAmpereAuditMos.add(ManagedObjectBuilder.init(RiskAmpereAuditDateType.INSTANCE)
                    .set(RiskAmpereAuditDateType.ID, nextIdProviderNoDb.nextId())
                    .set(RiskAmpereAuditDateType.AUDIT_SECURITY_TYPE, auditTypeId)
                    .set(RiskAmpereAuditDateType.DATE, date)
                    .getMo()
            );
        }
        return riskAmpereAuditMos;
    }

    public Integer getPortfolioId() {
        return portfolioId;
    }

    public Integer getConfigurationId() {
        return portfConfigId;
    }

    public Date getCalculDate() {
        return calculDate;
    }

    public RiskAmpereCalculMethod getCalculMethod() {
        return calculMethod;
    }

    /**
     * The only result getter that checks for a missing context, so it returns null before any
     * load. The getters below it dereference the context directly.
     */
    public Integer getBenchmarkId() {
        if (riskAmpereAuditOperationContext == null) {
            return null;
        }
        return riskAmpereAuditOperationContext.getBenchId();
    }

    public Date getReferenceDate() {
        return riskAmpereAuditOperationContext.getReferenceDate();
    }

    public Date getExAnteBeginDate() {
        return riskAmpereAuditOperationContext.getExAnteBeginDate();
    }

    public Date getExAnteEndDate() {
        return riskAmpereAuditOperationContext.getExAnteEndDate();
    }

    public Date getExPostBeginDate() {
        return riskAmpereAuditOperationContext.getExPostBeginDate();
    }

    public Date getExPostEndDate() {
        return riskAmpereAuditOperationContext.getExPostEndDate();
    }

    public List<ManagedObject> getRiskAmpereAuditMos() {
        return riskAmpereAuditOperationContext.getAuditMos();
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<ManagedObject> getRiskAmpereAuditDateMos() {
        return riskAmpereAuditDateMos;
    }

    public Integer getExAnteNumberExpectedCurrencyQuotes() {
        return riskAmpereAuditOperationContext.getExAnteNumberExpectedCurrencyQuotes();
    }

    /**
     * Reads the error flag of the most recent load.
     */
    public boolean endWithError() {
        return riskAmpereAuditOperationContext.endWithError();
    }
}
