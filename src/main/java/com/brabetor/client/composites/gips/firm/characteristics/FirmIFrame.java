/*
 * Hosts a FirmPanel as the frame's central content and shows Save and Cancel buttons, with OK and
 * Close hidden. isModified and commit pass straight to the panel. On commit, any exception is
 * shown in an ExceptionDialog and reported as a failed commit (false). selectFirm is the
 * @FrameInit entry that receives a "firmId" frame parameter and forwards it to the panel.
 */
package com.brabetor.client.composites.gips.firm.characteristics;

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

public class FirmIFrame extends ATRInternalFrame {

	private final FirmPanel firmPanel;

	@FrameBuilder
	public FirmIFrame() {
		// The no-argument @FrameBuilder constructor fixes the unit right and the screen code to
		// the GIPS firm dashboard values.
		this(TechUnitRightType.GIPS_FIRM_DASHBOARD, ScreenCodesType.GIPS_FIRM_DASHBOARD);
	}

	public FirmIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		setTitle(ATRResource.getString("firm.dashboard.desc"));
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		getBtClose().setVisible(false);
		getBtCancel().setVisible(true);
		getBtApply().setText(ATRResource.getString("button.Save"));
		// The visible Cancel button takes over the hidden Close button's label.
		getBtCancel().setText(getBtClose().getText());
		// moAccess and isRightReadOnly are inherited fields, so the panel can only be built after
		// super(...) has run.
		this.firmPanel = new FirmPanel(moAccess, isRightReadOnly);
		getContentPane().add(firmPanel, BorderLayout.CENTER);
		setFrameIcon(IconsResource.getImageIcon("gipsFirm"));

		pack();
		// The help provider comes from the panel, so the panel must already exist at this point.
		setHelpIDProvider(firmPanel.getHelpIDProvider());

		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}

	protected boolean isModified() {
		return firmPanel.isModified();
	}

	protected boolean commit() {
		try {
			return firmPanel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		}
	}

	@FrameInit
	public void selectFirm(@FrameParameter("firmId") Integer firmId) {
		firmPanel.selectFirm(firmId);
	}
}
