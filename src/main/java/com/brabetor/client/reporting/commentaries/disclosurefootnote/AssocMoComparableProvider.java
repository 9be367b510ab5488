/*
 * Supplies a sort key for association rows, ordering them by code first and then, among rows with
 * equal codes, by begin date.
 */
package com.brabetor.client.reporting.commentaries.disclosurefootnote;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;

import java.util.Date;

class AssocMoComparableProvider implements MoComparableProvider {

	@Override
	public Comparable get(ManagedObject assocMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
		return new AssocMoComparable(
				assocMo.get(AssocDisclosureFootNoteType.CODE),
				assocMo.get(AssocDisclosureFootNoteType.BEGIN_DATE)
		);
	}

	class AssocMoComparable implements Comparable<AssocMoComparable> {
		private final String code;
		private final Date beginDate;

		AssocMoComparable(String code, Date beginDate) {
			this.code = code;
			this.beginDate = beginDate;
		}

		@Override
		public int compareTo(AssocMoComparable o) {
			if (Utils.equals(code, o.code)) {
				// The operands are reversed here, unlike in the code comparison below, so rows
				// that share a code sort in the opposite begin-date direction to what
				// DateUtils.compare gives for this row against the other.
				return DateUtils.compare(o.beginDate, beginDate);
			}
			else {
				return StringUtils.compare(code, o.code);
			}
		}
	}
}
