package com.brabetor.checks.functions.disclosures;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.notEqual;
import static com.brabetor.core.sql.constraints.Constraints.or;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ReadOnlyMoAccess;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;

import java.util.Date;
import java.util.List;

/**
 * Check unicity of a PortfolioManagedComment for a given portfolio id
 * 
 * 
 * @see PortfolioManagedCommentType
 */
public abstract class AbstractGenericDisclosureUnicityCheck extends AbstractMoCheck {

	/**
	 * Used to query stored comments, so duplicates are looked up beyond the set being checked.
	 */
	private final ReadOnlyMoAccess moAccess;

	/**
	 * Constructor
	 */
	AbstractGenericDisclosureUnicityCheck(final ReadOnlyMoAccess moAccess) {
		super(PortfolioManagedCommentType.INSTANCE);
		this.moAccess = moAccess;
	}

	/**
	 * Reports errorMessage when another comment for portfId has the same comment type, share
	 * class, share type, currency and country and an overlapping date range. Subclasses pick the
	 * portfolio id and the message.
	 */
	void check(final ManagedObject comment, final Integer portfId, final MoReport report, final Message errorMessage) {
		Integer commentTypeId = comment.get(PortfolioManagedCommentType.COMMENT_TYPE_ID);
		Integer shareTypeId = comment.get(PortfolioManagedCommentType.SHARE_TYPE_ID);
		Integer shareClassId = comment.get(PortfolioManagedCommentType.SHARE_CLASS_ID);
		Integer currencyId = comment.get(PortfolioManagedCommentType.CURRENCY_ID);
		Integer countryId = comment.get(PortfolioManagedCommentType.COUNTRY_ID);
		Date beginCommentDate = comment.get(PortfolioManagedCommentType.BEGIN_DATE);

		// A comment missing any key or its begin date is not checked here; the end date alone may
		// be null, meaning open-ended.
		if (commentTypeId == null || shareTypeId == null || shareClassId == null || currencyId == null || countryId == null || beginCommentDate == null)
			return;

		Date endCommentDate = comment.get(PortfolioManagedCommentType.END_DATE);

		// Check if there is already a managed comment with the same parameters
		List<ManagedObject> comments = moAccess
				.startQuery(
						PortfolioManagedCommentType.INSTANCE,
						createConstraint(portfId, commentTypeId, shareClassId, shareTypeId, currencyId, countryId, beginCommentDate, endCommentDate, comment
								.get(PortfolioManagedCommentType.COMMENT_ID))).select(PortfolioManagedCommentType.COMMENT_ID).execute();

		// Only the first matching comment is reported, and the message goes on that other
		// comment's key, not on the one being checked.
		if (!comments.isEmpty()) {
			report.addMessage(comments.get(0).getKey(), PortfolioManagedCommentType.COMMENT_ID, errorMessage);
		}
	}

	/**
	 * Build the constraint to retrieve comments with same unicity parameters
	 * 
	 * @param commentTypeId
	 * @param shareClassId
	 * @param shareTypeId
	 * @param currencyId
	 * @param countryId
	 * @return constraint
	 */
	@SuppressWarnings({ "cast", "unchecked" })
	private static Constraint createConstraint(final Integer portfId, final Integer commentTypeId,
			final Integer shareClassId, final Integer shareTypeId, final Integer currencyId, final Integer countryId, final Date beginCommentDate, final Date endCommentDate,
			final Integer commentId) {

		return and(
		/** Same portfolio **/
		and(equal(PortfolioManagedCommentType.PORTF_ID, portfId),
				/** Same share class **/
				equal(PortfolioManagedCommentType.SHARE_CLASS_ID, shareClassId),
				/** Same share type **/
				equal(PortfolioManagedCommentType.SHARE_TYPE_ID, shareTypeId),
				/** Same currency **/
				equal(PortfolioManagedCommentType.CURRENCY_ID, currencyId)),
				/** Same comment type **/
				and(equal(PortfolioManagedCommentType.COMMENT_TYPE_ID, commentTypeId),
						/** And same country : market/share */
						equal(PortfolioManagedCommentType.COUNTRY_ID, countryId),
						/** And date of comment (overlap) **/
						getCommentDateConstraint(beginCommentDate, PortfolioManagedCommentType.BEGIN_DATE, endCommentDate, PortfolioManagedCommentType.END_DATE)),
				notEqual(PortfolioManagedCommentType.COMMENT_ID, commentId));
	}

	/**
	 * Preparing the constraint to be able to search for managed comments with overlapping dates
	 */
	private static Constraint getCommentDateConstraint(final Date beginDate, final DateField beginDateField, final Date endDate, final DateField endDateField) {
		// Bounded range: matches comments whose end or begin falls inside it, or which start
		// before it and end after it or never end. Bounds are inclusive, so a comment starting on
		// the same date, or ending exactly on this begin date, counts as overlapping.
		if (endDate != null) {
			return or(and(greaterThan(endDateField, beginDate), lesserThan(endDateField, endDate)), and(greaterThan(beginDateField, beginDate), lesserThan(beginDateField, endDate)),
					and(lesserThan(beginDateField, beginDate), greaterThan(endDateField, endDate)), and(lesserThan(beginDateField, beginDate), isNull(endDateField)));
		} else {
			// Open-ended range: any comment ending on or after this begin date, or never ending,
			// overlaps.
			return or(greaterThan(endDateField, beginDate), isNull(endDateField));
		}
	}

	/**
	 * @see MoCheck#reset()
	 */
	public void reset() {
		// Nothing to do
	}

}
// vim: set et nowrap sw=4 sts=4 ts=4 :
