/*
 * A toolbar action on the classification audit table. For a selected hierarchy change row, it
 * narrows the table to the group recorded in that change. Before switching, it pushes the row's
 * own group key onto a stack supplied by the caller, so the caller keeps the trail of groups
 * walked through. Two things drive the enabled state: a selection listener enables it on any
 * non-null selection, and specificallyEnabled also requires a hierarchy change.
 */
package com.brabetor.client.classification.mo.auditclassif.auditpanel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.TClassifChangesTypeType;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.Stack;

class NavigateToGroupAction extends MoAction {
	/**
	 * Shared with the creator; each navigation pushes one key, and nothing in this class pops it.
	 */
	private final Stack<Key> groupNavigationStack;
	private final JMoTable auditTable;
	private final AuditTableMoFilter tableFilter;

	NavigateToGroupAction(MoSelectionHandler selectionHandler, AuditTableMoFilter tableFilter,
			JMoTable auditTable, Stack<Key> groupNavigationStack) {
		super(ClassifAuditType.INSTANCE, selectionHandler, Access.FULL);
		this.tableFilter = tableFilter;
		this.auditTable = auditTable;
		this.groupNavigationStack = groupNavigationStack;

		putValue(SMALL_ICON, ClassificationIcons.FORWARD_AUDIT_NAVIGATION_ICON);
		putValue(LONG_DESCRIPTION, ATRResource.getString("viewChildAuditGroup"));

		changeAccess(Access.FULL);
		selectionHandler.addListener(ClassifAuditType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				NavigateToGroupAction.this.setEnabled(mo != null);
			}
		});
		// Starts disabled until the listener sees a selection.
		setEnabled(false);
	}

	@Override
	public void actionPerformed() {
		ManagedObject auditMo = selectionHandler.getLastSelectedMo(ClassifAuditType.INSTANCE);
		if (!TClassifChangesTypeType.MO_HIERARCHY.getId().equals(auditMo.get(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID))) {
			return;
		}

		// The new value is preferred and the old one is the fallback, so a new value of "" and an
		// old value of "12" navigates to group 12.
		Integer groupId = getGroupId(auditMo, ClassifAuditType.NEW_VALUE);
		if (groupId == null) {
			groupId = getGroupId(auditMo, ClassifAuditType.OLD_VALUE);
		}
		if (groupId == null) {
			return;
		}

		// Pushed before the filter changes, so the stack entry names the group the user is leaving
		// rather than the one being entered.
		groupNavigationStack.push(KeyBuilder.createSingle(UdGroupType.INSTANCE,
				auditMo.get(ClassifAuditType.UD_GROUP_ID)));
		tableFilter.changeGroupFilter(groupId);
		auditTable.refresh();
	}

	/**
	 * Parses the field as a group id: an empty field gives null, and non-numeric text shows the
	 * exception dialog and also gives null, which lets the caller try the other field.
	 */
	private Integer getGroupId(ManagedObject auditMo, StringField value) {
		String newValue = auditMo.get(value);
		if (!StringUtils.isEmptyString(newValue)) {
			try {
				return Integer.valueOf(newValue);
			} catch (NumberFormatException e) {
				ExceptionDialog.showException(e);
			}
		}
		return null;
	}

	@Override
	protected boolean specificallyEnabled() {
		ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(ClassifAuditType.INSTANCE);

		if (lastSelectedMo == null) {
			return false;
		}

		return TClassifChangesTypeType.MO_HIERARCHY.getId().equals(lastSelectedMo
				.get(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID));

	}

}
