/*
 * Opens the matrix loader dialog for a configured output path; unlike selection-driven actions, it
 * is enabled regardless of the current selection.
 */
package com.brabetor.client.risk.exante.matrix.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.risk.exante.matrix.management.MatrixLoaderDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.AbstractAction;

public class UploadMatrixAction extends MoAction {

	private final Component parentPanel;
	private final MoDescriptionHandler descriptionHandler;
	private final String matrixOutputPath;

	/**
	 * objectType, selectionHandler and access go only to MoAction; the other arguments are kept
	 * for the dialog.
	 */
	public UploadMatrixAction(Component parentPanel, ObjectType objectType, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, Access access, String matrixOutputPath) {
		super(objectType, selectionHandler, access);
		this.parentPanel = parentPanel;
		this.descriptionHandler = descriptionHandler;
		this.matrixOutputPath = matrixOutputPath;
		putValue(AbstractAction.NAME, ATRResource.getString("uploadMatrix"));
		putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("delivery"));
		putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("uploadMatrix"));
		setEnabled(true);
	}

	@Override
	protected boolean specificallyEnabled() {
		// Returns true whatever is selected.
		return true;
	}

	@Override
	public void actionPerformed() {
		// Each invocation builds a new dialog that receives the output path and description
		// handler given to the constructor; the dialog is centred and sized to 300 by 200 before
		// it is shown.
		MatrixLoaderDialog matrixLoaderDialog = new MatrixLoaderDialog(parentPanel, matrixOutputPath, descriptionHandler);
		GUIUtils.centerWindow(matrixLoaderDialog);
		matrixLoaderDialog.setSize(300, 200);
		matrixLoaderDialog.setVisible(true);
	}
}
