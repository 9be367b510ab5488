/*
 * Action that adds an instance under the root model selected in the shared selection handler, by
 * opening the modal add dialog and then refreshing and revealing the result in the panel's tree.
 * It starts disabled and a listener enables it only while a root row is selected, matching
 * specificallyEnabled.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.resources.IconsResource;

import java.awt.Frame;

import javax.swing.SwingUtilities;

class AddTableModelInstanceAction extends MoAction {


	private final MoSet moSet;
	private final MoSelectionHandler moSelectionHandler;
	private final MoAccess moAccess;
	private final TableModelInstancePanel tableModelInstancePanel;


	AddTableModelInstanceAction(MoSet moSet, MoSelectionHandler moSelectionHandler, MoAccess moAccess,
								TableModelInstancePanel tableModelInstancePanel, Access access) {
		super(TableModelInstancePanel.TableModelRootType.INSTANCE, moSelectionHandler, access);
		this.moSet = moSet;
		this.moSelectionHandler = moSelectionHandler;
		this.moAccess = moAccess;
		this.tableModelInstancePanel = tableModelInstancePanel;
		putValue(NAME, ATRResource.getString("button.New"));
		putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
		putValue(SHORT_DESCRIPTION, ATRResource.getString("button.New"));
		putValue(LONG_DESCRIPTION, ATRResource.getString("button.New"));

		// Keeps the enabled state in step with the root selection: selecting a root enables it,
		// clearing the selection (null) disables it.
		moSelectionHandler.addListener(TableModelInstancePanel.TableModelRootType.INSTANCE,
				new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				AddTableModelInstanceAction.this.setEnabled(mo != null);
			}
		});
		setEnabled(false);
	}

	@Override
	public void actionPerformed() {
		ManagedObject lastRootMo =
				moSelectionHandler.getLastSelectedMo(TableModelInstancePanel.TableModelRootType.INSTANCE);
		if (lastRootMo != null) {
			Frame frame = (Frame) SwingUtilities.getRoot(tableModelInstancePanel);
			AddInstanceActionDialog addInstanceActionDialog =
					new AddInstanceActionDialog(lastRootMo, null, moSet, moAccess, frame);
			addInstanceActionDialog.setModal(true);
			addInstanceActionDialog.setSize(400, 300);
			GUIUtils.centerWindow(addInstanceActionDialog);
			// Blocks until the modal dialog closes; the tree is then refreshed, and the returned
			// key, which is null after a cancel, is passed unchanged to ensureInstanceIsVisible
			// and selectPath.
			addInstanceActionDialog.setVisible(true);
			tableModelInstancePanel.refreshTree();

			Key createInstanceKey = addInstanceActionDialog.getCreateInstanceKey();
			tableModelInstancePanel.ensureInstanceIsVisible(createInstanceKey);
			tableModelInstancePanel.selectPath(createInstanceKey);
		}
	}

	@Override
	protected boolean specificallyEnabled() {
		// Uses the handler inherited from MoAction, the same one handed to the super constructor.
		ManagedObject mo = selectionHandler.getLastSelectedMo(TableModelInstancePanel.TableModelRootType.INSTANCE);
		return mo != null;
	}
}
