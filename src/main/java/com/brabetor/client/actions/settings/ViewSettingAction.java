/*
 * Swing action that opens the total-return settings frame for a fixed settings type. The frame
 * starts from whatever filter the supplied FilterChange reports at the moment the action fires.
 * The constructor sets the icon, tooltip and label from resource keys and gives changeAccess a
 * rule tied to the TOTAL_RETURN_SETTINGS right.
 */
package com.brabetor.client.actions.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class ViewSettingAction extends MoOpenFrameAction {
	
	private final FilterChange filterPanel;
	private final TotalReturnSettingFrameType.TotalReturnSettings settingsType;
	
	public ViewSettingAction(MoAccess moAccess, FilterChange filterPanel, TotalReturnSettingFrameType.TotalReturnSettings settingsType) {
		this.filterPanel = filterPanel;
		this.settingsType = settingsType;
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("total.return.setting"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.setting"));
		putValue(Action.NAME, ATRResource.getStringWithEllipse("view.setting"));
		
		//init access
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
				.accessible(TechUnitRightType.TOTAL_RETURN_SETTINGS)
				);
	}
	
	@Override
	public void actionPerformed() {
		// The filter is read on each click, not when the action is built, so later edits in the
		// filter panel reach the frame that opens.
		ManagedObject frameMo = TotalReturnSettingFrameType.frameMo(settingsType, filterPanel.getFilterAsXML());
		FrameManager.open(frameMo);
	}
	
	/**
	 * Lets the action pull the filter lazily from whatever component holds it.
	 */
	public interface FilterChange {
		public String getFilterAsXML();
	}
}
