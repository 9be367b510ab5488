/*
 * Internal frame that hosts a DIFormatPanel and hands it the modified check, the save and the
 * initial format selection. The constructor turns the inherited buttons into a Save and Cancel
 * pair, builds the panel from the frame's moAccess and the unit-right MO, and sizes the frame
 * before pack(). The frame manager annotations mark the no-argument constructor as the builder and
 * selectFormat as the init step that receives the formatId parameter.
 */
package com.brabetor.client.di.format;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * DI SourceFormat management frame
 */
public class DIFormatFrame extends ATRInternalFrame {
	
	private final DIFormatPanel panel;

	@FrameBuilder
	public DIFormatFrame() {
		this(TechUnitRightType.IMPORT_STREAM_DEFINITION, ScreenCodesType.DATA_IMPORT_MANAGEMENT);
	}
	
	public DIFormatFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		
		// Apply is reused as the save button and borrows OK's icon, while Cancel takes Close's
		// text; with OK and Close hidden, only Apply and Cancel show.
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		getBtClose().setVisible(false);
		getBtCancel().setVisible(true);
		
		getBtApply().setIcon(getBtOk().getIcon());
		getBtApply().setText(ATRResource.getString("button.Save"));
		
		getBtCancel().setText(getBtClose().getText());
		
		// title
		setTitle(ATRResource.getString("menus.DataImportFormat.name"));
		setFrameIcon(IconsResource.getImageIcon("dataImport"));
		
		panel = new DIFormatPanel(moAccess, unitRightMo);
		getContentPane().add(panel, BorderLayout.CENTER);
		setMinimumSize(new Dimension(860, 630));
		
		// pack() sizes the frame from this preferred size, with the 860 by 630 minimum set just
		// above as the floor.
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
		pack();
		setHelpIDProvider(panel.getHelpIDProvider());
	}

	@Override
	protected boolean isModified() {
		return panel.isModified();
	}

	/**
	 * Any exception thrown by the panel's commit is shown in a dialog and reported as false
	 * instead of propagating.
	 */
	@Override
	protected boolean commit() {
		try {
			return panel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
		}
		return false;
	}

	@FrameInit
	public void selectFormat(@FrameParameter(value = "formatId") final Integer formatId) {
		panel.selectFormat(formatId);
	}
}
