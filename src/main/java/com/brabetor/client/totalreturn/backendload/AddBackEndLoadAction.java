/*
 * Toolbar action that asks the user for a back end load name and creates a new back end load
 * object with that name. Its icon and tooltip come from resources, and only the read-only right
 * decides whether it is enabled.
 */
package com.brabetor.client.totalreturn.backendload;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.misc.BackEndLoadType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class AddBackEndLoadAction extends CustomAbstractAction {

	private final MoAccess moAccess;
	private final MoSet moSet;
	private final boolean rightReadOnly;
	private final BackEndLoadPanel parentPanel;
	
	public AddBackEndLoadAction(MoAccess moAccess, MoSet moSet, 
			boolean rightReadOnly, BackEndLoadPanel parentPanel) {
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.rightReadOnly = rightReadOnly;
		this.parentPanel = parentPanel;
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
		String label = ATRResource.getString("back.end.load.add.tooltip") + "...";
		putValue(Action.SHORT_DESCRIPTION, label);
		putValue(Action.LONG_DESCRIPTION, label);
		setEnabled(false);
	}
	

	/**
	 * The requested value is ignored, so the setEnabled(false) call in the constructor still
	 * leaves the action enabled when the user may write.
	 */
	@Override
	public void setEnabled(boolean newValue) {
		super.setEnabled(! rightReadOnly); // right management
	}
	
	public void actionPerformed() {
		String name = MoGuiUtils.askForANewName(parentPanel, ATRResource.getString("back.end.load.name"),
				null, moSet, BackEndLoadType.INSTANCE, BackEndLoadType.NAME);
		// A null name creates nothing.
		if (name != null) createBackEndLoad(name);
	}
	
	private void createBackEndLoad(String backEndLoadName) {
		// The id comes from moAccess; the object is created before NAME is set so that the update
		// has a target.
		Key key = KeyBuilder.createSingle(BackEndLoadType.INSTANCE, 
				moAccess.getNextId(BackEndLoadType.INSTANCE));
		moSet.create(key);
		moSet.update(key, BackEndLoadType.NAME, backEndLoadName);
	}

}
