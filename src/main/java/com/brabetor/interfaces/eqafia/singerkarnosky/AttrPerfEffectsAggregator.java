/*
 * Rolls child result objects up into a copy of a root result object. Each instance registers a sum
 * aggregator for each effect field and resets them. compute feeds every child to every aggregator.
 * getAggregatedMo then completes each aggregator and writes its value into the copy. Finally it
 * runs the shared static calculators on that copy to set the derived excess-return fields.
 */
package com.brabetor.interfaces.eqafia.singerkarnosky;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.datatypes.DoubleType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.brabetor.metamodel.results.AttrPerfEffectsType.*;

public class AttrPerfEffectsAggregator {

    /**
     * Obtained from the root object's cloneBuilder, so fields not registered here keep whatever
     * that builder holds.
     */
    private final ManagedObjectBuilder rootResultMoBuilder;

    /**
     * Each instance holds its own aggregators, so running totals are not shared between instances.
     * The calculator map is static and shared.
     */
    private final Map<DoubleType, Aggregator> aggregatorByField = new HashMap<>();
    private final static Map<DoubleType, Calculator> calculatorByField = new HashMap<>();

    static {
        // EXCESS_RETURN is also summed; the calculator runs after the sums and overwrites
        // that total with its derived value.
        registerCalculator(EXCESS_RETURN, ExcessReturnCalculator.init(ASSET_ALLOCATION, STOCK_PICKING));
        // EXCESS_RETURN_INSTR has no sum registered, so its value comes only from this calculator.
        // The calculator is built from the instrument-level allocation and stock-picking fields
        // plus the currency effect.
        registerCalculator(EXCESS_RETURN_INSTR, ExcessReturnCalculator.initLocal(ASSET_ALLOCATION_INSTR, STOCK_PICKING_INSTR, CURRENCY_EFFECT));
    }

    public static AttrPerfEffectsAggregator initialise(ManagedObject rootResultMo) {
        return new AttrPerfEffectsAggregator(rootResultMo);
    }

    private AttrPerfEffectsAggregator(ManagedObject rootResultMo) {
        this.rootResultMoBuilder = rootResultMo.cloneBuilder();
        registerSum(PORTF_REL_CONTRIB);
        registerSum(PORTF_INSTR_REL_CONTRIB);
        registerSum(BENCH_REL_CONTRIB);
        registerSum(BENCH_INSTR_REL_CONTRIB);
        registerSum(FIF_REL_RESIDUAL_EFFECT);
        registerSum(PORTF_REL_WEIGHTING);
        registerSum(BENCH_REL_WEIGHTING);
        registerSum(ASSET_ALLOCATION);
        registerSum(ASSET_ALLOCATION_INSTR);
        registerSum(CURRENCY_EFFECT);
        registerSum(EXCESS_RETURN);
        registerSum(INTERACTION);
        registerSum(STOCK_PICKING);
        registerSum(STOCK_PICKING_INSTR);
        registerSum(PURE_CURRENCY_EFFECT);
        // Clears this instance's aggregators before use.
        processAggregators((field, aggregator) -> aggregator.reset());
    }

    public AttrPerfEffectsAggregator compute(List<ManagedObject> childMos) {
        // Each child is passed to every aggregator in turn; an empty list leaves the aggregators
        // as reset left them.
        for (ManagedObject childMo : childMos) {
            processAggregators((field, aggregator) -> {
                aggregator.add(childMo);
            });
        }
        return this;
    }

    public ManagedObject getAggregatedMo() {
        // All aggregated values are written first, so the calculators below read completed sums
        // from the builder's current object.
        processAggregators((field, aggregator) -> {
            aggregator.complete();
            rootResultMoBuilder.set(field, aggregator.getValue());
        });
        // Each of the two registered calculators is built only from summed fields and never from
        // the other's output, so the HashMap's unordered iteration does not change the result.
        processCalculators((field, calculator) -> rootResultMoBuilder.set(field, calculator.compute(rootResultMoBuilder.getMo())));
        return rootResultMoBuilder.getMo();
    }

    private void processAggregators(Functor functor) {
        for (Map.Entry<DoubleType, Aggregator> entry : aggregatorByField.entrySet()) {
            // Keys are declared as DoubleType but are only ever put as DoubleField; here they are
            // cast to Field for the builder's set call.
            Field field = (Field) entry.getKey();
            Aggregator aggregator = entry.getValue();
            functor.process(field, aggregator);
        }
    }


    private void registerSum(final DoubleField field) {
        register(field, new SumAggregator(field));
    }

    /**
     * A raw Map lets a DoubleField key go into the DoubleType-keyed map; registering the same
     * field twice replaces the earlier aggregator.
     */
    private void register(final DoubleField field, final Aggregator aggregator) {
        ((Map) aggregatorByField).put(field, aggregator);
    }

    private void processCalculators(CalculatorFunctor calculatorFunctor) {
        for (Map.Entry<DoubleType, Calculator> entry : calculatorByField.entrySet()) {
            Field field = (Field) entry.getKey();
            Calculator calculator = entry.getValue();
            calculatorFunctor.process(field, calculator);
        }
    }

    private static void registerCalculator(final DoubleField field, final Calculator calculator) {
        ((Map) calculatorByField).put(field, calculator);
    }

    interface Functor {
        void process(Field field, Aggregator aggregator);
    }

    interface CalculatorFunctor {
        void process(Field field, Calculator calculator);
    }

}
