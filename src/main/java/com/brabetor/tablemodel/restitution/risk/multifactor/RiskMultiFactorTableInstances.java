/*
 * Holds the key that links each by-factor table column to its source result field, and builds the
 * static default models for the by-factor and by-classification risk tables.
 * registerByFactorInstance is called from the by-factor type's post-init hook, once that type and
 * its fields exist.
 */
package com.brabetor.tablemodel.restitution.risk.multifactor;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.tablemodel.DefaultModelInstanceBuilder;

public class RiskMultiFactorTableInstances {

    /**
     * Set by register and registerDirect on every double column of the by-factor table; its value
     * is the RiskMultiFactorResultType field the column derives from.
     */
    public static final KeyInfo<DoubleField> ORIGINAL_MODEL_FIELD = TypeKeyInfoGenerator.createKey();

    /**
     * Three groups hold the exposure columns, the TE² decomposition and the TE analysis; each
     * label pair is given in French and then English, and columns added without a pair, such as
     * VAR_CONTRIB, get no label here.
     */
    static void registerByFactorInstance() {
        DefaultModelInstanceBuilder.create(RiskMultiFactorByFactorTableType.INSTANCE)
            .setStaticDefaultModel()
            .addGroup("Exposition", "Exposures")
                .addColumn(RiskMultiFactorByFactorTableType.PORTFOLIO_EXPOSURE, "Portefeuille", "Portfolio")
                .addColumn(RiskMultiFactorByFactorTableType.BENCHMARK_EXPOSURE, "Benchmark", "Benchmark")
                .addColumn(RiskMultiFactorByFactorTableType.LOADINGS, "Net", "Net")
            .completeGroup()
            .addGroup("Décomposition TE²", "TE² Decomposition")
                .addColumn(RiskMultiFactorByFactorTableType.VAR_CONTRIB)
                .addColumn(RiskMultiFactorByFactorTableType.COV_CONTRIB)
                .addColumn(RiskMultiFactorByFactorTableType.TOTAL_TE, "Total", "Total")
            .completeGroup()
            .addGroup("Analyse TE", "TE Analysis")
                .addColumn(RiskMultiFactorByFactorTableType.ANNUALISED_TE)
                .addColumn(RiskMultiFactorByFactorTableType.RISK_STRUCTURE)
                .addColumn(RiskMultiFactorByFactorTableType.CONTRIB_TE)
            .completeGroup()
            .complete(41, "Défaut", "Default");
    }
    
    /**
     * Follows the same pattern for the by-classification table, with two characteristic columns
     * followed by four TE analysis columns.
     */
    static void registerBreakdownInstance() {
        DefaultModelInstanceBuilder.create(RiskMultiFactorByClassificationTableType.INSTANCE)
            .setStaticDefaultModel()
            .addGroup("Caractéristiques", "Characteristics")
                .addColumn(RiskMultiFactorByClassificationTableType.CURRENCY_ID)
                .addColumn(RiskMultiFactorByClassificationTableType.INSTR_TYPE_ID)
            .completeGroup()
            .addGroup("Analyse TE", "TE Analysis")
                .addColumn(RiskMultiFactorByClassificationTableType.TOTAL_TE)
                .addColumn(RiskMultiFactorByClassificationTableType.ANNUALISED_TE)
                .addColumn(RiskMultiFactorByClassificationTableType.RISK_STRUCTURE)
                .addColumn(RiskMultiFactorByClassificationTableType.CONTRIB_TE)
            .completeGroup()
            .complete(42, "Défaut", "Default");
    }
    
}
