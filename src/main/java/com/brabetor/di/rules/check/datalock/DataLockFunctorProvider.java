/*
 * Picks the data-lock functor that matches a stream by visitor dispatch. Each visit method stores
 * a new functor of the matching kind, and the caller then reads it with getDataLockFunctor.
 * isAudited reports whether one of the GIPS-audited stream kinds was visited.
 */
package com.brabetor.di.rules.check.datalock;

import com.brabetor.di.rules.check.DIStreamsTriggerringIAVisitor;

public class DataLockFunctorProvider implements DIStreamsTriggerringIAVisitor
{

	/**
	 * Stays null if only visitDefault has run on this instance.
	 */
	private DataLockFunctor dataLockFunctor;
	/**
	 * Set to true by the cross-holding, portfolio-returns, composite-membership and
	 * composite-strategy-rule visits; nothing sets it back to false.
	 */
	private boolean audited;

	@Override
	public void visitFeesAssociations()
	{
		dataLockFunctor = new DataLockFeeAssocFunctor();
	}

	@Override
	public void visitPshNetValue()
	{
		dataLockFunctor = new DataLockShareNetValueFunctor();
	}

	@Override
	public void visitFundHoldings()
	{
		// Fund holdings and fund transactions both use the portfolio functor.
		dataLockFunctor = new DataLockPortfolioFunctor();
	}

	@Override
	public void visitCorpAction()
	{
		dataLockFunctor = new DataLockCorpActionFunctor();
	}

	@Override
	public void visitTaxDecomposition()
	{
		dataLockFunctor = new DataLockTaxDecompositionFunctor();
	}

	@Override
	public void visitCrossHolding()
	{
		dataLockFunctor = new DataLockGipsCrossHoldingFunctor();
		audited = true;
	}

	@Override
	public void visitPortfolioReturns()
	{
		dataLockFunctor = new DataLockGipsPortfolioReturnsFunctor();
		audited = true;
	}

	@Override
	public void visitCompositeMemberships()
	{
		dataLockFunctor = new DataLockGipsCompositeFunctor();
		audited = true;
	}

	@Override
	public void visitCompositeStrategyRule()
	{
		dataLockFunctor = new DataLockCompositeStrategyRuleFunctor();
		audited = true;
	}

	@Override
	public void visitFeeVersion()
	{
		dataLockFunctor = new DataLockFeeVersionFunctor();
	}

	@Override
	public void visitFeesRate()
	{
		dataLockFunctor = new DataLockFeeScalesFunctor();
	}

	@Override
	public void visitFundTransactions()
	{
		dataLockFunctor = new DataLockPortfolioFunctor();
	}

	@Override
	public void visitDefault()
	{
		// do nothing
	}

	@Override
	public void visitCompositeStrategyAssocRule()
	{
		dataLockFunctor = new DataLockCompositeStrategyAssocRuleFunctor();
	}

	public DataLockFunctor getDataLockFunctor()
	{
		return dataLockFunctor;
	}

	public boolean isAudited()
	{
		return audited;
	}
}
