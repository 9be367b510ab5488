/*
 * Defines ten named column layouts for a table type, AttxPerfEffectsTableType.INSTANCE, and
 * registers them with it. registerAllInitialInstances is the only public entry point and calls one
 * private builder per layout. Each builder runs the same three steps: create a TableModelInstance
 * with a numeric id and a French and an English label, add field constants from
 * AttxPerfEffectsTableType one by one, then pass the finished instance to
 * TableModelInstanceType.addInstance. The builders share no state; each works on its own local
 * instance. Only the first layout is also registered as the static default model.
 */
package com.brabetor.tablemodel.restitution.spread;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

/**
 * Holds no fields and no instance methods, so it is used only through its static registration
 * method.
 */
public class AttxPerfEffectsTableInstances {

    /**
     * Runs builders A to J in that order, so the ids 300080 to 300089 are added to the table type
     * in ascending order, one per layout with none repeated. Nothing here checks whether the
     * layouts were already registered: a second call builds ten new instances with the same ids
     * and passes them to addInstance again, and what happens then is decided inside addInstance.
     */
    static public void registerAllInitialInstances() {
        createModelA();
        createModelB();
        createModelC();
        createModelD();
        createModelE();
        createModelF();
        createModelG();
        createModelH();
        createModelI();
        createModelJ();
    }

    /**
     * Builds layout 300080, the portfolio's absolute effects, with 27 fields. It is the only
     * builder that also makes its instance the table type's static default model.
     */
    private static void createModelA() {
        // The constructor takes the numeric id first, then the French label, then the English
        // label. Every builder in this class uses that same argument order.
        TableModelInstance instance = new TableModelInstance(300080, "Effets absolus", "Absolute Effects");
        // Each constant is passed to add through an explicit cast to Field, the only use of that
        // import. A constant that is not a Field would fail at the cast rather than inside add.
        // Fields reach the instance in the order of these calls.
        instance.add((Field) AttxPerfEffectsTableType.PTF_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_PERF);
        instance.add((Field) AttxPerfEffectsTableType.PTF_CONTRIB);
        instance.add((Field) AttxPerfEffectsTableType.ABS_CARRY_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.ABS_GOV_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.ABS_GOV_ROLLDOWN);
        instance.add((Field) AttxPerfEffectsTableType.ABS_SPREAD_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.ABS_SPRD_ROLLDOWN);
        instance.add((Field) AttxPerfEffectsTableType.ABS_INFLAT_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.ABS_TOTAL_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.ABS_SHIFT_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.ABS_SHIFT_LONG);
        instance.add((Field) AttxPerfEffectsTableType.ABS_SHIFT_SHORT);
        instance.add((Field) AttxPerfEffectsTableType.ABS_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.ABS_YC_DIST_1);
        instance.add((Field) AttxPerfEffectsTableType.ABS_YC_DIST_2);
        instance.add((Field) AttxPerfEffectsTableType.ABS_YC_DIST_3);
        instance.add((Field) AttxPerfEffectsTableType.ABS_YC_DIST_4);
        instance.add((Field) AttxPerfEffectsTableType.ABS_YC_DIST_5);
        instance.add((Field) AttxPerfEffectsTableType.ABS_YC_DIST_6);
        instance.add((Field) AttxPerfEffectsTableType.ABS_SPREAD_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.ABS_SPRD_SWAP);
        instance.add((Field) AttxPerfEffectsTableType.ABS_SPRD_SYST);
        instance.add((Field) AttxPerfEffectsTableType.ABS_SPRD_SPEC);
        instance.add((Field) AttxPerfEffectsTableType.PTF_VALO_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.ABS_TRADING_EFFECT);
        // The undecomposed effect comes last, after the valuation and trading effects.
        instance.add((Field) AttxPerfEffectsTableType.PTF_UNDECOMPOSED_EFFECT);

        // Attaches the finished instance to the table type. All ten builders register against the
        // same AttxPerfEffectsTableType.INSTANCE.
        TableModelInstanceType.addInstance(instance, AttxPerfEffectsTableType.INSTANCE);
        // Runs only after addInstance, so the instance made the default has already been added to
        // the table type. Moving this call into another builder would change which layout is the
        // default.
        TableModelInstanceUtils.registerStaticDefaultModel(instance, AttxPerfEffectsTableType.INSTANCE);
    }

