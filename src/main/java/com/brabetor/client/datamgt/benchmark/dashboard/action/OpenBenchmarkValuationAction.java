/*
 * Swing action that opens the valuation screen of the benchmark dashboard for the selected
 * benchmark. The constructor sets its icon and localized "key.Valorisation" label, and access
 * depends on the BENCHMARK_DATA right. A click reads the last selected benchmark, builds a frame
 * object for the VALUATION screen and asks FrameManager to open it.
 */
package com.brabetor.client.datamgt.benchmark.dashboard.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BenchmarkDashBoardActionsFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class OpenBenchmarkValuationAction extends MoOpenFrameAction {

	private final MoSelectionHandler selectionHandler;

	public OpenBenchmarkValuationAction(MoAccess moAccess, MoSelectionHandler selectionHandler) {
		super();

		this.selectionHandler = selectionHandler;

		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("action.bench-valo"));
		putValue(Action.NAME,	ATRResource.getString("key.Valorisation") + "...");
		putValue(Action.LONG_DESCRIPTION, ATRResource.getString("key.Valorisation") + "...");
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("key.Valorisation") + "...");

		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.BENCHMARK_DATA));
	}

	@Override
	public void actionPerformed() {
		
		// Looked up when the action fires, so later selection changes are picked up.
		ManagedObject benchMo = selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
		// VALUATION picks the screen; the same benchmark with another Screen constant opens a
		// different frame.
		ManagedObject frameMo = BenchmarkDashBoardActionsFrameType.frameMo(benchMo, BenchmarkDashBoardActionsFrameType.Screen.VALUATION);
		FrameManager.open(frameMo);
	}

}
