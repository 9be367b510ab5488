/*
 * Puts a SystemParametersPanel inside an internal frame for viewing system parameters. The
 * no-argument constructor passes the tool's right and screen code to the main constructor. That
 * constructor builds the panel from the inherited moAccess and marks the frame read-only, so
 * isModified and commit return false.
 */
package com.brabetor.client.tech.params;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ParametersIFrame extends ATRInternalFrame {
	
	public ParametersIFrame() {
		this(TechUnitRightType.TOOLS_VIEW_SYSTEM_PARAMETERS, ScreenCodesType.TOOLS_VIEW_SYSTEM_PARAMETERS);
	}
	
	public ParametersIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		SystemParametersPanel panel = new SystemParametersPanel(moAccess);
		
		setTitle(ATRResource.getString("menu.viewSystemParameters"));
		setFrameIcon(IconsResource.getImageIcon("action.running"));
		
		getContentPane().add(panel, BorderLayout.CENTER);
		
		setReadOnly(true);
		
		pack();
		// Set after pack, so the packed size comes from the panel's preferred size and this only
		// stops the frame from shrinking below 800 by 600.
		setMinimumSize(new Dimension(800, 600));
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
