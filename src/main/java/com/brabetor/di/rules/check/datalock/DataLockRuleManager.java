/*
 * Acts both as a data-lock check rule and as a load functor for one rule key. The constructor
 * reads the rule parameters to resolve the entity field, the entity type id, a start and an
 * optional end date field, and several flags; a missing or non-date field throws a
 * MessageException. check takes the entity id and date from each record and delegates to the
 * DataLockFunctor. run collects entity keys for each loaded record in an EntityKeyBuilder, and the
 * commit functor writes them as DIEntityAudit rows and then resets the builder. currentSessionId
 * is set only in check, and both the first-time query in run and the audit rows read it.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.check.DIStreamsTriggerringImpactAnalysis;
import com.brabetor.di.rules.check.EntityKey;
import com.brabetor.di.rules.check.EntityKeyBuilder;
import com.brabetor.di.rules.check.EntityKeyBuilderRetriever;
import com.brabetor.di.rules.check.EntityKeyBuilderUtils;
import com.brabetor.di.rules.load.LoadFunctor;
import com.brabetor.metamodel.di.audit.DIEntityAuditType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.gips.GipsCrossHoldingType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class DataLockRuleManager implements CheckRule.SimpleMoChecker, LoadFunctor.LoadFunctorWithPreviousMo	{
	private static final String STRICT_DATE_LOCKING = "strictDateLocking";
	private static final String USE_DATE_PARAMETERS = "useDate";

	private final Field entityField;
	private final DateField dateField;
	private final RuleKey ruleKey;
	private final DataLockFunctor dataLockFunctor;
	private final DateField endDateField;
	/**
	 * Set on every run call and read by the commit functor; it is null until run has been called.
	 */
	private Db db;
	private boolean firstTime = true;
	private Integer currentSessionId;
	/**
	 * Written into each audit row and used to filter the audit rows that already exist.
	 */
	private final Integer entityTypeId;
	private final boolean excludeAllIfError;
	private final boolean strictDateLocking;
	private final boolean useDate;
	private final DIStreamsTriggerringImpactAnalysis impactedStream;
	private final boolean allowNullDate;
	/**
	 * Null until the first run call, yet the commit functor reads it directly.
	 */
	private EntityKeyBuilder entityKeyBuilder;

	/**
	 * useDate must be set before getDateField runs, because getDateField reads it to decide
	 * whether a missing dateField is allowed.
	 */
	public DataLockRuleManager(RuleKey ruleKey, Rule.RuleParameter[] parameters, DataLockFunctor dataLockFunctor, Dictionary.Stream stream, boolean excludeAllIfError) {
		this.ruleKey = ruleKey;
		this.dataLockFunctor = dataLockFunctor;
		this.excludeAllIfError = excludeAllIfError;
		this.strictDateLocking = strictDateLocking(parameters);
		this.useDate = useDate(parameters);

		final ObjectType drimObjectType = ruleKey.getDrimObjectType();
		final String entityFieldName = RulesRepository.getParamValue("entityField", parameters);
		// error always throws, so entityFieldName is non-null past this point.
		if (entityFieldName == null) {
			error("entityField", drimObjectType);
		}

		final Field field = drimObjectType.getFieldForColumn(entityFieldName);

		// A link field takes its entity type from the target type. Any other field uses its own
		// object type, unless the entity parameter is exactly COMPOSITE.
		if (!(field instanceof LinkField)) {
			// entityField already contain the type of entity
			if (StringUtils.equals("COMPOSITE", RulesRepository.getParamValue("entity", parameters))) {
				entityTypeId = TEntityTypeType.COMPOSITE;
			} else {
				entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(field.getObjectType());
			}
		} else {
			entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(((LinkField) field).getTargetType());
		}

		this.entityField = field;
		this.dateField = getDateField(parameters, stream, drimObjectType, "dateField", true);
		this.endDateField = getDateField(parameters, stream, drimObjectType, "endDateField", false);
		// Only the exact string "true" enables this flag, whereas the flags read through
		// Boolean.valueOf accept any case.
		this.allowNullDate = "true".equals(RulesRepository.getParamValue("allowNullDate", parameters));

		this.impactedStream = DIStreamsTriggerringImpactAnalysis.getDIStreamsTriggerringImpactAnalysis(stream.getName());
	}

	/**
	 * An absent parameter gives false; so does any value other than "true" in any case.
	 */
	private static boolean strictDateLocking(Rule.RuleParameter[] parameters) {
		final String strictDateLocking = RulesRepository.getParamValue(STRICT_DATE_LOCKING, parameters);
		if (strictDateLocking == null) {
			return false;
		}
		return Boolean.valueOf(strictDateLocking);
	}

	/**
	 * An absent parameter gives true. A value such as "false" or "no" gives false, and then no
	 * date is read or required.
	 */
	private static boolean useDate(Rule.RuleParameter[] parameters) {
		final String noDateField = RulesRepository.getParamValue(USE_DATE_PARAMETERS, parameters);
		if (noDateField == null) {
			return true;
		}
		return Boolean.valueOf(noDateField);
	}

	@Override
	public FunctionalError check(ManagedObject mo, RulesManager.RulesContext rulesContext) {

		final FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
		final FollowupHandler followupHandler = rulesContext.getFollowupHandler();

		this.currentSessionId = currentDISLine.getCurrentSessionId();

		final Integer entityId = EntityKeyBuilderUtils.getEntityId(mo, entityField);

		Date date = null;
		if (useDate) {
			date = EntityKeyBuilderUtils.getDate(mo, currentDISLine, dateField);
		}

		// For example, with useDate true, allowNullDate false and a null date, the record gets
		// msg.di.checkRuleFailed.withoutBeginDate and BY_PASS. With useDate false, only a null
		// entity id fails.
		if (((date == null && !allowNullDate) && useDate) || entityId == null) {
			followupHandler.addMessage(null, Message.error("msg.di.checkRuleFailed.withoutBeginDate").set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", mo.getObjectType()), null);
			return FunctionalError.BY_PASS;
		}

		// Delegates when the entity field is not a link, or when it links to one of the listed
		// types. A link to any other type logs msg.di.checkRuleFailed and returns FATAL.
		if (!(entityField instanceof LinkField)
				|| ((LinkField) entityField).getTargetType().equals(PortfolioType.INSTANCE) || ((LinkField) entityField).getTargetType().equals(GipsFirmType.INSTANCE)
				|| ((LinkField) entityField).getTargetType().equals(ATTRInstrRefType.INSTANCE) || ((LinkField) entityField).getTargetType().equals(ATTRCorpActionType.INSTANCE)
				|| ((LinkField) entityField).getTargetType().equals(PortfolioShareClassType.INSTANCE) || ((LinkField) entityField).getTargetType().equals(FeeType.INSTANCE)
				|| ((LinkField) entityField).getTargetType().equals(FeeVersionType.INSTANCE) || ((LinkField) entityField).getTargetType().equals(GipsCrossHoldingType.INSTANCE)) {

			final FunctionalError functionalError = dataLockFunctor.checkClosingDate(rulesContext.getDb(), entityId, mo, date, strictDateLocking, followupHandler);
			// With excludeAllIfError set, a locked entity escalates from BY_PASS to FATAL.
			if (excludeAllIfError && functionalError == FunctionalError.BY_PASS) {
				return FunctionalError.FATAL;
			} else {
				return functionalError;
			}
		} else {
			followupHandler.addMessage(null, Message.error("msg.di.checkRuleFailed").set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", mo.getObjectType()), null);
			return FunctionalError.FATAL;
		}
	}

	@Override
	public void run(ManagedObject newMo, ManagedObject previousMo, RulesManager.RulesContext rulesContext) {

		db = rulesContext.getDb();

		// On the first call, builds the key builder from the audit rows already stored for this
		// session and entity type, after the retriever has visited the impacted stream analysis.
		if (firstTime) {
			EntityKeyBuilderRetriever entityKeyBuilderRetriever = new EntityKeyBuilderRetriever(getExistingEntityKeys(db));

			DIStreamsTriggerringImpactAnalysis.visit(impactedStream, entityKeyBuilderRetriever);

			this.entityKeyBuilder = entityKeyBuilderRetriever.getEntityKeyBuilder();

			firstTime = false;
		}

		// Called for every record, passing both the new and the previous state so the builder can
		// derive the change.
		entityKeyBuilder.add(dateField, endDateField, entityField, newMo, previousMo, rulesContext.getCurrentDISLine());
	}

	@Override
	public RulesManager.OnCommitFunctor getOnCommitFunctor() {

		// The lambda runs at commit time and does not use followupHandler.
		return (followupHandler) -> {
			final Set<EntityKey> entityKeys = entityKeyBuilder.getEntityKeys();
			// With no keys nothing is inserted, and the builder is not reset.
			if (entityKeys.isEmpty()) {
				return;
			}

			// The batch creator is bound to these shared accessors, so each row's values are set
			// on them before create is called.
			final UpdatableGenericAccessor<Date> dateAccessor = new UpdatableGenericAccessor<Date>();
			final UpdatableGenericAccessor<Date> endDateAccessor = new UpdatableGenericAccessor<Date>();
			final UpdatableGenericAccessor<Integer> entityIdAccessor = new UpdatableGenericAccessor<Integer>();
			final UpdatableGenericAccessor<Integer> auditIdAccessor = new UpdatableGenericAccessor<Integer>();
			final UpdatableGenericAccessor<String> changeAccessor = new UpdatableGenericAccessor<String>();

			final BatchCreator batchCreator = db.getCreateBuilder(DIEntityAuditType.INSTANCE) //
					.insertWithAccessor(DIEntityAuditType.ID, auditIdAccessor)//
					.insert(DIEntityAuditType.SESSION_ID, currentSessionId) //
					.insert(DIEntityAuditType.ENTITY_TYPE_ID, entityTypeId) //
					.insertWithAccessor(DIEntityAuditType.DATE, dateAccessor) //
					.insertWithAccessor(DIEntityAuditType.END_DATE, endDateAccessor) //
					.insertWithAccessor(DIEntityAuditType.ENTITY_ID, entityIdAccessor) //
					.insertWithAccessor(DIEntityAuditType.CHANGE, changeAccessor) //
					.getBatchCreator();

			try {
			int count = 0;
			for (EntityKey entityKey : entityKeys) {
				// Each audit row takes its own id from the sequence.
				final int auditId = db.getNextId(DIEntityAuditType.INSTANCE, 1);

				dateAccessor.setValue(entityKey.getDate());
				endDateAccessor.setValue(entityKey.getEndDate());
				entityIdAccessor.setValue(entityKey.getEntityId());
				auditIdAccessor.setValue(auditId);
				changeAccessor.setValue(entityKey.getChange());
				batchCreator.create();

				count++;
				// Flushes every 100 rows. For example, 250 keys flush at 100 and 200, and the
				// final applyAll writes the last 50.
				if (count % 100 == 0) {
					batchCreator.applyAll();
				}
			}

			batchCreator.applyAll();
			} finally {
				// Closing happens even if an insert fails; in that case the reset below is skipped
				// and the keys are kept.
				batchCreator.close();
			}

			entityKeyBuilder.reset();
		};
	}

	/**
	 * mandatory only matters when useDate is true; a missing mandatory field then throws through
	 * error. The name is first looked up as a column of the object type, then as a formatted field
	 * of the stream line.
	 */
	private DateField getDateField(Rule.RuleParameter[] parameters, Dictionary.Stream stream, final ObjectType drimObjectType, String dateField, boolean mandatory) {
		final String dateFieldName = RulesRepository.getParamValue(dateField, parameters);
		if (dateFieldName == null) {
			if (!mandatory || !useDate) {
				return null;
			}
			// Passes null as the field name, so the message carries no value.
			error(null, drimObjectType);
		}

		final Field field;
		if (drimObjectType.findFieldForColumn(dateFieldName) != null) {
			field = drimObjectType.getFieldForColumn(dateFieldName);
		} else {
			// dateField is in the DIS dataline, not yet mapped into the object type
			field = stream.getField(dateFieldName).getFormattedDataField();
		}

		// Throws unless the resolved field is a DateField.
		if (!(field instanceof DateField)) {
			error(dateFieldName, drimObjectType);
		}

		return (DateField) field;
	}

	/**
	 * Builds keys from date, entity id and change only; the end date is not read.
	 */
	private Set<EntityKey> getExistingEntityKeys(Db db) {

		final Set<EntityKey> existingEntityKeys = new HashSet<>();

		final MoList diEntityAuditMos = db.getQueryBuilder(DIEntityAuditType.INSTANCE, Constraints.and(//
				Constraints.equal(DIEntityAuditType.SESSION_ID, currentSessionId), //
				Constraints.equal(DIEntityAuditType.ENTITY_TYPE_ID, entityTypeId))) //
				.select(DIEntityAuditType.ENTITY_ID) //
				.select(DIEntityAuditType.DATE)//
				.select(DIEntityAuditType.CHANGE)//
				.getQuery()
				.executeAsMoList();

		for (ManagedObject diEntityAuditMo : diEntityAuditMos) {
			existingEntityKeys.add(new EntityKey(diEntityAuditMo.get(DIEntityAuditType.DATE) //
			, diEntityAuditMo.get(DIEntityAuditType.ENTITY_ID)//
			, diEntityAuditMo.get(DIEntityAuditType.CHANGE)//
			));
		}

		return existingEntityKeys;
	}

	/**
	 * Always throws. PARAM_NAME is the literal "field" and PARAM_VALUE is the name passed in.
	 */
	private void error(String field, final ObjectType drimObjectType) {
		throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", "field").set("PARAM_VALUE", field).set("RULE_NAME", ruleKey.getRuleName())
				.set("TABLE", drimObjectType.getTableName()));
	}

}
