/*
 * Decides, for one instrument type, whether its exposition is used. It maps the type to a system
 * instrument type and dispatches a small visitor over that value. Future-like kinds (the futures,
 * forward contracts and CDS) follow the future-offset flag, and option kinds follow the
 * option-offset flag. A kind the visitor does not handle keeps the default of true. Derivative
 * offsets are classified through the offset manager of the input given to initialise.
 */
package com.brabetor.functionaltools.exposition;

import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.calculationoptions.SecurityReturnsOptions;
import com.brabetor.functionaltools.instrument.InstrumentTypeManager;
import com.brabetor.metamodel.typology.TSysInstrTypeType;

/**
 * <p>
 * {@link ExpositionValuationHelper} tells whether the exposition is used for a given
 * instrument type.
 * </p>
 * <p>
 * This entity provides a single method {@link #useExposition(Integer, boolean, boolean)}
 * and call methods of {@link ExpositionValuationHelperInput} to provide information.
 * </p>
 * <p>
 * {@link #initialise(InstrumentTypeManager, Db)} loads the underlying data immediately through the {@link DefaultExpositionValuationHelperInput} implementation.
 */
@Deprecated
public class ExpositionValuationHelper {

    /**
     * The only data source: every useExposition call reads its system type mapping and its offset
     * manager.
     */
    private final ExpositionValuationHelperInput input;

    public static ExpositionValuationHelper initialise(InstrumentTypeManager instrumentTypeManager, Db db) {
        return initialise(new DefaultExpositionValuationHelperInput(instrumentTypeManager, db));
    }

    public static ExpositionValuationHelper initialise(ExpositionValuationHelperInput input) {
        return new ExpositionValuationHelper(input);
    }

    private ExpositionValuationHelper(ExpositionValuationHelperInput input) {
        this.input = input;
    }

    @Deprecated
    public boolean useExposition(Integer instrTypeId,
                                 SecurityReturnsOptions securityReturnsOptions) {
        // Both flags are read from the options and passed in future, option order to match the
        // parameters of the overload.
        boolean optionExpo = securityReturnsOptions.isOptionAnalysisModeWithOffset();
        boolean futureExpo = securityReturnsOptions.isFutureAnalysisModeWithOffset();
        return useExposition(instrTypeId, futureExpo, optionExpo);
    }

    /**
     * Test :
     * - first check on the system instrument type
     * - for derivative offsets, check whether the instrument type has a future or option offset treatment
     */
    @Deprecated
    boolean useExposition(Integer instrTypeId, boolean futureWithOffset,
                          boolean optionWithOffset) {
        // A new visitor is built per call, so no result carries over between calls.
        ExpositionTypeVisitor visitor = new ExpositionTypeVisitor(instrTypeId, futureWithOffset, optionWithOffset);
        TSysInstrTypeType.visitType(input.getSysInstrType(instrTypeId), visitor);
        // For example, an equity option with optionWithOffset false gives false, and a system type
        // with no visit method in this visitor gives true.
        return visitor.useExposition;
    }


    private class ExpositionTypeVisitor implements
            TSysInstrTypeType.TypeVisitor {

        private final Integer instrTypeId;
        private final boolean isFutureWithOffset;
        private final boolean isOptionWithOffset;
        /**
         * Starts true, so only the handled derivative kinds can turn exposition off.
         */
        private boolean useExposition = true;

        private ExpositionTypeVisitor(Integer instrTypeId,
                                      boolean isFutureWithOffset, boolean isOptionWithOffset) {
            super();
            this.instrTypeId = instrTypeId;
            this.isFutureWithOffset = isFutureWithOffset;
            this.isOptionWithOffset = isOptionWithOffset;
        }

        private void initialiseForFuture() {
            useExposition = isFutureWithOffset;
        }

        private void initialiseForOption() {
            useExposition = isOptionWithOffset;
        }

        public void visitBondFuture() {
            initialiseForFuture();
        }

        public void visitIndexFuture() {
            initialiseForFuture();
        }

        public void visitEquityFuture() {
            initialiseForFuture();
        }

        public void visitMoneyMarketFuture() {
            initialiseForFuture();
        }

        public void visitForwardContract() {
            initialiseForFuture();
        }

        public void visitCurrencyFuture() {
            initialiseForFuture();
        }

        public void visitEquityOption() {
            initialiseForOption();
        }

        public void visitIndexOption() {
            initialiseForOption();
        }

        public void visitFutureOption() {
            initialiseForOption();
        }

        public void visitCurrencyOption() {
            initialiseForOption();
        }

        /**
         * A CDS follows the future flag, not the option flag.
         */
        public void visitCDS() {
            initialiseForFuture();
        }

        public void visitDerivativeOffset() {
            // The future set is checked first, so an id found in both sets follows the future
            // flag, and an id in neither leaves the result true. For example, an id only in the
            // option set with optionWithOffset false gives false.
            if (input.getLegacyOffsetManager().isOffsetOfFuture(instrTypeId)) {
                initialiseForFuture();
            } else if (input.getLegacyOffsetManager().isOffsetOfOption(instrTypeId)) {
                initialiseForOption();
            }
        }
    }
}
