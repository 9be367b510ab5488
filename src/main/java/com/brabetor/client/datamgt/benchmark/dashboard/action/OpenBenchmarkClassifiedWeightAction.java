/*
 * Swing action that opens the classified-weight screen of the benchmark dashboard for the selected
 * benchmark. On a click it reads the last selected benchmark from the selection handler and pairs
 * it with the CLASSIFIED_WEIGHT screen to build a frame object. That object goes to
 * FrameManager.open. Its label is the localized "weights" text plus a literal "...".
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

public class OpenBenchmarkClassifiedWeightAction extends MoOpenFrameAction {

	private final MoSelectionHandler selectionHandler;

	public OpenBenchmarkClassifiedWeightAction(MoAccess moAccess, MoSelectionHandler selectionHandler) {
		super();

		this.selectionHandler = selectionHandler;

		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("official.number"));
		putValue(Action.NAME,	ATRResource.getString("weights") + "...");
		putValue(Action.LONG_DESCRIPTION, ATRResource.getString("weights") + "...");
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("weights") + "...");

		// Access follows the user's BENCHMARK_DATA right, as in the other dashboard actions.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.BENCHMARK_DATA));
	}

	@Override
	public void actionPerformed() {
		
		// Read at click time, so the frame uses the selection current when the action fires, not
		// when it was built.
		ManagedObject benchMo = selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
		ManagedObject frameMo = BenchmarkDashBoardActionsFrameType.frameMo(benchMo, BenchmarkDashBoardActionsFrameType.Screen.CLASSIFIED_WEIGHT);
		FrameManager.open(frameMo);
	}

}
