/*
 * Top-level rules configuration: a code, a name, a list of instrument group settings, and a
 * separate list of built InstrumentGroupDefinitions that SourceRuleDefinition reads. Group
 * settings stay in insertion order until toXml() sorts them by order and writes a rules element
 * with each group indented four spaces. Nothing here derives the definitions from the group
 * settings or links the two lists.
 */
package com.brabetor.metamodel.source.rules.xml;

import com.brabetor.metamodel.source.rules.InstrumentGroupDefinition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Configuration for source rule for providers.
 */
public class SourceRuleSetting implements ToXml {

    public static final int UNASSIGNED_GROUP_ORDER = 10000;
    public static final String UNASSIGNED_GROUP_CODE = "Unassigned";

    private final List<InstrumentGroupRuleSetting> instrumentGroups = new ArrayList<>();
    private String code = "";
    private String name = "";

    private List<InstrumentGroupDefinition> definitions;

    public SourceRuleSetting() {
        definitions = new ArrayList<>();
    }

    public List<InstrumentGroupRuleSetting> getInstrumentGroupRuleSettings() {
        return instrumentGroups;
    }

    public void addInstrumentGroupRuleSetting(InstrumentGroupRuleSetting instrumentGroup) {
        // A group without an order gets the current list size, so groups added in turn get 0, 1,
        // 2; an explicit order is kept even if another group already uses it.
        if (instrumentGroup.getOrder() < 0) {
            instrumentGroup.setOrder(instrumentGroups.size());
        }
        this.instrumentGroups.add(instrumentGroup);
    }

    public void removeInstrumentGroupRuleSetting(InstrumentGroupRuleSetting instrumentGroup) {
        // Other groups keep their orders, so gaps can appear; sorting still works because only
        // relative order matters.
        this.instrumentGroups.remove(instrumentGroup);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public InstrumentGroupRuleSetting getFirstInstrumentGroupRuleSetting() {
        // Throws IndexOutOfBoundsException when no group has been added.
        return instrumentGroups.get(0);
    }

    public List<InstrumentGroupDefinition> getDefinitions() {
        return definitions;
    }

    public void setDefinitions(List<InstrumentGroupDefinition> definitions) {
        this.definitions = definitions;
    }

    private void reorder() {
        // List.sort is stable, so groups with the same order keep their insertion order.
        instrumentGroups.sort(Comparator.comparingInt(InstrumentGroupRuleSetting::getOrder));
    }

    /**
     * Sorts the live list in place, so this call also reorders what getInstrumentGroupRuleSettings
     * returns; calling toXml(String) directly writes the current order unsorted.
     */
    public String toXml() {
        reorder();
        return toXml("");
    }

    @Override
    public String toXml(String indent) {
        StringBuilder builder = new StringBuilder(indent).append("<rules");
        appendAttribute(builder, "code", this.code);
        appendAttribute(builder, "name", this.name);
        builder.append(">\n");

        for (InstrumentGroupRuleSetting instrumentGroup : instrumentGroups) {
            builder.append(instrumentGroup.toXml(indent + "    "));
        }

        // The closing tag has no trailing newline, unlike the nested elements.
        builder.append(indent).append("</rules>");

        return builder.toString();
    }
}
