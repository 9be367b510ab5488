/*
 * Steps back one level in group navigation. It pops the last group key from the shared stack,
 * switches the filter to that group and refreshes the table. It starts disabled and, through a
 * filter listener, enables itself after any group change that leaves the stack non-empty.
 */
package com.brabetor.client.classification.mo.auditclassif.auditpanel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.Key;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.Stack;

import javax.swing.AbstractAction;

class BackAction extends CustomAbstractAction {

	private final AuditTableMoFilter tableFilter;
	private final JMoTable auditTable;
	private final Stack groupNavigationStack;

	BackAction(AuditTableMoFilter tableFilter, JMoTable auditTable, Stack groupNavigationStack) {
		super();
		this.tableFilter = tableFilter;
		this.auditTable = auditTable;
		this.groupNavigationStack = groupNavigationStack;
		putValue(AbstractAction.SMALL_ICON, ClassificationIcons.BACK_AUDIT_NAVIGATION_ICON);
		putValue(AbstractAction.LONG_DESCRIPTION, ATRResource.getString("viewParentAuditGroup"));
		setEnabled(false);
		tableFilter.addFilterListener(new FilterListener() {
			@Override
			public void refreshFilter(Integer groupId) {
				setEnabled(!groupNavigationStack.empty());
			}
		});
	}

	@Override
	public void actionPerformed() {
		// The pop happens before changeGroupFilter, so the listener sees the shortened stack, and
		// popping the last key disables this action.
		Key lastKey = (Key)groupNavigationStack.pop();
		this.tableFilter.changeGroupFilter(lastKey.getValue(UdGroupType.ID));
		this.auditTable.refresh();
	}
}
