/*
 * Lists the four tabs of the historical results view with their localised titles and maps each tab
 * to its position in the tabbed pane. Code that branches on the tab goes through visit, which
 * calls the matching Visitor method.
 */
package com.brabetor.client.composites.gips.results.restitution.historical;

import com.brabetor.attrib.client.resources.ATRResource;

public enum HistoricalResultsTab {

	INDICATORS_BY_PERIOD(ATRResource.getString("gips.results.periodAnalysisTab")),
	DETAILED_ANALYSIS(ATRResource.getString("gips.results.detailedAnalysisTab")),
	CHART(ATRResource.getString("gips.results.graphTab")),
	BEST_WORST_RESULTS(ATRResource.getString("gips.results.bestWorst"));


	/**
	 * Held on the constant itself, so it is shared by every user of the enum; getTab only finds a
	 * tab after setIndex has given it that index.
	 */
	private int index = 9999;
	private final String title;

	HistoricalResultsTab(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public HistoricalResultsTab setIndex(int index) {
		this.index = index;
		return this;
	}

	/**
	 * Returns the index, not the name, so error messages show a number.
	 */
	@Override
	public String toString() {
		return "" + index;
	}

	static interface Visitor {
		public void visitIndicatorsByPeriod();
		public void visitDetailedAnalysis();
		public void visitChart();
		public void visitBestAndWorst();
		public void visitUnknown();
	}

	void visit(Visitor tabVisitor) {
		switch (this) {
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
			break;
		}
	}

	static HistoricalResultsTab getTab(int index) {
		if(INDICATORS_BY_PERIOD.index == index) return INDICATORS_BY_PERIOD;
		else if(DETAILED_ANALYSIS.index == index) return DETAILED_ANALYSIS;
		else if(CHART.index == index) return CHART;
		else if(BEST_WORST_RESULTS.index == index) return BEST_WORST_RESULTS;
		else return null;
	}
}
