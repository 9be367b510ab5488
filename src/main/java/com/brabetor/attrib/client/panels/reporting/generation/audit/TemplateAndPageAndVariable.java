package com.brabetor.attrib.client.panels.reporting.generation.audit;

import java.util.Objects;

/**
 * Value key of an audit detail's output format: the template, the variable and the page name.
 * Two details with equal values count as one targeted format.
 */
class TemplateAndPageAndVariable {

    private final Integer templateId;
    private final Integer variableId;
    private final String pageName;

    TemplateAndPageAndVariable(Integer templateId, Integer variableId, String pageName) {
        this.templateId = templateId;
        this.variableId = variableId;
        this.pageName = pageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TemplateAndPageAndVariable)) {
            return false;
        }
        TemplateAndPageAndVariable that = (TemplateAndPageAndVariable) o;
        return Objects.equals(templateId, that.templateId) && Objects.equals(variableId, that.variableId)
                && Objects.equals(pageName, that.pageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(templateId, variableId, pageName);
    }
}
