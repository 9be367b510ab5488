/*
 * Enum of the result tabs, each carrying a localized title read when the enum is initialized. Each
 * constant also holds a mutable position, set through setIndex and seen by every user of the enum.
 * getTab maps that position back to a constant and toString prints it, while visit dispatches a
 * constant to the matching Visitor method.
 */
package com.brabetor.client.composites.gips.results.restitution.tab;

import com.brabetor.attrib.client.resources.ATRResource;

public enum ResultsTab {

    RETURNS_AND_INDICATORS(ATRResource.getString("gips.results.returnsAndAnalysisTab")),
    INDICATORS_BY_PERIOD(ATRResource.getString("gips.results.periodAnalysisTab")),
    DETAILED_ANALYSIS(ATRResource.getString("gips.results.detailedAnalysisTab")),
    CHART(ATRResource.getString("gips.results.graphTab")),
    BEST_WORST_RESULTS(ATRResource.getString("gips.results.bestWorst"));

    /**
     * Stays 9999 until setIndex is called. Several unset tabs share this value, so getTab(9999)
     * returns the first unset one in declaration order.
     */
    private int index = 9999;

    private final String title;

    ResultsTab(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns this for chaining, as in CHART.setIndex(2).getTitle(). Enum constants are single
     * instances, so the new position is seen everywhere.
     */
    public ResultsTab setIndex(int index) {
        this.index = index;
        return this;
    }

    /**
     * Prints the position, not the name: after CHART.setIndex(3), CHART prints as "3", and an
     * unset tab prints "9999".
     */
    @Override
    public String toString() {
        return "" + this.index;
    }

    /**
     * Every constant has its own case, so visitUnknown is reached only through the default branch.
     */
    void visit(Visitor tabVisitor) {
        switch (this) {
        case RETURNS_AND_INDICATORS:
            tabVisitor.visitReturnsAndIndicatorsAnalysis();
            break;
        case INDICATORS_BY_PERIOD:
            tabVisitor.visitIndicatorsByPeriod();
            break;
        case DETAILED_ANALYSIS:
            tabVisitor.visitDetailedAnalysis();
            break;
        case CHART:
            tabVisitor.visitChart();
            break;
        case BEST_WORST_RESULTS:
            tabVisitor.visitBestAndWorst();
            break;
        default:
            tabVisitor.visitUnknown();
        }
    }

    /**
     * Checks the constants in declaration order and returns the first whose position equals index.
     * It returns null when none match, so callers must handle null. With RETURNS_AND_INDICATORS at
     * 0 and CHART at 2, getTab(2) gives CHART and getTab(5) gives null.
     */
    public static ResultsTab getTab(int index) {
        if (RETURNS_AND_INDICATORS.index == index) {
            return RETURNS_AND_INDICATORS;
        } else if (INDICATORS_BY_PERIOD.index == index) {
            return INDICATORS_BY_PERIOD;
        } else if (DETAILED_ANALYSIS.index == index) {
            return DETAILED_ANALYSIS;
        } else if (CHART.index == index) {
            return CHART;
        } else if (BEST_WORST_RESULTS.index == index) {
            return BEST_WORST_RESULTS;
        }
        return null;
    }

    public static interface Visitor {

        void visitReturnsAndIndicatorsAnalysis();

        void visitIndicatorsByPeriod();

        void visitDetailedAnalysis();

        void visitChart();

        void visitBestAndWorst();

        void visitUnknown();

    }

}
