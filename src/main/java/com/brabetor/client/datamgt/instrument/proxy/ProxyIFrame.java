/*
 * Hosts either a proxy creation panel or a proxy modification panel, depending on which @FrameInit
 * method the frame manager calls. Construction only registers a close listener. The panel is built
 * later, inside whichever init method runs. isModified and commit delegate to that panel, so they
 * may only be called after one init method has set it. When the frame closes, it asks the admin
 * proxy frame, if that frame is open, to reload its proxies.
 */
package com.brabetor.client.datamgt.instrument.proxy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.instrument.AdminProxyIFrame;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.instrument.InstrProxyType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Master ProxyIFrame allowing to create or edit proxies used by Instruments based on their Id.
 */
public class ProxyIFrame extends ATRInternalFrame {

	private AbstractProxyPanel proxyPanel;

	@FrameBuilder()
	public ProxyIFrame() {

		this(TechUnitRightType.INSTRUMENT_PROXY);
	}

	public ProxyIFrame(ManagedObject unitRightMo) {

		super(unitRightMo);
		createLayout();
	}

	/**
	 * The panel is added and packed before selectSourceInstrument runs. If srcInstrId matches no
	 * instrument, the source selection is cleared instead, and the new proxy record is selected
	 * either way.
	 */
	@FrameInit(qualifier = "ProxyFrameCreation")
	public void initForCreation(@FrameParameter(value = "moAccess") MoAccess moAccess,
			@FrameParameter(value = "sourceMoSet") MoSet sourceMoSet,
			@FrameParameter(value = "srcInstrId") Integer srcInstrId,
			@FrameParameter(value = "selectedDate") Date selectedDate
	) {
		//Building Panel
		this.proxyPanel = new ProxyCreationPanel(moAccess, sourceMoSet, selectedDate, this.isRightReadOnly);

		//Displaying Panel
		display();

		//Select object in source panel
		((ProxyCreationPanel) this.proxyPanel).selectSourceInstrument(srcInstrId);

		//Display good title
		this.setTitle(ATRResource.getString("Proxy.add"));
	}

	/**
	 * No source selection is made here; srcInstrId goes straight to the modification panel's
	 * constructor.
	 */
	@FrameInit(qualifier = "ProxyFrameEdition")
	public void initForModification(@FrameParameter(value = "moAccess") MoAccess moAccess,
			@FrameParameter(value = "sourceMoSet") MoSet sourceMoSet,
			@FrameParameter(value = "srcInstrId") Integer srcInstrId,
			@FrameParameter(value = "selectedDate") Date selectedDate,
			@FrameParameter(value = "proxyKey") Key proxyKey
	) {

		//Building Panel
		this.proxyPanel = new ProxyModificationPanel(moAccess, sourceMoSet, srcInstrId, selectedDate, proxyKey, this.isRightReadOnly);

		//Displaying Panel
		display();

		//Display good title
		this.setTitle(ATRResource.getString("Proxy.edit") + " [" + proxyKey.getValue((Field) InstrProxyType.ID) + "]");
	}

	private void display() {

		//Display Panel
		this.getContentPane().add(this.proxyPanel, BorderLayout.CENTER);

		pack();
		// pack sizes the frame from the panel first; the minimum then keeps it from shrinking
		// below 800 by 600.
		setMinimumSize(new Dimension(800,600));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}

	private void createLayout() {

        this.registerListeners();
	}

	protected boolean isModified() {
		// Requires proxyPanel to be set by initForCreation or initForModification first.
		return this.proxyPanel.isModified();
	}

	protected boolean commit() {
		return this.proxyPanel.commit();
	}

	private void registerListeners() {

		// Refresh Proxy Table after closing
		this.addInternalFrameListener(new InternalFrameAdapter() {

			// Runs once the frame is closed, whether or not changes were saved.
			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				AdminProxyIFrame adminIFrame = (AdminProxyIFrame) FrameManager.findFrame("ADMIN_PROXY_ACTION");
				// findFrame returns null when no frame is registered under that key, in which case
				// nothing is reloaded.
				if (adminIFrame != null) {
					adminIFrame.reloadInstrProxies();
				}
			}
		});
	}
}
