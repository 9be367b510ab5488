/*
 * Hosts the simulation panel in an internal frame whose only visible button is cancel, relabelled
 * with the close button's text. The frame manager's init call passes a period setting id and a set
 * of objects. These are forwarded to the panel, which loads them, selects the setting and runs the
 * simulation.
 */
package com.brabetor.client.datamgt.period.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class PeriodManagementSimulationFrame extends ATRInternalFrame {

	private final PeriodManagementSimuPanel panel;

	/**
	 * Used by the frame builder, with the period-management right and the simulation screen code.
	 */
	@FrameBuilder
	public PeriodManagementSimulationFrame() {
		this(TechUnitRightType.PERIOD_MANAGEMENT, ScreenCodesType.PERIOD_MANAGEMENT_SIMU);
	}

	public PeriodManagementSimulationFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		super(unitRightMo, screenCodeMo);
		// Desactivation des boutons Appliquer, OK et fermer
		getBtApply().setVisible(false);
		getBtOk().setVisible(false);
		getBtClose().setVisible(false);
		getBtCancel().setVisible(true);
		// Modification du nom du bouton annuler
		getBtCancel().setText(getBtClose().getText());
		setTitle(ATRResource.getString("menus.periodManagement.simu"));
		setFrameIcon(IconsResource.getImageIcon("period.settings.simulation"));

		// Built after super, which supplies moAccess and isRightReadOnly.
		panel = new PeriodManagementSimuPanel(this.moAccess, this.isRightReadOnly);
		getContentPane().add(panel, BorderLayout.CENTER);
		setMinimumSize(new Dimension(860, 630));
		setPreferredSize(new Dimension(1200, 630));
		pack();
	}

	/**
	 * Nothing to save, so the frame never reports pending changes.
	 */
	protected boolean isModified() {
		return false;
	}

	protected boolean commit() {
		return true;
	}

	@FrameInit
	public void selectPeriodSetting(@FrameParameter("periodSettingId") Integer periodSettingId,
									@FrameParameter("moSet") MoSet moSet) {
		panel.init(periodSettingId, moSet);
	}

}
