/*
 * Hosts the official-numbers setting panel for one benchmark in an internal frame with Apply and
 * Cancel buttons. The panel is built from the inherited data access and read-only flag, then
 * loaded with the benchmark's id. Modification checks and commits are passed straight through to
 * the panel.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.benchmark.BenchmarkUtils;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class BenchmarkSettingFrame extends ATRInternalFrame {

	private final BenchmarkOfficialNumbersSettingPanel benchmarkSettingPanel;

	public BenchmarkSettingFrame(ManagedObject benchMo) {
		super(TechUnitRightType.BENCHMARK_DATA);
		// Apply and Cancel are shown while OK and Close are hidden, so edits are committed through
		// Apply.
		getBtApply().setVisible(true);
		getBtCancel().setVisible(true);
		getBtOk().setVisible(false);
		getBtClose().setVisible(false);
		// create structure-segmentation setting panel
		this.benchmarkSettingPanel = new BenchmarkOfficialNumbersSettingPanel(this.moAccess, this.isRightReadOnly);
		// The panel has to be initialised with the benchmark id before it is added and the frame
		// is packed.
		this.benchmarkSettingPanel.initialise(benchMo.get(BenchmarkType.BENCH_ID));
		// add components
		this.getContentPane().add(this.benchmarkSettingPanel, BorderLayout.CENTER);
		// frame sizing
		Dimension dimension = new Dimension(900, 630);
		this.setSize(dimension);
		// With a preferred size set on the frame itself, the later pack() keeps the frame at 900
		// by 630.
		this.setPreferredSize(dimension);
		// title
		this.setTitle(ATRResource.getString("bmk.structure") + " - " + BenchmarkUtils.getBenchName(benchMo, moAccess.getDescriptionHandler()));
		this.setFrameIcon(IconsResource.getImageIcon("official.number"));
		this.pack();
	}

	/**
	 * The frame keeps no edit state of its own, so it reports whatever the panel reports.
	 */
	@Override
	protected boolean isModified() {
		return this.benchmarkSettingPanel.isModified();
	}

	@Override
	protected boolean commit() {
		// The return value is the panel's commit result, unchanged.
		return this.benchmarkSettingPanel.commit();
	}

}
