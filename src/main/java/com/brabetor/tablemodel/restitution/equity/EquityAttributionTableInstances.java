/*
 * Builds three default column layouts for the equity attribution table with
 * DefaultModelInstanceBuilder. Each chain adds columns and labelled groups in order, and each
 * group is closed with completeGroup. The chain ends with complete, which receives a number and a
 * French and an English name. Every layout opens with a portfolio group and a benchmark group,
 * followed by a group of effects.
 */
package com.brabetor.tablemodel.restitution.equity;

import com.brabetor.tablemodel.DefaultModelInstanceBuilder;

import static com.brabetor.tablemodel.restitution.equity.EquityAttributionTableType.*;

public class EquityAttributionTableInstances {

    /**
     * Only the absolute model calls setStaticDefaultModel; the relative and hierarchical models
     * are built without it.
     */
    public static void registerAllInitialInstances() {
        createAbsoluteModel();
        createRelativeModel();
        createHierarchicalModel();
    }

    /**
     * EXCESS_RETURN_ABS sits at top level between the benchmark group and the effects group, not
     * inside either. The model is completed with number 50.
     */
    private static void createAbsoluteModel() {
        DefaultModelInstanceBuilder.create(INSTANCE)
                .setStaticDefaultModel()
                .addGroup("Portefeuille", "Portfolio")
                    .addColumn(PTF_WEIGHT)
                    .addColumn(PTF_PERF)
                    .addColumn(PTF_CONTRIB)
                .completeGroup()
                .addGroup("Benchmark", "Benchmark")
                    .addColumn(BMK_WEIGHT)
                    .addColumn(BMK_PERF)
                    .addColumn(BMK_CONTRIB)
                .completeGroup()
                .addColumn(EXCESS_RETURN_ABS)
                .addGroup("Effets absolus", "Absolute Effects")
                    .addColumn(ALLOCATION_ABS)
                    .addColumn(SELECTION_ABS)
                    .addColumn(CURRENCY_EFFECT_ABS)
                .completeGroup()
                .complete(50, "Modèle absolu", "Absolute Model");
    }

    /**
     * Swaps in the relative weight, contribution, excess return and effect fields but keeps the
     * same PTF_PERF and BMK_PERF as the absolute model. The model is completed with number 51.
     */
    private static void createRelativeModel() {
        DefaultModelInstanceBuilder.create(INSTANCE)
                .addGroup("Portefeuille", "Portfolio")
                    .addColumn(PTF_WEIGHT_REL)
                    .addColumn(PTF_PERF)
                    .addColumn(PTF_CONTRIB_REL)
                .completeGroup()
                .addGroup("Benchmark", "Benchmark")
                    .addColumn(BMK_WEIGHT_REL)
                    .addColumn(BMK_PERF)
                    .addColumn(BMK_CONTRIB_REL)
                .completeGroup()
                .addColumn(EXCESS_RETURN_REL)
                .addGroup("Effets relatifs", "Relative Effects")
                    .addColumn(ALLOCATION_REL)
                    .addColumn(SELECTION_REL)
                    .addColumn(CURRENCY_EFFECT_REL)
                .completeGroup()
                .complete(51, "Modèle relatif", "Relative Model");
    }

    /**
     * Repeats the absolute model's portfolio and benchmark groups, has no excess return column,
     * and ends with the hierarchical effects group. The model is completed with number 52.
     */
    private static void createHierarchicalModel() {
        DefaultModelInstanceBuilder.create(INSTANCE)
                .addGroup("Portefeuille", "Portfolio")
                    .addColumn(PTF_WEIGHT)
                    .addColumn(PTF_PERF)
                    .addColumn(PTF_CONTRIB)
                .completeGroup()
                .addGroup("Benchmark", "Benchmark")
                    .addColumn(BMK_WEIGHT)
                    .addColumn(BMK_PERF)
                    .addColumn(BMK_CONTRIB)
                .completeGroup()
                .addGroup("Effets hiérachiques", "Hierarchical Effects")
                    .addColumn(ALLOCATION_HIERA)
                    .addColumn(SELECTION_HIERA)
                    .addColumn(CURRENCY_EFFECT_HIERA)
                .completeGroup()
                .complete(52, "Modèle hiérachique", "Hierarchical Model");
    }
}
