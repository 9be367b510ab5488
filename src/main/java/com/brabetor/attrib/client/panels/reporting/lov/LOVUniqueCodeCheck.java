/*
 * Reports list-of-values objects whose CODE is already used by another list of values. Each run
 * walks all list-of-values objects in NAME order. For a code not yet found to be shared, it
 * fetches the other objects with that code and adds an error to each of them, so the first object
 * of a group in name order keeps its code without a message. Two lists carry state from one object
 * to the next, and reset must empty them before another run.
 */
package com.brabetor.attrib.client.panels.reporting.lov;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class LOVUniqueCodeCheck implements MoCheck {

	private final List<Key> notUniqueLovKeys = new ArrayList<>();

	private final List<String> checkedCodes = new ArrayList<>();

	@Override
	public ObjectType getTargetType() {
		return RepListOfValueType.INSTANCE;
	}

	@Override
	public ObjectType[] getOtherExpectedTypes() {
		return new ObjectType[0];
	}

	@Override
	public void process(ManagedObject lovMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
		// The lovMo passed in is not used; each call checks the whole set, and NAME order decides
		// which object of a duplicate group gets no error.
		MoList lovMos = moSet.getAll(RepListOfValueType.INSTANCE);
		Collections.sort(lovMos, new MoFieldComparator(RepListOfValueType.NAME));
		for (ManagedObject mo : lovMos) {
			check(mo, report, moSet);
		}
	}

	private void check(final ManagedObject lovMo, final MoReport report, final ReadOnlyMoSet moSet) {
		String code = lovMo.get(RepListOfValueType.CODE);
		// Objects without a code are never compared with others.
		if (code == null) {
			return;
		}
		Integer lovId = lovMo.get(RepListOfValueType.ID);
		if (!checkedCodes.contains(code)) {
			// Fetches the objects with the same CODE but a different ID, i.e. every other holder
			// of this code.
			MoList notUniqueLovs = moSet.getAll(RepListOfValueType.INSTANCE,
					new AndFilter(new MoFilter[]{
							new MoFieldFilter(RepListOfValueType.CODE, code),
							new NotFilter(
									new MoFieldFilter(RepListOfValueType.ID, lovId))}));
			Collections.sort(notUniqueLovs, new MoFieldComparator(RepListOfValueType.ID));
			// With A (id 1), B (id 2) and C (id 3) all using code X and visited in that order, A
			// finds B and C, both get a message and X is recorded, so B and C skip this query and
			// A gets no message.
			if (notUniqueLovs.isNotEmpty()) {
				checkedCodes.add(code);
			}
			for (ManagedObject notUniqueLov : notUniqueLovs) {
				// Stops the same object from being reported twice if it shows up in more than one
				// duplicate query.
				if (!notUniqueLovKeys.contains(notUniqueLov.getKey())) {
					notUniqueLovKeys.add(notUniqueLov.getKey());
					report.addMessage(notUniqueLov.getKey(), RepListOfValueType.CODE, Message.error("msg.lov.codeAlreadyUsed")
							.set("CODE", code)
							.set("NAME", notUniqueLov.get(RepListOfValueType.NAME)));
				}
			}
		}

	}

	@Override
	public void reset() {
		// Without clearing, the codes and keys of an earlier run would suppress the messages of
		// the next one.
		notUniqueLovKeys.clear();
		checkedCodes.clear();
	}

}
