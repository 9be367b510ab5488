/*
 * Action that exports only the visible data through the given ExcelSupport. Its icon, label,
 * tooltip and help text come from the GUI resources.
 */
package com.brabetor.gui.mo.jtree.actions;

import com.brabetor.client.table.ExcelSupport;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.resources.IconsResource;

public class ExportOnlyVisibleMoAction extends CustomAbstractAction {
	private final ExcelSupport excelAdapter;

	public ExportOnlyVisibleMoAction(ExcelSupport excelAdapter) {
		super(ActionInfoBuilder.init()
				.withIcon(IconsResource.getImageIcon("export.icon"))
				.withLabel(GUIResource.getGuiString("action.export.visible.name"))
				.withTooltip(GUIResource.getGuiString("action.export.visible.longDescription"))
				.withHelpDescription(
						GUIResource.getGuiString("action.export.visible.longDescription")).get());
		this.excelAdapter = excelAdapter;
	}

	@Override
	public void actionPerformed() {
		// Differs from the full export action only in calling exportOnlyVisible and in its
		// resource keys.
		excelAdapter.exportOnlyVisible();
	}
}
