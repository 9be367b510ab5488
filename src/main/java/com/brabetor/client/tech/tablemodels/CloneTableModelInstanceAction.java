/*
 * Action that copies the selected table model instance by opening the add dialog for its root
 * model with the instance's XML as the starting definition. It finds the root row whose NAME
 * equals the instance's MODEL_NAME. After the modal dialog closes it refreshes the tree and
 * reveals the new instance, as the add action does. It is enabled only while an instance is
 * selected, through a selection listener and specificallyEnabled.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.awt.Frame;

import javax.swing.SwingUtilities;

class CloneTableModelInstanceAction extends MoAction {
	private final MoSet moSet;
	private final MoSelectionHandler moSelectionHandler;
	private final MoAccess moAccess;
	private final TableModelInstancePanel tableModelInstancePanel;

	CloneTableModelInstanceAction(MoSet moSet, MoSelectionHandler moSelectionHandler, MoAccess moAccess,
								  TableModelInstancePanel tableModelInstancePanel, Access access) {
		super(TableModelInstanceType.INSTANCE, moSelectionHandler, access);
		this.moSet = moSet;
		this.moSelectionHandler = moSelectionHandler;
		this.moAccess = moAccess;
		this.tableModelInstancePanel = tableModelInstancePanel;

		putValue(NAME, ATRResource.getString("Copy"));
		putValue(SMALL_ICON, IconsResource.getImageIcon("copy.icon"));
		putValue(SHORT_DESCRIPTION, ATRResource.getString("Copy"));
		putValue(LONG_DESCRIPTION, ATRResource.getString("Copy"));

		// Tracks instance selection, not root selection: selecting an instance enables the copy,
		// clearing it disables it.
		moSelectionHandler.addListener(TableModelInstanceType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				CloneTableModelInstanceAction.this.setEnabled(mo != null);
			}
		});

		setEnabled(false);
	}

	@Override
	public void actionPerformed() {

		ManagedObject instanceMo = moSelectionHandler.getLastSelectedMo(TableModelInstanceType.INSTANCE);

		if (instanceMo != null) {
			Frame frame = (Frame) SwingUtilities.getRoot(tableModelInstancePanel);

			// The dialog needs the root row, not the instance, so it is looked up by matching the
			// root NAME against the instance's MODEL_NAME.
			MoList rootMos = moSet.find(TableModelInstancePanel.TableModelRootType.INSTANCE,
					TableModelInstancePanel.TableModelRootType.NAME,
					instanceMo.get(TableModelInstanceType.MODEL_NAME));

			// With no matching root the action does nothing and shows no message.
			if (rootMos.isEmpty()) {
				return;
			}

			ManagedObject rootMo = rootMos.getFirstOrNull();

			// Only the XML is carried over; the dialog still gives the copy a new id, the
			// placeholder code, default language names and an unset default flag.
			String xmlToCopy = instanceMo.get(TableModelInstanceType.XML);

			AddInstanceActionDialog addInstanceActionDialog =
					new AddInstanceActionDialog(rootMo, xmlToCopy, moSet, moAccess, frame);
			addInstanceActionDialog.setModal(true);
			addInstanceActionDialog.setSize(400, 300);
			GUIUtils.centerWindow(addInstanceActionDialog);
			// Modal, so this waits for the dialog; after a cancel the key read below is null.
			addInstanceActionDialog.setVisible(true);
			tableModelInstancePanel.refreshTree();

			Key createInstanceKey = addInstanceActionDialog.getCreateInstanceKey();
			tableModelInstancePanel.ensureInstanceIsVisible(createInstanceKey);
			tableModelInstancePanel.selectPath(createInstanceKey);

		}
	}

	@Override
	protected boolean specificallyEnabled() {
		ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(TableModelInstanceType.INSTANCE);

		return lastSelectedMo != null;
	}
}
