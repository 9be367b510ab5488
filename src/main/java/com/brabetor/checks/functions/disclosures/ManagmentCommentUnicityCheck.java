/*
 * Rejects a portfolio managed comment when another stored comment has the same portfolio, comment
 * type and end date. process reads these three values from the comment and skips it when any of
 * them is null. It then queries through the MoAccess given at construction, selecting only
 * COMMENT_ID, and compares each result's id with the comment's own.
 */
package com.brabetor.checks.functions.disclosures;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;

import java.util.Date;
import java.util.List;

public class ManagmentCommentUnicityCheck extends AbstractMoCheck {

    /**
     * Used for the duplicate query, so the lookup goes through moAccess rather than the moSet
     * passed to process.
     */
    private final MoAccess moAccess;

    public ManagmentCommentUnicityCheck(MoAccess moAccess) {
        super(PortfolioManagedCommentType.INSTANCE);
        this.moAccess = moAccess;
    }

    @Override
    public void process(ManagedObject comment, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
            QueryBuilderFactory queryBuilderFactory, MoReport report) {

        Integer portfId = comment.get(PortfolioManagedCommentType.PORTF_ID);
        Integer commentTypeId = comment.get(PortfolioManagedCommentType.COMMENT_TYPE_ID);
        Date endCommentDate = comment.get(PortfolioManagedCommentType.END_DATE);

        // Without all three values no duplicate can be matched, so the comment passes without a
        // query.
        if (portfId == null || commentTypeId == null || endCommentDate == null) {
            return;
        }

        List comments = moAccess
                .startQuery(
                        PortfolioManagedCommentType.INSTANCE,
                        Constraints.and(new Constraint[] { Constraints.equal(PortfolioManagedCommentType.PORTF_ID, portfId),
                                Constraints.equal(PortfolioManagedCommentType.COMMENT_TYPE_ID, commentTypeId),
                                Constraints.equal(PortfolioManagedCommentType.END_DATE, endCommentDate) }))
                .select(PortfolioManagedCommentType.COMMENT_ID).execute();

        // The error is attached to the first stored match other than the comment itself, not to the comment
        // being checked.
        for (Object stored : comments) {
            ManagedObject match = (ManagedObject) stored;
            // The query also returns the comment itself when it is already stored, so a match
            // carrying its own id is ignored. When the checked comment has no id yet, every result
            // counts as a duplicate.
            if (!match.get(PortfolioManagedCommentType.COMMENT_ID).equals(comment.get(PortfolioManagedCommentType.COMMENT_ID))) {
                report.addMessage(match.getKey(), PortfolioManagedCommentType.COMMENT_ID,
                        Message.error("msg.disclosures.managedAlreadyExists"));
                break;
            }
        }
    }
}
