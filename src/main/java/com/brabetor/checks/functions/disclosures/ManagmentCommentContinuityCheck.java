/*
 * Checks, for each comment type that has a frequency, that every portfolio's managed comments of
 * that type end on each expected period end date within the checked range. process gets the
 * expected end dates from the frequency through CommentPeriodVisitor. It then gathers the comments
 * from the MO set whose period overlaps the range, groups them by portfolio id, and walks each
 * portfolio's comments against those dates. The walk relies on CommentIterator yielding comments
 * by ascending end date. An expected date with no comment ending on it raises a missing-comment
 * error, and a comment ending before an expected date it did not match raises a duplicate error;
 * portfolios with no matching comment are never walked.
 */
package com.brabetor.checks.functions.disclosures;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.comment.TCommentTypeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ManagmentCommentContinuityCheck extends AbstractMoCheck {

    public ManagmentCommentContinuityCheck() {
        super(TCommentTypeType.INSTANCE);
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        // PortfolioManagedCommentType is the only type besides the comment type that process reads
        // from the MO set.
        return new ObjectType[] { PortfolioManagedCommentType.INSTANCE };
    }

    @Override
    public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
            QueryBuilderFactory queryBuilderFactory, MoReport report) {
        Integer frequencyId = mo.get(TCommentTypeType.FREQUENCY_ID);
        // Comment types with no frequency id, or one of -1 or lower, are skipped before any dates
        // or comments are gathered.
        if (frequencyId == null || frequencyId <= -1) {
            return;
        }

        // Recherche la liste des dates butoir théoriquement attendues
        List<Date> candidatedDates = retreiveCandidateEndDates(beginDate, endDate, frequencyId);
        // Note the argument order: retreiveComments takes the end date first and the begin date
        // second.
        MultiValuesHashMap<Integer, ManagedObject> sortedComments = retreiveComments(endDate, beginDate, mo.get(TCommentTypeType.ID), moSet);

        // Keys are portfolio ids. Each portfolio's comments are checked on their own against the
        // same candidate dates, and the comment type's EXT_NAME is only used as text in the
        // messages.
        Iterator it = sortedComments.keys();
        while (it.hasNext()) {
            Integer ptfId = (Integer) it.next();
            List<ManagedObject> ptfComments = sortedComments.get(ptfId);
            checkContinuity(ptfId, ptfComments, candidatedDates, report, mo.get(TCommentTypeType.EXT_NAME));
        }
    }

    private MultiValuesHashMap<Integer, ManagedObject> retreiveComments(final Date endDate, final Date beginDate, final Integer commentTypeId,
            ReadOnlyMoSet moSet) {
        List<ManagedObject> comments = moSet.getAll(PortfolioManagedCommentType.INSTANCE, new MoFilter() {

            @Override
            public boolean accept(ManagedObject mo) {
                // Only comments of the checked type pass, and a comment with a null type id is
                // rejected here.
                if (!commentTypeId.equals(mo.get(PortfolioManagedCommentType.COMMENT_TYPE_ID))) {
                    return false;
                }

                Date commentBeginDate = mo.get(PortfolioManagedCommentType.BEGIN_DATE);
                Date commentEndDate = mo.get(PortfolioManagedCommentType.END_DATE);
                // Rejecting comments that lack either date means every END_DATE later compared in
                // checkContinuity and in the sort comparator is non-null.
                if (commentBeginDate == null || commentEndDate == null) {
                    return false;
                }

                // Overlap test with inclusive bounds: a comment is kept when it begins no later
                // than endDate and ends no earlier than beginDate, so one ending exactly on
                // beginDate still counts.
                return (commentBeginDate.before(endDate) || commentBeginDate.equals(endDate))
                        && (commentEndDate.after(beginDate) || commentEndDate.equals(beginDate));
            }
        });

        return getSortedComments(comments);
    }

    /**
     * Groups comments under their PORTF_ID without ordering them; the ordering by end date happens
     * later in CommentIterator.
     */
    private MultiValuesHashMap<Integer, ManagedObject> getSortedComments(List<ManagedObject> comments) {
        MultiValuesHashMap<Integer, ManagedObject> map = new MultiValuesHashMap<>();
        for (ManagedObject mo : comments) {
            map.add(mo.get(PortfolioManagedCommentType.PORTF_ID), mo);
        }

        return map;
    }

    /**
     * TFrequencyType.visit dispatches the visitor, which holds the checked range, according to the
     * frequency id, and the dates it collected are returned in the order it produced them.
     */
    private List<Date> retreiveCandidateEndDates(Date beginDate, Date endDate, Integer frequencyId) {
        CommentPeriodVisitor visitor = new CommentPeriodVisitor(beginDate, endDate);
        TFrequencyType.visit(frequencyId, visitor);

        return visitor.getCandidateDates();
    }

    /**
     * Walks candidate dates and sorted comments in step, like a merge. Example with expected dates
     * D1 < D2 < D3 and comments ending D1 and D3: D1 equals the first end date and consumes it. D2
     * is before D3, so D2 is reported missing and the D3 comment stays current. D3 then matches
     * and is consumed. Comments left over after the last date are not reported.
     */
    private void checkContinuity(Integer ptfId, List<ManagedObject> ptfComments, List<Date> candidatedDates, MoReport report, String commentType) {
        CommentIterator commentIterator = new CommentIterator(ptfComments);
        for (Date date : candidatedDates) {
            // Once every comment has been consumed, each remaining date is reported missing.
            if (commentIterator.getCurrent() == null) {
                addMissingError(ptfId, commentType, date, report);
                continue;
            }

            Date commentEndDate = commentIterator.getCurrent().get(PortfolioManagedCommentType.END_DATE);
            if (date.equals(commentEndDate)) {
                commentIterator.next();
            } else if (date.before(commentEndDate)) {
                // The current comment ends after this date, so nothing ends on it; the comment is
                // not consumed and is compared with the next date.
                addMissingError(ptfId, commentType, date, report);
            } else {
                // Every comment ending before the expected date matched no date and is reported as
                // a duplicate until one ends on or after it; a comment ending exactly on the date
                // is then consumed, otherwise the date is reported missing.
                while (date.after(commentEndDate)) {
                    addDuplicateError(commentIterator.getCurrent(), commentType, date, report);
                    // If the comments run out while they still end before the date, the loop stops
                    // with no current comment, and the date is then reported missing below.
                    if (!commentIterator.next()) {
                        break;
                    }
                    commentEndDate = commentIterator.getCurrent().get(PortfolioManagedCommentType.END_DATE);
                }
                if (commentIterator.getCurrent() == null || date.before(commentEndDate)) {
                    addMissingError(ptfId, commentType, date, report);
                } else {
                    commentIterator.next();
                }
            }
        }
    }

    private void addMissingError(Integer ptfId, String commentType, Date date, MoReport report) {
        // No comment exists for a missing date, so the message is keyed on a portfolio comment key
        // with COMMENT_ID -1 and is tied to the portfolio through the PTF entity link.
        Key key = KeyBuilder.init(PortfolioManagedCommentType.INSTANCE).set(PortfolioManagedCommentType.COMMENT_ID, -1).getKey();
        Message message = Message.error("msg.disclosures.missingCommentForPortfolio").set("DATE", date).set("TYPE", commentType).set("ID", ptfId)
                .setLgEntity("PTF", KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));

        report.addMessage(key, PortfolioManagedCommentType.END_DATE, message);
    }

    private void addDuplicateError(ManagedObject comment, String commentType, Date date, MoReport report) {
        Integer ptfID = comment.get(PortfolioManagedCommentType.PORTF_ID);
        Key key = KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfID);
        Message message = Message.error("msg.disclosures.duplicateComment").set("DATE", date).set("TYPE", commentType).set("ID", ptfID)
                .setLgEntity("PTF", key);

        // The duplicate is reported on the surplus comment's own key, and DATE carries the
        // expected date it preceded, not its own end date.
        report.addMessage(comment.getKey(), PortfolioManagedCommentType.COMMENT_ID, message);
    }

    /**
     * Cursor over one portfolio's comments ordered by END_DATE. getCurrent is null once the list
     * is exhausted, which checkContinuity treats as no comments left.
     */
    private static class CommentIterator {

        private final Iterator itComments;
        private ManagedObject comment;

        public CommentIterator(List<ManagedObject> comments) {
            // Sorts a copy, so the list held in the grouping map keeps its order.
            List<ManagedObject> ptfComments = new ArrayList<>(comments);
            // DateUtils.compare is positive when its first date is earlier, so taking o2 before o1
            // orders comments by ascending END_DATE; the walk above relies on this matching the
            // order of the expected dates.
            Collections.sort(ptfComments, new Comparator<ManagedObject>() {

                @Override
                public int compare(ManagedObject o1, ManagedObject o2) {
                    return DateUtils.compare(o2.<Date> get(PortfolioManagedCommentType.END_DATE), o1.<Date> get(PortfolioManagedCommentType.END_DATE));
                }
            });
            this.itComments = ptfComments.iterator();

            // Priming call: after construction, getCurrent already holds the earliest-ending
            // comment, or null for an empty list.
            next();
        }

        public boolean next() {
            comment = itComments.hasNext() ? (ManagedObject) itComments.next() : null;

            // Returns false exactly when the cursor has moved past the last comment.
            return comment != null;
        }

        public ManagedObject getCurrent() {
            return comment;
        }
    }
}
