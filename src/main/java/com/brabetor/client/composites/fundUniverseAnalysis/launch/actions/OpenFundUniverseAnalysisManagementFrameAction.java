/*
 * Builds a Swing action that opens the fund universe analysis management frame for a selected
 * managed object. The constructor sets the icon and labels and applies the access computed for the
 * fund universe analysis management right. The static provider lets frame-button code create the
 * action from any of three contexts. Callers must pass the selected object to moSelected before
 * actionPerformed can open anything.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.launch.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.OpenFrameActionProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.FundUniverseAnalysisManagementFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.JComponent;

public class OpenFundUniverseAnalysisManagementFrameAction extends MoOpenFrameAction {

	/**
	 * Written only by moSelected and read by actionPerformed; while it is null the action does
	 * nothing.
	 */
	private ManagedObject fundUniverseAnalysisMo;

	public OpenFundUniverseAnalysisManagementFrameAction(MoAccess moAccess) {
		putValue(SMALL_ICON, IconsResource.getImageIcon("fund.universe.analysis"));
		// Long description, tooltip and displayed name all use the same resource text with a
		// trailing ellipsis.
		putValue(LONG_DESCRIPTION, ATRResource.getString("fund.universe.analysis") + "...");
		putValue(SHORT_DESCRIPTION, ATRResource.getString("fund.universe.analysis") + "...");
		putValue(NAME, ATRResource.getString("fund.universe.analysis") + "...");
		// Access is derived from the FUND_UNIVERSE_ANALYSIS_MANAGEMENT technical right, using the
		// locale of the given moAccess.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.FUND_UNIVERSE_ANALYSIS_MANAGEMENT));
	}

	/**
	 * All three overloads ignore the link field, object type, entity provider, selection handler,
	 * set, parent and properties providers and build the action from moAccess alone, so each call
	 * returns a fresh instance with no selected object.
	 */
	public static OpenFrameActionProvider getOpenFrameProvider() {
		return new OpenFrameActionProvider() {

			@Override
			public MoOpenFrameAction createOpenFrameAction(LinkField linkField, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet,
					JComponent parent, ActionPropertiesProvider propertiesProvider) {
				return new OpenFundUniverseAnalysisManagementFrameAction(moAccess);
			}

			@Override
			public MoOpenFrameAction createOpenFrameAction(ObjectType objectType, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet,
					JComponent parent, ActionPropertiesProvider actionPropertiesProvider) {
				return new OpenFundUniverseAnalysisManagementFrameAction(moAccess);
			}

			@Override
			public MoOpenFrameAction createOpenFrameAction(EntityProvider entityProvider, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet,
					JComponent parent, ActionPropertiesProvider propertiesProvider) {
				return new OpenFundUniverseAnalysisManagementFrameAction(moAccess);
			}
		};
	}

	public void actionPerformed() {
		// Guards against a call made before moSelected, or after it was given null.
		if (fundUniverseAnalysisMo == null) {
			return;
		}
		// The frame's own managed object is derived from the selected analysis object and then
		// handed to the frame manager to display.
		ManagedObject frameMo = FundUniverseAnalysisManagementFrameType.frameMo(fundUniverseAnalysisMo);
		FrameManager.open(frameMo);
	}

	public void moSelected(ManagedObject fundUniverseAnalysisMo) {
		this.fundUniverseAnalysisMo = fundUniverseAnalysisMo;
	}
}
