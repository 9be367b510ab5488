/*
 * Internal frame that hosts the audit log panel. The no-argument constructor binds it to the AL01
 * screen's right and code objects, and the frame gets its title and icon from resources.
 * Parameters given to initialiseSelection go straight to the panel's initialize.
 */
package com.brabetor.client.tech.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class AuditLogIFrame extends ATRInternalFrame {
	/**
	 * Field initializers run after the superclass constructor and before init, so the panel
	 * already exists when init adds it; it reads moAccess and isRightReadOnly from the superclass.
	 */
	private final AuditLogPanel auditLogPanel = new AuditLogPanel(moAccess, isRightReadOnly);

	@FrameBuilder
	public AuditLogIFrame() {
		this(ScreenCodeConfig.AL01.getUnitRightType(), ScreenCodeConfig.AL01.getScreenCodeType());
	}

	public AuditLogIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		init();
	}

	void init() {
		setTitle(ATRResource.getString("audit.log"));
		setFrameIcon(IconsResource.getImageIcon("audit.blue.16"));

		getContentPane().add(auditLogPanel, BorderLayout.CENTER);

		pack();
		setHelpIDProvider(auditLogPanel.getHelpIDProvider());

		// The minimum size is set after pack, so the packed size does not take this floor into
		// account.
		setMinimumSize(new Dimension(1000, 630));

		setMaximizable(true);
		setResizable(true);
		setReadOnly(true);
	}

	@FrameInit
	public void initialiseSelection(
			@FrameParameter("entityId") Integer entityId,
			@FrameParameter("entityTypeId") Integer entityTypeId,
			@FrameParameter("fromDate") Date fromDate,
			@FrameParameter("toDate") Date toDate
	) {
		auditLogPanel.initialize(entityId, entityTypeId, fromDate, toDate);
	}

	/**
	 * The frame only displays the log, so it never reports changes and commit returns false.
	 */
	@Override
	protected boolean isModified() {
		return false;
	}

	@Override
	protected boolean commit() {
		return false;
	}
}
