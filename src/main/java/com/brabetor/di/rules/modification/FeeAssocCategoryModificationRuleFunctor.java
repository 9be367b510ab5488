/*
 * Acts on fee association operations during loading. It reads FEE_CATEGORY_CODE from the current
 * DIS line and, when a code is present, checks whether the share's portfolio is a GIPS composite.
 * Each share id is checked only once; the answer is memoised in a map for the functor's lifetime.
 * No load operation is ever returned, so the only effect is the field set on the operation.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * When the disline gives a fee category code and the share of the fee assoc doesn't belong to a GIPS composite,
 * the fee category of the fee assoc is set to -1.
 * </p>
 */
public class FeeAssocCategoryModificationRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor
{

	/**
	 * Share id to GIPS-composite flag. It is filled lazily by isGipsShare and never cleared, not
	 * even in close.
	 */
	private final Map<Integer, Boolean> gipsShare = new HashMap<>();

	@Override
	public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext)
	{
		FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
		Db db = rulesContext.getDb();
		if (moOperation.getObjectType().equals(FeeAssocType.INSTANCE))
		{
			Dictionary.Stream stream = currentDISLine.getStream();
			String feeCategoryCode = (String) currentDISLine.getValue(stream.getField("FEE_CATEGORY_CODE").getFormattedDataField());
			// The share lookup runs only when a category code is present, so lines without one
			// cost no query.
			if (null != feeCategoryCode && !isGipsShare(moOperation.get().get(FeeAssocType.PORTF_SHARE_ID), db))
			{
				moOperation.set(FeeAssocType.FEE_CATEGORY_ID, -1);
			}
		}
		return ModificationMoOperationRule.LoadOperationProvider.NULL;
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db)
	{
		// Nothing has to be done
	}

	/**
	 * The portfolio is joined to the share class through PORTF_ID, and only the first matching
	 * portfolio is used; when none matches, getFirstOrNull gives null to isGipsComposite.
	 */
	private boolean isGipsShare(Integer shareId, Db db)
	{
		return gipsShare.computeIfAbsent(shareId, key -> {
			ManagedObject portfolioMo = db.getQueryBuilder(PortfolioType.INSTANCE,
					Constraints.and(Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID),
							Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, key)))
					.select(PortfolioType.PORTFOLIO_TYPE)
					.getQuery()
					.executeAsMoList()
					.getFirstOrNull();
			return TPortfolioTypeType.isGipsComposite(portfolioMo);
		});
	}
}
