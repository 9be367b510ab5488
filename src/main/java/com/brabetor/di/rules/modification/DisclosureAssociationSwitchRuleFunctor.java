/*
 * Routes comment association operations to a bucket, portfolio or share and keeps their date lines
 * consistent. The ids come from the transcoded PORTFOLIO_CODE, SHARE_CODE and BUCKET_CODE columns
 * of the current input line, and rows with no usable id are ignored. In management-comment mode
 * the begin date is derived from the comment category's frequency, and a repeat of an existing
 * association is ignored. In disclosure and footnote mode, overlapping existing associations are
 * merged into the new one, and a returned TimeLineManagement deletes them in a later load step.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.audit.UpdateAuditBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.Deleter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.plans.DrimLoadOperation;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.typology.CommentPeriodVisitor;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Date;

public class DisclosureAssociationSwitchRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor {
    /**
     * Id value meaning not set; it is treated like null when choosing the target entity.
     */
    private static final Integer UNSET = -1;
    /**
     * Sentinels for an open begin or end date, so that null dates can be compared; unlimitLow and
     * unlimitHigh turn them back into null.
     */
    private static final Date DATE_LOW = DateUtils.parse("01/01/1700");
    private static final Date DATE_HIGH = DateUtils.parse("01/01/2400");

    /**
     * False selects management-comment behaviour, true selects disclosure and footnote behaviour.
     */
    private final boolean usedForDisclosuresAndFootNotes;

    public DisclosureAssociationSwitchRuleFunctor(boolean usedForDisclosuresAndFootNotes) {
        this.usedForDisclosuresAndFootNotes = usedForDisclosuresAndFootNotes;
    }

    @Override
    public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
        if(!moOperation.getObjectType().equals(CommentAssocType.INSTANCE)) {
            return ModificationMoOperationRule.LoadOperationProvider.NULL;
        }

        // The Db comes from the rules context, so the queries below run while each operation is
        // processed, not at close.
        FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
        Db db = rulesContext.getDb();

        final Dictionary.Stream stream = currentDISLine.getStream();
        final Dictionary.StreamField portfolioCodeStreamField = stream.getField("PORTFOLIO_CODE");
        final Dictionary.StreamField shareCodeStreamField = stream.getField("SHARE_CODE");
        final Dictionary.StreamField bucketCodeStreamField = stream.getField("BUCKET_CODE");

        IntegerField ptfIdField = portfolioCodeStreamField.getTranscodedField();
        IntegerField shareIdField = shareCodeStreamField.getTranscodedField();
        IntegerField bucketIdField = bucketCodeStreamField.getTranscodedField();

        Integer ptfId = (Integer) currentDISLine.getValue(ptfIdField);
        Integer shareId = (Integer) currentDISLine.getValue(shareIdField);
        Integer bucketId = (Integer) currentDISLine.getValue(bucketIdField);
        // With no target id at all the row cannot be attached, so it is skipped before any query
        // runs.
        if(ptfId == null && shareId == null && bucketId == null) {
            moOperation.ignoreMo();
            return ModificationMoOperationRule.LoadOperationProvider.NULL;
        }

        // Runs on every row that reaches this point in this mode, reading the category code from
        // the CATEGORY_CODE column.
        if(usedForManagementComments()) {
            final Dictionary.StreamField categoryCodeStreamField = stream.getField("CATEGORY_CODE");
            Field categoryCodeField = categoryCodeStreamField.getFormattedDataField();
            setBeginDateForManagementComment(moOperation, db, currentDISLine.getValue(categoryCodeField));
        }

        // Precedence is bucket, then portfolio, then share: with bucket 7 and portfolio 3 both
        // set, the association targets bucket 7 as a BUCKET.
        if(bucketId != null && !UNSET.equals(bucketId)) {
            moOperation.set(CommentAssocType.ENTITY_ID, bucketId);
            moOperation.set(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.BUCKET);
            MoList toBeDeletedMos = handleTimeLines(moOperation, db);
            // The provider's load step deletes whatever handleTimeLines collected; with an empty
            // list it does nothing.
            return new TimeLineManagement(toBeDeletedMos, db, currentDISLine.getUserId());
        }
        else if(ptfId != null && !UNSET.equals(ptfId)) {
            moOperation.set(CommentAssocType.ENTITY_ID, ptfId);
            moOperation.set(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO);
            MoList toBeDeletedMos = handleTimeLines(moOperation, db);
            return new TimeLineManagement(toBeDeletedMos, db, currentDISLine.getUserId());
        }
        else if(shareId != null && !UNSET.equals(shareId)) {
            moOperation.set(CommentAssocType.ENTITY_ID, shareId);
            moOperation.set(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE);
            MoList toBeDeletedMos = handleTimeLines(moOperation, db);
            return new TimeLineManagement(toBeDeletedMos, db, currentDISLine.getUserId());
        }
        else {
            // Reached when every present id equals UNSET, for example a portfolio id of -1 with
            // share and bucket null.
            moOperation.ignoreMo();
            return ModificationMoOperationRule.LoadOperationProvider.NULL;
        }
    }

    @Override
    public void close(FollowupHandler followupHandler, Db db) {
    }

    private boolean usedForManagementComments() {
        return !usedForDisclosuresAndFootNotes;
    }

    /**
     * Takes the first category whose external code matches; without a category or a frequency, the
     * begin date is cleared to null.
     */
    private void setBeginDateForManagementComment(MoOperation moOperation, Db db, Object categoryCode) {
        MoList categoryMos = db.getQueryBuilder(
                        CommentCategoryType.INSTANCE,
                        Constraints.equal(CommentCategoryType.EXT_CODE, categoryCode))
                .selectAll()
                .getQuery()
                .executeAsMoList();
        ManagedObject categoryMo = categoryMos.getFirstOrNull();
        if (categoryMo == null) {
            moOperation.set(CommentAssocType.BEGIN_DATE, null);
            return;
        }
        Integer frequencyId = categoryMo.get(CommentCategoryType.FREQUENCY_ID);
        if (frequencyId == null) {
            moOperation.set(CommentAssocType.BEGIN_DATE, null);
            return;
        }
        // TFrequencyType.visit sets up the visitor for the category's frequency, which then
        // derives the begin date from the operation's end date.
        CommentPeriodVisitor periodVisitor = new CommentPeriodVisitor();
        TFrequencyType.visit(frequencyId, periodVisitor);
        Date beginDate = periodVisitor.getBeginDate(moOperation.get().get(CommentAssocType.END_DATE));
        moOperation.set(CommentAssocType.BEGIN_DATE, beginDate);
    }

    /**
     * Manage short time lines.
     * Create, or prevent the creation (if there is already a link on the same date), of a Managed Object in a same time line.
     * @param moOperation initial data modification
     * @param db DB
     * @return MOs to be deleted from the time line
     */
    private MoList handleTimeLines(MoOperation moOperation, Db db) {
        // Management comments: an association with the same comment, entity, entity type and end
        // date already makes this row a duplicate, so it is ignored and nothing is deleted.
        if(usedForManagementComments()) {
            ManagedObject createdAssocMo = moOperation.get();
            MoList existingAssocMos = db.getQueryBuilder(CommentAssocType.INSTANCE,
                            Constraints.and(
                                    Constraints.equal(CommentAssocType.COMMENT_ID, createdAssocMo.get(CommentAssocType.COMMENT_ID)),
                                    Constraints.equal(CommentAssocType.ENTITY_ID, createdAssocMo.get(CommentAssocType.ENTITY_ID)),
                                    Constraints.equal(CommentAssocType.END_DATE, createdAssocMo.get(CommentAssocType.END_DATE)),
                                    Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, createdAssocMo.get(CommentAssocType.ENTITY_TYPE_ID))
                            ))
                    .select(CommentAssocType.BEGIN_DATE)
                    .select(CommentAssocType.END_DATE)
                    .getQuery()
                    .executeAsMoList();
            if(existingAssocMos.isNotEmpty()) {
                // The association is already created. Ignore creation.
                moOperation.ignoreMo();
            }

            return MoList.empty();
        }

        // Disclosures and footnotes
        ManagedObject createdAssocMo = moOperation.get();
        // Disclosures and footnotes match on comment, entity and entity type only, whatever the
        // dates.
        MoList existingAssocMos = db.getQueryBuilder(CommentAssocType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(CommentAssocType.COMMENT_ID, createdAssocMo.get(CommentAssocType.COMMENT_ID)),
                                Constraints.equal(CommentAssocType.ENTITY_ID, createdAssocMo.get(CommentAssocType.ENTITY_ID)),
                                Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, createdAssocMo.get(CommentAssocType.ENTITY_TYPE_ID))
                        ))
                .select(CommentAssocType.BEGIN_DATE)
                .select(CommentAssocType.END_DATE)
                .getQuery()
                .executeAsMoList();

        // Extend begin and end date by intersecting
        MoList toBeDeletedMos = new MoList();
        // Each merge widens the operation's own dates, so later rows are tested against the
        // widened period.
        for(ManagedObject existingAssocMo : existingAssocMos) {
            ManagedObject toBeDeletedMo = intersect(existingAssocMo, moOperation);
            if(toBeDeletedMo != null) {
                toBeDeletedMos.add(toBeDeletedMo);
            }
        }
        return toBeDeletedMos;
    }

    /**
     * Returns the existing association when its period overlaps the new one, after stretching the
     * new one to cover both; otherwise returns null. Example: an existing period with an open
     * begin and end E, and a new period with begin B and an open end, overlap. Merged, they become
     * open on both sides, because the min is DATE_LOW and the max is DATE_HIGH, and both map back
     * to null.
     */
    private ManagedObject intersect(ManagedObject existingAssocMo, MoOperation moOperation) {
        // to manage the case where both date are null, they must be converted (in high or low date)
        Date existingBeginDate = limitLow(existingAssocMo.get(CommentAssocType.BEGIN_DATE));
        Date createdBeginDate = limitLow(moOperation.get().get(CommentAssocType.BEGIN_DATE));
        Date existingEndDate = limitHigh(existingAssocMo.get(CommentAssocType.END_DATE));
        Date createdEndDate = limitHigh(moOperation.get().get(CommentAssocType.END_DATE));

        if(DateUtils.intersect(existingBeginDate, existingEndDate, createdBeginDate, createdEndDate)) {
            moOperation.set(CommentAssocType.BEGIN_DATE, unlimitLow(DateUtils.minDate(existingBeginDate, createdBeginDate)));
            moOperation.set(CommentAssocType.END_DATE, unlimitHigh(DateUtils.maxDate(existingEndDate, createdEndDate)));
            return existingAssocMo;
        }
        else {
            return null;
        }
    }

    private Date limitLow(Date date) {
        return date == null ? DATE_LOW : date;
    }

    private Date unlimitLow(Date date) {
        // Only the exact sentinel maps back to null; real dates pass through unchanged.
        return DATE_LOW.equals(date) ? null : date;
    }

    private Date limitHigh(Date date) {
        return date == null ? DATE_HIGH : date;
    }

    private Date unlimitHigh(Date date) {
        return DATE_HIGH.equals(date) ? null : date;
    }

    /**
     * Deferred load step that removes the associations absorbed by the merged one.
     */
    private static class TimeLineManagement implements ModificationMoOperationRule.LoadOperationProvider {
        private final MoList toBeDeletedMos;
        private final Db db;
        private final Integer userId;

        private TimeLineManagement(MoList toBeDeletedMos, Db db, Integer userId) {
            this.toBeDeletedMos = toBeDeletedMos;
            this.db = db;
            this.userId = userId;
        }

        @Override
        public DrimLoadOperation getLoadOperation() {
            return () -> {
                if(toBeDeletedMos.isEmpty()) {
                    return;
                }
                // Audit info is fetched once; each deletion is audited with the key of the removed
                // row and the user id of the input line.
                AuditInfo auditInfo = AuditUtils.getAuditInfo(CommentAssocType.INSTANCE);
                // One deleter is reused: the operand is rebound to each row's id before each
                // delete.
                ValueOperand valueOperand = new ValueOperand(CommentAssocType.ID);
                // try-with-resources closes the deleter after the loop, even if a delete throws.
                try(Deleter deleter = db.getDeleteBuilder(CommentAssocType.INSTANCE, Constraints.equal(CommentAssocType.ID, valueOperand)).getNotAutoCloseDeleter()) {
                    for(ManagedObject toBeDeletedMo : toBeDeletedMos) {
                        valueOperand.setValue(toBeDeletedMo.get(CommentAssocType.ID));
                        deleter.delete();
                        UpdateAuditBuilder.auditDeletion(auditInfo, null, db, toBeDeletedMo.getKey(), userId);
                    }
                }
            };
        }
    }
}
