/*
 * Supplies audit comment ids, inserting a comment row the first time a comment text is needed and
 * reusing its id afterwards. setCurrentAuditComment chooses the text that later getAuditCommentId
 * calls refer to.
 */
package com.brabetor.di.engine.load.audit;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditCommentIdProvider;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.update.CreateBuilder;

import java.util.HashMap;
import java.util.Map;

public class AuditCommentCreatorAndIdProvider implements AuditCommentIdProvider {

    private final Db db;

    /**
     * Keyed by comment text only, so the id created for a text is reused even when a later call
     * passes a different AuditCommentInfo.
     */
    private final Map<String, Integer> auditCommentIdByAuditComment = new HashMap<>();
    private String currentAuditComment;

    public AuditCommentCreatorAndIdProvider(Db db) {
        this.db = db;
    }

    public void setCurrentAuditComment(String auditComment) {
        currentAuditComment = auditComment;
    }

    @Override
    public Integer getAuditCommentId(AuditInfo.AuditCommentInfo auditCommentInfo) {
        if (null == currentAuditComment) {
            return null;
        }

        // Example: the first call for "X" inserts a row and caches its id; later calls for "X"
        // return that id with no insert.
        if (auditCommentIdByAuditComment.containsKey(currentAuditComment)) {
            return auditCommentIdByAuditComment.get(currentAuditComment);
        }

        Integer auditCommentId = createAuditComment(auditCommentInfo);
        auditCommentIdByAuditComment.put(currentAuditComment, auditCommentId);

        return auditCommentId;
    }

    private Integer createAuditComment(AuditInfo.AuditCommentInfo auditCommentInfo) {
        Integer auditCommentId = db.getNextId(auditCommentInfo.getCommentField().getObjectType(), 1);

        CreateBuilder create = db.getCreateBuilder(auditCommentInfo.getIdField().getObjectType())
                .insert(auditCommentInfo.getIdField(), auditCommentId)
                .insert(auditCommentInfo.getCommentField(), currentAuditComment);

        create.getCreator().create();
        return auditCommentId;
    }
}
