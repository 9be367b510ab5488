/*
 * Hosts a CommentariesMainPanel for one CommentaryType in a Save/Cancel internal frame. The frame
 * manager builds it from a commentaryType parameter and may then call select to focus a category
 * or a comment, while menus go through the nested Builder. Modification checks and saves go
 * straight to the panel.
 */
package com.brabetor.client.reporting.commentaries.disclosurefootnote;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.reporting.commentaries.CommentariesMainPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

public class CommentariesManagementFrame extends ATRInternalFrame {
	
	private final CommentariesMainPanel commentariesMainPanel;

	/**
	 * Both the right and the screen-code objects come from the type, so callers pass only the
	 * type.
	 */
	@FrameBuilder
	public CommentariesManagementFrame(@FrameParameter("commentaryType") CommentaryType type) {
	    this(type.getRightMo(), type.getScreenCodeMo(), type);
    }

	private CommentariesManagementFrame(ManagedObject unitRightMo, ManagedObject codeMo, CommentaryType type) {
		super(unitRightMo, codeMo);
		// Apply becomes Save with OK's icon, Cancel takes Close's text, and OK and Close are
		// hidden.
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		getBtClose().setVisible(false);
		getBtCancel().setVisible(true);
		getBtApply().setIcon(getBtOk().getIcon());
		getBtApply().setText(ATRResource.getString("button.Save"));
		getBtCancel().setText(getBtClose().getText());
		commentariesMainPanel = new CommentariesMainPanel(moAccess, isRightReadOnly, type);
		getContentPane().add(commentariesMainPanel, BorderLayout.CENTER);
		setTitle(type.getTitle());
		setFrameIcon(type.getCategoryTypeIcon());
		// pack runs before the preferred size is overridden, so the first layout follows the
		// panel's own size.
		pack();
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}

	/**
	 * Category wins when both ids are given; with both null nothing is selected.
	 */
	@FrameInit
	public void select(@FrameParameter("disclosureId") Integer disclosureId, @FrameParameter("categoryId") Integer categoryId) {
		if (categoryId != null) {
			commentariesMainPanel.selectCategory(categoryId);
		} else if (disclosureId != null) {
			commentariesMainPanel.selectComment(disclosureId);
		}
	}
	
	/**
	 * Uses the type's string form, so each type gets its own name; getContext reuses it.
	 */
	public static String getFrameName(@FrameParameter("commentaryType") CommentaryType type) {
		return "GIPS_DISCLOSURES_CREATION_" + type;
	}

	@Override
	protected boolean isModified() {
		return commentariesMainPanel.isModified();
	}

	/**
	 * Exceptions are shown to the user and become false, so the caller sees a failed save rather
	 * than a throw.
	 */
	@Override
	protected boolean commit() {
		try {
			return commentariesMainPanel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		}
	} 
	
	/**
	 * Fixes the type up front; create ignores the context and listener and uses the supplied right
	 * and screen code.
	 */
	public static class Builder implements com.brabetor.gui.menus.FrameBuilder {
		
		private final CommentaryType type;
		 
		Builder(CommentaryType type) {
			this.type = type;
		}
		
		public static Builder initForDisclosuresAndFootNotes() {
			return new Builder(CommentaryType.DISCLOSURE_AND_FOOT_NOTE);
		}

		public static Builder initForGIPSDisclosures() {
			return new Builder(CommentaryType.GIPS_DISCLOSURE);
		}

		public static Builder initForManagementComments() {
			return new Builder(CommentaryType.MANAGEMENT_COMMENT);
		}

		public static Builder init(CommentaryType type) {
			return new Builder(type);
		}

		@Override
		public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, Context context, ActionListener actionListener) throws Exception {
			return new CommentariesManagementFrame(unitRight, screenCode, type);
		}

		@Override
		public Context getContext() {
			return new SimpleContext(getFrameName(type));
		}

		@Override
		public void updatePreviouslyOpened(JInternalFrame frame) {
		}
		
	}
}
