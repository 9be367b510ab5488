/*
 * Internal frame that shows a `SessionAdministrationPanel`, built from the inherited `moAccess`,
 * in its centre. Nothing is edited here: the OK button is hidden, cancel is relabelled Close, and
 * `isModified` and `commit` both return false.
 */
package com.brabetor.client.tech.session;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Internal frame managing database sessions administration.
 *
 */
public class SessionAdministrationFrame extends ATRInternalFrame {

	/**
	 * Constructor.
	 */
	public SessionAdministrationFrame(final ManagedObject unitRightsMO,
			final ManagedObject functionMO) {
		super(unitRightsMO, functionMO);
		setTitle(ATRResource.getString("administration.session"));
		// The panel runs its loading and layout inside its constructor, so the frame has the
		// filled table before `pack` runs.
		final SessionAdministrationPanel sessionAdministrationPanel = new SessionAdministrationPanel(moAccess);
		getContentPane().add(sessionAdministrationPanel, BorderLayout.CENTER);
		setMaximizable(true);
		setResizable(true);
		pack();

		setFrameIcon(IconsResource.getImageIcon("Icon.Administration"));
		btCancel.setText(ATRResource.getString("button.Close"));
		btOk.setVisible(false);
		// These sizes are set after `pack()`, so the packed size comes from the panel's layout;
		// they only bound later layout and resizing.
		setPreferredSize(new Dimension(500, 300));
		setMinimumSize(new Dimension(500, 300));
	}

	@Override
	protected boolean isModified() {
		return false;
	}

	@Override
	protected boolean commit() {
		return false;
	}

}
