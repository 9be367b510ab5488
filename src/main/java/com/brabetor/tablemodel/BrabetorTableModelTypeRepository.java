/*
 * Builds, once at class load, the single ObjectTypesRepository that holds the table-model types,
 * and exposes it through get. The static block registers each type's INSTANCE with an
 * ObjectTypeRepositoryBuilder and calls postInit after the last add. Only then does it take the
 * repository, so every caller of get sees the same fully initialised object.
 */
package com.brabetor.tablemodel;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.metamodel.fua.FUAResultsType;
import com.brabetor.metamodel.functions.treatment.SmsErrorTreatmentDetailTableType;
import com.brabetor.metamodel.functions.treatment.SmsSharesErrorTreatmentDetailTableType;
import com.brabetor.tablemodel.data.indice.IndexValorizationTableType;
import com.brabetor.tablemodel.data.indice.IndexWeightingTableType;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType;
import com.brabetor.tablemodel.data.instruments.InstrFreeIndicatorsTableType;
import com.brabetor.tablemodel.data.instruments.InstrPositionTableType;
import com.brabetor.tablemodel.data.instruments.InstrumentIndicatorsTableType;
import com.brabetor.tablemodel.data.instruments.KeyRatesTableType;
import com.brabetor.tablemodel.data.instruments.QuoteTableType;
import com.brabetor.tablemodel.data.portfolio.AggregatedHoldingTableType;
import com.brabetor.tablemodel.data.portfolio.AttrHoldingTableType;
import com.brabetor.tablemodel.data.portfolio.PortfolioTableType;
import com.brabetor.tablemodel.data.portfolio.ShareNetValueTableType;
import com.brabetor.tablemodel.data.transaction.CashStockTransactionTableType;
import com.brabetor.tablemodel.restitution.equity.AssetBreakdownTableType;
import com.brabetor.tablemodel.restitution.equity.EquityAttributionTableType;
import com.brabetor.tablemodel.restitution.equity.MultiPtfEquityTableType;
import com.brabetor.tablemodel.restitution.gips.GipsCompositeResultsTableType;
import com.brabetor.tablemodel.restitution.gips.GipsPortfolioReturnsTableType;
import com.brabetor.tablemodel.restitution.internalperformances.BmkInternalPerfTableType;
import com.brabetor.tablemodel.restitution.internalperformances.PortfInternalPerfTableType;
import com.brabetor.tablemodel.restitution.keyrates.AttxKeyRatesTableType;
import com.brabetor.tablemodel.restitution.risk.ampere.RiskAmpereTableType;
import com.brabetor.tablemodel.restitution.risk.ampere.RiskAmpereTrackingErrorResultTableType;
import com.brabetor.tablemodel.restitution.risk.ampere.RiskAmpereVolatilityResultTableType;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType;
import com.brabetor.tablemodel.restitution.risk.expost.RiskExPostTableType;
import com.brabetor.tablemodel.restitution.risk.multifactor.RiskMultiFactorByClassificationTableType;
import com.brabetor.tablemodel.restitution.risk.multifactor.RiskMultiFactorByFactorTableType;
import com.brabetor.tablemodel.restitution.spread.AttxPerfEffectsTableType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

public class BrabetorTableModelTypeRepository
{
    /**
     * Assigned exactly once, in the static block below. Java runs class initialisation once and
     * the JVM synchronises it, so get needs no lazy setup or locking.
     */
    private static final ObjectTypesRepository repository;
    static {
        // If any type's INSTANCE or the builder throws here, class initialisation fails with
        // ExceptionInInitializerError and every later use of this class fails with
        // NoClassDefFoundError. A fault in one table type therefore makes the whole repository
        // unreachable.
        ObjectTypeRepositoryBuilder repositoryBuilder = ObjectTypeRepositoryBuilder.init();

        // Types are added one by one; to make a new table type available, add its INSTANCE in this
        // list, above the postInit call.
        repositoryBuilder.add(AttxPerfEffectsTableType.INSTANCE);
        repositoryBuilder.add(AttxKeyRatesTableType.INSTANCE);
        repositoryBuilder.add(TotalReturnResultsTableType.INSTANCE);
        repositoryBuilder.add(EquityAttributionTableType.INSTANCE);
        repositoryBuilder.add(AssetBreakdownTableType.INSTANCE);
        repositoryBuilder.add(MultiPtfEquityTableType.INSTANCE);
        repositoryBuilder.add(AttrHoldingTableType.INSTANCE);
        repositoryBuilder.add(AggregatedHoldingTableType.INSTANCE);
        repositoryBuilder.add(ShareNetValueTableType.INSTANCE);
        repositoryBuilder.add(CashStockTransactionTableType.INSTANCE);
        repositoryBuilder.add(IndexValorizationTableType.INSTANCE);
        repositoryBuilder.add(IndexWeightingTableType.INSTANCE);
        repositoryBuilder.add(InstrPositionTableType.INSTANCE);
        repositoryBuilder.add(BmkInternalPerfTableType.INSTANCE);
        repositoryBuilder.add(PortfInternalPerfTableType.INSTANCE);
        repositoryBuilder.add(RiskExAnteTableType.INSTANCE);
        repositoryBuilder.add(RiskExPostTableType.INSTANCE);
        repositoryBuilder.add(RiskAmpereTableType.INSTANCE);
        repositoryBuilder.add(RiskMultiFactorByFactorTableType.INSTANCE);
        repositoryBuilder.add(RiskMultiFactorByClassificationTableType.INSTANCE);
        repositoryBuilder.add(InstrumentIndicatorsTableType.INSTANCE);
        repositoryBuilder.add(QuoteTableType.INSTANCE);
        repositoryBuilder.add(KeyRatesTableType.INSTANCE);
        repositoryBuilder.add(PortfolioTableType.INSTANCE);
        repositoryBuilder.add(GipsCompositeResultsTableType.INSTANCE);
        repositoryBuilder.add(GipsPortfolioReturnsTableType.INSTANCE);
        repositoryBuilder.add(RiskAmpereVolatilityResultTableType.INSTANCE);
        repositoryBuilder.add(RiskAmpereTrackingErrorResultTableType.INSTANCE);
        repositoryBuilder.add(FUAResultsType.INSTANCE);
        repositoryBuilder.add(IndexWeightingTableType.INSTANCE);
        repositoryBuilder.add(ATTRInstrumentTableType.INSTANCE);
        repositoryBuilder.add(InstrFreeIndicatorsTableType.INSTANCE);
        repositoryBuilder.add(SmsErrorTreatmentDetailTableType.INSTANCE);
        repositoryBuilder.add(SmsSharesErrorTreatmentDetailTableType.INSTANCE);

        // Called once, after the last add and before getRepository, so whatever it does sees the
        // full set of added types; keep new add calls above it.
        repositoryBuilder.postInit();

        // The repository is read from the builder only after postInit, so the static field never
        // holds a repository built from a partial type list.
        repository = repositoryBuilder.getRepository();
    }
    /**
     * Returns the same instance on every call; if the class has not been initialised yet, the
     * first call runs the static block.
     */
    public static ObjectTypesRepository get()
    {
        return repository;
    }
}
