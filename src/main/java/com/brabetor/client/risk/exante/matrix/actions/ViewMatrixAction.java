/*
 * Opens the matrix management frame for the matrix instance last selected in a tree. The action
 * starts disabled, and a selection listener enables it while a matrix instance is selected.
 * actionPerformed follows the instance's link to its matrix description and resolves portfolio and
 * configuration from it. It passes these to FrameManager with the instance's own period, step,
 * date and simulation flag.
 */
package com.brabetor.client.risk.exante.matrix.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.RiskExAnteMatrixFrameMatrixManagementType;
import com.brabetor.client.risk.exante.matrix.model.AtrskMatrixTreeInstanceType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.risk.AtrskMatrixDescriptionType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class ViewMatrixAction extends MoAction {

	public static final ImageIcon	VIEW_MATRIX_ICON	= IconsResource.getImageIcon("matrix");

	private final MoSet				moSet;

	public ViewMatrixAction(ObjectType objectType, MoSelectionHandler selectionHandler, MoSet moSet, Access access, boolean withLabel) {
		super(objectType, selectionHandler, access);
		this.moSet = moSet;
		if (withLabel) {
			putValue(AbstractAction.NAME, ATRResource.getStringWithEllipse("view.matrix"));
		}
		putValue(AbstractAction.SMALL_ICON, VIEW_MATRIX_ICON);
		putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.matrix"));
		setEnabled(false);

		// Enables the action whenever a matrix instance is selected and disables it when the
		// selection is cleared to null.
		selectionHandler.addListener(AtrskMatrixTreeInstanceType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				setEnabled(mo != null);
			}
		});
	}

	@Override
	protected boolean specificallyEnabled() {
		// Same rule as the listener, read from the handler's last selection.
		return selectionHandler.getLastSelectedMo(AtrskMatrixTreeInstanceType.INSTANCE) != null;
	}

	@Override
	public void actionPerformed() {
		ManagedObject matrixInstanceMo = selectionHandler.getLastSelectedMo(AtrskMatrixTreeInstanceType.INSTANCE);
		if (matrixInstanceMo == null)
			return;
		// If the MATRIX link finds no target in moSet, the action does nothing.
		ManagedObject matrixMo = MoLinkUtils.findTargetMo(matrixInstanceMo, AtrskMatrixTreeInstanceType.MATRIX, moSet);

		if (matrixMo != null) {
			// Portfolio and configuration are looked up by single-field keys built from the
			// description's PORTF_ID and CONFIG_ID; a missing object is passed on as null.
			ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, matrixMo.get(AtrskMatrixDescriptionType.PORTF_ID)));
			ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, matrixMo.get(AtrskMatrixDescriptionType.CONFIG_ID)));
			// Period, step, date and simulation flag come from the instance, not from the
			// description.
			Integer periodId = matrixInstanceMo.get(AtrskMatrixTreeInstanceType.PERIOD_ID);
			Integer stepId = matrixInstanceMo.get(AtrskMatrixTreeInstanceType.STEP_ID);
			Date matrixDate = matrixInstanceMo.get(AtrskMatrixTreeInstanceType.MATRIX_DATE);
			Boolean isSimulation = matrixInstanceMo.get(AtrskMatrixTreeInstanceType.IS_SIMULATION);
			FrameManager.open(RiskExAnteMatrixFrameMatrixManagementType.frameMo(portfMo, configMo, matrixDate, periodId, stepId, isSimulation));
		}
	}

}
