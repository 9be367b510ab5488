/*
 * A currency parameter kind with no data or conversion of its own. Its only behaviour is sending a
 * visitor to visitCurrency.
 */
package com.brabetor.treatments.repository.utils;

public class CurrenciesParamTranslation implements TreatmentParamTranslation {

    public static CurrenciesParamTranslation initialise() {
        return new CurrenciesParamTranslation();
    }

    @Override
    public void visit(final TreatmentParamTranslationVisitor visitor) {
        visitor.visitCurrency(this);
    }
}
