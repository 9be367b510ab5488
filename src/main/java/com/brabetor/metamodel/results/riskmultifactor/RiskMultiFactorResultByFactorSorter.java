/*
 * Orders the child nodes of a risk multi-factor result hierarchy, as a Sorter handed to
 * HierarchyManagerBuilder. For each parent, sort picks one of three orderings: children of the
 * root row by a fixed rank of their risk factor type, children of a row whose linked risk factor
 * is an aggregated curve factor by that factor's maturity, and all other children by the label
 * RiskMultiFactorResultByFactorStringifier gives them. Every linked risk factor is resolved
 * through the MoSet given to the constructor, the only state the sorter keeps.
 */
package com.brabetor.metamodel.results.riskmultifactor;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.HierarchyManager.Node;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder.Sorter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.risk.RiskFactorType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;

import java.util.Arrays;
import java.util.Comparator;

public class RiskMultiFactorResultByFactorSorter implements Sorter {

    /**
     * Used by every comparator to resolve RISK_FACTOR_ID links from result rows to their risk
     * factor objects.
     */
    private final MoSet moSet;

    public RiskMultiFactorResultByFactorSorter(MoSet moSet) {
        this.moSet = moSet;
    }

    public void sort(Node parent, Node[] nodes) {
        ManagedObject parentRiskFactorResultMo = parent.getMo();
        // Resolved before the root check because the curve test needs it; for the root row it is
        // looked up but not used.
        ManagedObject riskFactorMo = MoLinkUtils.findTargetMo(parentRiskFactorResultMo, RiskMultiFactorResultType.RISK_FACTOR_ID, moSet);
        // The root test reads the parent row's own ids, not its linked factor.
        if (isRoot(parentRiskFactorResultMo)) {
            Arrays.sort(nodes, new RiskFactorTypeComparator());
        } else if (RiskFactorType.isAggregatedCurveFactor(riskFactorMo)) {
            Arrays.sort(nodes, new Comparator<Node>() {
                public int compare(Node node1, Node node2) {
                    ManagedObject resultMo1 = node1.getMo();
                    ManagedObject resultMo2 = node2.getMo();
                    ManagedObject riskFactorMo1 = MoLinkUtils.findTargetMo(resultMo1, RiskMultiFactorResultType.RISK_FACTOR_ID, moSet);
                    ManagedObject riskFactorMo2 = MoLinkUtils.findTargetMo(resultMo2, RiskMultiFactorResultType.RISK_FACTOR_ID, moSet);
                    // Compares the MATURITY field of the two linked risk factors, so children of a
                    // curve factor come out in maturity order rather than by label.
                    MoFieldComparator maturityComparator = new MoFieldComparator(RiskFactorType.MATURITY);
                    return maturityComparator.compare(riskFactorMo1, riskFactorMo2);
                }
            });
        } else {
            Arrays.sort(nodes, new Comparator<Node>() {
                public int compare(Node o1, Node o2) {
                    String string1 = getStringFromNode(o1);
                    String string2 = getStringFromNode(o2);
                    return StringUtils.compare(string1, string2);
                }
            });
        }
    }

    /**
     * True only when both sentinels match: RISK_FACTOR_ID -1000 and RISK_FACTOR_TYPE_ID -1, the
     * same pair the stringifier gives the total label.
     */
    private boolean isRoot(ManagedObject riskMultiFactorMo) {
        return Utils.equals(riskMultiFactorMo.get(RiskMultiFactorResultType.RISK_FACTOR_ID), -1000) && Utils.equals(riskMultiFactorMo.get(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID), -1);
    }

    /**
     * Builds a new stringifier on each call, so each comparison formats both nodes again;
     * protected so a subclass can change the labels the fallback ordering compares.
     */
    protected String getStringFromNode(Node o) {
        ManagedObject resultMo = o.getMo();
        MoStringifier resultStringifier = new RiskMultiFactorResultByFactorStringifier();
        return resultStringifier.toString(resultMo, moSet);
    }

    /**
     * Nothing is cached: labels and linked factors are looked up anew on each comparison.
     */
    public void clearCache() {
        //nothing to do
    }

    /**
     * Ranks nodes by their RISK_FACTOR_TYPE_ID; a separate visitor per node keeps the two ranks
     * apart.
     */
    private static class RiskFactorTypeComparator implements Comparator<Node> {

        public int compare(Node node1, Node node2) {
            ManagedObject riskMultiFactorMo1 = node1.getMo();
            ManagedObject riskMultiFactorMo2 = node2.getMo();
            RiskFactorTypeComparatorVisitor typeComparatorVisitor1 = new RiskFactorTypeComparatorVisitor();
            RiskFactorTypeComparatorVisitor typeComparatorVisitor2 = new RiskFactorTypeComparatorVisitor();
            TRiskFactorTypeType.visit(riskMultiFactorMo1.get(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID), typeComparatorVisitor1);
            TRiskFactorTypeType.visit(riskMultiFactorMo2.get(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID), typeComparatorVisitor2);
            return Utils.compare(typeComparatorVisitor1.value, typeComparatorVisitor2.value);
        }

        private static class RiskFactorTypeComparatorVisitor implements TRiskFactorTypeType.RiskFactorTypeVisitor {
            /**
             * Rank set by the visit: currency 1, duration 2, gov curve 3, swap curve 4, systematic
             * spread 5, paydown 6, specific spread 7, inflation surprise 8, unknown -1, so paydown
             * sorts before specific spread and unknown types come first; it stays 0 if no visit
             * method runs.
             */
            int value;

            public void visitCurrency() {
                value = 1;
            }

            public void visitDuration() {
                value = 2;
            }

            public void visitGovCurve() {
                value = 3;
            }

            public void visitSwapCurve() {
                value = 4;
            }

            public void visitSystematicSpread() {
                value = 5;
            }

            public void visitSpecificSpread() {
                value = 7;
            }

            public void visitPaydown() {
                value = 6;
            }

            public void visitInflationSurprise() {
                value = 8;
            }

            public void visitUnknown() {
                value = -1;
            }
        }
    }

}