    /**
     * Builds layout 300081, the widest here with 36 fields. It has no effect columns, only
     * weights, performance, contribution and begin/end analytics for portfolio and benchmark.
     */
    private static void createModelB() {
        // The French and English labels differ in wording, so the id, not a label, is the value
        // that tells the layouts apart.
        TableModelInstance instance = new TableModelInstance(300081, "Indicateurs", "Statistics");
        instance.add((Field) AttxPerfEffectsTableType.PTF_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_PERF);
        instance.add((Field) AttxPerfEffectsTableType.PTF_CONTRIB);
        // Benchmark weight, performance and contribution follow the matching portfolio trio.
        // Layout F and layout J reuse some of these constants, so the same field can appear in
        // more than one instance.
        instance.add((Field) AttxPerfEffectsTableType.BMK_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_PERF);
        instance.add((Field) AttxPerfEffectsTableType.BMK_CONTRIB);
        instance.add((Field) AttxPerfEffectsTableType.PTF_BEGIN_MATURITY);
        instance.add((Field) AttxPerfEffectsTableType.PTF_END_MATURITY);
        instance.add((Field) AttxPerfEffectsTableType.PTF_BEGIN_YTM);
        instance.add((Field) AttxPerfEffectsTableType.PTF_END_YTM);
        instance.add((Field) AttxPerfEffectsTableType.PTF_BEGIN_MODIF_DUR);
        instance.add((Field) AttxPerfEffectsTableType.PTF_END_MODIF_DUR);
        instance.add((Field) AttxPerfEffectsTableType.PTF_BEGIN_DURATION);
        instance.add((Field) AttxPerfEffectsTableType.PTF_END_DURATION);
        instance.add((Field) AttxPerfEffectsTableType.PTF_BEGIN_CONVEXITY);
        instance.add((Field) AttxPerfEffectsTableType.PTF_END_CONVEXITY);
        instance.add((Field) AttxPerfEffectsTableType.PTF_BEGIN_BPV);
        instance.add((Field) AttxPerfEffectsTableType.PTF_END_BPV);
        instance.add((Field) AttxPerfEffectsTableType.PTF_BEGIN_SPREAD);
        instance.add((Field) AttxPerfEffectsTableType.PTF_END_SPREAD);
        instance.add((Field) AttxPerfEffectsTableType.PTF_SHIFT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_BEGIN_MATURITY);
        instance.add((Field) AttxPerfEffectsTableType.BMK_END_MATURITY);
        instance.add((Field) AttxPerfEffectsTableType.BMK_BEGIN_YTM);
        instance.add((Field) AttxPerfEffectsTableType.BMK_END_YTM);
        instance.add((Field) AttxPerfEffectsTableType.BMK_BEGIN_MODIF_DUR);
        instance.add((Field) AttxPerfEffectsTableType.BMK_END_MODIF_DUR);
        instance.add((Field) AttxPerfEffectsTableType.BMK_BEGIN_DURATION);
        instance.add((Field) AttxPerfEffectsTableType.BMK_END_DURATION);
        instance.add((Field) AttxPerfEffectsTableType.BMK_BEGIN_CONVEXITY);
        instance.add((Field) AttxPerfEffectsTableType.BMK_END_CONVEXITY);
        instance.add((Field) AttxPerfEffectsTableType.BMK_BEGIN_BPV);
        instance.add((Field) AttxPerfEffectsTableType.BMK_END_BPV);
        instance.add((Field) AttxPerfEffectsTableType.BMK_BEGIN_SPREAD);
        instance.add((Field) AttxPerfEffectsTableType.BMK_END_SPREAD);
        instance.add((Field) AttxPerfEffectsTableType.BMK_SHIFT);

        // Unlike layout A, this one is added to the type without being made the default.
        TableModelInstanceType.addInstance(instance, AttxPerfEffectsTableType.INSTANCE);
    }

    /**
     * Builds layout 300082 with 24 portfolio fields. It is the only layout that includes PROXY_ID.
     */
    private static void createModelC() {
        TableModelInstance instance = new TableModelInstance(300082, "Ptf - Effets contribu\u00e9s", "Ptf - Weighted Effects");
        instance.add((Field) AttxPerfEffectsTableType.PTF_ADJUSTED_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_PERF);
        instance.add((Field) AttxPerfEffectsTableType.PTF_CONTRIB);
        instance.add((Field) AttxPerfEffectsTableType.PTF_CURRENCY_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_CCY_UNEXP);
        instance.add((Field) AttxPerfEffectsTableType.PTF_CCY_EXP);
        instance.add((Field) AttxPerfEffectsTableType.PTF_CROSS_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_CARRY_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_GOV_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.PTF_GOV_ROLLDOWN);
        instance.add((Field) AttxPerfEffectsTableType.PTF_SPREAD_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.PTF_SPRD_ROLLDOWN);
        instance.add((Field) AttxPerfEffectsTableType.PTF_INFLAT_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.PTF_TOTAL_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_SHIFT_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_SPREAD_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_SPRD_SWAP);
        instance.add((Field) AttxPerfEffectsTableType.PTF_SPRD_SYST);
        instance.add((Field) AttxPerfEffectsTableType.PTF_SPRD_SPEC);
        instance.add((Field) AttxPerfEffectsTableType.TRADING_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_VALO_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_UNDECOMPOSED_EFFECT);
        // PROXY_ID is added after all effect fields, so it is the last field of this instance.
        instance.add((Field) AttxPerfEffectsTableType.PROXY_ID);

        TableModelInstanceType.addInstance(instance, AttxPerfEffectsTableType.INSTANCE);
    }

