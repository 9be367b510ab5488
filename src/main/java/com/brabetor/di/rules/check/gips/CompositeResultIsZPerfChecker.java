/*
 * Checks one composite result line for consistency of its IS_ZPERF flag. It first reads the
 * composite's code so that any message can name it, then asks TCompositeFirmTypeType.isLom whether
 * the composite's firm is of the Lom type. For a Lom composite, the flag must agree with
 * isFullZPerfPeriod, and a line whose portfolio id is -500 must carry zero returns. Outside Lom
 * firms, the flag may not be set at all. The first failure logs one error and returns BY_PASS;
 * otherwise the result is NONE.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

public class CompositeResultIsZPerfChecker implements CheckRule.SimpleMoChecker {

  @Override
  public FunctionalError check(ManagedObject compositeResultMo, RulesManager.RulesContext rulesContext) {
    Db db = rulesContext.getDb();
    FollowupHandler logger = rulesContext.getFollowupHandler();

    boolean isZperf = Boolean.TRUE.equals(compositeResultMo.get(GipsCompositeResultType.IS_ZPERF));
    Integer compositeId = compositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID);
    // The code is fetched before any branch so every error message below can name the composite;
    // it is read even when no message ends up logged.
    String compositeCode = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, compositeId)).select(PortfolioType.CODE).getQuery()
      .executeAsUniqueMo(Query.MessageFunctor.DEFAULT)
      .get(PortfolioType.CODE);

    if (isInLomFirm(compositeId, db)) {
      Date resultBeginDate = compositeResultMo.get(GipsCompositeResultType.THEORETICAL_BEGIN_DATE);
      Date resultEndDate = compositeResultMo.get(GipsCompositeResultType.THEORETICAL_END_DATE);
      // The line is inconsistent when the flag and the membership test disagree in either
      // direction. Because of short-circuiting, isFullZPerfPeriod runs once per evaluation: in the
      // first clause when isZperf is true, and in the second clause when it is false.
      boolean isZPerfInconsistentWithMemberships = (isZperf && !isFullZPerfPeriod(compositeId, resultBeginDate, resultEndDate, db))
        || (!isZperf && isFullZPerfPeriod(compositeId, resultBeginDate, resultEndDate, db));
      if (isZPerfInconsistentWithMemberships) {
        logger.addMessage(GipsCompositeResultType.IS_ZPERF.getColumnName(), Message.error("msg.composite.lom.zperf.composition.inconsistent")
          .set("COMPOSITE_CODE", compositeCode)
          .set("BEGIN_DATE", resultBeginDate)
          .set("END_DATE", resultEndDate), null);
        return FunctionalError.BY_PASS;
      }
      // We should still have to check returns if zperf has memberships
      else if (IntegerUtils.equals(compositeResultMo.get(GipsCompositeResultType.PORTFOLIO_ID), -500)) {
        // All four returns must equal 0.0. A single non-zero value fails the line, for example a
        // benchmark return of 0.5 alongside zero portfolio returns.
        boolean isZeroBasicReturns = DoubleUtils.equals(compositeResultMo.get(GipsCompositeResultType.PTF_RETURN), 0.0d)
          && DoubleUtils.equals(compositeResultMo.get(GipsCompositeResultType.PTF_GROSS_RETURN), 0.0d)
          && DoubleUtils.equals(compositeResultMo.get(GipsCompositeResultType.PTF_NET_RETURN), 0.0d)
          && DoubleUtils.equals(compositeResultMo.get(GipsCompositeResultType.BMK_RETURN), 0.0d);
        if (!isZeroBasicReturns) {
          // Unlike the other two messages, this one is not tied to a column, since the offending
          // value may sit in any of the four return fields.
          logger.addMessage(null, Message.error("msg.composite.lom.zperf.return.notZero")
            .set("COMPOSITE_CODE", compositeCode), null);
          return FunctionalError.BY_PASS;
        }
      }
    }
    else if (isZperf) {
      logger.addMessage(GipsCompositeResultType.IS_ZPERF.getColumnName(), Message.error("msg.composite.lom.zperf.firm.invalid")
        .set("COMPOSITE_CODE", compositeCode), null);
      return FunctionalError.BY_PASS;
    }

    return FunctionalError.NONE;
  }

  /**
   * Joins the firm to the composite through FIRM_ID and loads the single matching firm's composite
   * type and code, which isLom then inspects.
   */
  private boolean isInLomFirm(Integer compositeId, Db db) {
    ManagedObject firmMo = db.getQueryBuilder(GipsFirmType.INSTANCE, Constraints.and(
      Constraints.equal(GipsFirmType.ID, (Field) GipsCompositeType.FIRM_ID),
      Constraints.equal(GipsCompositeType.ID, compositeId)
    )).select(GipsFirmType.COMPOSITE_TYPE_ID).select(GipsFirmType.CODE).getQuery()
      .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
    return TCompositeFirmTypeType.isLom(firmMo);
  }

  /**
   * Counts memberships of child -500 under this composite that strictly enclose the result period:
   * the membership begins strictly before the result begin, and its end is open or strictly after
   * the result end. A membership beginning on the same day as the result is therefore not counted.
   */
  private boolean isFullZPerfPeriod(Integer compositeId, Date resultBeginDate, Date resultEndDate, Db db) {
    Integer zPerfFullPeriodCount = db.getAggregateBuilder(PortfolioCompositionType.INSTANCE, Constraints.and(
      Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, compositeId),
      Constraints.equal(PortfolioCompositionType.CHILD_PTF_ID, -500),
      Constraints.and(
        Constraints.lesserThan(PortfolioCompositionType.BEGIN_DATE, resultBeginDate),
        Constraints.or(
          Constraints.isNull(PortfolioCompositionType.END_DATE),
          Constraints.greaterThan(PortfolioCompositionType.END_DATE, resultEndDate)
        )
      )
    )).getCountQuery().getUniqueValue();
    // Only a count of exactly one means full cover; zero memberships, or two or more, yield false.
    return IntegerUtils.equals(zPerfFullPeriodCount, 1);
  }
}
