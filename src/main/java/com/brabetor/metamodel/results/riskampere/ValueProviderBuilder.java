/*
 * Assembles a ValueProvider from two independent groups of DoubleField references, one for
 * volatility and one for tracking error. Each with-method hands its fields to one of the two
 * private FieldEffectBuilder instances and returns the outer builder, so calls can be chained in
 * any order. A repeated call for the same group overwrites the fields it set before, and a group
 * that is never set stays null. get() turns each inner builder into an EffectProvider holding REA,
 * REP and mixed containers, then wraps both providers in a ValueProviderImpl.
 */
package com.brabetor.metamodel.results.riskampere;

import com.brabetor.core.metamodel.fields.DoubleField;

/** BUILDER FOR {@link ValueProvider} */
class ValueProviderBuilder {
    /**
     * Collects the volatility fields; it is created eagerly, so the with-methods never need a null
     * check.
     */
    private final FieldEffectBuilder volatilityFieldEffectBuilder = FieldEffectBuilder.init();
    private final FieldEffectBuilder trackingErrorFieldEffectBuilder = FieldEffectBuilder.init();

    /**
     * Private, so init() is the only way to obtain a builder.
     */
    private ValueProviderBuilder() {
    }

    static ValueProviderBuilder init() {
        return new ValueProviderBuilder();
    }

    /**
     * Line fields are the correlation-effect fields; they become the first argument of each
     * FieldEffectContainer.
     */
    ValueProviderBuilder withVolatilityLineFieldEffects(DoubleField reaCorrelEffectField, DoubleField repCorrelEffectField, DoubleField mixedCorrelEffectField) {
        volatilityFieldEffectBuilder.setLineFieldEffects(reaCorrelEffectField, repCorrelEffectField, mixedCorrelEffectField);
        return this;
    }

    ValueProviderBuilder withTrackingErrorLineFieldEffects(DoubleField reaCorrelEffectField, DoubleField repCorrelEffectField, DoubleField mixedCorrelEffectField) {
        trackingErrorFieldEffectBuilder.setLineFieldEffects(reaCorrelEffectField, repCorrelEffectField, mixedCorrelEffectField);
        return this;
    }

    /**
     * Diag fields are the plain effect fields; they become the second container argument.
     */
    ValueProviderBuilder withVolatilityDiagFieldEffects(DoubleField reaEffectField, DoubleField repEffectField, DoubleField mixedEffectField) {
        volatilityFieldEffectBuilder.setDiagFieldEffects(reaEffectField, repEffectField, mixedEffectField);
        return this;
    }

    ValueProviderBuilder withTrackingErrorDiagFieldEffects(DoubleField reaEffectField, DoubleField repEffectField, DoubleField mixedEffectField) {
        trackingErrorFieldEffectBuilder.setDiagFieldEffects(reaEffectField, repEffectField, mixedEffectField);
        return this;
    }

    /**
     * Only REA and REP take a contribution field, so there is no mixed argument here.
     */
    ValueProviderBuilder withVolatilityContribFieldEffects(DoubleField reaEffectField, DoubleField repEffectField) {
        volatilityFieldEffectBuilder.setContribFieldEffects(reaEffectField, repEffectField);
        return this;
    }

    ValueProviderBuilder withTrackingErrorContribFieldEffects(DoubleField reaEffectField, DoubleField repEffectField) {
        trackingErrorFieldEffectBuilder.setContribFieldEffects(reaEffectField, repEffectField);
        return this;
    }

    /**
     * Builds new EffectProviders from the fields as they are at call time, so calling it again
     * after more with-calls reflects the later values.
     */
    ValueProvider get() {
        return new ValueProviderImpl(volatilityFieldEffectBuilder.get(), trackingErrorFieldEffectBuilder.get());
    }

    /**
     * Holds the eight field slots of one measure; every slot stays null until its setter runs.
     */
    private static class FieldEffectBuilder {
        private DoubleField reaEffectField;
        private DoubleField repEffectField;
        private DoubleField mixedEffectField;
        private DoubleField reaCorrelEffectField;
        private DoubleField repCorrelEffectField;
        private DoubleField mixedCorrelEffectField;
        private DoubleField reaContribEffectField;
        private DoubleField repContribEffectField;

        static FieldEffectBuilder init() {
            return new FieldEffectBuilder();
        }

        public FieldEffectBuilder setDiagFieldEffects(DoubleField reaEffectField, DoubleField repEffectField, DoubleField mixedEffectField) {
            this.reaEffectField = reaEffectField;
            this.repEffectField = repEffectField;
            this.mixedEffectField = mixedEffectField;
            return this;
        }

        public FieldEffectBuilder setLineFieldEffects(DoubleField reaCorrelEffectField, DoubleField repCorrelEffectField, DoubleField mixedCorrelEffectField) {
            this.reaCorrelEffectField = reaCorrelEffectField;
            this.repCorrelEffectField = repCorrelEffectField;
            this.mixedCorrelEffectField = mixedCorrelEffectField;
            return this;
        }

        public FieldEffectBuilder setContribFieldEffects(DoubleField reaContribEffectField, DoubleField repContribEffectField) {
            this.reaContribEffectField = reaContribEffectField;
            this.repContribEffectField = repContribEffectField;
            return this;
        }

        EffectProvider get() {
            // The mixed container uses the two-argument constructor because no mixed contribution
            // field exists.
            return new EffectProvider(new EffectProvider.FieldEffectContainer(reaCorrelEffectField, reaEffectField, reaContribEffectField),
                    new EffectProvider.FieldEffectContainer(repCorrelEffectField, repEffectField, repContribEffectField),
                    new EffectProvider.FieldEffectContainer(mixedCorrelEffectField, mixedEffectField));
        }
    }
}
