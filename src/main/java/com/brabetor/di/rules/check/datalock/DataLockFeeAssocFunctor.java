/*
 * Checks whether a fee association may be changed for a given report date under data locks. It
 * first loads the portfolio linked to the fee association through its share class. If that
 * portfolio is a GIPS composite, the composite's locking date decides the result; otherwise the
 * inherited checkClosingDate handles the check. A locked composite returns BY_PASS with an error
 * naming the lock source, and an unlocked one returns NONE.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class DataLockFeeAssocFunctor extends AbstractDataLockFunctor
{

	@Override
	public FunctionalError checkClosingDate(Db db, Integer feeAssocId, ManagedObject newFeeAssocMo, Date reportDate, boolean bStrictDateLocking, FollowupHandler logger)
	{
		// Joins portfolio to share class on the portfolio id, with the share id equal to the fee
		// association id, and loads id, code and portfolio type; the composite test below needs
		// the type.
		ManagedObject portfolio = getPortfolioMo(feeAssocId, db);

		if (TPortfolioTypeType.isGipsComposite(portfolio))
		{
			return checkCompositeLockingDate(portfolio, reportDate, logger, db);
		}
		// Non-composite portfolios follow the inherited check, with every argument passed through
		// unchanged.
		return super.checkClosingDate(db, feeAssocId, newFeeAssocMo, reportDate, bStrictDateLocking, logger);
	}

	@Override
	public MoList getPortfolioMosFromEntityId(Integer feeAssocId, Db db)
	{
		// Returns the portfolios reached through the share class whose share id equals the given
		// id, selecting the locking date along with id, code and name; nothing is cached, so each
		// call runs the query again.
		return db.getQueryBuilder(PortfolioType.INSTANCE, //
				Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, feeAssocId) //
						, Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID)))//
				.select(PortfolioType.ID).select(PortfolioType.CODE).select(PortfolioType.NAME).select(PortfolioType.LOCKING_DATE) //
				.getQuery().executeAsMoList();
	}

	@NotNull
	private FunctionalError checkCompositeLockingDate(ManagedObject portfolio, Date reportDate, FollowupHandler logger, Db db)
	{
		// Builds a new locking manager on every call, unlike the composite and firm functors,
		// which keep one behind a weak reference.
		EntityLockingDate entityLockingDate = EntityDataLockingManager.createEntityDataLockingManager(true, db).getCompositeEntityLockingDate(portfolio.get(PortfolioType.ID));
		if (entityLockingDate.isLocked(reportDate))
		{
			String portfolioCode = portfolio.get(PortfolioType.CODE);
			if (entityLockingDate.isFirm())
			{
				logger.addMessage(null, Message.error("msg.di.gips.compositeLockRuleFailed.onFirm").set("COMPOSITE", portfolioCode).set("DATE", reportDate).set("FIRM", entityLockingDate.getEntityCode())
						.set("CLOSING_DATE", entityLockingDate.getDate()), null);
			}
			else if (entityLockingDate.isComposite())
			{
				logger.addMessage(null, Message.error("msg.di.gips.compositeLockRuleFailed.onComposite").set("COMPOSITE", portfolioCode).set("DATE", reportDate).set("CLOSING_DATE", entityLockingDate.getDate()),
						null);
			}
			// A locked date returns BY_PASS even when the lock is neither firm-level nor
			// composite-level, and in that case no message is logged.
			return FunctionalError.BY_PASS;
		}
		return FunctionalError.NONE;
	}

	private ManagedObject getPortfolioMo(Integer feeAssocId, Db db)
	{
		// Reads a single portfolio row with executeAsUniqueMo for the share id given as the fee
		// association id.
		return db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.and(Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID) //
				, Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, feeAssocId) //
		)).select(PortfolioType.ID).select(PortfolioType.CODE).select(PortfolioType.PORTFOLIO_TYPE).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
	}

}
