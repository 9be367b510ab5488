/*
 * Reports an error on a portfolio managed comment whose begin date or end date is missing, and
 * attaches the message to the BEGIN_DATE field in both cases.
 */
package com.brabetor.checks.functions.disclosures;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;

import java.util.Date;

/**
 * Check that dates are correctly filled in a DisclosuresManagedComment
 * 
 * 
 * @see PortfolioManagedCommentType
 */
public class ManagedCommentDatesCheck extends AbstractMoCheck {

	/**
	 * Constructor
	 */
	public ManagedCommentDatesCheck() {
		super(PortfolioManagedCommentType.INSTANCE);
	}

	/**
	 * @see MoCheck#process
	 */
	public void process(final ManagedObject comment, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet, final QueryBuilderFactory queryBuilderFactory,
			final MoReport report) {
		Date beginCommentDate = comment.get(PortfolioManagedCommentType.BEGIN_DATE);
		Date endCommentDate = comment.get(PortfolioManagedCommentType.END_DATE);
		// A single message is added even when both dates are null. The two dates are not compared
		// with each other or with the check's date range.
		if (beginCommentDate == null || endCommentDate == null) {
			report.addMessage(comment.getKey(), PortfolioManagedCommentType.BEGIN_DATE, Message.error("msg.disclosures.managedDateMustBeSet"));
		}
	}

}
// vim: set et nowrap sw=4 sts=4 ts=4 :