    /**
     * Builds layout 300083 with 22 fields. It mirrors layout C with BMK_ constants but has no
     * trading-effect or PROXY_ID field.
     */
    private static void createModelD() {
        TableModelInstance instance = new TableModelInstance(300083, "Bmk - Effets contribu\u00e9s", "Bmk - Weighted Effects");
        instance.add((Field) AttxPerfEffectsTableType.BMK_ADJUSTED_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_PERF);
        instance.add((Field) AttxPerfEffectsTableType.BMK_CONTRIB);
        instance.add((Field) AttxPerfEffectsTableType.BMK_CURRENCY_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_CCY_UNEXP);
        instance.add((Field) AttxPerfEffectsTableType.BMK_CCY_EXP);
        instance.add((Field) AttxPerfEffectsTableType.BMK_CROSS_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_CARRY_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_GOV_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.BMK_GOV_ROLLDOWN);
        instance.add((Field) AttxPerfEffectsTableType.BMK_SPREAD_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.BMK_SPRD_ROLLDOWN);
        instance.add((Field) AttxPerfEffectsTableType.BMK_INFLAT_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.BMK_TOTAL_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_SHIFT_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_SPREAD_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_SPRD_SWAP);
        instance.add((Field) AttxPerfEffectsTableType.BMK_SPRD_SYST);
        instance.add((Field) AttxPerfEffectsTableType.BMK_SPRD_SPEC);
        instance.add((Field) AttxPerfEffectsTableType.BMK_VALO_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_UNDECOMPOSED_EFFECT);

        TableModelInstanceType.addInstance(instance, AttxPerfEffectsTableType.INSTANCE);
    }

