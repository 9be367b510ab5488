package com.brabetor.checks.functions.disclosures;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ReadOnlyMoAccess;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;

import java.util.Date;

/**
 * Check unicity of a PortfolioManagedComment for the default portfolio id
 * 
 * 
 * @see PortfolioManagedCommentType
 */
public class GenericDisclosureUnicityCheck extends AbstractGenericDisclosureUnicityCheck {

	/**
	 * Stands for the portfolio id used by comments not bound to a real portfolio, so uniqueness is
	 * checked among those only.
	 */
	private static final Integer DEFAULT_ID = -1;

	/**
	 * Constructor
	 */
	public GenericDisclosureUnicityCheck(final ReadOnlyMoAccess moAccess) {
		super(moAccess);
	}

	/**
	 * @see MoCheck#process
	 */
	public void process(final ManagedObject comment, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet, final QueryBuilderFactory queryBuilderFactory,
			final MoReport report) {
		// The begin and end dates passed to process are not used; the overlap test relies on the
		// comment's own dates.
		super.check(comment, DEFAULT_ID, report, Message.error("msg.disclosures.genericAlreadyExist"));
	}

}
// vim: set et nowrap sw=4 sts=4 ts=4 :
