/*
 * Checks FUA management compositions for duplicates and for share-to-source coherence, but only
 * when the composition's management has hierarchy mode 2 and universe type 1. On the first call to
 * check, three caches are loaded from the database and kept on the instance: the ids of
 * managements to check, the functional keys of their stored compositions, and the allowed source
 * ids per share. Each checked composition adds its key to the shared list. Duplicates are
 * therefore caught both against stored rows and among records this instance checked earlier.
 */
package com.brabetor.di.rules.check.fua;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.util.List;
import java.util.Set;

public class CheckFuaComposition implements CheckRule.SimpleMoChecker
{
	/**
	 * Preloaded with stored composition keys and grown by each checked composition; null until the
	 * first check.
	 */
	private FUAManagementCompoType.FunctionnalKeyList functionnalKeys = null;
	/**
	 * Maps each share id to every source holding id linked to it.
	 */
	private MultiValuesHashMap<Integer, Integer> sourceIdsByShareId = null;
	private Set<Integer> fuaToBeChecked = null;

	@Override
	public FunctionalError check(ManagedObject compoMo, RulesManager.RulesContext rulesContext)
	{
		final Db db = rulesContext.getDb();
		final FollowupHandler followupHandler = rulesContext.getFollowupHandler();

		loadSourceHolding(db);
		loadFuaToBeChecked(db);
		loadFuaComposition(db);

		// Compositions of other managements skip both checks and pass.
		if (fuaToBeChecked.contains(compoMo.get(FUAManagementCompoType.FUA_MANAGEMENT_ID)))
		{
			// The duplicate check runs first and registers the key even if the source check then
			// fails, so a repeat of that record is later reported as a duplicate.
			if (isCompoAlreadyExists(compoMo, db, followupHandler))
			{
				return FunctionalError.FATAL;
			}

			if (isIncoherentSource(compoMo, db, followupHandler))
			{
				return FunctionalError.FATAL;
			}
		}

		return FunctionalError.NONE;
	}

	private boolean isIncoherentSource(ManagedObject compoMo, final Db db, FollowupHandler logger)
	{
		Integer shareId = compoMo.get(FUAManagementCompoType.ENTITY_ID);
		List<Integer> sourceIds = sourceIdsByShareId.get(shareId);
		Integer compoSourceId = compoMo.get(FUAManagementCompoType.SOURCE_HOLDING_ID);

		// A source id of -1 skips the check, and a share with no source holding rows gets a null
		// list and also passes. For example, with share 10 mapped to sources 3 and 5, source 7
		// fails, while source 5 or -1 passes.
		if (!IntegerUtils.equals(Integer.valueOf(-1), compoSourceId) && sourceIds != null && !sourceIds.contains(compoSourceId))
		{
			ManagedObject sourceMo = MoLinkUtils.findTargetMo(compoMo, FUAManagementCompoType.SOURCE_HOLDING_ID, db);
			ManagedObject shareMo = getShareMo(db, shareId);

			logger.addMessage(
				"SOURCE_HOLDING",
				Message.error("msg.fua.source.compo")
					.set("SOURCE_NAME", sourceMo.get(TSourceHoldingType.EXT_NAME))
					.set("SOURCE_ID", sourceMo.get(TSourceHoldingType.ID))
					.set("SHARE_NAME", shareMo.get(PortfolioShareClassType.NAME))
					.set("SHARE_ID", shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)),
				null);

			return true;
		}

		return false;
	}

	private boolean isCompoAlreadyExists(ManagedObject compoMo, final Db db, FollowupHandler logger)
	{
		// A key already loaded from a stored composition fails at once; a new key passes the first
		// time and fails on any later occurrence.
		final FUAManagementCompoType.FunctionnalKey key = new FUAManagementCompoType.FunctionnalKey(compoMo);
		if (!functionnalKeys.contains(key))
		{
			functionnalKeys.add(key);
			return false;
		}
		else
		{
			Integer shareId = compoMo.get(FUAManagementCompoType.ENTITY_ID);
			ManagedObject shareMo = getShareMo(db, shareId);

			logger.addMessage(
				"BEGIN_DATE",
				Message.error("msg.fua.identical.compo")
					.set("SHARE_NAME", shareMo.get(PortfolioShareClassType.NAME))
					.set("SHARE_ID", shareId),
				null);

			return true;
		}
	}

	/**
	 * Fetches the share row, selecting its name, only to build message text.
	 */
	private ManagedObject getShareMo(final Db db, Integer shareId)
	{
		return db.getQueryBuilder(
			PortfolioShareClassType.INSTANCE,
			Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, shareId))
			.select(PortfolioShareClassType.NAME)
			.getQuery()
			.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
	}

	private void loadFuaComposition(final Db db)
	{
		if (functionnalKeys == null)
		{
			functionnalKeys = new FUAManagementCompoType.FunctionnalKeyList();
			MoList compoMos =
				db.getQueryBuilder(
					FUAManagementCompoType.INSTANCE,
					Constraints.and(
						Constraints.equal(FUAManagementCompoType.FUA_MANAGEMENT_ID, FUAManagementType.ID),
						Constraints.equal(FUAManagementType.UNIVERSE_HIERACHY_MODE_ID, Integer.valueOf(2)),
						Constraints.equal(FUAManagementType.UNIVERSE_TYPE_ID, Integer.valueOf(1))))
					.selectAll()
					.getQuery()
					.executeAsMoList();

			functionnalKeys.addAll(compoMos);
		}
	}

	private void loadFuaToBeChecked(final Db db)
	{
		if (fuaToBeChecked == null)
		{
			fuaToBeChecked =
				db.getQueryBuilder(FUAManagementType.INSTANCE,
					Constraints.and(Constraints.equal(FUAManagementType.UNIVERSE_HIERACHY_MODE_ID, Integer.valueOf(2)),
						Constraints.equal(FUAManagementType.UNIVERSE_TYPE_ID, Integer.valueOf(1))))
					.getQuery().executeAsMoList()
					.getUniqueValues(FUAManagementType.ID);
		}
	}

	private void loadSourceHolding(final Db db)
	{
		if (sourceIdsByShareId == null)
		{
			sourceIdsByShareId = new MultiValuesHashMap<>();

			MoList sourceHoldingMos =
				db.getQueryBuilder(ShareSourceHoldingType.INSTANCE)
					.select(ShareSourceHoldingType.PORTF_SHARE_ID)
					.select(ShareSourceHoldingType.SOURCE_HOLDING_ID)
					.getQuery()
					.executeAsMoList();

			for (ManagedObject sourceHoldingMo : sourceHoldingMos)
			{
				sourceIdsByShareId.add(
					sourceHoldingMo.get(ShareSourceHoldingType.PORTF_SHARE_ID),
					sourceHoldingMo.get(ShareSourceHoldingType.SOURCE_HOLDING_ID));
			}

		}
	}

}