    /**
     * Builds layout 300084 with 22 DIFF_ fields. They follow the same sequence of effects as the
     * benchmark layout D, from adjusted weight to undecomposed effect.
     */
    private static void createModelE() {
        TableModelInstance instance = new TableModelInstance(300084, "Attribution", "Attribution");
        // All fields here come from the DIFF_ family, so this layout mixes no PTF_ or BMK_
        // constant.
        instance.add((Field) AttxPerfEffectsTableType.DIFF_ADJUSTED_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_PERF);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_CONTRIB);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_CURRENCY_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_CCY_UNEXP);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_CCY_EXP);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_CROSS_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_CARRY_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_GOV_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_GOV_ROLLDOWN);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_SPREAD_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_SPRD_ROLLDOWN);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_INFLAT_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_TOTAL_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_SHIFT_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_SPREAD_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_SPRD_SWAP);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_SPRD_SYST);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_SPRD_SPEC);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_VALO_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_UNDECOMPOSED_EFFECT);

        TableModelInstanceType.addInstance(instance, AttxPerfEffectsTableType.INSTANCE);
    }

    /**
     * Builds layout 300085 with 17 fields. It combines constants that are also used by layouts B
     * and E: weights, performance and contribution for both sides, contributed modified durations,
     * three DIFF_ curve effects, and end maturity and yield.
     */
    private static void createModelF() {
        TableModelInstance instance = new TableModelInstance(300085, "Exposition courbe", "Curve Exposure");
        instance.add((Field) AttxPerfEffectsTableType.PTF_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_PERF);
        instance.add((Field) AttxPerfEffectsTableType.PTF_CONTRIB);
        instance.add((Field) AttxPerfEffectsTableType.BMK_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_PERF);
        instance.add((Field) AttxPerfEffectsTableType.BMK_CONTRIB);
        // The contributed modified durations alternate between portfolio and benchmark, begin
        // first and then end. The field sequence is therefore PTF begin, BMK begin, PTF end, BMK
        // end.
        instance.add((Field) AttxPerfEffectsTableType.PTF_CONTRIB_BEGIN_MODIF_DUR);
        instance.add((Field) AttxPerfEffectsTableType.BMK_CONTRIB_BEGIN_MODIF_DUR);
        instance.add((Field) AttxPerfEffectsTableType.PTF_CONTRIB_END_MODIF_DUR);
        instance.add((Field) AttxPerfEffectsTableType.BMK_CONTRIB_END_MODIF_DUR);
        // These three DIFF_ curve fields are the same constants that layout E adds.
        instance.add((Field) AttxPerfEffectsTableType.DIFF_TOTAL_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_SHIFT_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.DIFF_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_END_MATURITY);
        instance.add((Field) AttxPerfEffectsTableType.PTF_END_YTM);
        instance.add((Field) AttxPerfEffectsTableType.BMK_END_MATURITY);
        instance.add((Field) AttxPerfEffectsTableType.BMK_END_YTM);

        TableModelInstanceType.addInstance(instance, AttxPerfEffectsTableType.INSTANCE);
    }

    /**
     * Builds layout 300086 with 17 portfolio fields from the PTF_REL_ family. PTF_PERF is the only
     * field here without the REL marker.
     */
    private static void createModelG() {
        TableModelInstance instance = new TableModelInstance(300086, "Ptf - Attribution Relative", "Ptf - Relative Attribution");
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_PERF);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_CONTRIB);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_CARRY_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_GOV_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_GOV_ROLLDOWN);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_SPRD_ROLLDOWN);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_INFLAT_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_SPREAD_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_TOTAL_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_SHIFT_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_SPREAD_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_SPRD_SYST);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_SPRD_SWAP);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_SPRD_SPEC);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_VALO_EFFECT);

        TableModelInstanceType.addInstance(instance, AttxPerfEffectsTableType.INSTANCE);
    }

    /**
     * Builds layout 300087 with 17 fields. These are the BMK_REL_ counterparts of layout G, with
     * BMK_PERF as the one field outside the REL family.
     */
    private static void createModelH() {
        TableModelInstance instance = new TableModelInstance(300087, "Bmk - Attribution Relative", "Bmk - Relative Attribution");
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_PERF);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_CONTRIB);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_CARRY_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_GOV_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_GOV_ROLLDOWN);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_SPREAD_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_SPRD_ROLLDOWN);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_INFLAT_CARRY);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_TOTAL_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_SHIFT_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_SPREAD_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_SPRD_SWAP);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_SPRD_SYST);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_SPRD_SPEC);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_VALO_EFFECT);

        TableModelInstanceType.addInstance(instance, AttxPerfEffectsTableType.INSTANCE);
    }

    /**
     * Builds layout 300088 with 12 fields. It reuses the relative weight, performance and relative
     * contribution constants from layouts G and H, and then adds three hierarchic effects for each
     * side.
     */
    private static void createModelI() {
        // This label writes é as a literal character, unlike the escapes in C and D, so it depends
        // on the source file's encoding matching the compiler's.
        TableModelInstance instance = new TableModelInstance(300088, "Attribution Hiérarchique", "Hierarchic Attribution");
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_PERF);
        instance.add((Field) AttxPerfEffectsTableType.PTF_REL_CONTRIB);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_PERF);
        instance.add((Field) AttxPerfEffectsTableType.BMK_REL_CONTRIB);
        // The three portfolio hierarchic effects come before the three benchmark ones, in the
        // order carry, total curve, spread, and that order is repeated for the benchmark side.
        instance.add((Field) AttxPerfEffectsTableType.PTF_HIERA_CARRY_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_HIERA_TOTAL_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_HIERA_SPREAD_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_HIERA_CARRY_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_HIERA_TOTAL_CURVE_EFFECT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_HIERA_SPREAD_EFFECT);

        TableModelInstanceType.addInstance(instance, AttxPerfEffectsTableType.INSTANCE);
    }

    /**
     * Builds layout 300089 with 11 fields. It is the only layout without PTF_PERF or BMK_PERF; it
     * uses local adjusted performance and asset weights instead.
     */
    private static void createModelJ() {
        TableModelInstance instance = new TableModelInstance(300089, "Attribution Relative", "Relative Attribution");
        // Asset weight and local adjusted performance are paired per side, portfolio first, and
        // market allocation and selection follow them.
        instance.add((Field) AttxPerfEffectsTableType.PTF_ASSET_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.PTF_LOCAL_ADJUST_PERF);
        instance.add((Field) AttxPerfEffectsTableType.BMK_ASSET_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_LOCAL_ADJUST_PERF);
        instance.add((Field) AttxPerfEffectsTableType.MARKET_ALLOCATION);
        instance.add((Field) AttxPerfEffectsTableType.MARKET_SELECTION);
        instance.add((Field) AttxPerfEffectsTableType.PTF_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.BMK_WEIGHT);
        instance.add((Field) AttxPerfEffectsTableType.CURRENCY_PERF);
        instance.add((Field) AttxPerfEffectsTableType.CURRENCY_ALLOCATION);
        // Excess return closes this layout, after the currency performance and currency allocation
        // fields.
        instance.add((Field) AttxPerfEffectsTableType.EXCESS_RETURN);

        // Like every builder except A, this only adds the instance to the table type and leaves
        // the default model unchanged.
        TableModelInstanceType.addInstance(instance, AttxPerfEffectsTableType.INSTANCE);
    }
}
