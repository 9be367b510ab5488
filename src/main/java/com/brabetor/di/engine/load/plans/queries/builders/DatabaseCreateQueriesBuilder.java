/*
 * Assembles the insert for one object type and the accessors that feed it, then hands both to a
 * CreatePlan. The constructor stacks create builders: the database's builder is wrapped in
 * DistantModifDateCreateBuilder, then optionally in WFAssocDependencyCreateBuilder and
 * CreateAuditBuilder, and the creation user and date columns are fixed. Each field operation then
 * goes through visit, whose visitor binds a fresh or constant accessor for every target field that
 * belongs to this object type. getPlan must come last, since it may add the id accessor before the
 * batch creator is taken.
 */
package com.brabetor.di.engine.load.plans.queries.builders;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.audit.CreateAuditBuilder;
import com.brabetor.core.sql.audit.KeyCreator;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.accessors.MutableObjectAccessor;
import com.brabetor.di.engine.load.dispatching.CurrentLineContext;
import com.brabetor.di.engine.load.plans.queries.decorators.DistantModifDateCreateBuilder;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.operation.CopyFromDirectValue;
import com.brabetor.di.operation.CopyFromTranscodedValue;
import com.brabetor.di.operation.DirectAssignementOperation;
import com.brabetor.di.operation.DirectConstantValue;
import com.brabetor.di.operation.DirectParameterValue;
import com.brabetor.di.operation.DistantTableTranscoOperation;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.di.operation.InputOperation;
import com.brabetor.di.operation.MappingFieldOperation;
import com.brabetor.di.operation.ProvidedByRuleOperation;
import com.brabetor.di.operation.RuleBasedTranscoOperation;
import com.brabetor.di.operation.SelfTableTranscoOperation;
import com.brabetor.di.operation.TranscodedConstantValue;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.workflow.dependency.WFAssocDependencyCreateBuilder;
import com.brabetor.metamodel.workflow.dependency.WFAssocDependencyInfo;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DatabaseCreateQueriesBuilder {

	private final ObjectType drimObjectType;
	private final Db db;
	private final Integer sessionId;
	private final FollowupHandler followupHandler;
	private final FormatedDataValueProvider formatedDataValueProvider;

	/**
	 * Maps each field to the accessor bound on createBuilder. The map is shared with the
	 * CreatePlan, which writes each row's values into it.
	 */
	private final Map<Field, Accessor> createAccessorsByDrimField = new HashMap<Field, Accessor>();
	private final CreateBuilder createBuilder;

	public DatabaseCreateQueriesBuilder(final CurrentLineContext currentLineContext, KeyCreator keyCreator, ObjectType drimObjectType,
			FormatedDataValueProvider formatedDataValueProvider, boolean isWorkflowDependencyEnabled) {
		this.drimObjectType = drimObjectType;
		this.db = currentLineContext.getOptimizedDb();
		sessionId = currentLineContext.getSessionId();
		followupHandler = currentLineContext.getFollowupHandler();
		this.formatedDataValueProvider = formatedDataValueProvider;
		// The innermost decorator is present on every create, whatever the options below.
		CreateBuilder builder = new DistantModifDateCreateBuilder(db.getCreateBuilder(drimObjectType), drimObjectType, db);
		// Workflow dependency wrapping needs both the flag and a WFAssocDependencyInfo on the
		// type; if either is missing, the current builder is kept.
		if (isWorkflowDependencyEnabled) {
			WFAssocDependencyInfo wfAssocDependencyInfo = drimObjectType.getAdditionalData(WFAssocDependencyInfo.ID);
			if (wfAssocDependencyInfo != null) {
				builder = new WFAssocDependencyCreateBuilder(builder, wfAssocDependencyInfo, db, keyCreator,
						drimObjectType
				);
			}
		}
		final AuditInfo auditInfo = drimObjectType.getAdditionalData(AuditInfo.ID);
		if (auditInfo != null) {
			// si on ne trace pas, on ne cree pas l'auditbuilder
			final Dictionary.Stream stream = currentLineContext.getStream();
			// Audit wraps outermost, and only when the type carries AuditInfo and the stream's
			// rules activate creation audit for it.
			if (stream.getRulesSettings().isCreationAuditActivated(drimObjectType)) {
				createBuilder = new CreateAuditBuilder(db, drimObjectType, builder, currentLineContext.getUserId(),
						auditInfo, keyCreator, sessionId,
						currentLineContext.getCommentCreatorAndIdProvider());
			} else {
				createBuilder = builder;
			}
		} else {
			createBuilder = builder;
		}
		// Types that carry a creation user link field get the current user id as a fixed insert
		// value.
		final LinkField creationUserField = drimObjectType.getAdditionalData(TechUserType.CREATION_USER_FIELD_KEY);
		if (creationUserField != null) {
			createBuilder.insert(creationUserField, currentLineContext.getUserId());
		}
		updateModificationDateField(drimObjectType, createBuilder);
	}

	/**
	 * Stamps every date field marked as a modification or creation date with one Date taken here,
	 * so both columns hold the same instant. A field marked as both is inserted twice with that
	 * value.
	 */
	private void updateModificationDateField(ObjectType drimObjectType, CreateBuilder createBuilder){
		Collection<Field> fields = drimObjectType.getFields();
		Date value = new Date();
		for(Field field : fields){
			if(field instanceof DateField){
				DateField dateField = (DateField)field;
				if(dateField.isModificationDate()){
					createBuilder.insert(field, value);
				}
				if(dateField.isCreationDate()) {
					createBuilder.insert(field, value);
				}
			}
		}
	}

	/**
	 * Double dispatch: the operation calls the accept method matching its own class on a visitor
	 * bound to this builder.
	 */
	public void visit(FieldOperation operation, Dictionary.StreamField impactedStreamField) {
		operation.visit(new PrepareCreationVisitor(impactedStreamField, drimObjectType));
	}

	private Map<Field, Accessor> getAccessors() {
		return createAccessorsByDrimField;
	}

	/**
	 * With autoIncrementId, the id field gets a mutable accessor before the batch creator is
	 * taken. This puts the id column in the batch and lets the plan set it per row.
	 */
	private BatchCreator getBatchCreator(boolean autoIncrementId) {
		if (autoIncrementId) {
			Field idField = drimObjectType.getIdField();
			prepareCreationAccessor(idField, drimObjectType);
		}
		return createBuilder.getBatchCreator();
	}

	/**
	 * Fields of other object types are skipped, so an operation aimed at another table adds
	 * nothing here. Otherwise a new MutableObjectAccessor is both stored in the map and bound to
	 * the insert, so a value set on it is what the insert reads.
	 */
	private void prepareCreationAccessor(Field<?> targetedDrimField, ObjectType drimObjectType) {
		if (!targetedDrimField.getObjectType().equals(drimObjectType)) {
			return;
		}
		final MutableObjectAccessor accessor = new MutableObjectAccessor();
		createAccessorsByDrimField.put(targetedDrimField, accessor);
		createBuilder.insertWithAccessor(targetedDrimField, accessor);
	}

	/**
	 * Works like prepareCreationAccessor but binds an accessor that is already resolved. A null
	 * accessor leaves the field out of the insert.
	 */
	private <T> void prepareConstantCreationAccessor(Field<T> targetedDrimField, ObjectType drimObjectType,
			Accessor<T> accessor) {
		if (!targetedDrimField.getObjectType().equals(drimObjectType)) {
			return;
		}
		if (accessor == null) {
			return;
		}
		createAccessorsByDrimField.put(targetedDrimField, accessor);
		createBuilder.insertWithAccessor(targetedDrimField, accessor);
	}
	/**
	 * The plan receives the live accessor map, not a copy.
	 */
	public CreatePlan getPlan(boolean autoIncrementId) {
		return new CreatePlan(getBatchCreator(autoIncrementId), getAccessors());
	}

	/**
	 * Turns each kind of field operation into accessors for the object type being created.
	 */
	private class PrepareCreationVisitor implements FieldOperation.Visitor {
		private final Dictionary.StreamField impactedStreamField;
		private final ObjectType drimObjectType;

		private PrepareCreationVisitor(Dictionary.StreamField impactedStreamField, ObjectType drimObjectType) {
			super();
			this.impactedStreamField = impactedStreamField;
			this.drimObjectType = drimObjectType;
		}

		public void acceptNoTransco(DirectAssignementOperation noTransco) {
			prepareCreationAccessor(noTransco.getTargetedField(), drimObjectType);
		}

		public void acceptDistantTableTransco(DistantTableTranscoOperation transco) {
			Field targetedDrimField = transco.getTargetedField();
			Field targetedDrimExternalField = transco.getExternalDrimField();
			// If the target is on this type, it is filled directly. Otherwise, when this type owns
			// the external field and distant creation is enabled, this insert creates the external
			// row: its id, the external field and each input's fixed key field get accessors.
			if (drimObjectType.equals(targetedDrimField.getObjectType())) {
				prepareCreationAccessor(targetedDrimField, drimObjectType);
			} else if (drimObjectType.equals(targetedDrimExternalField.getObjectType()) && transco.isCreateDistantEnable()) {
				Field keyField = getKeyField(targetedDrimExternalField.getObjectType());
				prepareCreationAccessor(keyField, drimObjectType);
				prepareCreationAccessor(targetedDrimExternalField, drimObjectType);
				prepareCreationInputAccessor(transco.getAllInputs(), drimObjectType);
			}
		}

		public void acceptSelfTableTransco(SelfTableTranscoOperation transco) {
			Field targetedDrimField = transco.getTargetedField();
			Field targetedDrimExternalField = transco.getExternalDrimField();
			prepareCreationAccessor(targetedDrimField, drimObjectType);
			// Unlike the distant case, the target is always registered here. The external field
			// and the inputs join only when distant creation is enabled, and the type check drops
			// any of them that belong elsewhere.
			if (transco.isCreateDistantEnable()) {
				prepareCreationAccessor(targetedDrimExternalField, drimObjectType);
				prepareCreationInputAccessor(transco.getAllInputs(), drimObjectType);
			}
		}

		public void acceptExternalRule(RuleBasedTranscoOperation transco) {
			Field targetedDrimField = transco.getTargetedField();
			Field targetedDrimExternalField = (Field) transco.getExternalDrimField();
			prepareCreationAccessor(targetedDrimField, drimObjectType);
			if (transco.isCreateDistantEnable()) {
				prepareCreationAccessor(targetedDrimExternalField, drimObjectType);
				// Rule based transcoding has no input operations, so only the external field is
				// added.
				prepareCreationInputAccessor(new InputOperation[0], drimObjectType);
			}
		}

		public void acceptCopyFromDirect(CopyFromDirectValue directValue) {
			prepareCreationAccessor(directValue.getTargetedField(), drimObjectType);
		}

		public void acceptCopyFromTranscoded(CopyFromTranscodedValue transcodedValue) {
			prepareCreationAccessor(transcodedValue.getTargetedField(), drimObjectType);
		}

		public void acceptDirectConstant(DirectConstantValue directConstantValue) {
			// The constant is resolved once, at the moment this operation is visited.
			prepareConstantCreationAccessor(directConstantValue.getTargetedField(), drimObjectType,
					directConstantValue.resolveConstantValue());
		}

		public void acceptTranscodedConstant(TranscodedConstantValue transcodedConstantValue) {
			// Resolution uses the stream field, the optimized database, the follow-up handler and
			// the formatted value provider captured at construction.
			prepareConstantCreationAccessor(transcodedConstantValue.getTargetedField(), drimObjectType,
					transcodedConstantValue.resolveConstantValue(impactedStreamField, db, followupHandler,
							formatedDataValueProvider));
		}

		public void acceptDirectParameter(DirectParameterValue directParameterValue) {
			// Parameter values are resolved for the current session id.
			prepareConstantCreationAccessor(directParameterValue.getTargetedField(), drimObjectType,
					directParameterValue.resolveConstantValue(sessionId, db));
		}

		/**
		 * Mapping fields get no accessor, so they take no part in the insert.
		 */
		public void acceptMappingField(MappingFieldOperation mappingFieldOperation) {
			// Nothing to do
		}

		@Override
		public void acceptProvidedByRule(ProvidedByRuleOperation providedByRuleOperation) {
			prepareCreationAccessor(providedByRuleOperation.getTargetedField(), drimObjectType);

		}

		private Field getKeyField(ObjectType objectType) {
			return objectType.getIdField();
		}

		/**
		 * Each input contributes its fixed key field; fields outside this object type are dropped
		 * by the type check.
		 */
		private void prepareCreationInputAccessor(final InputOperation[] allInputs, ObjectType drimObjectType) {
			for (InputOperation input : allInputs) {
				prepareCreationAccessor(input.getFixedKeyField(), drimObjectType);
			}
		}
	}
}
