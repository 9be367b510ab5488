/*
 * Swing action that opens the settings-groups frame for the setting group last selected in a
 * shared MoSelectionHandler. It registers no listener of its own. Instead, isEnabled re-checks the
 * selection each time it is queried, and actionPerformed reads the same selection again and passes
 * the group's ID to TotalReturnSettingGroupsFrameType.
 */
package com.brabetor.client.actions.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.TotalReturnSettingGroupsFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class ViewSettingGroupAction extends MoOpenFrameAction {
	
	private final MoSelectionHandler selectionHandler;
	
	public ViewSettingGroupAction(MoSelectionHandler selectionHandler, MoAccess moAccess, boolean noLabel) {
		// set the menu entries
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("total.return.setting"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.setting"));
		putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.setting"));

		// With noLabel true, NAME stays unset, so only the icon and descriptions are given.
		if (!noLabel) {
			putValue(Action.NAME, ATRResource.getStringWithEllipse("view.setting"));
		}
		
		this.selectionHandler = selectionHandler;
		
		//init access
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
				.accessible(TechUnitRightType.TOTAL_RETURN_SETTINGS)
				);
	}
	
	@Override
	public boolean isEnabled() {
		// Enabled only when the superclass check passes and a setting group is selected, so a null
		// selection disables the action whatever the access rule says.
		return super.isEnabled() && selectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE) != null;
	}
	
	@Override
	public void actionPerformed() {
		ManagedObject shareGroupMo = selectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
		// Repeats the isEnabled test because actionPerformed can run without it; with no group
		// selected, nothing opens.
		if (shareGroupMo == null) {
			return;
		}

		ManagedObject frameMo = TotalReturnSettingGroupsFrameType.frameMo(shareGroupMo.get(SettingGroupType.ID));
		FrameManager.open(frameMo);
	}
}
