/*
 * Decides which classification audit rows the audit table shows. A row must belong to the current
 * group, fall inside the optional date range and match the chosen change types. The date combos
 * and change-type list are read again on every accept call, so new inputs take effect at the next
 * table refresh. changeGroupFilter swaps the group criterion first and then notifies each
 * registered FilterListener with the new group id.
 */
package com.brabetor.client.classification.mo.auditclassif.auditpanel;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.mo.JMoSelectedElementList;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.TClassifChangesTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class AuditTableMoFilter implements MoFilter {

	/**
	 * Not final because changeGroupFilter replaces it when the user moves to another group.
	 */
	private MoFieldFilter fieldFilter;
	private final GUIDateComboBox beginDateComboBox;
	private final GUIDateComboBox endDateComboBox;
	private final JMoSelectedElementList selectedChangeType;
	private final List<FilterListener> filterListeners = new ArrayList<FilterListener>();

	AuditTableMoFilter(Integer groupId, GUIDateComboBox beginDateComboBox, GUIDateComboBox endDateComboBox, JMoSelectedElementList selectedChangeType) {
		this.beginDateComboBox = beginDateComboBox;
		this.endDateComboBox = endDateComboBox;
		this.selectedChangeType = selectedChangeType;

		this.fieldFilter = new MoFieldFilter(ClassifAuditType.UD_GROUP_ID, groupId);
	}

	@Override
	public boolean accept(ManagedObject mo) {
		// The group check runs first, so rows of other groups never reach the date and change-type
		// tests.
		if (!fieldFilter.accept(mo)) {
			return false;
		} else {
			Date date = mo.get(ClassifAuditType.MODIF_DATE);
			Date beginDate = beginDateComboBox.getDate();
			if (beginDate != null) {
				// Both bounds are inclusive, and a null combo date means no bound. With begin set
				// to the 10th, a row dated the 10th passes and one dated the 9th is rejected.
				if (!DateUtils.isAfter(date, beginDate) && !DateUtils.equals(date, beginDate)) {
					return false;
				}
			}
			Date endDate = endDateComboBox.getDate();
			if (endDate != null) {
				if (!DateUtils.isBefore(date, endDate) && !DateUtils.equals(date, endDate)) {
					return false;
				}
			}

			Integer classifChangesId = mo.get(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID);
			List<Integer> selectedChangesIds = getSelectedChangesIds();
			// A row with no change type id always passes, and an empty selection accepts every
			// type.
			return classifChangesId == null || selectedChangesIds.isEmpty() || selectedChangesIds.contains(classifChangesId);
		}
	}

	public void changeGroupFilter(Integer newGroupId) {
		this.fieldFilter = new MoFieldFilter(ClassifAuditType.UD_GROUP_ID, newGroupId);
		// Listeners run after the new filter is in place, so a refresh they trigger already sees
		// the new group.
		for (final FilterListener filterListener : filterListeners) {
			filterListener.refreshFilter(newGroupId);
		}
	}

	/**
	 * Rebuilt on each call from the list's current selection, taking each selected change-type
	 * object's ID.
	 */
	private List<Integer> getSelectedChangesIds() {
		List<Integer> selectedStatusIds = new ArrayList<Integer>();
		List<ManagedObject> selectedMos = selectedChangeType.getSelectedMos();
		for (ManagedObject mo : selectedMos) {
			selectedStatusIds.add(mo.get(TClassifChangesTypeType.ID));
		}
		return selectedStatusIds;
	}

	public void addFilterListener(FilterListener filterListener) {
		filterListeners.add(filterListener);
	}
}
