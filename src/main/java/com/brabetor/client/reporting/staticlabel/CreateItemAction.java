/*
 * Swing action that prompts for a name and, when one is returned, adds a reporting item to the
 * shared MoSet under a newly reserved id with that name.
 */
package com.brabetor.client.reporting.staticlabel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.reporting.comment.ReportingItemType;
import com.brabetor.resources.IconsResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

@SuppressWarnings ("serial")
class CreateItemAction extends AbstractAction {

	private final JComponent parentComponent;
	private final MoSet moSet;
	private final MoAccess moAccess;

	CreateItemAction(final JComponent parentComponent, final MoSet moSet, final MoAccess moAccess) {
		this.parentComponent = parentComponent;
		this.moSet = moSet;
		this.moAccess = moAccess;

		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.New"));
		// Unlike the category action, this one also carries a visible label: the New text followed
		// by an ellipsis, marking that a dialog follows.
		putValue(Action.NAME, ATRResource.getString("button.New") + "...");
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		String name = MoGuiUtils.askForANewName(parentComponent, ATRResource.getString("static.Label.name"), null,
				moSet, ReportingItemType.INSTANCE, ReportingItemType.NAME);
		// A null answer leaves the set unchanged.
		if (name != null) {
			createItem(name);
		}
	}

	private void createItem(final String itemName) {
		// The key holds only the id, one value reserved through moAccess.getNextId for the item
		// type.
		final Key key = KeyBuilder.init(ReportingItemType.INSTANCE)
				.set(ReportingItemType.ID, moAccess.getNextId(ReportingItemType.INSTANCE, 1))
				.getKey();
		// Creation comes before the name update, and both use the same key.
		moSet.create(key);
		moSet.update(key, ReportingItemType.NAME, itemName);
	}
}
