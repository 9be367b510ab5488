/*
 * Builds the UPDATE side of a load plan for one object type. The constructor picks the builder
 * chain (a distant modification-date decorator wrapped by either an audit builder or a cache
 * builder) and presets the modifying user and modification-date fields. Each field operation then
 * goes through visit, whose inner visitor routes it to prepareUpdateAccessor or
 * prepareConstantUpdateAccessor. These choose an accessor for each non-key field of this type,
 * record it in the shared map and register it with the update builder. Call getPlan only after all
 * visits, because it packages the batch updater together with that same map.
 */
package com.brabetor.di.engine.load.plans.queries.builders;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.audit.CacheManager;
import com.brabetor.core.sql.audit.KeyCreator;
import com.brabetor.core.sql.audit.UpdateAuditBuilder;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.accessors.DoNotUpdateManualChangesAccessor;
import com.brabetor.di.engine.load.accessors.DoNotUpdateWithNullAccessor;
import com.brabetor.di.engine.load.accessors.DoNotUpdateWithNullOrManualChangesAccessor;
import com.brabetor.di.engine.load.accessors.MutableObjectAccessor;
import com.brabetor.di.engine.load.accessors.UpdateIfOldValueIsNullAccessor;
import com.brabetor.di.engine.load.dispatching.CurrentLineContext;
import com.brabetor.di.engine.load.plans.queries.decorators.CachedUpdateBuilder;
import com.brabetor.di.engine.load.plans.queries.decorators.DistantModifDateUpdateBuilder;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.operation.CopyFromDirectValue;
import com.brabetor.di.operation.CopyFromTranscodedValue;
import com.brabetor.di.operation.DirectAssignementOperation;
import com.brabetor.di.operation.DirectConstantValue;
import com.brabetor.di.operation.DirectParameterValue;
import com.brabetor.di.operation.DistantTableTranscoOperation;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.di.operation.MappingFieldOperation;
import com.brabetor.di.operation.ProvidedByRuleOperation;
import com.brabetor.di.operation.RuleBasedTranscoOperation;
import com.brabetor.di.operation.SelfTableTranscoOperation;
import com.brabetor.di.operation.TranscodedConstantValue;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Responsible for:
 * - creating SQL statements (plans) to perform UPDATE operations
 * - registering values to update
 * - registering concerned fields (used by Entity History to avoid resetting values updated manually)
 * Note that it may also create the entity history info.
 */
public class DatabaseUpdateQueriesBuilder {

    /**
     * Object type whose rows are updated; operations that target fields of any other type are
     * ignored by both prepare methods.
     */
    private final ObjectType drimObjectType;
    private final Db db;
    private final Integer sessionId;
    private final FollowupHandler followupHandler;
    private final FormatedDataValueProvider formatedDataValueProvider;
    /**
     * When true, every field that reaches the mode choice gets a plain MutableObjectAccessor, so
     * the per-field overwrite parameters are never read.
     */
    private final boolean cancelAndReplace;
    private final ParametersProvider parametersProvider;

    /**
     * Outermost builder of the chain, assigned exactly once in one of the constructor's three
     * branches; all accessors and preset values are registered on it.
     */
    private final UpdateBuilder updateBuilder;

    /**
     * Accessors by target field, filled during visits and handed out as-is by getAccessors and
     * getPlan; whether it is empty decides if getPlan gets a batch updater.
     */
    private final Map<Field, Accessor> updateAccessorsByDrimField = new HashMap<Field, Accessor>();

    /**
     * Shared by the manual-change accessors; each field using one of those modes is also added to
     * it with addFieldConstraint.
     */
    private final AuditCache auditCache;
    
    public DatabaseUpdateQueriesBuilder(CurrentLineContext currentLineContext, KeyCreator keyCreator, ObjectType drimObjectType, FormatedDataValueProvider formatedDataValueProvider, CacheManager entityUpdateCache, Constraint keyConstraint, boolean cancelAndReplace) {
        this.drimObjectType = drimObjectType;
        this.db = currentLineContext.getOptimizedDb();
        this.sessionId = currentLineContext.getSessionId();
        this.followupHandler = currentLineContext.getFollowupHandler();
        this.formatedDataValueProvider = formatedDataValueProvider;
        this.cancelAndReplace = cancelAndReplace;
        this.parametersProvider = currentLineContext.getParamProvider();

        this.auditCache = new AuditCache(db);
        
        // Innermost layer: the database's update builder for this type and key constraint, wrapped
        // by the distant modification-date decorator that both outer choices reuse.
        UpdateBuilder tempUpdateBuilder = new DistantModifDateUpdateBuilder(db.getUpdateBuilder(drimObjectType, keyConstraint), drimObjectType, keyConstraint, db);

        // history
        AuditInfo auditInfo = drimObjectType.getAdditionalData(AuditInfo.ID);
        // Audit applies only when the type carries AuditInfo and the stream's rules enable update
        // audit for it; the two other cases end with the same cached builder.
        if (auditInfo != null) {
            Dictionary.Stream stream = currentLineContext.getStream();
            if (stream.getRulesSettings().isUpdateAuditActivated(drimObjectType)) {
                this.updateBuilder = new UpdateAuditBuilder(db, drimObjectType, tempUpdateBuilder, currentLineContext.getUserId(), auditInfo, keyCreator, sessionId, entityUpdateCache, currentLineContext.getCommentCreatorAndIdProvider());
            } else {
                this.updateBuilder = new CachedUpdateBuilder(tempUpdateBuilder, entityUpdateCache);
            }
        } else {
            this.updateBuilder = new CachedUpdateBuilder(tempUpdateBuilder, entityUpdateCache);
        }

        // user
        LinkField modifUserField = drimObjectType.getAdditionalData(TechUserType.MODIF_USER_FIELD_KEY);
        // Types with a modification-user link field get the current user id as a fixed update
        // value, registered before any visit.
        if (modifUserField != null) {
            updateBuilder.update(modifUserField, currentLineContext.getUserId());
        }
        // Must run after updateBuilder is assigned, since it writes to it.
        updateModificationDateField(drimObjectType, updateBuilder);

    }

