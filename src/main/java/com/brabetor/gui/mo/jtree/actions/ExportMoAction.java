/*
 * Action that exports data through the given ExcelSupport. Its icon, label, tooltip and help text
 * come from the GUI resources.
 */
package com.brabetor.gui.mo.jtree.actions;

import com.brabetor.client.table.ExcelSupport;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.resources.IconsResource;

public class ExportMoAction extends CustomAbstractAction {
	private final ExcelSupport excelAdapter;

	public ExportMoAction(ExcelSupport excelAdapter) {
		super(ActionInfoBuilder.init()
				.withIcon(IconsResource.getImageIcon("export.icon"))
				.withLabel(GUIResource.getGuiString("action.export.name"))
				.withTooltip(GUIResource.getGuiString("action.export.longDescription"))
				.withHelpDescription(
						GUIResource.getGuiString("action.export.longDescription")).get());
		this.excelAdapter = excelAdapter;
	}

	@Override
	public void actionPerformed() {
		// All export work is delegated, so this action holds no data or selection of its own.
		excelAdapter.export();
	}
}
