/*
 * Fluent registration of annualisation rules. register(annualisedField) starts a chain, and a
 * terminal call (asAnnualisedReturnOf, or withRatioOf on the contrib or effect step) builds an
 * AnnualisationType and appends it to a list kept as additional data on the annualised field's
 * object type. Nothing is stored until a terminal call runs, so a chain that stops at
 * asAnnualisedContribOf or asAnnualisedEffectOf registers nothing.
 */
package com.brabetor.metamodel.results.annualisation;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

import java.util.ArrayList;
import java.util.List;

public class AnnualisationTypeBuilder {

    /**
     * Key under which each object type keeps its list of annualisation rules.
     */
    public static final KeyInfo<List<AnnualisationType>> ANNUALISATION_TYPE_KEY = TypeKeyInfoGenerator.createKey();

    public static AnnualisationTypeSecondStepBuilder register(final DoubleField annualisedField) {
        return new AnnualisationTypeSecondStepBuilder(annualisedField);
    }

    public static class AnnualisationTypeSecondStepBuilder {
        private final DoubleField annualisedField;

        public AnnualisationTypeSecondStepBuilder(final DoubleField annualisedField) {
            this.annualisedField = annualisedField;
        }

        /**
         * Terminal step: a return annualisation needs no ratio fields, so it is registered right
         * away.
         */
        public void asAnnualisedReturnOf(final DoubleField resultField) {
            registerAnnualisation(new AnnualisationType.ReturnAnnualisation(resultField, annualisedField));
        }

        /**
         * Only returns the next step; registration waits for withRatioOf.
         */
        public ContribStepBuilder asAnnualisedContribOf(final DoubleField resultField) {
            return new ContribStepBuilder(annualisedField, resultField);
        }

        public EffectStepBuilder asAnnualisedEffectOf(final DoubleField resultField) {
            return new EffectStepBuilder(annualisedField, resultField);
        }

    }

    public static class ContribStepBuilder {

        private final DoubleField annualisedField;
        private final DoubleField resultField;

        public ContribStepBuilder(final DoubleField annualisedField, final DoubleField resultField) {
            this.annualisedField = annualisedField;
            this.resultField = resultField;
        }

        /**
         * Argument order matters: the annualised root return comes first, then the non-annualised
         * return, after the result and annualised fields.
         */
        public void withRatioOf(final DoubleField annualisedRootReturnField,
                                final DoubleField nonAnnualisedReturnField) {
            registerAnnualisation(new AnnualisationType.ContribAnnualisation(resultField, annualisedField,
                    annualisedRootReturnField, nonAnnualisedReturnField));
        }

    }

    public static class EffectStepBuilder {

        private final DoubleField annualisedField;
        private final DoubleField resultField;

        public EffectStepBuilder(final DoubleField annualisedField, final DoubleField resultField) {
            this.annualisedField = annualisedField;
            this.resultField = resultField;
        }

        public void withRatioOf(final DoubleField annualisedRootReturnField,
                                final DoubleField nonAnnualisedReturnField) {
            registerAnnualisation(new AnnualisationType.EffectAnnualisation(resultField, annualisedField,
                    annualisedRootReturnField, nonAnnualisedReturnField));
        }

    }

    /**
     * The rule is stored on the object type of the annualised field, not of the result field.
     */
    private static void registerAnnualisation(final AnnualisationType annualisationType) {

        ObjectType annualisedObjectType = annualisationType.getAnnualisedField().getObjectType();
        List<AnnualisationType> annualisationTypes =
                annualisedObjectType.getAdditionalData(ANNUALISATION_TYPE_KEY);

        // For the first rule on an object type, the list is created and registered before the add
        // below, so the rule goes into the registered list.
        if (annualisationTypes == null) {
            annualisationTypes = new ArrayList<>();
            annualisedObjectType.registerAdditionalData(ANNUALISATION_TYPE_KEY, annualisationTypes);
        }

        // There is no duplicate check, so registering the same rule twice stores it twice.
        annualisationTypes.add(annualisationType);
    }

}
