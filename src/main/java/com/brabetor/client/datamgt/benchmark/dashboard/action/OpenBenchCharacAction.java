/*
 * Swing action that opens the benchmark characteristics panel. The constructor labels it with the
 * localized "dashboard.Characteristics" text and sets its access from the user's benchmark-data
 * right. A click passes the selection handler and the mo set given at construction straight to
 * BenchmarkDashboardPanel.showBenchCharacPanel.
 */
package com.brabetor.client.datamgt.benchmark.dashboard.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.benchmark.dashboard.BenchmarkDashboardPanel;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.tech.TechUnitRightType;

import javax.swing.Action;

public class OpenBenchCharacAction extends MoOpenFrameAction {

	private final MoSelectionHandler selectionHandler;
	/**
	 * Passed to the panel, together with the selection handler, on every click.
	 */
	private final MoSet moSet;
	
	public OpenBenchCharacAction(MoAccess moAccess, MoSelectionHandler selectionHandler, MoSet moSet) {
		super();
		
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		
		putValue(Action.SMALL_ICON, IconRepository.BENCHMARK_ICON);
		putValue(Action.NAME, ATRResource.getStringWithEllipse("dashboard.Characteristics"));
		putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("dashboard.Characteristics"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("dashboard.Characteristics"));

		// Access is derived from the BENCHMARK_DATA right for this moAccess in its locale, then
		// handed to the base class.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.BENCHMARK_DATA));
	}

	@Override
	public void actionPerformed() {
		
		BenchmarkDashboardPanel.showBenchCharacPanel(selectionHandler, this.moSet);
	}
}
