/*
 * Defines the fixed set of effect-override codes as managed objects and sorts them by id with a
 * visitor. At class load, each id/code pair becomes an EffectOverrideMo that is handed to the
 * shared builder, so the builder's object type lists them. Callers either look up a code by id, or
 * call visitType, whose switch calls exactly one visitor method per id. Two private visitors turn
 * that single call into answers: whether an id is portfolio-only or benchmark-only, and whether it
 * needs analytics. A new id needs a constant, an object, a switch case, an interface method and a
 * decision in both visitors.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;

import java.util.List;

public class TEffectOverrideType {

    /**
     * These three public ids get no EffectOverrideMo in this class; only visitType's switch knows
     * them.
     */
    public static final int INSTR_DECOMP = 100;
    public static final int PTF_BH_RETURN = 101;
    public static final int PTF_TRADING = 102;

    /**
     * Static fields and the static block run in textual order, so builder, ID and EXT_CODE must
     * stay above every EffectOverrideMo. Otherwise the constructor would read a null builder or
     * set null fields.
     */
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TEffectOverride", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * The ids are not contiguous: 25, 26, 28, 29 and 31 to 34 have no constant, so visitType
     * treats them as unknown and throws unless told to ignore errors.
     */
    private static final int GOV_CARRY = 1;
    private static final int CREDIT_CARRY = 2;
    private static final int SWAP_CARRY = 3;
    private static final int INFLATION_CARRY = 4;
    private static final int DURATION = 5;
    private static final int MARKET_ALLOCATION = 6;
    private static final int CURVE = 7;
    private static final int CONVEXITY = 8;
    private static final int TREASURY_ROLLDOWN = 9;
    private static final int EXPECTED_COUNTRY = 10;
    private static final int IDIOSYNCRATIC_COUNTRY = 11;
    private static final int SWAP_SPREAD_ROLLDOWN = 12;
    private static final int SWAP_SPREAD_CHANGE = 13;
    private static final int SPREAD_ROLLDOWN = 14;
    private static final int SPREAD_CHANGE_ALLOCATION = 15;
    private static final int SPREAD_CHANGE_SELECTION = 16;
    private static final int OVERALL_SPREAD_CHANGE = 17;
    private static final int EXP_INFLATION_CHANGE = 18;
    private static final int PREPAYMENT_RISK = 19;
    private static final int MBS_SPREAD = 20;
    private static final int VOLATILITY = 21;
    private static final int MODEL_RESIDUAL = 22;
    private static final int CROSS_EFFECT = 23;
    private static final int COST_OF_CARRY = 24;
    private static final int FX_HEDGE_ASSET = 27;
    private static final int SPOT_CCY_RETURN = 30;

    private static final int PTF_LOCAL_INTRA_DAY_RETURN = 35;
    private static final int PTF_VALUATION_EFFECT = 36;
    private static final int BMK_VALUATION_EFFECT = 37;
    private static final int BMK_PUBLISHED_VALUATION_EFFECT = 38;
    private static final int PTF_CCY_TRADING_EFFECT = 39;

    /**
     * Only these ids get a public handle; the rest are built in the static block below.
     */
    public static final EffectOverrideMo MO_CREDIT_CARRY = new EffectOverrideMo(builder, CREDIT_CARRY, "creditCarry");
    public static final EffectOverrideMo MO_SWAP_CARRY = new EffectOverrideMo(builder, SWAP_CARRY, "swapCarry");
    public static final EffectOverrideMo MO_CURVE = new EffectOverrideMo(builder, CURVE, "curve");
    public static final EffectOverrideMo MO_CONVEXITY = new EffectOverrideMo(builder, CONVEXITY, "convexity");
    public static final EffectOverrideMo MO_PTF_LOCAL_INTRA_DAY_RETURN = new EffectOverrideMo(builder, PTF_LOCAL_INTRA_DAY_RETURN, "ptfLocalIntraDayReturn");
    public static final EffectOverrideMo MO_PTF_VALUATION_EFFECT = new EffectOverrideMo(builder, PTF_VALUATION_EFFECT, "ptfValuationEffect");
    public static final EffectOverrideMo MO_BMK_VALUATION_EFFECT = new EffectOverrideMo(builder, BMK_VALUATION_EFFECT, "bmkValuationEffect");
    public static final EffectOverrideMo MO_BMK_PUBLISHED_VALUATION_EFFECT = new EffectOverrideMo(builder, BMK_PUBLISHED_VALUATION_EFFECT, "bmkPublishedValuationEffect");
    public static final EffectOverrideMo MO_PTF_CCY_TRADING_EFFECT = new EffectOverrideMo(builder, PTF_CCY_TRADING_EFFECT, "ptfCcyTradingEffect");

    static {
        // The objects are discarded after construction; they are created only so the constructor
        // registers them with the builder.
        new EffectOverrideMo(builder, GOV_CARRY, "govCarry");
        new EffectOverrideMo(builder, INFLATION_CARRY, "inflationCarry");
        new EffectOverrideMo(builder, DURATION, "duration");
        new EffectOverrideMo(builder, MARKET_ALLOCATION, "marketAllocation");
        new EffectOverrideMo(builder, TREASURY_ROLLDOWN, "treasuryRolldown");
        new EffectOverrideMo(builder, EXPECTED_COUNTRY, "expectedCountry");
        new EffectOverrideMo(builder, IDIOSYNCRATIC_COUNTRY, "idiosyncraticCountry");
        new EffectOverrideMo(builder, SWAP_SPREAD_ROLLDOWN, "swapSpreadRolldown");
        new EffectOverrideMo(builder, SWAP_SPREAD_CHANGE, "swapSpreadChange");
        new EffectOverrideMo(builder, SPREAD_ROLLDOWN, "spreadRolldown");
        new EffectOverrideMo(builder, SPREAD_CHANGE_ALLOCATION, "spreadChangeAllocation");
        new EffectOverrideMo(builder, SPREAD_CHANGE_SELECTION, "spreadChangeSelection");
        new EffectOverrideMo(builder, OVERALL_SPREAD_CHANGE, "overallSpreadChange");
        new EffectOverrideMo(builder, EXP_INFLATION_CHANGE, "expInflationChange");
        new EffectOverrideMo(builder, PREPAYMENT_RISK, "prepaymentRisk");
        new EffectOverrideMo(builder, MBS_SPREAD, "mbsSpread");
        new EffectOverrideMo(builder, VOLATILITY, "volatility");
        new EffectOverrideMo(builder, MODEL_RESIDUAL, "modelResidual");
        new EffectOverrideMo(builder, CROSS_EFFECT, "crossEffect");
        new EffectOverrideMo(builder, COST_OF_CARRY, "costOfCarry");
        new EffectOverrideMo(builder, FX_HEDGE_ASSET, "fxHedgeAsset");
        new EffectOverrideMo(builder, SPOT_CCY_RETURN, "spotCcyReturn");
    }

    /**
     * One registered effect-override row, whose id and code are fixed at construction. The
     * constructor is package-private, so code outside this package cannot add rows.
     */
    public static class EffectOverrideMo extends WritableManagedObject {
        EffectOverrideMo(InternalTypologyTypeBuilder typeBuilder, int id, String extCode) {
            // The object type comes from the same builder the row is then added to, so the row and
            // its type stay paired.
            super(typeBuilder.getObjectType());
            set((Field) ID, id);
            set((Field) EXT_CODE, extCode);
            // Registration happens last, after both fields are set, so the builder never holds a
            // row without its id and code.
            typeBuilder.add(this);
        }

        /**
         * Reads the ID field back and casts it; the constructor always stores an int there, so the
         * cast holds for rows built here.
         */
        public Integer getId() {
            return (Integer) get((Field) ID);
        }
    }

    /**
     * A linear scan of the type's initial objects, comparing each ID with equals. Both a null id
     * and an id with no match return the empty string, so callers cannot tell the two apart. For
     * example, 7 yields "curve" when that row is among the initial objects.
     */
    public static String getExtCode(Integer id) {
        if (id == null) return "";
        List<ManagedObject> initialMos = INSTANCE.getInitialMos();
        for (ManagedObject initialMo : initialMos) {
            if (id.equals(initialMo.get((Field) ID))) {
                return (String) initialMo.get((Field) EXT_CODE);
            }
        }
        return "";
    }

    /**
     * Each call uses a fresh visitor because its flags only ever go from false to true. An id that
     * visitType does not know throws InvalidCodeException here, and a null id fails on unboxing.
     */
    public static boolean isPortfolioOrBenchmarkOnlyEffect(final Integer effectOverrideId) {
        IsPortfolioOrBenchmarkEffectVisitor isPortfolioOrBenchmarkEffectVisitor = new IsPortfolioOrBenchmarkEffectVisitor();
        visitType(effectOverrideId, isPortfolioOrBenchmarkEffectVisitor);
        return isPortfolioOrBenchmarkEffectVisitor.isPortfolioOrBenchmarkOnlyEffect();
    }

    /**
     * True for 35, 36, 39, 101 and 102; every other known id gives false.
     */
    public static boolean isPortfolioOnlyEffect(final Integer effectOverrideId) {
        IsPortfolioOrBenchmarkEffectVisitor isPortfolioOrBenchmarkEffectVisitor = new IsPortfolioOrBenchmarkEffectVisitor();
        visitType(effectOverrideId, isPortfolioOrBenchmarkEffectVisitor);
        return isPortfolioOrBenchmarkEffectVisitor.isPortfolioOnlyEffect();
    }

    /**
     * True only for 37 and 38.
     */
    public static boolean isBenchmarkOnlyEffect(final Integer effectOverrideId) {
        IsPortfolioOrBenchmarkEffectVisitor isPortfolioOrBenchmarkEffectVisitor = new IsPortfolioOrBenchmarkEffectVisitor();
        visitType(effectOverrideId, isPortfolioOrBenchmarkEffectVisitor);
        return isPortfolioOrBenchmarkEffectVisitor.isBenchmarkOnlyEffect();
    }

    /**
     * Order does not matter: (36, 37) and (37, 36) both give true. (36, 39) gives false because
     * both ids are portfolio-only. An unknown id in either position throws before the comparison.
     */
    public static boolean oneEffectIsPortfolioAndTheOtherIsBenchmark(
            final Integer firstEffectOverrideId,
            final Integer secondEffectOverrideId) {
        IsPortfolioOrBenchmarkEffectVisitor firstIsPortfolioOrBenchmarkEffectVisitor = new IsPortfolioOrBenchmarkEffectVisitor();
		visitType(firstEffectOverrideId, firstIsPortfolioOrBenchmarkEffectVisitor);

        IsPortfolioOrBenchmarkEffectVisitor secondIsPortfolioOrBenchmarkEffectVisitor = new IsPortfolioOrBenchmarkEffectVisitor();
		visitType(secondEffectOverrideId, secondIsPortfolioOrBenchmarkEffectVisitor);
		return (firstIsPortfolioOrBenchmarkEffectVisitor.isPortfolioOnlyEffect() &&
                secondIsPortfolioOrBenchmarkEffectVisitor.isBenchmarkOnlyEffect()) ||
               (firstIsPortfolioOrBenchmarkEffectVisitor.isBenchmarkOnlyEffect() &&
                secondIsPortfolioOrBenchmarkEffectVisitor.isPortfolioOnlyEffect());
    }

    /**
     * The analytics visitor starts at true and only some ids clear it. For example, 24 clears it,
     * so this returns true; 27 leaves it set, so this returns false.
     */
    public static boolean effectDoesNotRequireAnalytics(final Integer effectOverrideId) {
        RequiresAnalyticsEffectVisitor requiresAnalyticsEffectVisitor = new RequiresAnalyticsEffectVisitor();
        visitType(effectOverrideId, requiresAnalyticsEffectVisitor);
        return !requiresAnalyticsEffectVisitor.requiresAnalytics();
    }

	/**
	 * The strict form: an id that no case matches throws.
	 */
	public static void visitType(Integer effectOverrideId, EffectOverrideVisitor visitor) {
		visitType(effectOverrideId, visitor, false);
    }

    /**
     * Each method matches one case in visitType, and each visit calls exactly one of them. An
     * implementer that needs no action leaves the method empty.
     */
    public interface EffectOverrideVisitor {

        void visitGovCarry();

        void visitCreditCarry();

        void visitSwapCarry();

        void visitInflationCarry();

        void visitConvexity();

        void visitCurve();

        void visitMarketAllocation();

        void visitDuration();

        void visitSwapSpreadChange();

        void visitTreasuryRolldown();

        void visitSwapSpreadRolldown();

        void visitMbsSpread();

        void visitVolatility();

        void visitPrepaymentRisk();

        void visitExpInflationChange();

        void visitExpectedCountry();

		void visitIdiosyncraticCountry();

		void visitSpreadRolldown();

		void visitSpreadChangeAllocation();

		void visitSpreadChangeSelection();

		void visitOverallSpreadChange();

		void visitModelResidual();

		void visitCrossEffect();

		void visitCostOfCarry();

		void visitFxHedgeAsset();

		void visitSpotCcyReturn();

        void visitPtfLocalIntraDayReturn();
        void visitPtfCcyTradingEffect();
        void visitPtfValuationEffect();

        void visitBmkValuationEffect();
        void visitBmkPublishedValuationEffect();

        void visitTrading();

        void visitLocalDecompReturn();

        void visitBaseBHReturn();

	}

    /**
     * Sets one of two flags, depending on which visit method runs. A single visit sets at most one
     * flag, so the two flags are never both true.
     */
    private static class IsPortfolioOrBenchmarkEffectVisitor implements EffectOverrideVisitor {

        /**
         * Both flags start false, so any id not routed to a flag-setting method counts as neither
         * portfolio-only nor benchmark-only.
         */
        private boolean isPortfolioOnlyEffect = false;
        private boolean isBenchmarkOnlyEffect = false;

        @Override
        public void visitGovCarry() {
        }

        @Override
        public void visitCreditCarry() {
        }

        @Override
        public void visitSwapCarry() {
        }

        @Override
        public void visitInflationCarry() {
        }

        @Override
        public void visitConvexity() {
        }

        @Override
        public void visitCurve() {
        }

        @Override
        public void visitMarketAllocation() {
        }

        @Override
        public void visitDuration() {
        }

        @Override
        public void visitSwapSpreadChange() {
        }

        @Override
        public void visitTreasuryRolldown() {
        }

        @Override
        public void visitSwapSpreadRolldown() {
        }

        @Override
        public void visitMbsSpread() {
        }

        @Override
        public void visitVolatility() {
        }

        @Override
        public void visitPrepaymentRisk() {
        }

        @Override
        public void visitExpInflationChange() {
        }

        @Override
        public void visitExpectedCountry() {
        }

        @Override
        public void visitIdiosyncraticCountry() {
        }

        @Override
        public void visitSpreadRolldown() {
        }

        @Override
        public void visitSpreadChangeAllocation() {
        }

        @Override
        public void visitSpreadChangeSelection() {
        }

        @Override
        public void visitOverallSpreadChange() {
        }

        @Override
        public void visitModelResidual() {
        }

        @Override
        public void visitCrossEffect() {
        }

        @Override
        public void visitCostOfCarry() {
        }

        @Override
        public void visitFxHedgeAsset() {
        }

        @Override
        public void visitSpotCcyReturn() {
        }

        @Override
        public void visitPtfCcyTradingEffect() {
            this.isPortfolioOnlyEffect = true;
        }

        @Override
        public void visitPtfLocalIntraDayReturn() {
            this.isPortfolioOnlyEffect = true;
        }

        @Override
        public void visitPtfValuationEffect() {
            this.isPortfolioOnlyEffect = true;
        }

        @Override
        public void visitBmkValuationEffect() {
            this.isBenchmarkOnlyEffect = true;
        }

        @Override
        public void visitBmkPublishedValuationEffect() {
            this.isBenchmarkOnlyEffect = true;
        }

        /**
         * True when either flag is set, which after one visit means exactly the ids 35 to 39, 101
         * and 102.
         */
        boolean isPortfolioOrBenchmarkOnlyEffect() {
            return this.isPortfolioOnlyEffect || this.isBenchmarkOnlyEffect;
        }

        boolean isPortfolioOnlyEffect() {
            return this.isPortfolioOnlyEffect;
        }

        boolean isBenchmarkOnlyEffect() {
            return this.isBenchmarkOnlyEffect;
        }

        @Override
        public void visitLocalDecompReturn() {
        }

        @Override
        public void visitBaseBHReturn() {
            this.isPortfolioOnlyEffect = true;
        }

        @Override
        public void visitTrading() {
            this.isPortfolioOnlyEffect = true;
        }

    }

    /**
     * Starts from "needs analytics" and clears it for the ids whose methods below assign false.
     */
    private static class RequiresAnalyticsEffectVisitor implements EffectOverrideVisitor {

        /**
         * Defaults to true, so the empty methods, including visitFxHedgeAsset, leave the answer at
         * "needs analytics".
         */
        private boolean requiresAnalytics = true;

        @Override
        public void visitGovCarry() {
        }

        @Override
        public void visitCreditCarry() {
        }

        @Override
        public void visitSwapCarry() {
        }

        @Override
        public void visitInflationCarry() {
        }

        @Override
        public void visitConvexity() {
        }

        @Override
        public void visitCurve() {
        }

        @Override
        public void visitMarketAllocation() {
        }

        @Override
        public void visitDuration() {
        }

        @Override
        public void visitSwapSpreadChange() {
        }

        @Override
        public void visitTreasuryRolldown() {
        }

        @Override
        public void visitSwapSpreadRolldown() {
        }

        @Override
        public void visitMbsSpread() {
        }

        @Override
        public void visitVolatility() {
        }

        @Override
        public void visitPrepaymentRisk() {
        }

        @Override
        public void visitExpInflationChange() {
        }

        @Override
        public void visitExpectedCountry() {
        }

        @Override
        public void visitIdiosyncraticCountry() {
        }

        @Override
        public void visitSpreadRolldown() {
        }

        @Override
        public void visitSpreadChangeAllocation() {
        }

        @Override
        public void visitSpreadChangeSelection() {
        }

        @Override
        public void visitOverallSpreadChange() {
        }

        @Override
        public void visitModelResidual() {
        }

        /**
         * Among the ids 1 to 30, only 23, 24 and 30 clear the flag; 27 keeps it.
         */
        @Override
        public void visitCrossEffect() {
            this.requiresAnalytics = false;
        }

        @Override
        public void visitCostOfCarry() {
            this.requiresAnalytics = false;
        }

        @Override
        public void visitFxHedgeAsset() {
        }

        @Override
        public void visitSpotCcyReturn() {
            this.requiresAnalytics = false;
        }

        @Override
        public void visitPtfCcyTradingEffect() {
            this.requiresAnalytics = false;
        }

        @Override
        public void visitPtfLocalIntraDayReturn() {
            this.requiresAnalytics = false;
        }

        @Override
        public void visitPtfValuationEffect() {
            this.requiresAnalytics = false;
        }

        @Override
        public void visitBmkValuationEffect() {
            this.requiresAnalytics = false;
        }

        @Override
        public void visitBmkPublishedValuationEffect() {
            this.requiresAnalytics = false;
        }

        @Override
        public void visitLocalDecompReturn() {
            this.requiresAnalytics = false;
        }

		@Override
		public void visitBaseBHReturn() {
            this.requiresAnalytics = false;
		}

        @Override
        public void visitTrading() {
            this.requiresAnalytics = false;
		}

        boolean requiresAnalytics() {
            return this.requiresAnalytics;
        }
	}

	/**
	 * With ignoreError set, an unknown id makes no visitor call and returns normally, so the
	 * visitor keeps its initial state. A null id still throws NullPointerException, because the
	 * switch unboxes it first.
	 */
	public static void visitType(Integer effectOverrideId,
								 EffectOverrideVisitor visitor,
								 boolean ignoreError) {
		switch (effectOverrideId) {
		case GOV_CARRY:
			visitor.visitGovCarry();
			break;
		case CREDIT_CARRY:
			visitor.visitCreditCarry();
			break;
		case SWAP_CARRY:
			visitor.visitSwapCarry();
			break;
		case INFLATION_CARRY:
			visitor.visitInflationCarry();
			break;
		case CONVEXITY:
			visitor.visitConvexity();
			break;
		case CURVE:
			visitor.visitCurve();
			break;
		case MARKET_ALLOCATION:
			visitor.visitMarketAllocation();
			break;
		case DURATION:
			visitor.visitDuration();
			break;
		case SWAP_SPREAD_CHANGE:
			visitor.visitSwapSpreadChange();
			break;
		case TREASURY_ROLLDOWN:
			visitor.visitTreasuryRolldown();
			break;
		case SWAP_SPREAD_ROLLDOWN:
			visitor.visitSwapSpreadRolldown();
			break;
		case MBS_SPREAD:
			visitor.visitMbsSpread();
			break;
		case VOLATILITY:
			visitor.visitVolatility();
			break;
		case PREPAYMENT_RISK:
			visitor.visitPrepaymentRisk();
			break;
		case EXP_INFLATION_CHANGE:
			visitor.visitExpInflationChange();
			break;
		case EXPECTED_COUNTRY:
			visitor.visitExpectedCountry();
			break;
		case IDIOSYNCRATIC_COUNTRY:
			visitor.visitIdiosyncraticCountry();
			break;
		case SPREAD_ROLLDOWN:
			visitor.visitSpreadRolldown();
			break;
		case SPREAD_CHANGE_ALLOCATION:
			visitor.visitSpreadChangeAllocation();
			break;
		case SPREAD_CHANGE_SELECTION:
			visitor.visitSpreadChangeSelection();
			break;
		case OVERALL_SPREAD_CHANGE:
			visitor.visitOverallSpreadChange();
			break;
		case MODEL_RESIDUAL:
			visitor.visitModelResidual();
			break;
		case CROSS_EFFECT:
			visitor.visitCrossEffect();
			break;
		case COST_OF_CARRY:
			visitor.visitCostOfCarry();
			break;
		case FX_HEDGE_ASSET:
			visitor.visitFxHedgeAsset();
			break;
		case SPOT_CCY_RETURN:
			visitor.visitSpotCcyReturn();
			break;
		case PTF_LOCAL_INTRA_DAY_RETURN:
			visitor.visitPtfLocalIntraDayReturn();
			break;
        case PTF_CCY_TRADING_EFFECT:
            visitor.visitPtfCcyTradingEffect();
            break;
        case PTF_VALUATION_EFFECT:
            visitor.visitPtfValuationEffect();
            break;
        case BMK_VALUATION_EFFECT:
            visitor.visitBmkValuationEffect();
            break;
        case BMK_PUBLISHED_VALUATION_EFFECT:
            visitor.visitBmkPublishedValuationEffect();
            break;

        case PTF_BH_RETURN:
            visitor.visitBaseBHReturn();
            break;
        case PTF_TRADING:
            visitor.visitTrading();
            break;
        case INSTR_DECOMP:
            visitor.visitLocalDecompReturn();
            break;
        // Reached by any id with no case, such as 25 or 99.
        default:
			if (!ignoreError) {
				throw new InvalidCodeException("Unhandle Effect Type:" + effectOverrideId);
			}
			break;
		}
	}

}
