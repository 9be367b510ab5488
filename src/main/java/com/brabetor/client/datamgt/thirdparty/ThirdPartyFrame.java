/*
 * Hosts a ThirdPartyPanel in an internal frame opened with the third-party unit right and screen
 * code. It shows only the Apply button, using the OK button's icon. Initial selection,
 * modification checks and commit are all forwarded to the panel.
 */
package com.brabetor.client.datamgt.thirdparty;

import com.brabetor.attrib.client.resources.ATRResource;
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

public class ThirdPartyFrame extends ATRInternalFrame {

	private final ThirdPartyPanel thirdPartyPanel;

	@FrameBuilder
	public ThirdPartyFrame() {
		this(TechUnitRightType.THIRD_PARTIES, ScreenCodesType.DATA_THIRD_PARTY);
	}

	/**
	 * The superclass call must come first: it supplies moAccess and isRightReadOnly, which the
	 * panel constructor below uses.
	 */
	public ThirdPartyFrame(final ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		setTitle(ATRResource.getString("thirdParty.title"));
		setName(ThirdPartyFrame.class.getName());
		setFrameIcon(IconsResource.getImageIcon("client"));

		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		// Apply takes over the OK button's icon, since OK is hidden.
		getBtApply().setIcon(getBtOk().getIcon());

		this.thirdPartyPanel = new ThirdPartyPanel(moAccess, isRightReadOnly);
		getContentPane().add(thirdPartyPanel, BorderLayout.CENTER);

		// pack lays out the content first; the minimum and preferred sizes are then both set to
		// MAX_DIMENSION.
		pack();

		setMinimumSize(JComponentUtils.MAX_DIMENSION);
	    setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}

	/**
	 * Receives the thirdPartyId frame parameter and passes it unchanged to the panel's
	 * initSelection.
	 */
	@FrameInit
	public void initSelection(@FrameParameter("thirdPartyId") Integer thirdPartyId){
		thirdPartyPanel.initSelection(thirdPartyId);
	}

	/**
	 * Modification state and commit result come entirely from the hosted panel.
	 */
	protected boolean isModified() {
		return thirdPartyPanel.isModified();
	}

	protected boolean commit() {
		return thirdPartyPanel.commit();
	}

}
