/*
 * Edits gross-return settings in an internal frame where a visible Apply button takes the place of
 * the hidden OK button. Change detection and saving are delegated to the settings panel, which is
 * built read-only when the user's right is read-only. A failing save is shown in an exception
 * dialog and reported as not committed.
 */
package com.brabetor.client.totalreturn.externalperf.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.totalreturn.externalperf.settings.GrossReturnSettingPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class GrossReturnSettingIFrame extends ATRInternalFrame {


	private final GrossReturnSettingPanel grossReturnsSettingPanel;

	public GrossReturnSettingIFrame() {
		this(TechUnitRightType.GROSS_RETURN_SETTINGS, ScreenCodesType.GROSS_RETURN_SETTINGS);
	}

	public GrossReturnSettingIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		// Apply borrows the OK icon so it reads as the confirm action while OK stays hidden.
		getBtApply().setIcon(getBtOk().getIcon());
		setTitle(ATRResource.getString("grossReturns.title"));
		grossReturnsSettingPanel = new GrossReturnSettingPanel(moAccess, isRightReadOnly);
		getContentPane().add(grossReturnsSettingPanel, BorderLayout.CENTER);
		setPreferredSize(new Dimension(600, 500));
		pack();
	}
	
	@Override
	protected boolean isModified() {
		return grossReturnsSettingPanel.isModified();
	}

	@Override
	protected boolean commit() {		
		// Any exception from the panel's commit is caught here, so callers only ever see false on
		// failure.
		try {
			return grossReturnsSettingPanel.commit();
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		}
	}

}
