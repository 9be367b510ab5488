/*
 * Declares one callback for each concrete parameter kind, nine in all. Code that handles
 * parameters can then branch by kind through double dispatch: visit on the parameter calls the
 * matching method here. Adding a kind means adding a method here and implementing it in every
 * visitor.
 */
package com.brabetor.treatments.repository.utils;

public interface TreatmentParamTranslationVisitor {

    void visitIndexClasses(IndexClassesParamTranslation indexClassesParamTranslation);

    void visitPeriods(CalcOptionPeriodsParamTranslation periodsParamTranslation);

    void visitYieldCurveType(YieldCurveTypeParamTranslation yieldCurveTypeParamTranslation);

    void visitAdditionalProcess(AdditionalProcessParamTranslation additionalProcessParamTranslation);

    void visitIndicator(IndicatorsParamTranslation indicatorsParamTranslation);

    void visitFrequency(FrequenciesParamTranslation frequenciesParamTranslation);

    void visitCurrency(CurrenciesParamTranslation currenciesParamTranslation);

    void visitTemplate(TemplateParamTranslation templateParamTranslation);

    void visitConfiguration(ConfigurationsParamTranslation configurationsParamTranslation);

}
