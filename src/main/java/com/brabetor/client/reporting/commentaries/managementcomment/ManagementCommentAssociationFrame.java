/*
 * Internal frame that hosts ManagementCommentAssociationMainPanel and turns the inherited button
 * bar into Save and Cancel. The no-argument constructor, marked @FrameBuilder, fixes the
 * MANAGEMENT_COMMENTS unit right and screen code. The panel receives the superclass's moAccess and
 * isRightReadOnly, and the frame's isModified and commit calls go straight to the panel.
 */
package com.brabetor.client.reporting.commentaries.managementcomment;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

public class ManagementCommentAssociationFrame extends ATRInternalFrame {
	
	private final ManagementCommentAssociationMainPanel managementCommentAssociationPanel;
	
	@FrameBuilder
	public ManagementCommentAssociationFrame() {
		this(TechUnitRightType.MANAGEMENT_COMMENTS, ScreenCodesType.MANAGEMENT_COMMENTS);
	}
	
	public ManagementCommentAssociationFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		// OK and Close are hidden but still serve as sources: Apply takes OK's icon and becomes
		// Save, and Cancel takes Close's label.
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		getBtClose().setVisible(false);
		getBtCancel().setVisible(true);
		getBtApply().setIcon(getBtOk().getIcon());
		getBtApply().setText(ATRResource.getString("button.Save"));
		getBtCancel().setText(getBtClose().getText());
		
		// Created after super(...) has run, so the inherited moAccess and isRightReadOnly are
		// available.
		managementCommentAssociationPanel = new ManagementCommentAssociationMainPanel(moAccess, isRightReadOnly);
		
		getContentPane().add(managementCommentAssociationPanel, BorderLayout.CENTER);
		setTitle(ATRResource.getString("mgt.comment.create.assoc.title"));
		setFrameIcon(IconsResource.getImageIcon("commentary.assoc.comment"));
		pack();
		
		// Set after pack(), so the packed size comes from the content rather than from
		// MAX_DIMENSION.
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}

	@FrameName
	public static String getFrameName() {
		return "MANAGEMENT_COMMENTS";
	}
	
	protected boolean isModified() {
		return managementCommentAssociationPanel.isModified();
	}

	/**
	 * Any exception from the panel's commit is shown in an ExceptionDialog and reported as a
	 * failed commit by returning false.
	 */
	protected boolean commit() {
		try {
			return managementCommentAssociationPanel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		}
	}
	
}
