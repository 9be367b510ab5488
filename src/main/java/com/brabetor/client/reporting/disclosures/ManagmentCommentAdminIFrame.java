/*
 * Shows a ManagmentCommentAdminPanel in an internal frame whose only visible button is Close. One
 * constructor uses the unit right and screen code it is given. The other uses fixed
 * management-comment values and preloads the comments of one portfolio at a date. In both
 * constructors init() must run before any panel call and before display(), because init() creates
 * the panel and adds it.
 */
package com.brabetor.client.reporting.disclosures;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class ManagmentCommentAdminIFrame extends ATRInternalFrame {

	private ManagmentCommentAdminPanel commentAdminPanel;

	/**
	 * constructor for comment management
	 */
	public ManagmentCommentAdminIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		init();
		display();
	}

	/**
	 * Constructor used to display a series of comments Associated to one
	 * portfolio at a given date
	 * 
	 */
	public ManagmentCommentAdminIFrame(ManagedObject portfMo, ManagedObject commentMo, Date date) {
		// Uses fixed values for the unit right and screen code instead of taking them from the
		// caller.
		super(TechUnitRightType.MANAGEMENT_ADMIN_COMMENT, ScreenCodesType.DATA_REPORTING_MANAGMENT_COMMENT);
		init();
		// Placed between init(), which creates the panel, and display(), so pack() measures the
		// panel with its comments already loaded.
		commentAdminPanel.loadComments(portfMo, commentMo, date);
		display();
	}

	private void display() {
		setMinimumSize(new Dimension(500, 450));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
		pack();
	}

	/**
	 * Apply, OK and Cancel are hidden, leaving Close as the only action. Close borrows Cancel's
	 * icon.
	 */
	void init() {
		getBtApply().setVisible(false);
		getBtOk().setVisible(false);
		getBtCancel().setVisible(false);
		getBtClose().setVisible(true);
		getBtClose().setIcon(getBtCancel().getIcon());
		setTitle(ATRResource.getString("ManagementComment.Admin"));

		commentAdminPanel = new ManagmentCommentAdminPanel(moAccess, new MoSelectionHandler(), isRightReadOnly);
		getContentPane().add(commentAdminPanel, BorderLayout.CENTER);
	}

	protected boolean isModified() {
		return commentAdminPanel.isModified();
	}

	@Override
	protected boolean commit() {
		// Same policy as the disclosure frame: an exception is shown in a dialog and reported as
		// false.
		try {
			return commentAdminPanel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		}
	}

}
