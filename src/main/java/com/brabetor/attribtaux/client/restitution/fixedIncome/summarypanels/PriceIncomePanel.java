/*
 * Builds a fixed-income summary results panel from key-rate effect results. Both constructors pass
 * AttxKeyRatesEffectsType.INSTANCE and a false final flag to FixedIncomeResultsPanel.
 * createResultPanel reads one calculation option and then drives a PriceIncomeResultsTreeBuilder
 * that writes into the given SummaryRestitutionPanelBuilder.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.summarypanels;

import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParameters;
import com.brabetor.attribtaux.client.restitution.fixedIncome.resultstreebuilder.EffectsResultsTreeBuilder;
import com.brabetor.attribtaux.client.restitution.fixedIncome.resultstreebuilder.PriceIncomeResultsTreeBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.restitution.SummaryRestitutionPanelBuilder;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;

import java.util.List;

import javax.swing.JPanel;

public class PriceIncomePanel extends FixedIncomeResultsPanel {

	PriceIncomePanel(Integer portfId, Integer tPortfConfigId, MoSelectionHandler selectionHandler, MoAccess moAccess) {
		super(portfId, tPortfConfigId, AttxKeyRatesEffectsType.INSTANCE, selectionHandler, moAccess, false);
	}

	PriceIncomePanel(Integer portfolioId, Integer configId, MoSelectionHandler selectionHandler, List<ManagedObject> calculOptionValueMos,
			MoSet resulMoSet, AttributionParameters parameters, MoAccess moAccess) {
		super(portfolioId, configId, AttxKeyRatesEffectsType.INSTANCE, selectionHandler, moAccess, calculOptionValueMos, resulMoSet, parameters, false);
	}

	@Override
	protected JPanel createResultPanel(SummaryRestitutionPanelBuilder builder, MoList calcOptionValueMos) {
		// The cast and unboxing supply no default, so the option list must hold a non-null Boolean
		// for FACTOR_BASED_BMK_PUBLISHED_VALUES. The flag is then handed to the tree builder.
		boolean isFactorBasedBmkPublishedValues = (Boolean) CalcOptionType.getOptionValue(CalcOptionType.FACTOR_BASED_BMK_PUBLISHED_VALUES,
				calcOptionValueMos);
		EffectsResultsTreeBuilder fixedIncomeResultsTreeBuilder = new PriceIncomeResultsTreeBuilder(builder, isFactorBasedBmkPublishedValues);
		fixedIncomeResultsTreeBuilder.addWeight();
		fixedIncomeResultsTreeBuilder.addPerformance();
		fixedIncomeResultsTreeBuilder.addContribution();
		fixedIncomeResultsTreeBuilder.addIndicators();
		// The tree builder writes into this same builder, so this blank row falls between the
		// indicators and the duration and curve effects.
		builder.emptyRow();
		fixedIncomeResultsTreeBuilder.addDurationEffects();
		fixedIncomeResultsTreeBuilder.addCurveEffects();

		JPanel resultsPanel = builder.getPanel();
		// Uses the same fixed component name as the spread summary panel, so either panel can be
		// found by name.
		resultsPanel.setName("resultsPanel");
		return resultsPanel;
	}

}
