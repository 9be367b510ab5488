/*
 * Internal frame for the GIPS settings that hosts a ReportingCompositeCurrenciesPanel and passes
 * its lifecycle hooks to it. The frame manager builds it through the no-argument constructor, then
 * calls selectComposite with the firmId and compositeId parameters. isModified and commit from the
 * base frame forward to the panel.
 */
package com.brabetor.client.composites.gips.settings;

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

public class ReportingCompositeCurrenciesFrame extends ATRInternalFrame {	
	private final ReportingCompositeCurrenciesPanel reportingCompositeCurrenciesPanel;

	/**
	 * Uses the GIPS settings unit right and screen code.
	 */
	@FrameBuilder
	public ReportingCompositeCurrenciesFrame()
	{
		this(TechUnitRightType.GIPS_SETTINGS, ScreenCodesType.GIPS_SETTINGS);
	}
	
	public ReportingCompositeCurrenciesFrame(final ManagedObject unitRightMo, final ManagedObject codeMo)
	{
		super(unitRightMo, codeMo);
		setTitle(ATRResource.getString("gips.setting"));
		
		
		// Only two buttons stay visible: Apply, relabeled Save, and Cancel, which takes Close's
		// label.
		getBtApply().setVisible(true); 
		getBtOk().setVisible(false); 
		getBtClose().setVisible(false); 
		getBtCancel().setVisible(true);
		getBtApply().setText(ATRResource.getString("button.Save"));
		getBtCancel().setText(getBtClose().getText());
		setFrameIcon(IconsResource.getImageIcon("gipsSetting"));
		
		// moAccess and isRightReadOnly are inherited and set by the super constructor, so the
		// panel can only be created after it has run.
		reportingCompositeCurrenciesPanel = new ReportingCompositeCurrenciesPanel(moAccess, isRightReadOnly);
		getContentPane().add(reportingCompositeCurrenciesPanel, BorderLayout.CENTER);
		// pack runs first, so the frame is laid out at its natural size. The maximal preferred
		// size is set afterward and plays no part in this pack.
		pack();
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}	
	
	@FrameInit 
	public void selectComposite(@FrameParameter("firmId") Integer firmId, @FrameParameter("compositeId") Integer compositeId) {
		reportingCompositeCurrenciesPanel.selectComposite(firmId, compositeId);
	}
	
	@Override
	protected boolean isModified()
	{
		return reportingCompositeCurrenciesPanel.isModified();
	}
	
	/**
	 * Any exception from the panel is shown in an ExceptionDialog and reported as a failed commit
	 * by returning false, instead of propagating.
	 */
	@Override
	protected boolean commit()
	{
		try {
			return reportingCompositeCurrenciesPanel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		}
	}
}
