/*
 * Wraps the group definitions held by a SourceRuleSetting and finds the group an instrument
 * belongs to. The list is the setting's own list rather than a copy, so changes made to it later
 * are visible here.
 */
package com.brabetor.metamodel.source.rules;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.externalperf.filters.xml.FilterContext;
import com.brabetor.metamodel.source.rules.xml.SourceRuleSetting;

import java.util.List;

/**
 * Representation of Provider side source structure definition.
 */
public class SourceRuleDefinition {

    private final List<InstrumentGroupDefinition> instrumentGroupDefinitions;

    public SourceRuleDefinition(SourceRuleSetting sourceRuleSetting) {
        instrumentGroupDefinitions = sourceRuleSetting.getDefinitions();
    }

    public List<InstrumentGroupDefinition> getInstrumentGroupDefinitions() {
        return instrumentGroupDefinitions;
    }


    public boolean isEmpty() {
        return instrumentGroupDefinitions.isEmpty();
    }

    public InstrumentGroupDefinition getInstrumentGroupDefinitionForInstr(ManagedObject mo, ReadOnlyMoSet moSet) {
        // Groups are tried in list order and the first whose filter accepts the instrument wins;
        // null is returned when none accepts or the list is empty.
        return instrumentGroupDefinitions.stream().filter(instrumentGroupDefinition -> instrumentGroupDefinition.getExpertFilter().accept(FilterContext.init().withInstrumentMo(mo), moSet)).findFirst().orElseGet(() -> null);
    }

}
