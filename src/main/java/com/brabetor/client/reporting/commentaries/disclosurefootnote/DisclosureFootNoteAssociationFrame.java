/*
 * Internal frame hosting DisclosureFootNoteAssociationMainPanel as a Save/Cancel editor;
 * modification checks and saves go to the panel, and save exceptions are shown in a dialog and
 * turned into a false result.
 */
package com.brabetor.client.reporting.commentaries.disclosurefootnote;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

public class DisclosureFootNoteAssociationFrame extends ATRInternalFrame {

	private final DisclosureFootNoteAssociationMainPanel disclosureFootNoteAssociationMainPanel;

	/**
	 * Frame-manager entry point using the fixed disclosures and footnotes management right and the
	 * association screen code.
	 */
	@FrameBuilder
	public DisclosureFootNoteAssociationFrame() {
		this(TechUnitRightType.DISCLOSURES_FOOTNOTES_MANAGEMENT,  ScreenCodesType.DISCLOSURES_FOOTNOTES_ASSOCIATION);
	}

	/**
	 * Title and component name both come from the same resource key.
	 */
	public DisclosureFootNoteAssociationFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		setTitle(ATRResource.getString("comments.association.title"));
		setName(ATRResource.getString("comments.association.title"));
		// Apply is relabelled Save with OK's icon, Cancel shows Close's text, and OK and Close are
		// hidden.
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		getBtClose().setVisible(false);
		getBtCancel().setVisible(true);
		getBtApply().setIcon(getBtOk().getIcon());
		getBtApply().setText(ATRResource.getString("button.Save"));
		getBtCancel().setText(getBtClose().getText());
		setFrameIcon(IconsResource.getImageIcon("commentary.assoc"));
		disclosureFootNoteAssociationMainPanel = new DisclosureFootNoteAssociationMainPanel(moAccess, isRightReadOnly);
		getContentPane().add(disclosureFootNoteAssociationMainPanel, BorderLayout.CENTER);
		// pack runs before the preferred size is set to MAX_DIMENSION, so the first layout uses
		// the panel's own size.
		pack();
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}

	/**
	 * A fixed name, unlike CommentariesManagementFrame, whose name varies with the commentary
	 * type.
	 */
	public static String getFrameName() {
		return "DISCLOSURES_FOOTNOTES_ASSOCIATION";
	}

	@Override
	protected boolean isModified() {
		return disclosureFootNoteAssociationMainPanel.isModified();
	}

	@Override
	protected boolean commit() {
		try {
			return disclosureFootNoteAssociationMainPanel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		}
	}
}
