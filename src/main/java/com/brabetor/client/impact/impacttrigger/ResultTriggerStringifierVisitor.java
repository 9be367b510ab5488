/*
 * Builds a display label for a result type. Each visit method stores in name either a treatment
 * definition stringified against moSet, sometimes followed by " - " and a type name, or, for three
 * GIPS result types, the type's own name. Code that dispatches over result types calls one visit
 * method and then reads getName. Before any visit, name is null, and each visit overwrites the
 * previous label.
 */
package com.brabetor.client.impact.impacttrigger;

import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.portfolio.PortfOverPeriodIndicType;
import com.brabetor.metamodel.portfolio.PortfolioKIIDResultType;
import com.brabetor.metamodel.portfolio.PortfolioPerformancesType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;

public class ResultTriggerStringifierVisitor implements TResultCursorType.ResultTypeVisitor {

    /**
     * Stringifies treatment definition MOs in the context of moSet. It is fetched once and used by
     * every visit method except the three GIPS ones.
     */
    private final MoStringifier treatmentDefStringifier;
    /**
     * Holds the latest visit's label; it is public, so code outside this class can also overwrite
     * it.
     */
    public String name;
    /**
     * Suffix names are fetched once in the constructor. Some result types share one treatment
     * definition, and this suffix is what tells their labels apart.
     */
    private final String spreadName;
    private final String keyRatesName;
    private final String statisticsName;
    private final String kiidName;
    private final String ptfPerfName;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet moSet;

    /**
     * Resolves the stringifier and all five suffix names eagerly, whichever visit method is later
     * called.
     */
    public ResultTriggerStringifierVisitor(MoDescriptionHandler descriptionHandler, MoSet moSet) {
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.treatmentDefStringifier = descriptionHandler.getStringifier(TreatmentDefinitionType.INSTANCE);
        this.spreadName = descriptionHandler.getName(AttxPerfEffectsType.INSTANCE);
        this.keyRatesName = descriptionHandler.getName(AttxKeyRatesEffectsType.INSTANCE);
        this.statisticsName = descriptionHandler.getName(PortfOverPeriodIndicType.INSTANCE);
        this.kiidName = descriptionHandler.getName(PortfolioKIIDResultType.INSTANCE);
        this.ptfPerfName = descriptionHandler.getName(PortfolioPerformancesType.INSTANCE);
    }

    @Override
    public void visitBrinsonResults() {
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_ATTRIBUTION_EFFECT, this.moSet);
    }

    @Override
    public void visitFIASpreadResults() {
        // Spread and key-rate results both stringify MO_FIXED_INCOME, so the labels read "<fixed
        // income definition> - <spread name>" and "<fixed income definition> - <key rates name>".
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_FIXED_INCOME, this.moSet) + " - " + this.spreadName;
    }

    @Override
    public void visitFIAKeyRatesResults() {
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_FIXED_INCOME, this.moSet) + " - " + this.keyRatesName;
    }

    @Override
    public void visitAssetBreakdownResults() {
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_ASSET_BREAKDOWN, this.moSet);
    }

    @Override
    public void visitAssetAllocationResults() {
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_ASSET_ALLOCATION, this.moSet);
    }

    @Override
    public void visitRiskExAnteResults() {
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_RISK_EX_ANTE, this.moSet);
    }

    @Override
    public void visitRiskExPostResults() {
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_RISK_EX_POST, this.moSet);
    }

    @Override
    public void visitTotalReturnResults() {
        // Total return, statistics and KIID results all stringify MO_TOTAL_RETURN and differ only
        // in the suffix after " - ".
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_TOTAL_RETURN,
                this.moSet) + " - " + this.ptfPerfName;
    }

    @Override
    public void visitStatisticsResults() {
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_TOTAL_RETURN,
                this.moSet) + " - " + this.statisticsName;
    }

    @Override
    public void visitKIIDResults() {
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_TOTAL_RETURN,
                this.moSet) + " - " + this.kiidName;
    }

    @Override
    public void visitRiskExAnteMultiFactorResults() {
        // Multi-factor results use their own definition rather than MO_RISK_EX_ANTE, so their
        // label needs no suffix.
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_RISK_EX_ANTE_MULTI_FACTOR, this.moSet);
    }

    @Override
    public void visitPortfolioAdjustmentResults() {
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_OST_AND_NAV100, this.moSet);
    }

    @Override
    public void visitPortfolioReturnResults() {
        // GIPS results use the type's name directly, with no treatment definition and no suffix.
        this.name = this.descriptionHandler.getName(GipsPortfolioReturnsType.INSTANCE);
    }

    @Override
    public void visitCompositeResults() {
        this.name = this.descriptionHandler.getName(GipsCompositeResultType.INSTANCE);
    }

    @Override
    public void visitFirmAumResults() {
        this.name = this.descriptionHandler.getName(GipsFirmResultType.INSTANCE);
    }

    @Override
    public void visitBenchmarkValuationResults() {
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_BENCHMARK_VALORISATION, this.moSet);
    }

    @Override
    public void visitBackfillResults() {
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_BACKFILL, this.moSet);
    }

    @Override
    public void visitIndexAdjustmentResults() {
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_INTEGRATION_INDEX_COEF, this.moSet);
    }

    @Override
    public void visitLinkedFundResults() {
        this.name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_LINKED_FUND_VALUATION, this.moSet);
    }

    /**
     * Returns whatever the last visit stored, or null if no visit has run.
     */
    public String getName() {
        return this.name;
    }
}
