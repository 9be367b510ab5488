/*
 * Mutable settings for one instrument group: a code, default and dynamic default source codes, an
 * order, a filter kept as raw XML text, and a list of field rules. toXml nests the field rules and
 * the filter inside an instrumentGroup element, indenting each level four spaces deeper. A key of
 * an associated MO can be cached here; because it is transient it is skipped by Java
 * serialization, and toXml never writes it.
 */
package com.brabetor.metamodel.source.rules.xml;

import com.brabetor.core.mo.Key;
import com.brabetor.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rule settings for one InstrumentGroup
 */

public class InstrumentGroupRuleSetting implements ToXml {

    private List<FieldRuleSetting> fieldsSettings = new ArrayList<>();
    private String code = null;
    private String defaultSource = null;
    private String dynamicDefaultSource = null;
    /**
     * -1 marks no order yet; SourceRuleSetting replaces a negative order with the group's list
     * position when the group is added.
     */
    private int order = -1;
    /**
     * Initial empty filter element; setFilter only replaces it when StringUtils.isNotEmpty accepts
     * the text, so empty input keeps the previous filter.
     */
    private String filter = "<filter/>";

    // Transient cache of the Key of the associated MO
    private transient Key associateyMoKey;

    public List<FieldRuleSetting> getFieldSettings() {
        return fieldsSettings;
    }

    /**
     * Stores the caller's list by reference, so later addFieldSetting calls append to that same
     * list.
     */
    public void setFieldSettings(List<FieldRuleSetting> fieldsSettings) {
        this.fieldsSettings = fieldsSettings;
    }

    public String getDefaultSource() {
        return defaultSource;
    }

    public void setDefaultSource(String defaultSource) {
        this.defaultSource = defaultSource;
    }

    public String getDynamicDefaultSource() {
        return dynamicDefaultSource;
    }

    public void setDynamicDefaultSource(String dynamicDefaultSource) {
        this.dynamicDefaultSource = dynamicDefaultSource;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        if (StringUtils.isNotEmpty(filter)) {
            this.filter = filter;
        }
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void addFieldSetting(FieldRuleSetting fieldRuleSetting) {
        this.fieldsSettings.add(fieldRuleSetting);
    }

    @Override
    public String toXml(String indent) {
        StringBuilder builder = new StringBuilder(indent).append("<instrumentGroup");
        appendAttribute(builder, "code", this.code);
        appendAttribute(builder, "defaultSource", this.defaultSource);
        appendAttribute(builder, "dynamicDefaultSource", this.dynamicDefaultSource);
        appendAttribute(builder, "order", this.order);
        builder.append(">\n");

        // No field rules gives a self-closing fields element; otherwise each rule is written eight
        // spaces deeper than the group, one level inside fields.
        if (fieldsSettings.isEmpty()) {
            builder.append(indent).append("    ").append("<fields/>\n");
        } else {
            builder.append(indent).append("    ").append("<fields>\n");
            for (FieldRuleSetting fieldRuleSetting : fieldsSettings) {
                builder.append(fieldRuleSetting.toXml(indent + "        "));
            }
            builder.append(indent).append("    ").append("</fields>\n");
        }

        // The filter text is appended as is, with no escaping or parsing, so it must already be
        // well-formed XML for the output to be valid.
        builder.append(indent).append("    ").append(filter).append("\n");

        builder.append(indent).append("</instrumentGroup>\n");

        return builder.toString();
    }

    /**
     * Method for local caching of associated ManagedObject Key.
     *
     * @param associateyMoKey Key of the MO that is associated with the source rule
     */
    public void setAssociateyMoKey(Key associateyMoKey) {
        this.associateyMoKey = associateyMoKey;
    }

    public Key getAssociateyMoKey() {
        return associateyMoKey;
    }
}
