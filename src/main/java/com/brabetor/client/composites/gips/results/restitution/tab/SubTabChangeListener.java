/*
 * ChangeListener for the sub-tab pane of GipsResultsWithSubTabPanel that carries the selected
 * composite from the tab being left to the tab being entered. It remembers the previously selected
 * index and asks the panel for the last selected composite of that tab. It then forces the same
 * object to be selected and expanded in the view of the new tab.
 */
package com.brabetor.client.composites.gips.results.restitution.tab;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SubTabChangeListener implements ChangeListener {

	/**
	 * Starts at the index selected when the listener is created and is updated after every event.
	 */
	private int previousTabIndex;
	private final GipsResultsWithSubTabPanel resultPanelWithSubTab;

	private JTreeTableScrollPane compositeResultsTreeTable;

	private JMoTreePanel portfoliosTreePanel;

	public SubTabChangeListener(int previousTabIndex,
			GipsResultsWithSubTabPanel resultPanelWithSubTab,
			JTreeTableScrollPane compositeResultsTreeTable,
			JMoTreePanel portfoliosTreePanel) {
		super();
		this.previousTabIndex = previousTabIndex;
		this.resultPanelWithSubTab = resultPanelWithSubTab;
		this.compositeResultsTreeTable = compositeResultsTreeTable;
		this.portfoliosTreePanel = portfoliosTreePanel;
	}

	/**
	 * Example: going from tab 0 to tab 1 reads the composite from the composites sub-tab, then
	 * selects it through the portfolio selection handler and tree panel. On both sides, any index
	 * other than COMPOSITES_SUB_TAB counts as the portfolios tab.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
		int currentIndex = tabbedPane.getSelectedIndex();
		try {
			ManagedObject nodeMo;
			if (previousTabIndex == GipsResultsWithSubTabPanel.COMPOSITES_SUB_TAB) {
				nodeMo = this.resultPanelWithSubTab.getLastSelectedCompositeFromCompositeSubTab();
			} else {
				nodeMo = this.resultPanelWithSubTab.getLastSelectedCompositeFromPortfolioSubTab();
			}
			// Nothing was selected on the old tab, so the new tab's selection is left as it is.
			if (nodeMo == null) {
				return;
			}
			if (currentIndex == GipsResultsWithSubTabPanel.COMPOSITES_SUB_TAB) {
				this.resultPanelWithSubTab.compositeViewSelectionHandler.forceSelect(nodeMo);
				this.compositeResultsTreeTable.expandAndSelectNode(nodeMo);
			} else {
				this.resultPanelWithSubTab.portfoliosViewSelectionHandler.forceSelect(nodeMo);
				this.portfoliosTreePanel.expandAndSelectNode(nodeMo);
			}
		} finally {
			// Runs in finally so the index advances even on the early return or an exception.
			// Otherwise the next event would read the composite from the wrong tab.
			previousTabIndex = currentIndex;
		}
	}

	/**
	 * Replaces the view targeted when the portfolios tab is entered, for a view built after the
	 * listener.
	 */
	public void setPortfoliosTreePanel(JMoTreePanel portfoliosTreePanel) {
		this.portfoliosTreePanel = portfoliosTreePanel;
	}

	public void setCompositeResultsTreeTable(JTreeTableScrollPane compositeResultsTreeTable) {
		this.compositeResultsTreeTable = compositeResultsTreeTable;
	}
}
