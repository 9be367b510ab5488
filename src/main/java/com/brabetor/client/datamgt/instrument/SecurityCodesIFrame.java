package com.brabetor.client.datamgt.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.instrument.securitycodes.SecurityCodesPanel;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Frame allowing modification of security code references for an instrument.
 *
 *
 */
public class SecurityCodesIFrame extends ATRInternalFrame { //NOSONAR

	/**
	 * Created in the constructor; stays null only if the super constructor calls back into
	 * isModified before construction finishes.
	 */
	private SecurityCodesPanel securityCodePanel = null;


	/**
	 * Default constructor used by the frame builder, with the rights and screen code of IN18.
	 */
	@FrameBuilder
	public SecurityCodesIFrame() {
		this(ScreenCodeConfig.IN18.getUnitRightType(), ScreenCodeConfig.IN18.getScreenCodeType());
	}

	/**
	 * Always configured as screen IN18 with Apply/Cancel buttons; the rights and screen code
	 * objects are passed through to the base frame.
	 */
	public SecurityCodesIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(ScreenCodeConfig.IN18, ButtonConfiguration.APPLY_CANCEL, unitRightMo, codeMo);

		//Setting title.
		setTitle(ATRResource.getString("SecurityCodes.frameTitle"));

		//Creating the main panel and setting it initially with no instruments.
		securityCodePanel = new SecurityCodesPanel(moAccess, isRightReadOnly);
		getContentPane().add(securityCodePanel, BorderLayout.CENTER);

		//Setting default frame size.
		setMinimumSize(new Dimension(600, 400));
		setPreferredSize(new Dimension(700, 600));
		// Packs after the panel and sizes are set so the preferred size of 700x600 is the one
		// applied.
		pack();
	}

	/**
	 * Called by the frame manager with the "instrKey" parameter after construction, so the panel
	 * is already built here.
	 */
	@FrameInit
	public void setInstrument(@FrameParameter("instrKey") Key instrKey) { //NOSONAR
		this.securityCodePanel.setInstrument(instrKey);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isModified() {
		// The null check covers calls made before the panel field is assigned.
		return securityCodePanel != null && this.securityCodePanel.isModified();
	}

	@Override
	protected boolean commit() {
		return securityCodePanel.commit();
	}

}
