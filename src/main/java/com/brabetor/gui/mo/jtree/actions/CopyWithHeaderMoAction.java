/*
 * Action that copies data including a header through the given ExcelSupport. Its icon, label,
 * tooltip and help text come from the GUI resources.
 */
package com.brabetor.gui.mo.jtree.actions;

import com.brabetor.client.table.ExcelSupport;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.resources.IconsResource;

public class CopyWithHeaderMoAction extends CustomAbstractAction {
	private final ExcelSupport excelSupport;

	public CopyWithHeaderMoAction(ExcelSupport excelSupport) {
		super(ActionInfoBuilder.init()
				.withIcon(IconsResource.getImageIcon("copy.icon"))
				.withLabel(GUIResource.getGuiString("action.copyWithHeader.name"))
				.withTooltip(GUIResource.getGuiString("action.copyWithHeader.longDescription"))
				.withHelpDescription(
						GUIResource.getGuiString("action.copyWithHeader.longDescription")).get());
		this.excelSupport = excelSupport;
	}

	@Override
	public void actionPerformed() {
		// Differs from the plain copy action only in calling copyWithHeader; the tooltip and help
		// description share one resource key.
		excelSupport.copyWithHeader();
	}
}
