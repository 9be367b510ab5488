/*
 * Builds the key-rate summary result grid by passing the shared row builder to
 * FixedIncomeResultsTreeBuilder. Sections are added in a fixed order: weight, performance,
 * contribution and indicators, then an empty row, then the duration and curve effects.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.summarypanels;

import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParameters;
import com.brabetor.attribtaux.client.restitution.fixedIncome.resultstreebuilder.FixedIncomeResultsTreeBuilder;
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

public class KeyRatesSummaryPanel extends FixedIncomeResultsPanel {

    /**
     * Both constructors bind the panel to AttxKeyRatesEffectsType results and forward isSynthesis
     * to the superclass. The second also passes preset calculation options, a simulation MoSet and
     * attribution parameters.
     */
    KeyRatesSummaryPanel(Integer portfId, Integer tPortfConfigId, MoSelectionHandler selectionHandler, MoAccess moAccess, boolean isSynthesis) {
        super(portfId, tPortfConfigId, AttxKeyRatesEffectsType.INSTANCE, selectionHandler, moAccess, isSynthesis);
    }

    KeyRatesSummaryPanel(int portfolioId, int configId, MoSelectionHandler selectionHandler, MoAccess moAccess, List<ManagedObject> calculOptionValueMos, MoSet simulationMoSet, AttributionParameters parameters, boolean isSynthesis) {
        super(portfolioId, configId, AttxKeyRatesEffectsType.INSTANCE, selectionHandler, moAccess, calculOptionValueMos, simulationMoSet, parameters, isSynthesis);
    }

    @Override
    protected JPanel createResultPanel(SummaryRestitutionPanelBuilder builder, MoList calcOptionValueMos) {
        // The option value is cast to Boolean and unboxed, so FACTOR_BASED_BMK_PUBLISHED_VALUES
        // must hold a non-null value or a NullPointerException is thrown.
        boolean isFactorBasedBmkPublishedValues = (Boolean) CalcOptionType.getOptionValue(CalcOptionType.FACTOR_BASED_BMK_PUBLISHED_VALUES, calcOptionValueMos);
        FixedIncomeResultsTreeBuilder fixedIncomeResultsTreeBuilder = new FixedIncomeResultsTreeBuilder(builder, isFactorBasedBmkPublishedValues);
        fixedIncomeResultsTreeBuilder.addWeight();
        fixedIncomeResultsTreeBuilder.addPerformance();
        fixedIncomeResultsTreeBuilder.addContribution();
        fixedIncomeResultsTreeBuilder.addIndicators();

        // The empty row goes into the same builder between the tree builder's calls, so it
        // separates the first four sections from the effect sections only because of this call
        // order.
        builder.emptyRow();
        fixedIncomeResultsTreeBuilder.addDurationEffects();
        fixedIncomeResultsTreeBuilder.addCurveEffects();

        JPanel resultsPanel = builder.getPanel();
        resultsPanel.setName("resultsPanel");
        return resultsPanel;
    }
}
