/*
 * Shows DisclosureFootNoteAssociationTransposedViewPanel in a frame whose only button is Cancel,
 * labelled like Close; isModified and commit still go to the panel, with save exceptions shown in
 * a dialog.
 */
package com.brabetor.client.reporting.commentaries.disclosurefootnote;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

public class DisclosureFootNoteTransposedViewFrame extends ATRInternalFrame {

	private final DisclosureFootNoteAssociationTransposedViewPanel disclosureFootNoteAssociationTransposedViewPanel;

	public DisclosureFootNoteTransposedViewFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		setTitle(ATRResource.getString("Disclosures-and-Footnotes.usages"));
		// The component name reuses the association frame's resource key, while the title uses its
		// own.
		setName(ATRResource.getString("comments.association.title"));
		// Apply is hidden too, so this frame offers no save button.
		getBtApply().setVisible(false);
		getBtOk().setVisible(false);
		getBtClose().setVisible(false);
		getBtCancel().setVisible(true);
		getBtCancel().setText(getBtClose().getText());
		setFrameIcon(IconsResource.getImageIcon("Disclosures-and-Footnotes.usages"));
		disclosureFootNoteAssociationTransposedViewPanel = new DisclosureFootNoteAssociationTransposedViewPanel(moAccess);
		getContentPane().add(disclosureFootNoteAssociationTransposedViewPanel, BorderLayout.CENTER);
		pack();
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}

	@Override
	protected boolean isModified() {
		return disclosureFootNoteAssociationTransposedViewPanel.isModified();
	}

	@Override
	protected boolean commit() {
		try {
			return disclosureFootNoteAssociationTransposedViewPanel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		}
	}
}
