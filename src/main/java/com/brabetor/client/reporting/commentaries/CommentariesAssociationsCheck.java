/*
 * Warns when a comment that has conditional associations is changed, either directly by an update
 * or through a create, update or delete of one of its language rows. The constructor walks the
 * pending changes of the MoSet once and caches at most one warning per comment id. process is then
 * called for comment objects and copies any cached message into the report under that comment's
 * key. Nothing is cached when the set holds no comment associations, and reset clears nothing, so
 * the cache lasts as long as the check.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class CommentariesAssociationsCheck implements MoCheck {

    /**
     * Cache keyed by comment id. The first change found for a comment builds its message and later
     * changes for the same id are ignored.
     */
    private final Map<Integer, ReportMessage> reportMessages = new HashMap<Integer,
            ReportMessage>();

    CommentariesAssociationsCheck(MoSet moSet) {
        // With no association objects in the set, no comment can be associated, so the change walk
        // is skipped and the cache stays empty.
        if (!moSet.hasObjects(CommentAssocType.INSTANCE)) {
            return;
        }
        moSet.safeVisitChanges(new ChangeSetVisitor() {
            @Override
            public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                // Creates and deletes of the comment row itself are not examined, only those of
                // its language rows, whose key also carries the comment id.
                if (CommentLgType.INSTANCE.equals(moKey.getObjectType())) {
                    Integer commentId = moKey.getValue(CommentLgType.ID);
                    addMessages(moKey, commentId, moSet);
                }
            }

            @Override
            public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                // Updates are examined for both the comment and its language rows. Both lead to
                // the same cache entry, because they share the comment id.
                if (CommentType.INSTANCE.equals(moKey.getObjectType())) {
                    Integer commentId = moKey.getValue(CommentType.ID);
                    addMessages(moKey, commentId, moSet);
                }
                if (CommentLgType.INSTANCE.equals(moKey.getObjectType())) {
                    Integer commentId = moKey.getValue(CommentLgType.ID);
                    addMessages(moKey, commentId, moSet);
                }
            }

            @Override
            public void visitDelete(Key moKey) throws Exception {
                if (CommentLgType.INSTANCE.equals(moKey.getObjectType())) {
                    Integer commentId = moKey.getValue(CommentLgType.ID);
                    addMessages(moKey, commentId, moSet);
                }
            }
        });
    }

    private void addMessages(Key moKey, Integer commentId, MoSet moSet) {
        if (isCommentAssociated(commentId, moSet)) {
            if (!reportMessages.containsKey(commentId)) {
                // The code is read from the comment object in the set, not from the changed key,
                // so a change to a language row still names its comment. Example: comment 12 with
                // external code X gives a warning with CODE X and ID 12.
                ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(CommentType.INSTANCE, commentId));
                Message message = Message.warning("msg.disclosure.footnote.associated")
                        .set("CODE", commentMo.get(CommentType.EXT_CODE)).set("ID", commentId);
                reportMessages.put(commentId, new ReportMessage(moKey, CommentType.ID, message));
            }
        }
    }

    private boolean isCommentAssociated(Integer commentId, MoSet moSet) {
        return getAdditionalFilterCommentAssociationMos(commentId, moSet);
    }

    /**
     * An association counts only when it points at this comment and has a non-null condition XML.
     * Associations without a condition never trigger the warning.
     */
    private boolean getAdditionalFilterCommentAssociationMos(Integer commentId, MoSet moSet) {
        return moSet.hasObjects(CommentAssocType.INSTANCE, new AndFilter(new MoFilter[]{
                new MoFieldFilter(CommentAssocType.COMMENT_ID, commentId),
                new IsNotNullFilter(CommentAssocType.CONDITION_XML)}));
    }

    @Override
    public ObjectType getTargetType() {
        return CommentType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        // Declares language rows as a type the check expects alongside its comment target.
        return new ObjectType[]{CommentLgType.INSTANCE};
    }

    @Override
    public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
                        QueryBuilderFactory queryBuilderFactory, MoReport report) {
        Integer sourceId = mo.get(CommentType.ID);

        // Only the stored message is reused. It is reported against the comment's own key and ID
        // field, not against the key of the changed row it was first built with.
        if (reportMessages.containsKey(sourceId)) {
            ReportMessage message = reportMessages.get(sourceId);
            report.addMessage(mo.getKey(), CommentType.ID, message.getMessage());
        }
    }

    /**
     * The cache is filled only in the constructor and is not cleared here.
     */
    @Override
    public void reset() {
    }
}
