package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;
import java.util.Set;

/**
 * Check the validity of ZPERF portfolio constituent composition <br/><br/>
 *  
 *  ========== <br/><br/>
 *
 *  Contextual information
 *  <br/>
 *  The ZPERF constituent is the portfolio with ID -500.<br/>
 *  The check only applies to composites of a LOM firm.<br/>
 *  
 *  The check will prevent:
 *  <ul>
 *  <li> If the composition is a ZPERF composition and it is the first constituent of the composite</li> 
 *  <li> If the constituent's end date is not consistent with the composite end date</li> 
 *  <li> If the begin date of the first constituent differs from the composite start date</li> 
 *  <li> If a gap exists </li>
 *  <li> If the new constituent overlaps a ZPERF period, or overlaps a period of the same constituent </li>
 *  <li> If the previous constituent is ZPERF <i>and</i> the new constituent is ZPERF <i>and</i> zperf constituent's begin date = previous constituent's end date </li>
 *  </ul>
 */
public class ZPerfConsistencyChecker implements CheckRule.SimpleMoChecker {
	//----------------------------------------------------------
	// Overriding methods
	//----------------------------------------------------------
	@Override
	public FunctionalError check(ManagedObject newMo, RulesManager.RulesContext rulesContext) {
		Db db = rulesContext.getDb();
		FollowupHandler followupHandler = rulesContext.getFollowupHandler();

		Integer parentCompositeId = newMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
		// The code is read before the firm test so every message can name the composite. This
		// lookup expects the parent portfolio to exist.
		String compositeCode = getCompositeCode(parentCompositeId, db);
		if (!isInLomFirm(parentCompositeId, db)) {
			/* restrain ZPERF check to LOM firm compositions */
			return FunctionalError.NONE;
		}

		if (zperfPortfolioIsTheFirstConstituent(newMo, compositeCode, followupHandler, db)) {
			// BY_PASS, not FATAL, is returned here. No later check runs for this row.
			return FunctionalError.BY_PASS;
		}

		// The order of these checks sets which single message is logged, because each returns on
		// its first failure.
		if (endDateIsInconsistentWithCompositeEndDate(newMo, compositeCode, followupHandler, db)) {
			return FunctionalError.FATAL;
		}

		if (nonConsecutiveConstituent(newMo, compositeCode, followupHandler, db)) {
			return FunctionalError.FATAL;
		}

		if (overlapWithPreviousConstituent(newMo, compositeCode, followupHandler, db)) {
			return FunctionalError.FATAL;
		}

		if (consecutiveZperfConstituent(newMo, compositeCode, followupHandler, db)) {
			return FunctionalError.FATAL;
		}

		return FunctionalError.NONE;
	}

