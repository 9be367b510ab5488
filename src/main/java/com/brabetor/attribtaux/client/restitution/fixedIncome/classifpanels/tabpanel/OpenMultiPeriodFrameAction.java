/*
 * Swing action that opens the multi-period frame for the result row last selected. It is built
 * from the table object type, model id and table model provider it was given. Name and tooltip
 * share one resource string followed by "...". The constructor registers a selection listener that
 * keeps the action enabled only while a row of the result object type is selected.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.tabpanel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.fixedIncome.RestitutionFIAMultiPeriodFrame;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

class OpenMultiPeriodFrameAction extends CustomAbstractAction {

	private final MoSelectionHandler treeTablesSelectionHandler;
	private final ObjectType resultObjectType;
	private final ObjectType tableObjectType;
	private final Integer modelId;
	private final TableModelInstanceProvider techWrapper;

	OpenMultiPeriodFrameAction(MoSelectionHandler treeTablesSelectionHandler, ObjectType resultObjectType, ObjectType tableObjectType, Integer modelId, TableModelInstanceProvider techWrapper) {
		this.treeTablesSelectionHandler = treeTablesSelectionHandler;
		this.resultObjectType = resultObjectType;

		this.tableObjectType = tableObjectType;
		this.modelId = modelId;
		this.techWrapper = techWrapper;

		putValue(Action.NAME, ATRResource.getString("open.fiaMultiPeriodFrame") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("action.restitution-taux")); //$NON-NLS-1$
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("open.fiaMultiPeriodFrame") + "...");  //$NON-NLS-1$ //$NON-NLS-2$


		// Starts disabled because no selection has been reported yet; the listener below turns it
		// on once a row is picked.
		setEnabled(false);
		treeTablesSelectionHandler.addListener(resultObjectType, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				// A null object means the selection was cleared, which disables the action again.
				setEnabled(mo != null);
			}
		});
	}

	public void actionPerformed() {
		openMultiPeriodFrame();
	}

	private void openMultiPeriodFrame() {
		// Reads the selection at click time rather than keeping the object passed to the listener.
		ManagedObject lastSelectedMo = treeTablesSelectionHandler.getLastSelectedMo(resultObjectType);
		RestitutionFIAMultiPeriodFrame restitutionFIAMultiPeriodFrame = new RestitutionFIAMultiPeriodFrame(lastSelectedMo, tableObjectType, modelId, techWrapper);
		FrameManager.open(restitutionFIAMultiPeriodFrame);
	}
}
