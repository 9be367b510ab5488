/*
 * Static helpers around impacts. visit turns a ChangeType into one call on a ChangeTypeVisitor,
 * and safeVisitChanges wraps it so callers need not handle checked exceptions. The accessors read
 * dates or flags from an Impact only after an instanceof check on the required subtype, and throw
 * IllegalArgumentException otherwise. getCalcChanges maps a calc-option category to its
 * ChangeType. getFirstImpactedFirmPortfolioAssocAtDate queries a MoSet for a firm/portfolio
 * association that is open at a given date.
 */
package com.brabetor.interfaces.impact.types;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.portfolio.CalcOptionCategory;

import java.util.Date;

public class ImpactUtils {

    /**
     * Each case calls exactly one visitor method and then breaks. A ChangeType value with no case
     * here reaches the end of the switch without calling anything, so a constant added to
     * ChangeType needs a case or its visitors are silently skipped. A null changeType throws
     * NullPointerException, as a switch on a null enum does.
     */
    public static void visit(ChangeType changeType, ChangeTypeVisitor changeTypeVisitor) throws Exception {
        switch (changeType) {
            case TRANSACTION_CHANGE:
                changeTypeVisitor.visitTransactionChange();
                break;
            case PTF_HOLDING_CHANGE:
                changeTypeVisitor.visitPtfHoldingChange();
                break;
            case SHARE_NET_VALUE_CHANGE:
                changeTypeVisitor.visitShareNetValueChange();
                break;
            case CLASSIFICATION_CHANGE:
                changeTypeVisitor.visitClassificationChange();
                break;
            case DAM_SETTING_CHANGE:
                changeTypeVisitor.visitDAMSettingChange();
                break;
            case BUCKET_CALCUL_MODE_CHANGE:
                changeTypeVisitor.visitBucketCalculModeChange();
                break;
            case CARVE_OUT_SCHEME_CHANGE:
                changeTypeVisitor.visitCarveOutSchemeChange();
                break;
            case CALC_OPTION_CHANGE:
                changeTypeVisitor.visitCalcOptionChange();
                break;
            case CALC_OPTION_FIA_CHANGE:
                changeTypeVisitor.visitCalcOptionFIAChange();
                break;
            case CALC_OPTION_EQUITY_CHANGE:
                changeTypeVisitor.visitCalcOptionEquityChange();
                break;
            case CALC_OPTION_TOTAL_RETURN_CHANGE:
                changeTypeVisitor.visitCalcOptionTotalReturnChange();
                break;
            case CALC_OPTION_RISK_CHANGE:
                changeTypeVisitor.visitCalcOptionRiskChange();
                break;
            case CALC_OPTION_CHECK_CHANGE:
                changeTypeVisitor.visitCalcOptionCheckChange();
                break;
            case PTF_CONFIG_CHANGE:
                changeTypeVisitor.visitPtfConfigChange();
                break;
            // Some constants reach visitor methods whose names differ from the constant name, as
            // here and for the backdated index and exchange-rate cases below.
            case PTF_SHARE_CONFIG_CHANGE:
                changeTypeVisitor.visitShareConfigChange();
                break;
            case BMK_CONFIG_CHANGE:
                changeTypeVisitor.visitBmkConfigChange();
                break;
            case BACKDATED_IDX_CHANGE:
                changeTypeVisitor.visitIndexDataChange();
                break;
            case BACKDATED_EXCHANGE_RATE_CHANGE:
                changeTypeVisitor.visitExchangeRateChange();
                break;
            case VALUATION_ADJUSTMENT:
                changeTypeVisitor.visitValuationAdjustment();
                break;
            case SECURITY_VALUATION_ADJUSTMENT:
                changeTypeVisitor.visitSecurityValuationAdjustment();
                break;
            case CASH_ADJUSTMENT:
                changeTypeVisitor.visitCashAdjustment();
                break;
            case DERIVATIVES_ADJUSTMENT:
                changeTypeVisitor.visitDerivativesAdjustment();
                break;
            case INDEX_ADJUSTMENT:
                changeTypeVisitor.visitIndexAdjustment();
                break;
            case BMK_VALUATION:
                changeTypeVisitor.visitBmkValuation();
                break;
            case PORTFOLIO_REVALUATION:
                changeTypeVisitor.visitPortfolioRevaluation();
                break;
            case CORP_ACTION_CHANGE:
                changeTypeVisitor.visitCorpActionChange();
                break;
            case FEE_ASSOC_CHANGE:
                changeTypeVisitor.visitFeeAssocChange();
                break;
            case FEE_CHARAC_CHANGE:
                changeTypeVisitor.visitFeeCharacChange();
                break;
            // The GIPS portfolio constants all reach visitor methods named with
            // "CompositePortfolio" instead of "GipsPortfolio".
            case GIPS_PORTFOLIO_BEGIN_MV_CHANGE:
                changeTypeVisitor.visitCompositePortfolioBeginMVChange();
                break;
            case GIPS_PORTFOLIO_END_MV_CHANGE:
                changeTypeVisitor.visitCompositePortfolioEndMVChange();
                break;
            case GIPS_PORTFOLIO_GROSS_RETURN_COMPO_RETURN_CHANGE:
                changeTypeVisitor.visitCompositePortfolioGrossReturnCompoChange();
                break;
            case GIPS_PORTFOLIO_NET_RETURN_COMPO_RETURN_CHANGE:
                changeTypeVisitor.visitCompositePortfolioNetReturnCompoChange();
                break;
            case GIPS_PORTFOLIO_BMK_RETURN_CHANGE:
                changeTypeVisitor.visitCompositePortfolioBmkReturnChange();
                break;
            case GIPS_PORTFOLIO_RETURN_ALGO:
                changeTypeVisitor.visitCompositePortfolioReturnCalculation();
                break;
            case GIPS_FIRM_ASSOC_CHANGE:
                changeTypeVisitor.visitFirmPortfolioAssocChange();
                break;
            case GIPS_COMPOSITE_MEMBERSHIP_CHANGE:
                changeTypeVisitor.visitCompositeMembershipChange();
                break;
            case GIPS_CROSS_HOLDING_CHANGE:
                changeTypeVisitor.visitCrossHoldingChange();
                break;
            case GIPS_DOUBLE_COUNTING_ALGO:
                changeTypeVisitor.visitDoubleCountingCalculation();
                break;
            case PORTFOLIO_OR_GIPS_COMPOSITE_CURRENCY_CHANGE:
                changeTypeVisitor.visitPortfolioOrCompositeCurrencyChange();
                break;
        }
    }

