/*
 * Internal frame that hosts the benchmark dashboard panel, showing only the Close button and
 * handing its modified check and commit to the panel.
 */
package com.brabetor.client.datamgt.benchmark;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.benchmark.dashboard.BenchmarkDashboardPanel;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class BenchmarkDashboardFrame extends ATRInternalFrame {

	private BenchmarkDashboardPanel benchmarkDashboardPanel;

	public BenchmarkDashboardFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		// moAccess and isRightReadOnly are not declared here, so they come from the superclass,
		// whose constructor has run by this point.
		createBenchmarkPanel(moAccess);
	}

	private void createBenchmarkPanel(MoAccess moAccess) {
		getBtApply().setVisible(false);
		getBtCancel().setVisible(false);
		getBtOk().setVisible(false);
		getBtClose().setVisible(true);

		benchmarkDashboardPanel = new BenchmarkDashboardPanel(moAccess, isRightReadOnly);
		getContentPane().add(benchmarkDashboardPanel, BorderLayout.CENTER);
		setTitle(ATRResource.getString("Benchmark.management"));
		// One size serves as actual, minimum and preferred size, so the frame opens at 800 by 560
		// and cannot be shrunk below it.
		Dimension dimension = new Dimension(800, 560);
		setSize(dimension);
		setMinimumSize(dimension);
		setPreferredSize(dimension);
	}

	@Override
	protected boolean isModified() {
		// Relies on the panel built in the constructor; it has no state of its own.
		return benchmarkDashboardPanel.isModified();
	}

	@Override
	protected boolean commit() {
		return benchmarkDashboardPanel.commit();
	}

}
