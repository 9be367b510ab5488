/*
 * Swing action that opens the portfolio configuration screen of the benchmark dashboard. It shows
 * the standard portfolio icon, the localized "key.Portfolios" label and a
 * "portfolio.config.assignation" description, and its access depends on the BENCHMARK_DATA right.
 * A click takes the last selected benchmark, builds a frame object for the CONFIGS screen and
 * opens it through FrameManager.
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

public class OpenPortfolioConfigAction extends MoOpenFrameAction {

	private final MoSelectionHandler selectionHandler;

	public OpenPortfolioConfigAction(MoAccess moAccess, MoSelectionHandler selectionHandler) {
		super();

		this.selectionHandler = selectionHandler;

		putValue(Action.SMALL_ICON, IconRepository.STANDARD_PORTFOLIO_ICON);
		putValue(Action.NAME,	ATRResource.getString("key.Portfolios") + "...");
		// The descriptions use a different key from the name, and their ellipsis comes from
		// getStringWithEllipse rather than from concatenation.
		putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("portfolio.config.assignation"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("portfolio.config.assignation"));

		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.BENCHMARK_DATA));
	}

	@Override
	public void actionPerformed() {
		
		ManagedObject benchMo = selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
		// CONFIGS is the screen this action opens for the selected benchmark.
		ManagedObject frameMo = BenchmarkDashBoardActionsFrameType.frameMo(benchMo, BenchmarkDashBoardActionsFrameType.Screen.CONFIGS);
		FrameManager.open(frameMo);
	}

}
