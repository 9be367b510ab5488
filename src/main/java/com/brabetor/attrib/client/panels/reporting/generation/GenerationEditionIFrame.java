/*
 * Internal frame holding a GenerationEditionPanel for one generation key. It rearranges the
 * inherited command buttons into Apply and Close, and hands modified state, commit and disposal to
 * the panel.
 */
package com.brabetor.attrib.client.panels.reporting.generation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class GenerationEditionIFrame extends ATRInternalFrame {
	
	private final GenerationEditionPanel panel;

	@FrameBuilder
	public GenerationEditionIFrame(@FrameParameter("key") Key key,
			@FrameParameter("rightMo") ManagedObject rightMo, @FrameParameter("generationName") String generationName) {
		super(rightMo);
		setTitle(ATRResource.getString("GenerationEdition")+" '"+generationName+"'");
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		// Apply and Close borrow the OK and Cancel icons, and Cancel is removed from the command
		// panel.
		getBtApply().setIcon(getBtOk().getIcon());
		getBtClose().setIcon(getBtCancel().getIcon());
		pnCommand.remove(btCancel);
		getBtClose().setVisible(true);
		setFrameIcon(IconsResource.getImageIcon("generation"));

		// A fresh MoSelectionHandler keeps this panel's selections apart from other frames.
		panel = new GenerationEditionPanel(moAccess, key, new MoSelectionHandler());
		getContentPane().add(panel, BorderLayout.CENTER);
		pack();
		setMinimumSize(new Dimension(800, 400));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}
	
	@Override
	protected boolean isModified() {
		return panel.isModified();
	}

	/**
	 * Exceptions are shown in a dialog and reported as a failed commit instead of being
	 * propagated.
	 */
	@Override
	protected boolean commit() {
		try {
			return panel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		}
	}
	
	@Override
	public void dispose() {
		// The panel is released before the frame itself.
		panel.dispose();
		super.dispose();
	}

}
