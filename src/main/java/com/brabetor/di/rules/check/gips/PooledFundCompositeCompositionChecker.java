package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.List;

/**
 * Rejects a new composition on a pooled fund composite that already has one, when cancel and
 * replace is off.
 */
public class PooledFundCompositeCompositionChecker implements CheckRule.SimpleMoChecker {

	private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;
	/**
	 * Holds composites already found to be pooled funds with a composition, so repeat lines in one
	 * import skip the queries. Ids that were not pooled funds are not cached and get queried
	 * again.
	 */
	private final List<Integer> pooledFundWithCompositionIds = new ArrayList<>();

	PooledFundCompositeCompositionChecker(CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus) {
		this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;
	}

	/**
	 * Vérifie que l'association ne concerne pas une composition rattachée à un
	 * pooled fund qui a déjà une composition, sauf si le mode cancel and replace
	 * est activé.
	 *
	 * @param newMo        L'association liant les deux compositions
	 * @param rulesContext Contexte d'exécution des règles
	 * @return FunctionalError.FATAL en cas d'erreur, FunctionalError.NONE sinon
	 */
	@Override
	public FunctionalError check(ManagedObject newMo, RulesManager.RulesContext rulesContext) {
		// With cancel and replace active, existing compositions are to be replaced, so this
		// per-line check is left to the multi-line checker.
		if (!cancelAndReplaceRuleStatus.isActivated()) {
			Db db = rulesContext.getDb();
			FollowupHandler followupHandler = rulesContext.getFollowupHandler();

			Integer parentCompositeId = newMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
			// The code is fetched before the test, so it is queried even when no error follows.
			String compositeCode = getCompositeCode(parentCompositeId, db);
			if (isPooledFundWithComposition(parentCompositeId, db)) {
				followupHandler.addMessage(
					null,
					Message.error("msg.di.composite.check.pooledFund.onlyOneMembership").set("COMPOSITE", compositeCode),
					null
				);
				return FunctionalError.FATAL;
			}
		}

		return FunctionalError.NONE;
	}

	/**
	 * Récupère le code de la composition d'id parentCompositeId
	 *
	 * @param parentCompositeId
	 * @param db
	 * @return le code de la composition
	 */
	private String getCompositeCode(Integer parentCompositeId, Db db) {
		return db
			.<PortfolioType>getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, parentCompositeId))
			.select(PortfolioType.CODE)
			.getQuery()
			.executeAsUniqueMo(Query.MessageFunctor.DEFAULT)
			.get(PortfolioType.CODE);
	}

	/**
	 * Vérifie que la composition d'id compositeId est un pooled fund
	 * qui possède déjà une composition.
	 *
	 * @param compositeId
	 * @param db
	 * @return true si un pooled fund a déjà une composition
	 */
	private boolean isPooledFundWithComposition(Integer compositeId, Db db) {
		if (pooledFundWithCompositionIds.contains(compositeId)) {
			return true;
		}
		ManagedObject gipsCompositeMo = db
			.<GipsCompositeType>getQueryBuilder(GipsCompositeType.INSTANCE, Constraints.equal(GipsCompositeType.ID, compositeId))
			.select(GipsCompositeType.POOLED_FUND_TYPE)
			.getQuery()
			.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
		if (GipsCompositeType.isPooledFund(gipsCompositeMo)) {
			int compositionCount = db
				.<PortfolioHierarchyCompositionType>getQueryBuilder(
					PortfolioHierarchyCompositionType.INSTANCE,
					Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeId)
				)
				.getQuery()
				.executeAsMoList()
				.size();
			// Any existing composition row counts, whatever its dates.
			if (compositionCount > 0) {
				// Only positive results are cached; a composite becomes a positive once it gains a
				// row, so this cannot turn stale within the import.
				pooledFundWithCompositionIds.add(compositeId);
				return true;
			}
		}
		return false;
	}
}
