/*
 * Composite key that pairs a rule id with a template result id, with value-based equals and
 * hashCode so that it can serve as a map or set key. Either part may be null; Objects.equals and
 * Objects.hash treat two nulls as equal.
 */
package com.brabetor.metamodel.instrument.checks.utils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Clé composée d'un identifiant de règle et d'un identifiant de résultat de template.
 */
public class RuleIdAndTemplateResultId implements Serializable {
    private final Integer ruleId;
    private final Integer templateResultId;

    public RuleIdAndTemplateResultId(Integer ruleId, Integer templateResultId) {
        this.ruleId = ruleId;
        this.templateResultId = templateResultId;
    }

    public Integer getTemplateResultId() {
        return templateResultId;
    }

    public Integer getRuleId() {
        return ruleId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means that an instance of a subclass never equals an instance of
        // this class, even with the same two ids.
        if (o == null || getClass() != o.getClass()) return false;
        RuleIdAndTemplateResultId that = (RuleIdAndTemplateResultId) o;
        return Objects.equals(ruleId, that.ruleId) &&
                Objects.equals(templateResultId, that.templateResultId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ruleId, templateResultId);
    }
}
