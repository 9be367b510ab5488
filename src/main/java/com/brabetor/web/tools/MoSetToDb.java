package com.brabetor.web.tools;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoKeyFilter;
import com.brabetor.core.mo.utils.OnUpdate;
import com.brabetor.core.mo.utils.OnUpdate.OnUpdateFunctor;
import com.brabetor.core.mo.utils.OnUpdate.OnUpdateFunctorFactory;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditCommentIdProvider;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.audit.UpdateAuditBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.web.MoSetToDbInterceptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MoSetToDb {

    private final Db db;
    private final int userId;

    private MoSetToDb(Db db, int userId) {
        this.db = db;
        this.userId = userId;
    }

    /**
     * Factory for a writer bound to one Db and one user; userId is recorded in every audit entry
     * it writes.
     */
    public static MoSetToDb init(Db db, int userId) {

        return new MoSetToDb(db, userId);
    }

    /**
     * Take each change in the MoSet and update the DB (with audit)
     *
     * @param moSet                 updates to take into account in the DB
     * @param moSetToDbInterceptor  any pre-treatment of the MoSet before applying updates, not taking into account by normal MoSet visiting.
     *                              The interceptor is called before visiting the changes in the MoSet
     * @param excludedObjectTypes   any object type's updates that will not be applied to the DB
     */
    public void applyChangesAndRebase(MoSet moSet, MoSetToDbInterceptor moSetToDbInterceptor,
                                      ObjectType... excludedObjectTypes) {
        applyChangesAndRebase(moSet, moSetToDbInterceptor, MoKeyFilter.ALL, excludedObjectTypes);
    }

    /**
     * Take each change in the MoSet and update the DB (with audit)
     *
     * @param moSet                 updates to take into account in the DB
     * @param moSetToDbInterceptor  any pre-treatment of the MoSet before applying updates, not taking into account by normal MoSet visiting
     * @param moKeyFilter           the filter to be applied on keys when applying
     * @param excludedObjectTypes   any object type's updates that will not be applied to the DB
     */
    public void applyChangesAndRebase(MoSet moSet, MoSetToDbInterceptor moSetToDbInterceptor, MoKeyFilter moKeyFilter,
                                      ObjectType... excludedObjectTypes) {

        // A mutable set is built so the interceptor can add object types to exclude before the
        // changes are visited; a null varargs array means nothing is excluded.
        Set<ObjectType> objectTypesToExclude = new HashSet<>();
        if (excludedObjectTypes != null) {
            objectTypesToExclude.addAll(Arrays.asList(excludedObjectTypes));
        }

        // Runs before visiting, so anything the interceptor changes in the MoSet or the exclusion
        // set affects which changes the visitor applies.
        moSetToDbInterceptor.intercept(moSet, moKeyFilter, objectTypesToExclude);

        List<OnUpdateFunctor> onUpdateFunctors = new ArrayList<>();

        // Updates collect their on-update functors here; none run until after the first commit.
        moSet.safeVisitChangesAndRebase(new ApplyVisitor(onUpdateFunctors, moKeyFilter, objectTypesToExclude));

        // The first commit makes the visited changes durable before the functors run, so each
        // functor sees the committed rows.
        db.commit();

        // Functors run in the order their fields were visited; their own writes go into the second
        // commit.
        for (OnUpdateFunctor onUpdateFunctor : onUpdateFunctors) {
            onUpdateFunctor.updateOccured(db);
        }

        db.commit();
    }

    /**
     * Applies each MoSet change to the database, skipping keys rejected by the filter and object
     * types in the excluded set.
     */
    private class ApplyVisitor implements ChangeSetVisitor {

        private final List<OnUpdateFunctor> onUpdateFunctors;
        private final MoKeyFilter moKeyFilter;
        private final Set<ObjectType> objectTypesToExclude;

        private ApplyVisitor(List<OnUpdateFunctor> onUpdateFunctors, MoKeyFilter moKeyFilter,
                             Set<ObjectType> objectTypesToExclude) {
            this.onUpdateFunctors = onUpdateFunctors;
            this.moKeyFilter = moKeyFilter;
            this.objectTypesToExclude = objectTypesToExclude;
        }

        @Override
        public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) {
            // filter the key
            if (!moKeyFilter.accept(moKey)) {
                return;
            }

            ObjectType objectType = moKey.getObjectType();

            // filter object type
            if (objectTypesToExclude.contains(objectType)) {
                return;
            }

            CreateBuilder createBuilder = db.getCreateBuilder(objectType);

            // Key fields are inserted after the changed fields, so the values taken from the key
            // are the last ones given to the builder.
            fieldValues.safeApplyOnFields((field, value, oldValue) -> createBuilder.insert(field, value));

            for (Field field : moKey.getObjectType().getKeyFields()) {
                createBuilder.insert(field, moKey.getValue(field));
            }

            createBuilder.getCreator().create();

            AuditInfo auditInfo = AuditUtils.getAuditInfo(objectType);

            // Creation is audited only after the row is created.
            UpdateAuditBuilder.auditCreation(auditInfo, null, db, moKey, userId, null);
        }

        @Override
        public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) {
            // filter the key
            if (!moKeyFilter.accept(moKey)) {
                return;
            }

            ObjectType objectType = moKey.getObjectType();

            // filter object type
            if (objectTypesToExclude.contains(objectType)) {
                return;
            }

            // The constraint built from the key restricts the update to the row identified by that
            // key.
            UpdateBuilder updateBuilder = db.getUpdateBuilder(objectType, Constraints.getConstraintFromKey(moKey));

            AuditInfo auditInfo = AuditUtils.getAuditInfo(objectType);

            UpdateBuilder targetBuilder;
            // With audit info, the audit builder wraps the plain builder so each field change is
            // also recorded; without it, fields are written directly with no audit.
            if (auditInfo != null) {
                // save changes in audit table
                targetBuilder = new UpdateAuditBuilder(db, objectType, updateBuilder, userId, auditInfo, moKey, null,
                        AuditCommentIdProvider.NULL);
            } else {
                targetBuilder = updateBuilder;
            }

            fieldValues.safeApplyOnFields((field, value, oldValue) -> {
                targetBuilder.update(field, value);

                // Only fields that have an on-update functor factory are queued, and only when the
                // factory returns a functor for this key and value.
                OnUpdateFunctorFactory updateFunctor = OnUpdate.getOnUpdateFunctor(field);
                if (updateFunctor != null) {
                    // for any updated field, get an update treatment.
                    OnUpdateFunctor onUpdateFunctor = updateFunctor.create(moKey, value);
                    if (onUpdateFunctor != null) {
                        // if there is one, add it to the functors run after commit
                        onUpdateFunctors.add(onUpdateFunctor);
                    }
                }
            });

            // do update.
            targetBuilder.getUpdater().update();
        }

        @Override
        public void visitDelete(Key moKey) {
            // filter the key
            if (!moKeyFilter.accept(moKey)) {
                return;
            }

            ObjectType objectType = moKey.getObjectType();

            // filter object type
            if (objectTypesToExclude.contains(objectType)) {
                return;
            }

            AuditInfo auditInfo = AuditUtils.getAuditInfo(objectType);

            // Deletion is audited before the row is removed.
            UpdateAuditBuilder.auditDeletion(auditInfo, null, db, moKey, userId);

            db.getDeleteBuilder(objectType, Constraints.getConstraintFromKey(moKey)).getDeleter().delete();
        }
    }

}
