/*
 * Feeds ManagmentCommentContinuityCheck.process a comment type and a read-only set of four
 * comments, then gathers the COMMENT_ID of each key passed to its report callback.
 */
package com.brabetor.checks.functions.disclosures;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.SingleTypeReadOnlyMoSet;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;
import com.brabetor.metamodel.typology.comment.TCommentTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class ManagmentCommentContinuityCheckTest {

	/**
	 * Months are zero-based as in GregorianCalendar, so 0 is the first month of the year.
	 */
	private static Date date(int year, int month, int day) {
		return new GregorianCalendar(year, month, day).getTime();
	}

	/**
	 * All comments share portfolio 7 and comment type 3, so only their dates tell them apart.
	 */
	private static ManagedObject comment(int id, Date begin, Date end) {
		return ManagedObjectBuilder.init(PortfolioManagedCommentType.INSTANCE)
				.set(PortfolioManagedCommentType.COMMENT_ID, id)
				.set(PortfolioManagedCommentType.PORTF_ID, 7)
				.set(PortfolioManagedCommentType.COMMENT_TYPE_ID, 3)
				.set(PortfolioManagedCommentType.BEGIN_DATE, begin)
				.set(PortfolioManagedCommentType.END_DATE, end).getMo();
	}

	/**
	 * Monthly comments ending on each expected month end, plus one extra comment ending mid
	 * January: only the extra one is a duplicate, and no month is missing.
	 */
	@Test
	public void onlyTheOffDateCommentIsReported() {
		SingleTypeReadOnlyMoSet moSet = new SingleTypeReadOnlyMoSet(PortfolioManagedCommentType.INSTANCE, Locale.ENGLISH);
		moSet.add(comment(1, date(2020, 0, 1), date(2020, 0, 15)));
		moSet.add(comment(2, date(2020, 0, 1), date(2020, 0, 31)));
		moSet.add(comment(3, date(2020, 1, 1), date(2020, 1, 29)));
		moSet.add(comment(4, date(2020, 2, 1), date(2020, 2, 31)));
		// ID 3 matches the comments' COMMENT_TYPE_ID. FREQUENCY_ID is passed as given.
		ManagedObject commentTypeMo = ManagedObjectBuilder.init(TCommentTypeType.INSTANCE)
				.set(TCommentTypeType.ID, 3)
				.set(TCommentTypeType.FREQUENCY_ID, 101)
				.set(TCommentTypeType.EXT_NAME, "monthly").getMo();

		List<Object> reportedKeys = new ArrayList<>();
		// The checked range starts inside the first month covered and ends inside the third. The
		// fifth argument is null, and the callback records only the comment id of each reported
		// key.
		new ManagmentCommentContinuityCheck().process(commentTypeMo, date(2020, 0, 10), date(2020, 2, 15), moSet, null,
				(key, field, message) -> reportedKeys.add(key.getValue(PortfolioManagedCommentType.COMMENT_ID)));

		// Exactly one report, for comment 1. It shares its month with comment 2 but ends before
		// that month ends.
		assertEquals(List.of(1), reportedKeys);
	}
}
