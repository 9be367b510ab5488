/*
 * Hosts a GenericDisclosureEditPanel in an internal frame and chooses creation or edition mode
 * from whether a comment id is given. The two short constructors delegate to the annotated
 * three-argument constructor, passing null for whichever argument does not apply. The frame
 * forwards its modified-state query and commit to the panel and turns any commit exception into an
 * error dialog.
 */
package com.brabetor.client.reporting.disclosures;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.reporting.disclosures.utils.CommentDefaultLanguage;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Internal frame for managing generic disclosures
 */
public class GenericDisclosureIFrame extends ATRInternalFrame {

	/**
	 * The single panel, created once in the constructor; isModified() and commit() delegate to it.
	 */
	private GenericDisclosureEditPanel genericDisclosurePanel;

	// new comment creation
	public GenericDisclosureIFrame(String defaultLg, ManagedObject unitRightMo) {
		this(null, defaultLg, unitRightMo);
	}

	// comment edition
	public GenericDisclosureIFrame(Integer commentId, ManagedObject unitRightMo) {
		this(commentId, null, unitRightMo);
	}

	/**
	 * constructor for comment management
	 * 
	 * @param commentId
	 *            id of the edited comment, null to create a new one
	 * @param defaultLg
	 *            default language of a new comment
	 * @param unitRightMo
	 */
	@FrameBuilder
	public GenericDisclosureIFrame(@FrameParameter("commentId") Integer commentId,
			@FrameParameter("defaultLg") String defaultLg, @FrameParameter("unitRightMo") ManagedObject unitRightMo) {
		super(unitRightMo);
		setTitle(ATRResource.getString("GenericDisclosure"));
		setFrameIcon(IconsResource.getImageIcon("comment-icon"));

		// The panel is built after the superclass constructor, because it needs the inherited
		// moAccess and isRightReadOnly.
		genericDisclosurePanel = createPanel(commentId, defaultLg);
		getContentPane().add(genericDisclosurePanel, BorderLayout.CENTER);
		setMinimumSize(new Dimension(500, 400));
		setPreferredSize(new Dimension(850, 630));
		pack();
	}

	protected boolean isModified() {
		return genericDisclosurePanel.isModified();
	}

	@Override
	protected boolean commit() {
		// Any exception from the panel's commit is shown to the user and reported as a failed
		// commit (false), so it does not propagate out of the frame.
		try {
			return genericDisclosurePanel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		}
	}

	private GenericDisclosureEditPanel createPanel(Integer commentId, String defaultLg) {
		// A non-null commentId selects edition mode, and defaultLg is then ignored. Otherwise the
		// raw ISO code is wrapped in a CommentDefaultLanguage for creation mode.
		if (commentId != null) {
			return new GenericDisclosureEditPanel(commentId, new MoSelectionHandler(), moAccess, isRightReadOnly);
		} else {
			return new GenericDisclosureEditPanel(new CommentDefaultLanguage(defaultLg, moAccess),
					new MoSelectionHandler(), moAccess, isRightReadOnly);
		}
	}
}
