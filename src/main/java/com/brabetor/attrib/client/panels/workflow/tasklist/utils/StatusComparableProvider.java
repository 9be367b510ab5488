/*
 * Supplies a sort key for user task rows by wrapping each row in a MoComparable driven by a status
 * comparator. Rows that are not correctly finished sort before finished ones. Ties are broken by
 * offset, priority, due date and last execution end date, then by the entity's text, then by
 * process template, process, phase and task ids.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.comparators.MoFieldsComparatorBuilder;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;

import java.util.Comparator;

public class StatusComparableProvider implements MoComparableProvider {

	private final MoStringifier entityMoStringifier;

	public StatusComparableProvider(MoStringifier entityMoStringifier) {
		this.entityMoStringifier=entityMoStringifier;
		
	}


	public Comparable get(ManagedObject mo, final ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
		return new MoComparable(mo, new Comparator<ManagedObject>() {

			public int compare(ManagedObject mo1, ManagedObject mo2) {
				// The same key means the same row, so it compares equal before any field is read.
				if (mo1.getKey().equals(mo2.getKey())) {
					return 0;
				}
				// Example: an unfinished row compared with a finished one returns -1, which places
				// the unfinished row first.
				if (!mo1.get(UserTaskType.IS_CORRECTLY_FINISHED)
						&& mo2.get(UserTaskType.IS_CORRECTLY_FINISHED)) {
					return -1;
				}
				if (mo1.get(UserTaskType.IS_CORRECTLY_FINISHED)
						&& !mo2.get(UserTaskType.IS_CORRECTLY_FINISHED)) {
					return 1;
				}

				Comparator<ManagedObject> deadLineComparator = MoFieldsComparatorBuilder
						.init()
						.compareFields(false, new Field[]{UserTaskType.OFFSET,
								UserTaskType.PRIORITY, UserTaskType.DUE_DATE,
								UserTaskType.LAST_EXEC_END_DATE}).get();
				int value = deadLineComparator.compare(mo1, mo2);
				// entityMoStringifier comes from the constructor and renders the row's entity with
				// the given moSet. It is only used when the offset, priority and date fields tie.
				if (value == 0) {
					value = Utils.compare(entityMoStringifier.toString(mo1, moSet),entityMoStringifier.toString(mo2, moSet));
				}
				if (value == 0) {
					Comparator<ManagedObject> comparator = MoFieldsComparatorBuilder
							.init().compareFields(true, new Field[]{
									UserTaskType.PROCESS_TEMPLATE_ID,
									UserTaskType.PROCESS_ID, UserTaskType.PHASE_ID,
									UserTaskType.TASK_ID}).get();
					value = comparator.compare(mo1, mo2);
				}
				return value;
			}
		});
	}

}
