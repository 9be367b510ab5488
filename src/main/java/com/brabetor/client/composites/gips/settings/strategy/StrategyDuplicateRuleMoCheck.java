/*
 * Checks each CompositeStrategyRuleXml object for duplicates among the rules in a set supplied at
 * construction, and adds one error per duplicate to the report. process dispatches on the rule
 * TYPE through TStrategyRuleTypeType.visit to a visitor whose method decides what counts as the
 * same rule. Minimum account size needs exact equality on type, bands, band periods, exclusion
 * band, currency and reference date. Significant cash flow needs the same type plus
 * DoubleUtils.equals on the value, and criterion needs the same type plus an XML-equivalent
 * FILTER. The checked rule is excluded by ID, and every message sits on the checked rule's key and
 * names the other rule.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.gips.setting.TStrategyRuleTypeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Check if rule has duplicates.
 */
class StrategyDuplicateRuleMoCheck extends AbstractMoCheck {
    /**
     * Candidates are always taken from this set, not from the moSet passed to process.
     */
    private final ReadOnlyMoSet rulesMoSet;

    StrategyDuplicateRuleMoCheck(ReadOnlyMoSet rulesMoSet) {
        super(CompositeStrategyRuleXmlType.INSTANCE);
        this.rulesMoSet = rulesMoSet;
    }

    @Override
    public void process(ManagedObject ruleXmlMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
        // A new visitor per call carries the checked rule and its report, so nothing is shared
        // between checks.
        DuplicateStrategyRuleVisitor visitor = new DuplicateStrategyRuleVisitor(ruleXmlMo, report);
        TStrategyRuleTypeType.visit(ruleXmlMo.get(CompositeStrategyRuleXmlType.TYPE), visitor);
    }

    class DuplicateStrategyRuleVisitor implements TStrategyRuleTypeType.StrategyRuleVisitor {
        private final ManagedObject ruleXmlMo;
        private final MoReport report;

        DuplicateStrategyRuleVisitor(ManagedObject ruleXmlMo, MoReport report) {
            this.ruleXmlMo = ruleXmlMo;
            this.report = report;
        }

        @Override
        public void visitMinimumAccountSize() {
            // Example: rule ID 7 is a duplicate of rule ID 9 only if all eight listed fields are
            // equal; a different currency alone means no match. The NotInMoFilter on the checked
            // rule's own ID stops it from matching itself.
            MoList sameRuleXmlMos = rulesMoSet.getAll(CompositeStrategyRuleXmlType.INSTANCE, new AndFilter(
                    new NotInMoFilter(CompositeStrategyRuleXmlType.ID, ruleXmlMo.get(CompositeStrategyRuleXmlType.ID)),
                    createDuplicateCheckFilter(
                            CompositeStrategyRuleXmlType.TYPE,
                            CompositeStrategyRuleXmlType.UPPER_BAND,
                            CompositeStrategyRuleXmlType.UPPER_BAND_PERIOD,
                            CompositeStrategyRuleXmlType.LOWER_BAND,
                            CompositeStrategyRuleXmlType.LOWER_BAND_PERIOD,
                            CompositeStrategyRuleXmlType.EXCLUSION_BAND,
                            CompositeStrategyRuleXmlType.CURRENCY,
                            CompositeStrategyRuleXmlType.REFERENCE_DATE)));
            // Adds one error per matching rule, all on TYPE; two identical other rules give two
            // messages.
            for (ManagedObject sameRuleXmlMo : sameRuleXmlMos) {
                report.addMessage(ruleXmlMo.getKey(), CompositeStrategyRuleXmlType.TYPE, Message.error("msg.checks.instrument.rule.duplicate").set("RULE_NAME", (Serializable) sameRuleXmlMo.get(CompositeStrategyRuleXmlType.NAME)));
            }
        }

        @Override
        public void visitSignificantCashFlow() {
            // Filters on type first, then compares the value with
            // DoubleUtils.equals before reporting.
            MoList sameRuleXmlMos = rulesMoSet.getAll(CompositeStrategyRuleXmlType.INSTANCE, new AndFilter(
                    new NotInMoFilter(CompositeStrategyRuleXmlType.ID, ruleXmlMo.get(CompositeStrategyRuleXmlType.ID)),
                    createDuplicateCheckFilter(
                            CompositeStrategyRuleXmlType.TYPE)));

            // The candidate list is narrowed only by type and ID, so the value comparison below is
            // what decides a duplicate.
            Double significantCashFlow = ruleXmlMo.get(CompositeStrategyRuleXmlType.SIGNIFICANT_CASH_FLOW_VALUE);
            for (ManagedObject sameRuleXmlMo : sameRuleXmlMos) {
                Double sameRuleSignificantCashFlow = sameRuleXmlMo.get(CompositeStrategyRuleXmlType.SIGNIFICANT_CASH_FLOW_VALUE);
                if (DoubleUtils.equals(significantCashFlow, sameRuleSignificantCashFlow)) {
                    report.addMessage(ruleXmlMo.getKey(), CompositeStrategyRuleXmlType.SIGNIFICANT_CASH_FLOW_VALUE,
                            Message.error("msg.checks.instrument.rule.duplicate").set("RULE_NAME", (Serializable) sameRuleXmlMo.get(CompositeStrategyRuleXmlType.NAME)));
                }
            }
        }

        @Override
        public void visitCriterion() {
            // Only type and ID are filtered here; the FILTER text is compared per candidate below.
            MoList sameRuleXmlMos = rulesMoSet.getAll(CompositeStrategyRuleXmlType.INSTANCE, new AndFilter(
                    new NotInMoFilter(CompositeStrategyRuleXmlType.ID, ruleXmlMo.get(CompositeStrategyRuleXmlType.ID)),
                    createDuplicateCheckFilter(
                            CompositeStrategyRuleXmlType.TYPE)));
            for (ManagedObject sameRuleXmlMo : sameRuleXmlMos) {
                String filterActual = ruleXmlMo.get(CompositeStrategyRuleXmlType.FILTER);
                String filterSameRule = sameRuleXmlMo.get(CompositeStrategyRuleXmlType.FILTER);
                // StringUtils.isXmlEquivalent is used instead of plain string equality.
                if (StringUtils.isXmlEquivalent(filterActual, filterSameRule)) {
                    report.addMessage(ruleXmlMo.getKey(), CompositeStrategyRuleXmlType.FILTER,
                            Message.error("msg.checks.instrument.rule.duplicate").set("RULE_NAME", (Serializable) sameRuleXmlMo.get(CompositeStrategyRuleXmlType.NAME)));
                }
            }
        }

        /**
         * Builds one equality filter per field using the checked rule's own value and ANDs them
         * together; with TYPE alone this gives a single type match.
         */
        private MoFilter createDuplicateCheckFilter(AbstractField... fields) {
            List<MoFilter> filters = new ArrayList<>();
            for (AbstractField field : fields) {
                filters.add(new MoFieldFilter(field, ruleXmlMo.get(field)));
            }
            return new AndFilter(filters.toArray(new MoFilter[filters.size()]));
        }
    }

}
