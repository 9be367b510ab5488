/*
 * Lays out the benchmark composition tab: an options strip at the top built from a
 * RebalancingPanel, and a BenchmarkCompositionPanel for the given benchmark filling the rest. Both
 * panels receive the caller's selection handler, MoSet, MoAccess and id provider, so ids and
 * selections are shared between them. The tab delegates selection initialisation and the
 * rebalancing check to the RebalancingPanel, which also receives the tab itself.
 */
package com.brabetor.client.datamgt.benchmark.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionPeriodType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class BenchmarkCompositionTabPanel extends JPanel {

	private final MoSelectionHandler selectionHandler;
	private final MoSet moSet;
	private final ManagedObject benchMo;
	private final CurrentDateProvider currentDateProvider;
	private final BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider;
	private final boolean isRightReadonly;
	private final MoAccess moAccess;
	/**
	 * Assigned by createOptionsPanel during construction, so initialiseSelection and
	 * checkRebalancingOption can rely on it being set.
	 */
	private RebalancingPanel rebalancingPanel;

	BenchmarkCompositionTabPanel(ManagedObject benchMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, CurrentDateProvider currentDateProvider,
	        BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider, boolean isRightReadonly) {
		this.selectionHandler = selectionHandler;
		this.moSet = moSet;
		this.benchMo = benchMo;
		this.currentDateProvider = currentDateProvider;
		this.benchmarkGraphicDataIdProvider = benchmarkGraphicDataIdProvider;
		this.isRightReadonly = isRightReadonly;
		this.moAccess = moAccess;
		createLayout();
	}

	void initialiseSelection(ManagedObject benchMo) {
		rebalancingPanel.initialiseSelection(benchMo);
	}

	boolean checkRebalancingOption() {
		return rebalancingPanel.checkRebalancingOption();
	}

	/**
	 * Reads the definition period last selected on the shared handler, which is filled by the
	 * composition panel's selections.
	 */
	ManagedObject getSelectionDefinitionPeriodMo() {
		return selectionHandler.getLastSelectedMo(BenchmarkDefinitionPeriodType.INSTANCE);
	}

	private void createLayout() {
		setLayout(new BorderLayout());

		BenchmarkCompositionPanel benchmarkCompositionPanel = new BenchmarkCompositionPanel(selectionHandler, moSet, benchMo, benchmarkGraphicDataIdProvider, isRightReadonly, moAccess);
		add(createOptionsPanel(), BorderLayout.NORTH);
		add(benchmarkCompositionPanel, BorderLayout.CENTER);
	}

	private JPanel createOptionsPanel() {
		rebalancingPanel = new RebalancingPanel(moSet, moAccess, selectionHandler, benchmarkGraphicDataIdProvider, currentDateProvider, isRightReadonly, this);
		// One row: the rebalancing checkbox, its hyperlink label with a 2-pixel left inset, then
		// the rebalancing component panel spanning four columns with no inset.
		JPanel loadInternalPerfAndCalcOptionsPanel = GUIGridPanelBuilder.init()
				.add(rebalancingPanel.getRebalancingOptionsCheckBox())
				.add(rebalancingPanel.getRebalancingHyperlinkLabel(), new Insets(0, 2, 0, 0))
				.add(rebalancingPanel.getComponentPanel(), 4, new Insets(0, 0, 0, 0))
				.getFilledPanel();
		loadInternalPerfAndCalcOptionsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("options")));
		return loadInternalPerfAndCalcOptionsPanel;
	}

}
