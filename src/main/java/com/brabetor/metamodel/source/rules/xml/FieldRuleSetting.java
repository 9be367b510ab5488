/*
 * Holds one field rule that ties an indicator or typogen code to a source code, and writes it out
 * as a single self-closing field element.
 */
package com.brabetor.metamodel.source.rules.xml;

/**
 * Configuration element for a source rule for one field.
 */
public class FieldRuleSetting implements ToXml {

    private String sourceCode;
    private String indicatorCode;
    private String typogenCode;

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public String getIndicatorCode() {
        return indicatorCode;
    }

    public void setIndicatorCode(String indicatorCode) {
        this.indicatorCode = indicatorCode;
    }

    public String getTypogenCode() {
        return typogenCode;
    }

    public void setTypogenCode(String typogenCode) {
        this.typogenCode = typogenCode;
    }

    @Override
    public String toXml(String indent) {
        // Attributes always come out in the order indicator, source, typogen, whatever order the
        // setters were called in.
        StringBuilder builder = new StringBuilder(indent).append("<field");
        appendAttribute(builder, "indicator", this.indicatorCode);
        appendAttribute(builder, "source", this.sourceCode);
        appendAttribute(builder, "typogen", this.typogenCode);

        builder.append("/>\n");

        return builder.toString();
    }
}