    public Map<Field, Accessor> getAccessors() {
        return updateAccessorsByDrimField;
    }

    /**
     * Each DateField flagged as a modification date gets the current time, read once per field
     * while the builder is constructed, not per updated row; insertBuilder is the update builder
     * passed in.
     */
    private void updateModificationDateField(ObjectType drimObjectType, UpdateBuilder insertBuilder) {
        Collection<Field> fields = drimObjectType.getFields();
        for (Field field : fields) {
            if (field instanceof DateField) {
                if (((DateField) field).isModificationDate()) {
                    Date now = new Date();
                    insertBuilder.update(field, now);
                }
            }
        }
    }

    /**
     * Registers at most one accessor, for the field the operation targets; a later operation on
     * the same field replaces the map entry.
     */
    public void visit(FieldOperation operation, Dictionary.StreamField impactedStreamField) {
        operation.visit(new PrepareUpdateVisitor(impactedStreamField, drimObjectType));

    }

    /**
     * Checks against the key fields of the field's own object type, so key fields are never
     * registered for update.
     */
    private boolean isNotKeyField(Field targetedDrimField) {
        return !targetedDrimField.getObjectType().getKeyFields().contains(targetedDrimField);
    }

    /**
     * Returns early for fields of another type and for creation-only operations. Otherwise the
     * first matching mode wins, in this order: cancelAndReplace, never-overwrite,
     * overwrite-if-old-is-null, manual changes, null values, null or manual changes, then plain
     * mutable. Example: a field whose parameters set both overwrite-if-old-is-null and
     * do-not-overwrite-with-null gets UpdateIfOldValueIsNullAccessor, because that check comes
     * first.
     */
    private void prepareUpdateAccessor(Dictionary.StreamField impactedStreamField, Field targetedDrimField, ObjectType drimObjectType, boolean atCreationOnly) {

        if (!targetedDrimField.getObjectType().equals(drimObjectType)) {
            return;
        }
        if (atCreationOnly) {
            return;
        }

        if (isNotKeyField(targetedDrimField)) {
            ParametersProvider.FieldFormatParameters parameters = parametersProvider.getParameters(impactedStreamField);
            Accessor accessor;
            if (cancelAndReplace) {
                accessor = new MutableObjectAccessor();
            } else if (parameters.isNeverOverwriteMode()) {
                // Never-overwrite leaves the field out of both the map and the builder, so it
                // takes no part in the UPDATE.
                return;
            } else if (parameters.isOverwriteIfOldValueIsNull()) {
                accessor = new UpdateIfOldValueIsNullAccessor();
            } else if (parameters.isDoNotOverwriteManualChangesMode()) {
                accessor = new DoNotUpdateManualChangesAccessor(auditCache);
                // Only the two manual-change modes add the field to the audit cache constraints.
                auditCache.addFieldConstraint(targetedDrimField);
            } else if (parameters.isDoNotOverwriteWithNullValuesMode()) {
                accessor = new DoNotUpdateWithNullAccessor();
            } else if (parameters.isDoNotOverwriteWithNullValuesOrManualChangesMode()) {
                accessor = new DoNotUpdateWithNullOrManualChangesAccessor(auditCache);
                auditCache.addFieldConstraint(targetedDrimField);
            } else {
                accessor = new MutableObjectAccessor();
            }
            // The same accessor instance goes into the map and into the builder.
            updateAccessorsByDrimField.put(targetedDrimField, accessor);
            updateBuilder.updateWithAccessor(targetedDrimField, accessor);
        }
    }


    /**
     * Filters like prepareUpdateAccessor, but uses the constant accessor resolved by the caller. A
     * null accessor registers nothing, and no format parameters are read, so cancelAndReplace and
     * the overwrite modes do not apply here.
     */
    private void prepareConstantUpdateAccessor(Field targetedDrimField, ObjectType drimObjectType, Accessor accessor, boolean atCreationOnly) {

        if (!targetedDrimField.getObjectType().equals(drimObjectType)) {
            return;
        }
        if (atCreationOnly) {
            return;
        }

        if (isNotKeyField(targetedDrimField)) {
            if (accessor == null) {
                return;
            }
            updateAccessorsByDrimField.put(targetedDrimField, accessor);
            updateBuilder.updateWithAccessor(targetedDrimField, accessor);
        }
    }



