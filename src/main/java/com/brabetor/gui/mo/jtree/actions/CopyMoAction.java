/*
 * Action that copies data through the ExcelSupport it is given. Its icon, label, tooltip and help
 * text are taken from the GUI resources.
 */
package com.brabetor.gui.mo.jtree.actions;

import com.brabetor.client.table.ExcelSupport;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.resources.IconsResource;

public class CopyMoAction extends CustomAbstractAction {
	private final ExcelSupport excelSupport;

	public CopyMoAction(ExcelSupport excelSupport) {
		super(ActionInfoBuilder.init()
				.withIcon(IconsResource.getImageIcon("copy.icon"))
				.withLabel(GUIResource.getGuiString("action.copy.name"))
				.withTooltip(GUIResource.getGuiString("action.copy.longDescription"))
				.withHelpDescription(
						GUIResource.getGuiString("action.copy.longDescription")).get());
		this.excelSupport = excelSupport;
	}

	@Override
	public void actionPerformed() {
		// All copy work is delegated, so this action holds no data or selection of its own.
		excelSupport.copy();
	}
}
