/*
 * Swing action that opens the settings screen of the benchmark dashboard, labelled with the
 * localized "bmk.structure" text and a literal "...". A click looks up the last selected benchmark
 * and pairs it with the SETTING screen through BenchmarkDashBoardActionsFrameType.frameMo. The
 * resulting frame object is opened with FrameManager.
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

public class OpenBenchmarkSettingAction extends MoOpenFrameAction {

	private final MoSelectionHandler selectionHandler;

	public OpenBenchmarkSettingAction(MoAccess moAccess, MoSelectionHandler selectionHandler) {
		super();

		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("official.number"));
		putValue(Action.NAME,	ATRResource.getString("bmk.structure") + "...");
		putValue(Action.LONG_DESCRIPTION, ATRResource.getString("bmk.structure") + "...");
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("bmk.structure") + "...");

		// Access is taken from the BENCHMARK_DATA right; the selection handler is stored only
		// after this, at the end of the constructor.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.BENCHMARK_DATA));

		this.selectionHandler = selectionHandler;
	}

	@Override
	public void actionPerformed() {
		
		ManagedObject benchMo = selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
		// Only this Screen constant chooses which dashboard screen opens; the surrounding steps
		// match the other dashboard actions.
		ManagedObject frameMo = BenchmarkDashBoardActionsFrameType.frameMo(benchMo, BenchmarkDashBoardActionsFrameType.Screen.SETTING);
		FrameManager.open(frameMo);
	}
}
