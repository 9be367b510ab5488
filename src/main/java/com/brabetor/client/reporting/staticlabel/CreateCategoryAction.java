/*
 * Swing action that asks the user for a name and, unless the prompt returns null, creates a new
 * reporting category in the shared MoSet with a freshly reserved id and that name.
 */
package com.brabetor.client.reporting.staticlabel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.reporting.comment.ReportingCategoryType;
import com.brabetor.resources.IconsResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

@SuppressWarnings ("serial")
class CreateCategoryAction extends AbstractAction {

	private final JComponent parentComponent;
	private final MoSet moSet;
	private final MoAccess moAccess;

	CreateCategoryAction(final JComponent parentComponent, final MoSet moSet, final MoAccess moAccess) {
		this.parentComponent = parentComponent;
		this.moSet = moSet;
		this.moAccess = moAccess;

		// Only an icon and a tooltip are set, with no NAME value.
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.New"));
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		String name = MoGuiUtils.askForANewName(parentComponent, ATRResource.getString("static.Category.name"), null,
				moSet, ReportingCategoryType.INSTANCE, ReportingCategoryType.NAME);
		// A null name ends the action without creating anything.
		if (name != null) {
			createCategory(name);
		}
	}

	private void createCategory(final String categoryName) {
		// A single id is requested from moAccess for the category type and makes up the whole key.
		final Key key = KeyBuilder.init(ReportingCategoryType.INSTANCE)
				.set(ReportingCategoryType.ID, moAccess.getNextId(ReportingCategoryType.INSTANCE, 1))
				.getKey();
		// The object is created under the key first, then its name is written to that same key.
		moSet.create(key);
		moSet.update(key, ReportingCategoryType.NAME, categoryName);
	}
}
