/*
 * Hosts a ClassifAuditPanel for one group inside an ATRDialog. The static show method is the only
 * public entry: it builds the dialog through the private constructor and makes it visible. The
 * constructor builds the panel, titles the dialog with the localized audit label followed by the
 * audit type's display name, and then sizes it and places it next to the calling component.
 */
package com.brabetor.client.classification.mo.auditclassif.auditpanel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.segmentation.ClassifAuditType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.SwingUtilities;

public class ClassifAuditDialog extends ATRDialog {

	private ClassifAuditDialog(final ManagedObject groupMo, final Component parentPanel, final MoSet moSet,
			final MoAccess moAccess) {
		super((Frame) SwingUtilities.getRoot(parentPanel), "", true, 2);
		ClassifAuditPanel panel = new ClassifAuditPanel(groupMo, moSet, moAccess);
		setTitle(createTitle(moAccess.getDescriptionHandler()));
		complete(panel, parentPanel);
	}

	public static void show(final ManagedObject groupMo, final Component parentPanel, final MoSet moSet,
			final MoAccess moAccess) {
		ClassifAuditDialog dialog = create(groupMo, parentPanel, moSet, moAccess);
		dialog.setVisible(true);
	}

	private static ClassifAuditDialog create(final ManagedObject groupMo, final Component parentPanel,
			final MoSet moSet, final MoAccess moAccess) {
		return new ClassifAuditDialog(groupMo, parentPanel, moSet, moAccess);
	}

	private void complete(ClassifAuditPanel panel, final Component parentPanel) {
		setName(getName());
		getMainContainer().add(panel, BorderLayout.CENTER);
		// The preferred size is set before pack, so pack sizes the window from this dimension.
		panel.setPreferredSize(JComponentUtils.MAX_DIMENSION);
		repaint();
		pack();
		setResizable(true);
		// Placed after pack, so the position is computed from the packed size.
		setLocationRelativeTo(parentPanel);
	}

	private String createTitle(final MoDescriptionHandler descriptionHandler) {
		return ATRResource.getString("AuditTable.label") + " - "
			+ descriptionHandler.getName(ClassifAuditType.INSTANCE);
	}

	@Override
	public boolean isCancelled() {
		// Returns true in every case; the hosted panel never reports modifications and its commit
		// returns false.
		return true;
	}
}
