/*
 * Works out what kind of underlying a system instrument type refers to, using the visitor pattern.
 * The caller hands this visitor to a type's visit mechanism, one visit method stores an
 * underlying-type code, and getUnderInstrType reads that code afterwards. Each visit method maps
 * to one of three categories: an index, a single instrument, or a basket.
 */
package com.brabetor.client.datamgt.instrument;

import com.brabetor.metamodel.instrument.UnderInstrType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;

/**
 * Visitor for retrieving the underlying instrument type.
 *
 *
 */
public class UnderInstrTypeVisitor implements TSysInstrTypeType.TypeVisitor {

	/**
	 * Stays null until some visit method runs, so the getter returns null for a type whose visit
	 * never happened. A reused instance keeps the last stored code until the next visit overwrites
	 * it.
	 */
	private Integer underInstrType = null;

	public Integer getUnderInstrType() {
		return underInstrType;
	}

	@Override
	public void visitFloatingRateBond() {
		this.underInstrType = UnderInstrType.UNDER_TYPE_INDEX.getType();
	}

	@Override
	public void visitConvertibleBond() {
		this.underInstrType = UnderInstrType.UNDER_TYPE_INSTR.getType();
	}

	@Override
	public void visitInflationLinker() {
		this.underInstrType = UnderInstrType.UNDER_TYPE_INDEX.getType();
	}

	@Override
	public void visitBondFuture() {
		// Bond futures are the only case here that maps to a basket underlying.
		this.underInstrType = UnderInstrType.UNDER_TYPE_BASKET.getType();
	}

	@Override
	public void visitIndexFuture() {
		this.underInstrType = UnderInstrType.UNDER_TYPE_INDEX.getType();
	}

	@Override
	public void visitEquityFuture() {
		this.underInstrType = UnderInstrType.UNDER_TYPE_INSTR.getType();
	}

	@Override
	public void visitMoneyMarketFuture() {
		this.underInstrType = UnderInstrType.UNDER_TYPE_INSTR.getType();
	}

	@Override
	public void visitForwardContract() {
		this.underInstrType = UnderInstrType.UNDER_TYPE_INSTR.getType();
	}

	@Override
	public void visitCurrencyFuture() {
		this.underInstrType = UnderInstrType.UNDER_TYPE_INSTR.getType();
	}

	@Override
	public void visitEquityOption() {
		this.underInstrType = UnderInstrType.UNDER_TYPE_INSTR.getType();
	}

	@Override
	public void visitIndexOption() {
		this.underInstrType = UnderInstrType.UNDER_TYPE_INDEX.getType();
	}

	@Override
	public void visitFutureOption() {
		this.underInstrType = UnderInstrType.UNDER_TYPE_INSTR.getType();
	}

	@Override
	public void visitCurrencyOption() {
		this.underInstrType = UnderInstrType.UNDER_TYPE_INSTR.getType();
	}

	@Override
	public void visitTracker() {
		this.underInstrType = UnderInstrType.UNDER_TYPE_INDEX.getType();
	}
}
