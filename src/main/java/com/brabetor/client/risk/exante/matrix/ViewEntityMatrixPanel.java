/*
 * Abstract base for the matrix views, holding the state they share. This includes data access
 * handles, the user selection provider, the period, step and simulation choice set by
 * initialiseSelection, and matrixEntityPanel, whose contents are swapped between a progress
 * indicator and results. Subclasses supply getMoOperationContext to build a request and
 * stopGlassPaneAndDisplayResult to stop the indicator started by startGlassPane and show the
 * outcome.
 */
package com.brabetor.client.risk.exante.matrix;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.operations.MoOperationContext;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Dimension;

import javax.swing.JPanel;

abstract public class ViewEntityMatrixPanel extends JPanel {
	
	final MoSet moSet;
	final MoAccess moAccess;

	final MoSelectionHandler selectionHandler;
    final MoDescriptionHandler descriptionHandler;

    final boolean isReadOnly;
	final UserSelectionProvider  userSelectionProvider;
	
	// selection data
	boolean isSimulation;
	Integer periodId;
	Integer calculationStepId;
	
	JMoEditorFactory editorFactory;
    final JPanel matrixEntityPanel;
    final InfiniteProgressPanel glassPane;
    MatrixPanel matrixPanel;

   	final static int MATRIX_MAX_SIZE = 2000;

	ViewEntityMatrixPanel(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isReadOnly, UserSelectionProvider userSelectionProvider) {
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		
		this.userSelectionProvider = userSelectionProvider;
		this.isReadOnly = isReadOnly;

		matrixEntityPanel = new JPanel();
		glassPane = new InfiniteProgressPanel();
	}
	
	protected abstract void stopGlassPaneAndDisplayResult(MoOperationContext context);
	
	protected abstract MoOperationContext getMoOperationContext();
	
	void startGlassPane() {
		// Sizes the indicator to the current result area so it covers the same space as the
		// content it replaces, then clears that area before adding it.
		Dimension size = matrixEntityPanel.getSize();
		glassPane.setSize(size);
		glassPane.setPreferredSize(size);
		glassPane.start();
		matrixEntityPanel.removeAll();
		matrixEntityPanel.add(glassPane);
	}

	public void initialiseSelection(boolean simulation, Integer periodId, Integer calculationStepId) {
		this.isSimulation = simulation;
		this.periodId = periodId;
		this.calculationStepId = calculationStepId;
	}

}