    /**
     * Visits changes and rethrows any Exception as an {@link InvalidCodeException}.
     */
    public static void safeVisitChanges(ChangeType changeType, ChangeTypeVisitor changeTypeVisitor) {
        // Exceptions thrown by the visitor, checked or unchecked, are caught here.
        try {
            visit(changeType, changeTypeVisitor);
        } catch (Exception e) {
            // The caught exception is passed to InvalidCodeException, so only an unchecked
            // exception leaves this method.
            throw new InvalidCodeException(e);
        }
    }

    /**
     * Accepts ModificationDateImpact and its subclasses. For a TransactionModificationImpact this
     * is the earlier of its two transaction dates. Any other Impact, and also null (instanceof is
     * false for null), throws IllegalArgumentException.
     */
    public static Date getModificationDate(Impact impact) {
        if (impact instanceof ModificationDateImpact) {
            return ((ModificationDateImpact)impact).getModificationDate();
        }
        throw new IllegalArgumentException("Impact must at least extend com.brabetor.interfaces.impact.types.ModificationDateImpact");
    }

    /**
     * May return null when the impact was built with the three-argument ModificationDateImpact
     * constructor, which leaves the end date unset.
     */
    public static Date getModificationEndDate(Impact impact) {
        if (impact instanceof ModificationDateImpact) {
            return ((ModificationDateImpact)impact).getModificationEndDate();
        }
        throw new IllegalArgumentException("Impact must at least extend com.brabetor.interfaces.impact.types.ModificationDateImpact");
    }

    /**
     * Works only for AdjustmentImpact or a subclass; any other impact, or null, throws
     * IllegalArgumentException.
     */
    public static boolean isAttribUsed(Impact impact) {
        if (impact instanceof AdjustmentImpact) {
            return ((AdjustmentImpact)impact).isAttribUsed();
        }
        throw new IllegalArgumentException("Impact must at least extend com.brabetor.interfaces.impact.types.AdjustmentImpact");
    }

    /**
     * Same subtype rule as isAttribUsed: a non-AdjustmentImpact argument, or null, throws
     * IllegalArgumentException.
     */
    public static boolean isGroup(Impact impact) {
        if (impact instanceof AdjustmentImpact) {
            return ((AdjustmentImpact)impact).isGroup();
        }
        throw new IllegalArgumentException("Impact must at least extend com.brabetor.interfaces.impact.types.AdjustmentImpact");
    }

    /**
     * The checks run in a fixed order and the first matching category wins. If a category
     * satisfied both the equity and the FIA check, it would map to CALC_OPTION_EQUITY_CHANGE. A
     * category that passes none of the five checks falls back to the generic CALC_OPTION_CHANGE.
     */
    public static ChangeType getCalcChanges(Integer optionTypeCategory) {
        if (CalcOptionCategory.isEquityCategory(optionTypeCategory)) {
            return ChangeType.CALC_OPTION_EQUITY_CHANGE;
        } else if (CalcOptionCategory.isFIACategory(optionTypeCategory)) {
            return ChangeType.CALC_OPTION_FIA_CHANGE;
        } else if (CalcOptionCategory.isTotalReturnCategory(optionTypeCategory)) {
            return ChangeType.CALC_OPTION_TOTAL_RETURN_CHANGE;
        } else if (CalcOptionCategory.isCheckCategory(optionTypeCategory)) {
            return ChangeType.CALC_OPTION_CHECK_CHANGE;
        } else if (CalcOptionCategory.isRiskCategory(optionTypeCategory)) {
            return ChangeType.CALC_OPTION_RISK_CHANGE;
        } else {
            return ChangeType.CALC_OPTION_CHANGE;
        }
    }

    /**
     * Keeps GipsFirmAssoc objects that have the given firm and portfolio ids and a begin date
     * lesser than date. Their end date must also be null (open-ended) or greater than date. The
     * matches are sorted on BEGIN_DATE, and the first one is returned, or null when none match.
     * For example, an association that begins before the date and has no end date is kept, while
     * one that ends before the date is dropped.
     */
    public static ManagedObject getFirstImpactedFirmPortfolioAssocAtDate(MoSet moSet, Integer firmId, Integer portfolioId, Date date) {
        return moSet.getAll(GipsFirmAssocType.INSTANCE, new AndFilter(new MoFilter[]{new MoFieldFilter(GipsFirmAssocType.FIRM_ID, firmId),
                new MoFieldFilter(GipsFirmAssocType.PORTFOLIO_ID, portfolioId),
                new LesserThanFilter(GipsFirmAssocType.BEGIN_DATE, date),
                new OrFilter(new MoFilter[]{new IsNullFilter(GipsFirmAssocType.END_DATE),
                        new GreaterThanFilter(GipsFirmAssocType.END_DATE, date)})})).sort(MoSorter.initWithField(GipsFirmAssocType.BEGIN_DATE)).getFirstOrNull();
    }
}