	/**
	 * Logs "msg.di.zperf.consistency.check" if the ZPERF portfolio is the first constituent of the composite
	 */
	private boolean zperfPortfolioIsTheFirstConstituent(ManagedObject newMo, String compositeCode, FollowupHandler logger, Db db) {
		if (isZperfPortfolio(newMo)) {
			if (isFirstComposition(newMo, db)) {
				logger.addMessage(null, Message.error("msg.di.zperf.consistency.check").set("COMPOSITE", compositeCode), null);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Logs "msg.di.zperf.consistency.membershipEndDateNotConsistent" if end date is not consistent with the composite end date
	 */
	private boolean endDateIsInconsistentWithCompositeEndDate(ManagedObject newMo, String compositeCode, FollowupHandler logger, Db db) {
		Date compositeEndDate = getCompositeEndDate(newMo, db);
		// A composite with no end date imposes no limit on its constituents.
		if (compositeEndDate == null)
			return false;
		
		Date hierarchyCompositionEndDate = newMo.get(PortfolioHierarchyCompositionType.END_DATE);
		
		// A membership ending on the composite end date is consistent, so equal dates are
		// excluded even though greaterThan is true for them.
		if (greaterThan(hierarchyCompositionEndDate, compositeEndDate)
				&& DateUtils.notEquals(hierarchyCompositionEndDate, compositeEndDate)) {
			logger.addMessage(null,
					Message.error("msg.di.zperf.consistency.membershipEndDateNotConsistent")
							.set("COMPOSITE", compositeCode)
							.set("COMPOSITE_END_DATE", compositeEndDate),
					null);
			return true;
		}
		
		return false;
	}

	/**
	 * Logs an error if the first constituent does not begin at the composite start date,
	 * or if there is a gap with the previous constituent
	 */
	private boolean nonConsecutiveConstituent(ManagedObject newMo, String compositeCode, FollowupHandler logger, Db db) {
		Date compositeStartDate = getCompositeStartDate(newMo, db);
		if (isFirstComposition(newMo, db)) {
			// The first constituent must begin exactly on the composite start date.
			// DateUtils.notEquals is used so that null dates are compared without dereferencing
			// them.
			if (DateUtils.notEquals(newMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE), compositeStartDate)) {
				logger.addMessage(null,
						Message.error("msg.di.zperf.consistency.firstMembershipBeginDate")
								.set("COMPOSITE", compositeCode)
								.set("COMPOSITE_BEGIN_DATE", compositeStartDate),
						null);
				return true;
			}
		} else if (gapWithPreviousConstituent(newMo, db)) {
			logger.addMessage(null, Message.error("msg.di.zperf.consistency.check.noGapAllowed").set("COMPOSITE", compositeCode), null);
			return true;
		}
		return false;
	}
	
	/**
	 * Logs an error if the new constituent overlaps a ZPERF period, or overlaps a period of the same constituent
	 */
	private boolean overlapWithPreviousConstituent(ManagedObject newMo, String compositeCode, FollowupHandler logger, Db db) {
		/* there is some overlaps */
		final Set<Integer> overlappingPortfolioIds = compositionsOnSamePeriod(newMo, db).getUniqueValues(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
		if (!overlappingPortfolioIds.isEmpty()) { 
			// When the new constituent is ZPERF itself, any overlap at all is rejected, whatever
			// portfolio it overlaps.
			if (isZperfPortfolio(newMo)) {
				logger.addMessage(null, Message.error("msg.di.zperf.consistency.overlapOnZperfPeriodt")
						.set("COMPOSITE", compositeCode), null);
				return true;
			}
			// The new constituent is not ZPERF, but it overlaps an existing ZPERF period, so it is
			// rejected with the same message.
			if (overlappingPortfolioIds.contains(-500)) {
				logger.addMessage(null, Message.error("msg.di.zperf.consistency.overlapOnZperfPeriodt").set("COMPOSITE", compositeCode), null);
				return true;
			}
			// A non-ZPERF constituent may overlap other constituents, but not another period of
			// the same portfolio.
			if (overlappingPortfolioIds.contains(newMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID))) {
				logger.addMessage(null, Message.error("msg.di.zperf.consistency.overlapOnLomConstituents")
						.set("COMPOSITE", compositeCode), null);
				return true;
			}
		}
		return false;
	}

	private boolean gapWithPreviousConstituent(ManagedObject portfolioHierarchyCompositionMo, Db db) {
		// True when no row of this parent has an END_DATE after the new BEGIN_DATE.
		return db.getQueryBuilder(PortfolioHierarchyCompositionType.INSTANCE,
				Constraints.and(
						Constraints.greaterThan(PortfolioHierarchyCompositionType.END_DATE,
								portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE)),
								Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID,
										portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID)))).getQuery().executeAsMoList().isEmpty();
	}
		
	private boolean consecutiveZperfConstituent(ManagedObject newMo, String compositeCode, FollowupHandler logger, Db db) {
		if (isZperfPortfolio(newMo)) {
			if (previousConstituentIsZPerf(newMo, db)) {
				logger.addMessage(null,
						Message.error("msg.di.zperf.consistency.zperfConsecutivePeriod")
								.set("COMPOSITE", compositeCode),
						null);
				return true;
			}
		}
		return false;
	}

	private boolean isFirstComposition(ManagedObject portfolioHierarchyCompositionMo, Db db) {
		// True when no constituent of this parent begins strictly earlier. A row that begins on
		// the same date therefore still counts as first.
		return db.getQueryBuilder(PortfolioHierarchyCompositionType.INSTANCE,
				Constraints.and(
						Constraints.strictlyLesserThan(PortfolioHierarchyCompositionType.BEGIN_DATE,
								portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE)),
								Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID,
										portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID)))).getQuery().executeAsMoList().isEmpty();
	}

	private boolean previousConstituentIsZPerf(ManagedObject portfolioHierarchyCompositionMo, Db db) {
		// The previous period counts as adjacent only when its END_DATE is exactly the new
		// BEGIN_DATE, with no gap or overlap allowed.
		return db.getQueryBuilder(PortfolioHierarchyCompositionType.INSTANCE,
				Constraints.and(
						Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID,
								portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID)),
								Constraints.equal(PortfolioHierarchyCompositionType.END_DATE,
		 										  portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE)),
		 						Constraints.equal(PortfolioHierarchyCompositionType.CHILD_PTF_ID, -500))
				).getQuery().executeAsMoList().isNotEmpty();
	}

	private MoList compositionsOnSamePeriod(ManagedObject portfolioHierarchyCompositionMo, Db db) {
		Constraint beginDateConstraints = Constraint.NULL_CONSTRAINT;
		Date endDate = portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.END_DATE);
		if(endDate != null) {
			// Existing periods overlap only if they begin strictly before the new end. For
			// example, an existing period beginning on 31/12 does not overlap a new period ending
			// on 31/12. With a null new end, the period is open and every later begin counts.
			beginDateConstraints = Constraints.strictlyLesserThan(PortfolioHierarchyCompositionType.BEGIN_DATE, endDate);
		}
		
		// Open-ended rows (null END_DATE) always reach past the new begin. Otherwise the existing
		// end must be strictly after the new begin, so periods that only touch at a boundary are
		// not overlaps.
		return db.getQueryBuilder(PortfolioHierarchyCompositionType.INSTANCE,
				Constraints.and(
						Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID)),
						beginDateConstraints,
						Constraints.or(
								Constraints.isNull(PortfolioHierarchyCompositionType.END_DATE),
								Constraints.strictlyGreaterThan(PortfolioHierarchyCompositionType.END_DATE, portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE))
								)
						)
				).getQuery().executeAsMoList();
	}

	private Date getCompositeStartDate(ManagedObject portfolioHierarchyCompositionMo, Db db) {
		ManagedObject compositeMo = db.getQueryBuilder(GipsCompositeType.INSTANCE,
				Constraints.equal(GipsCompositeType.ID, portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID)
						)).select(GipsCompositeType.START_DATE).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
		return compositeMo.get(GipsCompositeType.START_DATE);
	}

	private Date getCompositeEndDate(ManagedObject portfolioHierarchyCompositionMo, Db db) {
		ManagedObject compositeMo = db.getQueryBuilder(GipsCompositeType.INSTANCE,
				Constraints.equal(GipsCompositeType.ID, portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID)
						)).select(GipsCompositeType.END_DATE).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
		return compositeMo.get(GipsCompositeType.END_DATE);
	}
	
	private boolean greaterThan(Date firstComparedDate, Date secondComparedDate) {
		
		// Whether the first date is the later of the two is decided by getMaxEndDate. Equal dates
		// return true, and null handling follows DateUtils.
		return DateUtils.getMaxEndDate(firstComparedDate, secondComparedDate).equals(firstComparedDate);
	}

	private String getCompositeCode(Integer parentCompositeId, Db db) {
		return db.getQueryBuilder(PortfolioType.INSTANCE,
				Constraints.equal(PortfolioType.ID, parentCompositeId))
				.select(PortfolioType.CODE)
				.getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT)
				.get(PortfolioType.CODE);
	}

	private boolean isInLomFirm(Integer compositeId, Db db) {
		ManagedObject gipsCompositeMo = db.getQueryBuilder(GipsCompositeType.INSTANCE,
				Constraints.equal(GipsCompositeType.ID, compositeId)
				).select(GipsCompositeType.FIRM_ID)
				.getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
		// Only FIRM_ID is selected, so the firm test may rely on nothing else from the composite
		// row.
		return TCompositeFirmTypeType.isInLomFirm(gipsCompositeMo, db);
	}

	private boolean isZperfPortfolio(ManagedObject portfolioHierarchyCompositionMo) {
		// -500 is the ZPERF constituent id. IntegerUtils.equals is used so that a null child id
		// gives false.
		return IntegerUtils.equals(portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID), -500);
	}

}
