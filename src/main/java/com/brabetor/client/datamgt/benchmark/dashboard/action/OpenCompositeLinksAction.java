/*
 * Swing action that opens the composite links screen of the benchmark dashboard. The short label
 * is the localized "composites" text with "...", while both descriptions use
 * "composites.assignation" with an ellipsis from ATRResource. On a click, frameMo combines the
 * last selected benchmark with the COMPOSITE_LINKS screen, and the result is opened through
 * FrameManager.
 */
package com.brabetor.client.datamgt.benchmark.dashboard.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BenchmarkDashBoardActionsFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import javax.swing.Action;

public class OpenCompositeLinksAction extends MoOpenFrameAction {

	private final MoSelectionHandler selectionHandler;

	public OpenCompositeLinksAction(MoAccess moAccess, MoSelectionHandler selectionHandler) {
		super();

		this.selectionHandler = selectionHandler;

		putValue(Action.SMALL_ICON, IconRepository.GIPS_COMPOSITE_ICON);
		putValue(Action.NAME, ATRResource.getString("composites") + "...");
		putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("composites.assignation"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("composites.assignation"));

		// The same BENCHMARK_DATA right check as in the other dashboard actions decides access.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.BENCHMARK_DATA));
	}

	@Override
	public void actionPerformed() {
		
		// Looked up per click rather than cached, so the current benchmark selection is used.
		ManagedObject benchMo = selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
		ManagedObject frameMo = BenchmarkDashBoardActionsFrameType.frameMo(benchMo,
				BenchmarkDashBoardActionsFrameType.Screen.COMPOSITE_LINKS);
		FrameManager.open(frameMo);
	}
}
