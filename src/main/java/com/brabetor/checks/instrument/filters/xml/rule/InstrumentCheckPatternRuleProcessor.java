package com.brabetor.checks.instrument.filters.xml.rule;

import com.brabetor.core.metamodel.Field;
import com.brabetor.functionaltools.util.xmlFilter.EntityTypeProviderImpl;
import com.brabetor.functionaltools.util.xmlFilter.accessor.EntityTypeProvider;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

/**
 * Processor to manage xml in constraint condition. It allows four type of operands :
 * <ul>
 * <li>void/date/string/number → addSimpleOperand</li>
 * <li>link → addFieldForOperand</li>
 * <li>typog → addTypoFromOperand</li>
 * <li>external code → addExternalCodeForOperand</li>
 * </ul>
 */
public class InstrumentCheckPatternRuleProcessor {

    private final InstrumentCheckRuleXmlData instrumentCheckRuleXmlData;

    private final Object[] operands;

    /**
     * Constructor.
     *
     * @param instrumentCheckRuleXmlData instrument check properties
     * @param operands second operation operand value
     */
    InstrumentCheckPatternRuleProcessor(InstrumentCheckRuleXmlData instrumentCheckRuleXmlData, Object[] operands) {
        this.instrumentCheckRuleXmlData = instrumentCheckRuleXmlData;
        this.operands = operands;
    }

    /**
     * Add simple operand (void/date/string/number) to instrumentCheckRuleXmlData.
     */
    public void addSimpleOperand() {
        instrumentCheckRuleXmlData.setSecondOperandValues(operands);
    }

    /**
     * Add link field operand to instrumentCheckRuleXmlData.
     */
    public void addFieldForOperand() {
        // Only the first operand is read, as a field name looked up on the instrument type; any
        // further operands are ignored.
        String fieldName = operands[0].toString();
        EntityTypeProvider entityTypeProvider = new EntityTypeProviderImpl();
        Field operandField = entityTypeProvider.findField(fieldName, ATTRInstrumentType.INSTANCE);
        instrumentCheckRuleXmlData.setSecondOperand(operandField);
    }

    /**
     * Add Typo field operand to instrumentCheckRuleXmlData.
     */
    public void addTypoFromOperand() {
        // The operand text is split on ":" and fields 1 and 2 are parsed, so a value such as
        // "x:12:7" gives typogen id 12 and source id 7. Fewer than three parts or non-numeric
        // parts throw.
        String[] typoSplit = operands[0].toString().split(":");
        instrumentCheckRuleXmlData.setSecondOperandTypogenId(Integer.parseInt(typoSplit[1]));
        instrumentCheckRuleXmlData.setSecondOperandSourceId(Integer.parseInt(typoSplit[2]));
    }

    /**
     * Add ExternalCode field operand to instrumentCheckRuleXmlData.
     */
    public void addExternalCodeForOperand() {
        // Only field 1 of the ":"-separated operand is used, so "x:5" sets external code type id
        // 5; a value without ":" throws.
        String[] typoSplit = operands[0].toString().split(":");
        instrumentCheckRuleXmlData.setSecondOperandExternalCodeTypeId(Integer.parseInt(typoSplit[1]));
    }
}
