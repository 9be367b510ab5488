/*
 * Carries the user's selections across the tabs of the historical results view. When the selected
 * tab changes, it reads the indicator, period and composite chosen on the tab being left and
 * applies them to the tab being entered. Tabs are resolved from their indices through
 * HistoricalResultsTab, and each per-tab action is dispatched through its Visitor. The four
 * current fields hold the last captured selections between changes, so a tab with no indicator or
 * period of its own passes the earlier value on to the next tab.
 */
package com.brabetor.client.composites.gips.results.restitution.historical;

import com.brabetor.client.composites.gips.results.restitution.panel.GipsDetailedAnalysisPanel;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsIndicatorsByPeriodPanel;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsResultBestWorstPanel;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsResultChartPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.model.FieldComboItem;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.typology.TFrequencyType;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class GipsHistoricalResultTabChangeListener implements ChangeListener {

	/**
	 * Index of the tab showing before the change; the event only lets the pane report the new
	 * selection, so the old one is tracked here.
	 */
	private int previousTabIndex;
	private final GipsIndicatorsByPeriodPanel indicatorsByPeriodPanel;
	private final GipsDetailedAnalysisPanel detailedAnalysisPanel;
	private final GipsResultChartPanel gipsResultChartPanel;
	private final GipsResultBestWorstPanel gipsResultBestWorstPanel;

	private FieldComboItem currentIndicatorItem;
	private ManagedObject currentPeriodMo;
	/**
	 * After a capture at most one of currentCompositeId and currentCompositeNodeMo is set: the id
	 * from the indicators-by-period tab, the node object from the other tabs.
	 */
	private Integer currentCompositeId;
	private ManagedObject currentCompositeNodeMo;

	GipsHistoricalResultTabChangeListener(int initialSelectedIndex, GipsIndicatorsByPeriodPanel indicatorsByPeriodPanel, GipsDetailedAnalysisPanel detailedAnalysisPanel, GipsResultChartPanel gipsResultChartPanel, GipsResultBestWorstPanel gipsResultBestWorstPanel) {
		this.indicatorsByPeriodPanel = indicatorsByPeriodPanel;
		this.detailedAnalysisPanel = detailedAnalysisPanel;
		this.gipsResultChartPanel = gipsResultChartPanel;
		this.gipsResultBestWorstPanel = gipsResultBestWorstPanel;
		previousTabIndex = initialSelectedIndex;
	}

	@Override
	public void stateChanged(ChangeEvent e) {

		JTabbedPane tabbedPane = (JTabbedPane) e.getSource();

		final HistoricalResultsTab sourceTabSelected = HistoricalResultsTab.getTab(previousTabIndex);

		// If the tab being left has no known index, the event is ignored and previousTabIndex is
		// not updated.
		if(sourceTabSelected == null) {
			return;
		}

		// Captured from the tab being left, found through previousTabIndex, because the pane
		// already reports the new index.
		currentIndicatorItem = getIndicator(sourceTabSelected);
		currentPeriodMo = getPeriod(sourceTabSelected);
		getSelectedComposite(sourceTabSelected);

		int currentIndex = tabbedPane.getSelectedIndex();
		final HistoricalResultsTab destinationTab = HistoricalResultsTab.getTab(currentIndex);

		if(destinationTab == null) {
			return;
		}

		applySelections(destinationTab);
		// Only updated after the selections have been applied, so an unknown destination keeps the
		// old source index.
		previousTabIndex = currentIndex;
	}

	/**
	 * Clearing the other field tells applySelections whether to select by object or by id.
	 */
	private void getSelectedComposite(final HistoricalResultsTab sourceTabSelected) {
		sourceTabSelected.visit(new HistoricalResultsTab.Visitor() {
			@Override
			public void visitIndicatorsByPeriod() {
				currentCompositeId = indicatorsByPeriodPanel.getSelectedCompositeId();
				currentCompositeNodeMo = null;
			}

			@Override
			public void visitDetailedAnalysis() {
				currentCompositeNodeMo = detailedAnalysisPanel.getSelectedCompositeMo();
				currentCompositeId = null;
			}

			@Override
			public void visitChart() {
				currentCompositeNodeMo = gipsResultChartPanel.getSelectedCompositeMo();
				currentCompositeId = null;
			}

			@Override
			public void visitBestAndWorst() {
				currentCompositeNodeMo = gipsResultBestWorstPanel.getSelectedCompositeMo();
				currentCompositeId = null;
			}

			@Override
			public void visitUnknown() {
				throw new RuntimeException("Composite Result Tab Unknown:" + sourceTabSelected);
			}
		});
	}

	private void applySelections(final HistoricalResultsTab tabSelected) {
		tabSelected.visit(new HistoricalResultsTab.Visitor() {
			@Override
			public void visitIndicatorsByPeriod() {
				indicatorsByPeriodPanel.selectIndicator(currentIndicatorItem);

				// This tab selects composites by id only, so a node object captured from another
				// tab is turned into its composite id.
				if(currentCompositeNodeMo != null) {
					Integer compositeId = currentCompositeNodeMo.get(GipsCompositeResultType.COMPOSITE_ID);
					indicatorsByPeriodPanel.selectCompositeById(compositeId);
				}
			}

			@Override
			public void visitDetailedAnalysis() {
				// Selects by object when one was captured, otherwise by the id, which may be null
				// if nothing was selected on the source tab.
				if(currentCompositeNodeMo != null)
					detailedAnalysisPanel.selectCompositeByMo(currentCompositeNodeMo);
				else
					detailedAnalysisPanel.selectCompositeById(currentCompositeId);
			}

			@Override
			public void visitChart() {
				gipsResultChartPanel.selectIndicator(currentIndicatorItem);
				// The period is passed as its frequency id; when none was captured, the tab keeps
				// its own period.
				if(currentPeriodMo != null) gipsResultChartPanel.selectPeriod(currentPeriodMo.get(TFrequencyType.ID));

				if(currentCompositeNodeMo != null)
					gipsResultChartPanel.selectCompositeByMo(currentCompositeNodeMo);
				else
					gipsResultChartPanel.selectCompositeById(currentCompositeId);
			}

			@Override
			public void visitBestAndWorst() {
				gipsResultBestWorstPanel.selectIndicator(currentIndicatorItem);
				if(currentPeriodMo != null) gipsResultBestWorstPanel.selectPeriod(currentPeriodMo.get(TFrequencyType.ID));

				if(currentCompositeNodeMo != null)
					gipsResultBestWorstPanel.selectCompositeByMo(currentCompositeNodeMo);
				else
					gipsResultBestWorstPanel.selectCompositeById(currentCompositeId);
			}

			@Override
			public void visitUnknown() {
				throw new RuntimeException("Unknown Composite Result Tab " + tabSelected);
			}
		});
	}

	private ManagedObject getPeriod(final HistoricalResultsTab tabSelected) {
		// The single-element array lets the anonymous visitor hand back a value, since it may only
		// capture effectively final locals.
		final ManagedObject[] periodMo = { null };
		tabSelected.visit(new HistoricalResultsTab.Visitor() {
			@Override
			public void visitIndicatorsByPeriod() {
				// Tabs without a period selector return the period already held, so it survives a
				// pass through them.
				periodMo[0] = currentPeriodMo;
			}

			@Override
			public void visitDetailedAnalysis() {
				periodMo[0] = currentPeriodMo;
			}

			@Override
			public void visitChart() {
				periodMo[0] = gipsResultChartPanel.getSelectedPeriod();
			}

			@Override
			public void visitBestAndWorst() {
				periodMo[0] = gipsResultBestWorstPanel.getSelectedPeriod();
			}

			@Override
			public void visitUnknown() {
				throw new RuntimeException("Unknown Composite Result Tab " + tabSelected);
			}
		});
		return periodMo[0];
	}

	private FieldComboItem getIndicator(final HistoricalResultsTab tabSelected) {
		final FieldComboItem[] indicatorItem = { null };
		tabSelected.visit(new HistoricalResultsTab.Visitor() {
			@Override
			public void visitIndicatorsByPeriod() {
				indicatorItem[0] = indicatorsByPeriodPanel.getSelectedIndicatorItem();
			}

			@Override
			public void visitDetailedAnalysis() {
				// Detailed analysis has no indicator, so the held one is kept; e.g. an indicator
				// chosen on the chart passes through detailed analysis to best and worst.
				indicatorItem[0] = currentIndicatorItem;
			}

			@Override
			public void visitChart() {
				indicatorItem[0] = gipsResultChartPanel.getSelectedIndicatorItem();
			}

			@Override
			public void visitBestAndWorst() {
				indicatorItem[0] = gipsResultBestWorstPanel.getSelectedIndicatorItem();
			}

			@Override
			public void visitUnknown() {}
		});
		return indicatorItem[0];
	}
}
