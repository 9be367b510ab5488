/*
 * Answers firm queries from two sources. The firm rows are read once, in the constructor, into
 * firmMos. Single-firm lookups, child lookups and parent checks filter that in-memory list.
 * Association, composite and portfolio queries go to the database or to GipsPreProcessorFactory on
 * every call. The GIPS and LOM association methods share one private query and differ only in the
 * composite-type id they pass.
 */
package com.brabetor.functionaltools.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.model.constraints.GipsFirmAssocConstraint;
import com.brabetor.treatments.repository.processor.gips.GipsPreProcessorFactory;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

@SuppressWarnings("unused")
public class FirmManagerImpl implements FirmManager {

	/**
	 * Snapshot of every firm except ALL_FIRMS, holding only the five fields selected in the
	 * constructor. Firms created after construction are not seen.
	 */
	private final MoList firmMos;
	private final Db db;

	public FirmManagerImpl(Db db) {
		this.db = db;
		// The query runs at once, so building this service costs one database round trip.
		firmMos = db.getQueryBuilder(GipsFirmType.INSTANCE, Constraints.notEqual((Field) GipsFirmType.ID, GipsFirmType.ALL_FIRMS))
			.select((Field) GipsFirmType.ID)
			.select((Field) GipsFirmType.NAME)
			.select((Field) GipsFirmType.PARENT_ID)
			.select((Field) GipsFirmType.CALCULATION_START_DATE)
			.select((Field) GipsFirmType.CLOSED_PERIOD_DATE)
			.getQuery()
			.executeAsMoList();
	}

	@Override
	public ManagedObject getFirmMo(int firmId) {
		// Returns null when no cached firm has this id, which includes the ALL_FIRMS id because
		// that row was excluded.
		return firmMos.filter(new MoFieldFilter((Field) GipsFirmType.ID, Integer.valueOf(firmId))).getFirstOrNull();
	}

	@Override
	public Set<Integer> getFirmAndChildren(Integer firmId) {
		// A null id short-circuits to an immutable empty set rather than reaching GipsFirmType.
		if (firmId == null) {
			return Collections.emptySet();
		}
		return GipsFirmType.getFirmAndChildren(firmMos, firmId);
	}

	@Override
	public boolean isParent(int firmId) {
		// True when at least one cached firm has firmId as its PARENT_ID, so a firm with no
		// children gives false.
		return firmMos.filter(new MoFieldFilter((Field) GipsFirmType.PARENT_ID, Integer.valueOf(firmId))).isNotEmpty();
	}

	@Override
	public MoList getGipsFirmAssocsUsing(int ptfId, Date beginDate, Date endDate, boolean selectOnlyNotLoadedPeriod) {
		// Passes composite-type id 1, which keeps only firms whose COMPOSITE_TYPE_ID equals 1.
		return getFirmAssocMosUsing(ptfId, beginDate, endDate, selectOnlyNotLoadedPeriod, 1);
	}

	@Override
	public MoList getLomFirmAssocsUsing(int ptfId, Date beginDate, Date endDate, boolean selectOnlyNotLoadedPeriod) {
		// Same query as the GIPS variant, but it keeps firms with COMPOSITE_TYPE_ID 2.
		return getFirmAssocMosUsing(ptfId, beginDate, endDate, selectOnlyNotLoadedPeriod, 2);
	}

	@Override
	public Set<Integer> getPtfIds(int firmId, Date beginDate, Date endDate, int userId) {
		return GipsPreProcessorFactory.getFirmPtfIds(firmId, beginDate, endDate, userId, db);
	}

	@Override
	public Set<Integer> getGipsUsedPtfIds(int firmId, Date beginDate, Date endDate, int userId) {
		// Joins the association's portfolio id to the portfolio table and adds the standard
		// GIPS-used portfolio constraint. This narrows the result compared with getPtfIds.
		Constraint gipsUsedPortfolioConstraint = Constraints.and(
			Constraints.equal((Field) GipsFirmAssocType.PORTFOLIO_ID, (Field) PortfolioType.ID),
			PortfolioConstraints.getStandardGipsUsedConstraint()
		);
		return GipsPreProcessorFactory.getFirmPtfIds(firmId, beginDate, endDate, gipsUsedPortfolioConstraint, userId, db);
	}

