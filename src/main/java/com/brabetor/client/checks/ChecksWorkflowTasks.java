/*
 * Adds the check-related workflow task panels to the workflow panel repository by registering
 * seventeen panel provider singletons when the agent is initialized.
 */
package com.brabetor.client.checks;

import com.brabetor.client.checks.classification.CheckClassificationIndexPanelProvider;
import com.brabetor.client.checks.classification.CheckClassificationPortfolioPanelProvider;
import com.brabetor.client.checks.currency.MissingFxRatesPanelProvider;
import com.brabetor.client.checks.fiadatacontrol.workflow.FIADataControlPanelProvider;
import com.brabetor.client.checks.gips.GipsBenchmarkPortfoliosDispersionPanelProvider;
import com.brabetor.client.checks.gips.GipsCompositeBenchmarkDispersionPanelProvider;
import com.brabetor.client.checks.gips.GipsCompositePortfoliosDispersionPanelProvider;
import com.brabetor.client.checks.gips.GipsCompositeWithoutBenchmarkPanelProvider;
import com.brabetor.client.checks.gips.GipsMissingCompositeBenchmarkValuationsPanelProvider;
import com.brabetor.client.checks.gips.GipsPortfoliosAssociationsPanelProvider;
import com.brabetor.client.checks.gips.GipsSpreadOfReturnDispersionPanelProvider;
import com.brabetor.client.checks.gips.GipsUnassignedPortfoliosInFirmPanelProvider;
import com.brabetor.client.checks.instrument.workflow.InstrumentCheckPanelProvider;
import com.brabetor.client.checks.risk.AnalyticsCheckPanelProvider;
import com.brabetor.client.checks.risk.ExchangeRatesCheckPanelProvider;
import com.brabetor.client.checks.risk.PricesCheckPanelProvider;
import com.brabetor.client.checks.risk.YieldCurvesCheckPanelProvider;
import com.brabetor.client.injection.Agent;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

/**
 * Holds no state; the repository passed to initialize is the only thing it touches.
 */
@WorkflowTaskPanel
public class ChecksWorkflowTasks implements Agent<WorkflowTaskPanelRespository> {

	/**
	 * Each provider is registered through its shared INSTANCE constant, so no provider objects are
	 * created here; blank lines group the calls by check family.
	 */
	@Override
	public void initialize(WorkflowTaskPanelRespository repositoryInitializer) {
		// Eight GIPS providers: firm assignment, composite associations, four dispersion panels
		// and two composite benchmark checks.
		repositoryInitializer.register(GipsUnassignedPortfoliosInFirmPanelProvider.INSTANCE);
		repositoryInitializer.register(GipsPortfoliosAssociationsPanelProvider.INSTANCE);
		repositoryInitializer.register(GipsBenchmarkPortfoliosDispersionPanelProvider.INSTANCE);
		repositoryInitializer.register(GipsCompositePortfoliosDispersionPanelProvider.INSTANCE);
		repositoryInitializer.register(GipsCompositeBenchmarkDispersionPanelProvider.INSTANCE);
		repositoryInitializer.register(GipsSpreadOfReturnDispersionPanelProvider.INSTANCE);
		repositoryInitializer.register(GipsCompositeWithoutBenchmarkPanelProvider.INSTANCE);
		repositoryInitializer.register(GipsMissingCompositeBenchmarkValuationsPanelProvider.INSTANCE);
		
		// Classification checks, with one provider for portfolios and one for indexes.
		repositoryInitializer.register(CheckClassificationPortfolioPanelProvider.INSTANCE);
		repositoryInitializer.register(CheckClassificationIndexPanelProvider.INSTANCE);
		
		// FIA data control is registered on its own.
		repositoryInitializer.register(FIADataControlPanelProvider.INSTANCE);

		// Market data checks from the risk package; MissingFxRatesPanelProvider comes from the
		// currency package but is registered with this group.
		repositoryInitializer.register(AnalyticsCheckPanelProvider.INSTANCE);
		repositoryInitializer.register(PricesCheckPanelProvider.INSTANCE);
		repositoryInitializer.register(YieldCurvesCheckPanelProvider.INSTANCE);
		repositoryInitializer.register(ExchangeRatesCheckPanelProvider.INSTANCE);
		repositoryInitializer.register(MissingFxRatesPanelProvider.INSTANCE);
		
		// The instrument check panel is registered last.
		repositoryInitializer.register(InstrumentCheckPanelProvider.INSTANCE);
		
	}

}
