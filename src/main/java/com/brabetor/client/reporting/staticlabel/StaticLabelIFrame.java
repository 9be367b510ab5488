/*
 * Internal frame that hosts StaticLabelPanel for editing static report categories and labels. It
 * configures the inherited buttons and builds the panel with the frame's moAccess and read-only
 * right. Modification checks, commits and item selection are forwarded to that panel.
 */
package com.brabetor.client.reporting.staticlabel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * l'iFrame che gestisce lo screenCode SCREENCODE.DATA_REPORTING_STATIC_CATEGORIES_AND_LABELS
 */
@SuppressWarnings ("serial")
public class StaticLabelIFrame extends ATRInternalFrame {

	private final StaticLabelPanel staticLabelPanel;

	@FrameBuilder
	public StaticLabelIFrame() {
		// The no-argument constructor, marked for the frame builder, fixes the unit right to
		// STATIC_LABELS and the screen code to the static categories and labels entry.
		this(TechUnitRightType.STATIC_LABELS, ScreenCodesType.DATA_REPORTING_STATIC_CATEGORIES_AND_LABELS);
	}
	
	public StaticLabelIFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
		super(unitRightMo, codeMo);

		// Apply and Close stay visible, OK is hidden, and Cancel is removed from the command panel
		// entirely.
		this.getBtApply().setVisible(true);
		this.getBtOk().setVisible(false);
		this.pnCommand.remove(this.btCancel);
		this.getBtClose().setVisible(true);
		
		this.setTitle(ATRResource.getString("static.Label.Category-title"));
		this.setFrameIcon(IconsResource.getImageIcon("staticLabel"));

		// A fresh selection handler is created for each frame, and isRightReadOnly passes the
		// access right into the panel.
		staticLabelPanel = new StaticLabelPanel(this.moAccess, new MoSelectionHandler(), isRightReadOnly);
		getContentPane().add(staticLabelPanel, BorderLayout.CENTER);

		// Packing happens first, then the minimum size becomes 800 by 600 and the preferred size
		// is set to JComponentUtils.MAX_DIMENSION.
		pack();
		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}

	@FrameName
	public static String getFrameName() {
		return "STATIC_LABEL";
	}

	@Override
	protected boolean isModified(){
		return staticLabelPanel.isModified();
	}

	@Override
	protected boolean commit(){
		try {
			return staticLabelPanel.commit();
		} catch (Exception ex) {
			// Any exception from the panel's commit is shown in a dialog and reported as a failed
			// commit by returning false.
			ExceptionDialog.showException(ex);
			return false;
		}
	}

	@FrameInit
	public void selectLabel(final @FrameParameter("itemId") Integer id) {
		staticLabelPanel.selectRepItem(id);
	}

}