	@Override
	public Constraint getPortfoliosConstraint(int firmId, Date beginDate, Date endDate, int userId) {
		return GipsPreProcessorFactory.getFirmPortfoliosConstraint(firmId, beginDate, endDate);
	}

	@Override
	public MoList getFirmComposites(int firmId) {
		// Not cached: each call queries the composites and loads all their fields.
		return db.getQueryBuilder(GipsCompositeType.INSTANCE, Constraints.equal((Field) GipsCompositeType.FIRM_ID, Integer.valueOf(firmId)))
			.selectAll()
			.getQuery()
			.executeAsMoList();
	}

	@Override
	public MoList getFirmAssocsDuringPeriod(int firmId, Date beginDate, Date endDate) {
		// Uses the forDoubleCounting period constraint. The portfolio overload below uses
		// getFirmAssocConstraints, so the two overloads can select different associations for the
		// same dates.
		return db.getQueryBuilder(GipsFirmAssocType.INSTANCE, Constraints.and(
			Constraints.equal((Field) GipsFirmAssocType.FIRM_ID, Integer.valueOf(firmId)),
			GipsFirmAssocConstraint.forDoubleCounting(beginDate, endDate)
		)).selectAll().getQuery().executeAsMoList();
	}

	@Override
	public MoList getFirmAssocsDuringPeriod(int firmId, int portfolioId, Date beginDate, Date endDate) {
		return db.getQueryBuilder(GipsFirmAssocType.INSTANCE, Constraints.and(new Constraint[]{
			Constraints.equal((Field) GipsFirmAssocType.FIRM_ID, Integer.valueOf(firmId)),
			Constraints.equal((Field) GipsFirmAssocType.PORTFOLIO_ID, Integer.valueOf(portfolioId)),
			GipsFirmAssocConstraint.getFirmAssocConstraints(beginDate, endDate)
		})).selectAll().getQuery().executeAsMoList();
	}

	private MoList getFirmAssocMosUsing(int ptfId, Date beginDate, Date endDate, boolean selectOnlyNotLoadedPeriod, int compositeType) {
		// Stays NULL_CONSTRAINT unless the not-loaded filter applies below.
		Constraint onlyFirmNotLoadedConstraint = Constraint.NULL_CONSTRAINT;
		// When endDate is null, the flag has no effect. Otherwise a firm is kept if it has no
		// calculation start date or one strictly before endDate. A start date one day before
		// endDate passes, and one equal to endDate is dropped.
		if (selectOnlyNotLoadedPeriod && endDate != null) {
			onlyFirmNotLoadedConstraint = Constraints.or(
				Constraints.isNull((Field) GipsFirmType.CALCULATION_START_DATE),
				Constraints.lesserThan((Field) GipsFirmType.CALCULATION_START_DATE, endDate)
			);
		}

		// Joins firm associations to portfolios and to firms through field equalities. It keeps
		// standard portfolios only, associations whose period crosses [beginDate, endDate], firms
		// of the requested composite type, and never ALL_FIRMS.
		return db.getQueryBuilder(GipsFirmAssocType.INSTANCE, Constraints.and(new Constraint[]{
			Constraints.equal((Field) GipsFirmAssocType.PORTFOLIO_ID, Integer.valueOf(ptfId)),
			Constraints.equal((Field) GipsFirmAssocType.PORTFOLIO_ID, (Field) PortfolioType.ID),
			Constraints.equal((Field) PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.STANDARD),
			Constraints.crossingPeriod(GipsFirmAssocType.BEGIN_DATE, beginDate, GipsFirmAssocType.END_DATE, endDate),
			Constraints.equal((Field) GipsFirmType.ID, (Field) GipsFirmAssocType.FIRM_ID),
			Constraints.equal((Field) GipsFirmType.COMPOSITE_TYPE_ID, Integer.valueOf(compositeType)),
			onlyFirmNotLoadedConstraint,
			Constraints.notEqual((Field) GipsFirmType.ID, GipsFirmType.ALL_FIRMS)
		})).selectAll().getQuery().executeAsMoList();
	}

}