    /**
     * Will create a plan for this builder
     * A plan contains components that can access and load all the data in a fast way.
     *
     * @param keyOperands value operands by key field
     * @return the resulting plan
     */
    public UpdatePlan getPlan(Map<Field, ValueOperand> keyOperands) {
        // keyOperands is passed through unchanged, and the batch updater may be null.
        return new UpdatePlan(getBatchUpdater(), getAccessors(), keyOperands);
    }


    private BatchUpdater getBatchUpdater() {
        // Null when no field was registered, for example when every operation was creation-only or
        // never-overwrite. The user and modification-date values set in the constructor do not
        // count, because they are not in the map.
        if (updateAccessorsByDrimField.isEmpty()) {
            return null;
        } else {
            return updateBuilder.getBatchUpdater();
        }
    }

    /**
     * Turns each operation kind into a call to one of the two prepare methods, carrying the stream
     * field being loaded.
     */
    private class PrepareUpdateVisitor implements FieldOperation.Visitor {
        private final Dictionary.StreamField impactedStreamField;
        private final ObjectType drimObjectType;

        private PrepareUpdateVisitor(Dictionary.StreamField impactedStreamField, ObjectType drimObjectType) {
            this.impactedStreamField = impactedStreamField;
            this.drimObjectType = drimObjectType;
        }

        public void acceptNoTransco(DirectAssignementOperation noTransco) {
            prepareUpdateAccessor(impactedStreamField, noTransco.getTargetedField(), drimObjectType, noTransco.isAtCreationOnly());
        }

        /**
         * Transco operations check the type themselves and always pass false for creation-only, so
         * they are never skipped for that reason.
         */
        public void acceptDistantTableTransco(DistantTableTranscoOperation transco) {
            Field targetedDrimField = transco.getTargetedField();
            if (drimObjectType.equals(targetedDrimField.getObjectType())) {
                prepareUpdateAccessor(impactedStreamField, targetedDrimField, drimObjectType, false);
            }
        }

        public void acceptSelfTableTransco(SelfTableTranscoOperation transco) {
            Field targetedDrimField = transco.getTargetedField();
            if (drimObjectType.equals(targetedDrimField.getObjectType())) {
                prepareUpdateAccessor(impactedStreamField, targetedDrimField, drimObjectType, false);
            }
        }

        public void acceptExternalRule(RuleBasedTranscoOperation transco) {
            Field targetedDrimField = transco.getTargetedField();
            if (drimObjectType.equals(targetedDrimField.getObjectType())) {
                prepareUpdateAccessor(impactedStreamField, targetedDrimField, drimObjectType, false);
            }
        }

        public void acceptCopyFromDirect(CopyFromDirectValue directValue) {
            prepareUpdateAccessor(impactedStreamField, directValue.getTargetedField(), drimObjectType, directValue.isAtCreationOnly());
        }

        public void acceptCopyFromTranscoded(CopyFromTranscodedValue transcodedValue) {
            prepareUpdateAccessor(impactedStreamField, transcodedValue.getTargetedField(), drimObjectType, transcodedValue.isAtCreationOnly());
        }

        /**
         * Constant values are resolved once here, while the plan is built, not per loaded line.
         */
        public void acceptDirectConstant(DirectConstantValue directConstantValue) {
            prepareConstantUpdateAccessor(directConstantValue.getTargetedField(), drimObjectType, directConstantValue.resolveConstantValue(), directConstantValue.atCreationOnly());
        }

        public void acceptTranscodedConstant(TranscodedConstantValue transcodedConstantValue) {
            // A transcoded constant is resolved from the stream field with the database, followup
            // handler and formatted-data provider.
            prepareConstantUpdateAccessor(transcodedConstantValue.getTargetedField(), drimObjectType, transcodedConstantValue.resolveConstantValue(impactedStreamField, db, followupHandler, formatedDataValueProvider), transcodedConstantValue.atCreationOnly());
        }

        @Override
        public void acceptDirectParameter(DirectParameterValue directParameterValue) {
            // Parameter values are resolved from the session id and are never treated as
            // creation-only.
            prepareConstantUpdateAccessor(directParameterValue.getTargetedField(), drimObjectType, directParameterValue.resolveConstantValue(sessionId, db), false);
        }

        /**
         * Mapping-field operations register nothing for update.
         */
        public void acceptMappingField(MappingFieldOperation mappingFieldOperation) {
            // do nothing
        }

        @Override
        public void acceptProvidedByRule(ProvidedByRuleOperation providedByRuleOperation) {
            // Rule-provided values use the format-parameter modes and are never treated as
            // creation-only.
            prepareUpdateAccessor(impactedStreamField, providedByRuleOperation.getTargetedField(), drimObjectType, false);
        }
    }
}
