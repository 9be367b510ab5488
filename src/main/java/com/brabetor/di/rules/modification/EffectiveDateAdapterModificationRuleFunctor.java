/*
 * Adjusts load operations for instrument external codes, keyed by instrument id and external code
 * type. In the default mode it looks up the latest stored row for the key, keeping it in a softly
 * held cache across calls, and copies that row's values onto the operation. It also defaults the
 * begin date to DateUtils.MIN_DATE when no row exists. When the applyVersions rule parameter is
 * true, it versions rows by begin date: it finds the latest earlier version and decides whether
 * the incoming row starts a new release. It then returns a provider whose load operation ends or
 * reopens that version and deletes later ones. Operations of another type, or with a null key
 * field, get LoadOperationProvider.NULL and are left as they are.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.mo.accessors.NullGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Utils;
import com.brabetor.di.engine.load.plans.DrimLoadOperation;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectiveDateAdapterModificationRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor
{
	/**
	 * Name of the rule parameter read by initApplyVersions.
	 */
	private static final String APPLY_VERSIONS_COLUMN = "applyVersions";

	/**
	 * Fields whose values form the partial key; both must be non-null for the rule to act.
	 */
	private final List<LinkField> keyFields = Arrays.asList(InstrExternalCodeType.INSTR_ID, InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID);
	/**
	 * Set once from the parameters in the constructor; false selects the cached keep-existing
	 * mode.
	 */
	private boolean applyVersion = false;

	/**
	 * Maps an (instrument id, code type) key to the latest stored row found for it, so repeated
	 * keys skip the query.
	 */
	private static class Cache
	{
		private final Map<KeyPair<Integer, Integer>, ManagedObject> cache = new HashMap<>();

		ManagedObject get(KeyPair<Integer, Integer> key)
		{
			return cache.get(key);
		}

		void put(KeyPair<Integer, Integer> key, ManagedObject currentMo)
		{
			cache.put(key, currentMo);
		}
	}

	/**
	 * The cache can be cleared by the garbage collector under memory pressure; processMoOperation
	 * recreates it when get returns null.
	 */
	private SoftReference<Cache> cacheWeakReference = new SoftReference<>(new Cache());

	public EffectiveDateAdapterModificationRuleFunctor(Rule.RuleParameter[] params)
	{
		initApplyVersions(params);
	}

	@Override
	public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext)
	{
		if (!moOperation.getObjectType().equals(InstrExternalCodeType.INSTANCE))
		{
			return ModificationMoOperationRule.LoadOperationProvider.NULL;
		}

		Constraint partialKeyConstraint = getPartialKeyConstraint(moOperation);
		if (partialKeyConstraint == null)
		{
			return ModificationMoOperationRule.LoadOperationProvider.NULL;
		}

		ManagedObject operationMo = moOperation.get();

		if (!applyVersion)
		{
			KeyPair<Integer, Integer> key = new KeyPair<>(
					operationMo.get(InstrExternalCodeType.INSTR_ID),
					operationMo.get(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID));
			// Re-read the reference on each call, because the cache may have been collected since
			// the last operation.
			Cache cache = cacheWeakReference.get();
			if (cache == null)
			{
				cache = new Cache();
				cacheWeakReference = new SoftReference<>(cache);
			}

			ManagedObject currentMo = cache.get(key);
			if (currentMo == null)
			{
				currentMo = getLastValidMo(partialKeyConstraint, rulesContext.getDb());

				cache.put(key, currentMo);
			}

			ignoreChangesIfExists(moOperation, currentMo);
			return ModificationMoOperationRule.LoadOperationProvider.NULL;
		}

		/* Applying versions */
		Date beginDate = operationMo.get(InstrExternalCodeType.BEGIN_DATE);
		if (beginDate == null)
		{
			rulesContext.getFollowupHandler().addMessage(null, Message.error("msg.di.noEffectiveDate"), null);
			return ModificationMoOperationRule.LoadOperationProvider.NULL;
		}

		// Restricts the lookup to rows with the same key whose begin date is lesserThan the
		// incoming one, so currentMo is the version the new row follows.
		Constraint constraint = Constraints.and(
				partialKeyConstraint,
				Constraints.lesserThan(InstrExternalCodeType.BEGIN_DATE, beginDate));

		ManagedObject currentMo = getLastValidMo(constraint, rulesContext.getDb());

		boolean hasNewRelease = true;
		if (currentMo != null)
		{
			Object currentValue = currentMo.get(InstrExternalCodeType.EXTERNAL_CODE);
			Object currentBeginDate = currentMo.get(InstrExternalCodeType.BEGIN_DATE);
			// A matching external code or a matching begin date means the incoming row continues
			// the current version, so it takes that version's begin date instead of opening a new
			// one.
			if (Utils.equals(currentValue, operationMo.get(InstrExternalCodeType.EXTERNAL_CODE))
					|| Utils.equals(currentBeginDate, operationMo.get(InstrExternalCodeType.BEGIN_DATE)))
			{
				hasNewRelease = false;
				moOperation.set(InstrExternalCodeType.BEGIN_DATE, currentMo.get(InstrExternalCodeType.BEGIN_DATE));
			}
		}

		return new ContextAdapterLoadOperationProvider(rulesContext.getDb(), currentMo, beginDate, hasNewRelease,
				InstrExternalCodeType.BEGIN_DATE, InstrExternalCodeType.END_DATE, partialKeyConstraint);
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db)
	{
	}

	/**
	 * With an existing row every field of the operation is overwritten by the stored values;
	 * without one only a missing begin date is filled in.
	 */
	private void ignoreChangesIfExists(MoOperation moOperation, ManagedObject currentMo)
	{
		if (currentMo != null)
		{
			for (Field field : currentMo.getObjectType().getFields())
			{
				moOperation.set(field, currentMo.get(field));
			}
		}
		else if (moOperation.get().get(InstrExternalCodeType.BEGIN_DATE) == null)
		{
			moOperation.set(InstrExternalCodeType.BEGIN_DATE, DateUtils.MIN_DATE);
		}
	}

	/**
	 * Results are ordered by begin date ascending, so the last element is the most recent version;
	 * an empty result gives null.
	 */
	private ManagedObject getLastValidMo(Constraint partialKeyConstraint, Db db)
	{
		List<ManagedObject> currentsMos = db.getQueryBuilder(InstrExternalCodeType.INSTANCE, partialKeyConstraint)
				.select(InstrExternalCodeType.EXTERNAL_CODE)
				.orderBy(InstrExternalCodeType.BEGIN_DATE)
				.getQuery()
				.executeAsMoList();

		if (!currentsMos.isEmpty())
		{
			return currentsMos.get(currentsMos.size() - 1);
		}

		return null;
	}

	private Constraint getPartialKeyConstraint(MoOperation moOperation)
	{
		// Starts from NULL_CONSTRAINT and ANDs one equality per key field; a null value on any
		// field returns null, which makes processMoOperation skip the operation.
		Constraint partielKeyConstraints = Constraint.NULL_CONSTRAINT;
		for (Field keyField : keyFields)
		{
			Object keyValue = moOperation.get().get(keyField);
			if (keyValue == null)
			{
				return null;
			}

			partielKeyConstraints = Constraints.and(partielKeyConstraints, Constraints.equal(keyField, keyValue));
		}
		return partielKeyConstraints;
	}

	private void initApplyVersions(Rule.RuleParameter[] params)
	{
		String applyVersionValue = RulesRepository.getParamValue(APPLY_VERSIONS_COLUMN, params);
		// Anything that does not parse to TRUE, including a missing parameter, leaves versioning
		// off.
		applyVersion = Boolean.TRUE.equals(BooleanUtils.getBooleanValue(applyVersionValue));
	}

	/**
	 * Carries what processMoOperation decided into a deferred load operation: the version found,
	 * the new begin date and whether a new release starts.
	 */
	private static class ContextAdapterLoadOperationProvider implements ModificationMoOperationRule.LoadOperationProvider
	{
		private final Db db;
		private final ManagedObject currentMo;
		private final Date date;
		private final boolean hasNewRelease;
		private final DateField beginDateField;
		private final DateField endDateField;
		private final Constraint partialKeyConstraint;

		private ContextAdapterLoadOperationProvider(Db db, ManagedObject currentMo, Date date, boolean hasNewRelease,
				DateField beginDateField, DateField endDateField, Constraint partialKeyConstraint)
		{
			this.db = db;
			this.currentMo = currentMo;
			this.date = date;
			this.hasNewRelease = hasNewRelease;
			this.beginDateField = beginDateField;
			this.endDateField = endDateField;
			this.partialKeyConstraint = partialKeyConstraint;
		}

		@Override
		public DrimLoadOperation getLoadOperation()
		{
			return () ->
			{
				// For a new release, the previous version ends at the new begin date. Otherwise
				// its end date is cleared through a null accessor, so it stays open.
				if (currentMo != null)
				{
					if (hasNewRelease)
					{
						db.getUpdateBuilder(currentMo.getObjectType(), Constraints.getConstraintFromKey(currentMo.getKey()))
								.update(endDateField, date)
								.getUpdater()
								.update();
					}
					else
					{
						db.getUpdateBuilder(currentMo.getObjectType(), Constraints.getConstraintFromKey(currentMo.getKey()))
								.updateWithAccessor(endDateField, (Accessor) new NullGenericAccessor())
								.getUpdater()
								.update();
					}
				}

				// Runs whether or not a previous version exists: rows with the same key that begin
				// strictly after the new date are removed, leaving the incoming version as the
				// latest.
				db.getDeleteBuilder(beginDateField.getObjectType(),
						Constraints.and(partialKeyConstraint, Constraints.strictlyGreaterThan(beginDateField, date)))
						.getDeleter()
						.delete();
			};
		}
	}
}
