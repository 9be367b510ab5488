/*
 * Checks a portfolio managed comment by counting its language rows that are flagged as original
 * and carry text. process passes the comment and the in-memory set straight to checkOriginalLg.
 * That method finds the language rows whose COMMENT_ID matches the comment's id. It reports an
 * error on the comment's own key and COMMENT_ID field when the count is zero or above one.
 */
package com.brabetor.checks.functions.disclosures;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;

import java.util.Date;

/**
 * Checks that comment has an original language
 * 
 * Applied to
 * <ul>
 * <li>{@link PortfolioManagedCommentType} {@link ManagedObject}</li>
 * </ul>
 * <br>
 * Checks
 * <ul>
 * <li>Only one comment is original</li>
 * </ul>
 * 
 * @see PortfolioManagedCommentType
 */
public class CommentOriginalLgCheck extends AbstractMoCheck {

	/**
	 * Constructeur.
	 */
	public CommentOriginalLgCheck() {
		super(PortfolioManagedCommentType.INSTANCE);
	}

	/**
	 * @see com.brabetor.core.mo.checks.AbstractMoCheck#getOtherExpectedTypes()
	 */
	public ObjectType[] getOtherExpectedTypes() {
		// Declares the comment-language type beside the comment type given to the constructor,
		// since checkOriginalLg reads rows of that type from the set.
		return new ObjectType[] { PortfolioManagedCommentLgType.INSTANCE };
	}

	/**
	 * @see MoCheck#process
	 */
	public void process(final ManagedObject comment, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet, final QueryBuilderFactory queryBuilderFactory,
			final MoReport report) {
		checkOriginalLg(comment, moSet, report);
	}

	// //////////////////////
	// Internal logic //////
	// //////////////////////

	private void checkOriginalLg(final ManagedObject comment, final ReadOnlyMoSet moSet, final MoReport report) {
		// The id links the comment to its language rows, which hold the text and the original
		// flag.
		Integer commentId = comment.get(PortfolioManagedCommentType.COMMENT_ID);
		MoList commentLgs = moSet.find(PortfolioManagedCommentLgType.INSTANCE, PortfolioManagedCommentLgType.COMMENT_ID, commentId);
		int originalLg = 0;
		for (ManagedObject mo : commentLgs) {
			String commentText = mo.get(PortfolioManagedCommentLgType.PORTF_COMMENT);
			// A row counts only if it is flagged original and its text is not null, not empty and
			// not a lone newline. Text of spaces still counts, so two original rows, one holding
			// "" and one holding "Text", give a count of 1.
			if (mo.get(PortfolioManagedCommentLgType.IS_ORIGINAL_LG) && commentText != null && !commentText.equals("") && !commentText.equals("\n")) {
				originalLg++;
			}
		}
		// Exactly one counted row passes silently; zero and two or more each give their own error
		// message.
		if (originalLg == 0) {
			report.addMessage(comment.getKey(), PortfolioManagedCommentType.COMMENT_ID, Message.error("msg.comment.originalCommentNotSet"));
		} else if (originalLg > 1) {
			report.addMessage(comment.getKey(), PortfolioManagedCommentType.COMMENT_ID, Message.error("msg.comment.tooManyOriginalComment"));
		}
	}
}
// vim: set et nowrap sw=4 sts=4 ts=4 :
