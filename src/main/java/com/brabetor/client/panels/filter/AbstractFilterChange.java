/*
 * Builds an XML filter string of the form <filter>...</filter> from a series of callbacks, and
 * loads an existing filter string back into the expert filter panel. Callers open and close
 * <and>/<or> groups and add one <criteria .../> element per condition to the shared
 * currentXmlFilter builder, and get() returns that text closed with </filter>. init() resets the
 * panel and, for a non-null filter, replays it through XmlExpertFilterParser with an adapter that
 * hands field lookup and operand building to the subclass. Subclasses also add their own
 * attributes to each criterion through appendSpecificFields. clear() drops the panel, so it must
 * come after any init(), end() or empty() call.
 */
package com.brabetor.client.panels.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.util.StringUtils;
import com.brabetor.externalperf.filters.xml.XmlExpertFilterParser;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.XmlFilterChange;

import java.io.StringReader;
import java.util.Collection;

public abstract class AbstractFilterChange extends XmlFilterChange {

    /**
     * Panel that init() fills and that supplies the end callback; clear() sets it to null.
     */
    private ExpertFilterPanel expertFilterPanel;
    /**
     * Accumulated filter text, started as "<filter>"; it is replaced rather than emptied, and only
     * get() adds the closing tag.
     */
    protected StringBuilder currentXmlFilter;
    /**
     * Attribute text added to later criteria; empty until addConditionOperation sets it, and
     * reset() leaves it as is, so it applies to every later criterion of this instance.
     */
    protected String condition = "";
    /**
     * Set to " checkDate='true'" by addCheckDate and added only by the equals, notEquals, greater,
     * lesser, strict, between, in and notIn criteria.
     */
    protected String checkDate = "";

    protected AbstractFilterChange(final ExpertFilterPanel expertFilterPanel) {
        this.expertFilterPanel = expertFilterPanel;
        currentXmlFilter = new StringBuilder("<filter>");
    }

    /**
     * A null filter empties the panel and resets the builder to "<filter>". Otherwise the panel is
     * emptied and rebuilt from the parsed text, and the builder then holds that exact text, so
     * get() returns it unchanged if it already ends with </filter>.
     */
    public void init(final String filter) {
        if (filter == null) {
            expertFilterPanel.getExpertFilterPanel().reset();
            expertFilterPanel.getExpertFilterPanel().refresh();
            reset();
        } else {
            expertFilterPanel.getExpertFilterPanel().reset();
            // The anonymous adapter targets the expert panel and forwards only field lookup and
            // operand building to this instance's abstract methods.
            XmlExpertFilterParser.parse(new StringReader(filter), new ExpertFilterBuilderAdapter() {
                @Override
                protected MoFilterPanel getPanel() {
                    return expertFilterPanel.getExpertFilterPanel();
                }

                @Override
                public Collection<Field> getFieldsForType(final ObjectType objectType) {
                    return AbstractFilterChange.this.getFields(objectType);
                }

                @Override
                public String buildCharacteristicOperand(final String expectedValue) {
                    return AbstractFilterChange.this.getCharacteristicOperand(expectedValue);
                }

                @Override
                public String buildIndicatorOperand(final String expectedValue, final String tmpObjectTypeName) {
                    return AbstractFilterChange.this.getIndicatorOperand(expectedValue, tmpObjectTypeName);
                }
            });
            expertFilterPanel.getExpertFilterPanel().refresh();
            currentXmlFilter = new StringBuilder(filter);
        }
    }

    protected abstract String getCharacteristicOperand(final String expectedValue);

    protected abstract String getIndicatorOperand(final String expectedValue, final String objectTypeName);

    protected abstract Collection<Field> getFields(final ObjectType objectType);

    @Override
    public void reset() {
        currentXmlFilter = new StringBuilder("<filter>");
    }

    @Override
    public void enterAnd() {
        currentXmlFilter.append("<and>");
    }

    @Override
    public void leaveAnd() {
        currentXmlFilter.append("</and>");
    }

    @Override
    public void enterOr() {
        currentXmlFilter.append("<or>");
    }

    @Override
    public void leaveOr() {
        currentXmlFilter.append("</or>");
    }

    @Override
    public void addEquals(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
        // Example: for field price of type Portfolio, with the operand stringified to 10 and no
        // condition, checkDate or subclass attributes, the result is <criteria
        // objectType='Portfolio' field='price' equals='10'/>.
        appendFieldAttribute(field)
                .append("' equals='").append(stringify(operand, field)).append("'").append(condition).append(checkDate)
                .append("/>");
    }

    @Override
    public void addNotEquals(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field)
                .append("' notEquals='").append(stringify(operand, field)).append("'").append(condition).append
                (checkDate).append("/>");
    }

    @Override
    public void addLike(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
        // Unlike equals, like and notLike never carry checkDate.
        appendFieldAttribute(field)
                .append("' like='").append(stringify(operand, field)).append("'").append(condition).append("/>");
    }

    @Override
    public void addNotLike(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field)
                .append("' notLike='").append(stringify(operand, field)).append("'").append(condition).append("/>");
    }

    @Override
    public void addGreater(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field)
                .append("' greater='").append(stringify(operand, field)).append("'").append(condition).append
                (checkDate).append("/>");
    }

    @Override
    public void addStrictlyGreater(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field)
                .append("' strictlyGreater='").append(stringify(operand, field)).append("'").append(condition)
                .append(checkDate)
                .append("/>");
    }

    @Override
    public void addLesser(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field)
                .append("' lesser='").append(stringify(operand, field)).append("'").append(condition).append(checkDate)
                .append("/>");
    }

    @Override
    public void addStrictlyLesser(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field)
                .append("' strictlyLesser='").append(stringify(operand, field)).append("'").append(condition)
                .append(checkDate)
                .append("/>");
    }

    @Override
    public void addIsNull(final Field field, final boolean isBenchmarkFromPtfCharac) {
        // Writes the literal text null instead of a stringified operand.
        appendFieldAttribute(field).append("' equals='null'").append(condition).append("/>");
    }

    @Override
    public void addIsNotNull(final Field field, final boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append("' notEquals='null'").append(condition).append("/>");
    }

    @Override
    public void addBetween(final Field field, final Object firstOperand, final Object secondOperand,
            final boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field)
                .append("' between='").append(stringify(firstOperand, field))
                .append("' and='").append(stringify(secondOperand, field))
                .append("'").append(condition).append(checkDate)
                .append("/>");
    }

    @Override
    public void addDateIs(final Field field, final Object operand, final boolean benchmarkFromPtfCharac) {
        appendFieldAttribute(field)
                .append("' dateIs='").append(stringify(operand, field))
                .append("'").append(condition)
                .append("/>");
    }

    @Override
    public void addInAggregated(final Field field, final Object operand, final boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field)
                .append("' inAggregated='").append(stringify(operand, field))
                .append("'").append(condition)
                .append("/>");
    }

    @Override
    public void addIn(final Field field, final Object[] operands, final boolean isBenchmarkFromPtfCharac) {
        // Only the first operand is written and any further elements are ignored; an empty array
        // throws ArrayIndexOutOfBoundsException.
        appendFieldAttribute(field).append("' in='").append(stringify(operands[0], field)).append("'").append
                (condition)
                .append(checkDate).append("/>");
    }

    @Override
    public void addNotIn(final Field field, final Object[] operands, final boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append("' notIn='").append(stringify(operands[0], field)).append("'").append
                (condition)
                .append(checkDate).append("/>");
    }

    @Override
    public void addChangeOperation(final Field field, final Object operand) {
        // The operand is added as it is, without stringify. An empty string becomes null, and a
        // null operand also prints as null through StringBuilder.
        StringBuilder stringBuilder = appendFieldAttribute(field).append("' change='");
        if ("".equals(operand)) {
            stringBuilder.append("null");
        } else {
            stringBuilder.append(operand);
        }
        stringBuilder.append("'").append(condition).append("/>");
    }

    @Override
    public void addGroupByOperation(final Field field, final Object[] operands) {
        // operands[1] must be a String or null, or the cast throws ClassCastException; operands[0]
        // is the grouping value. Example: {"month","5"} gives field='f' change='5'
        // groupBy='month'/>, and {"month",""} gives field='f' groupBy='month'/>. Neither condition
        // nor checkDate is added.
        String threshold = (String) operands[1];
        StringBuilder stringBuilder = appendFieldAttribute(field);
        if (threshold != null && !threshold.isEmpty()) {
            stringBuilder.append("' change='").append(threshold);
        }
        stringBuilder.append("' ")
                .append("groupBy")
                .append("='").append(operands[0]).append("'/>");
    }

    @Override
    public void addConditionOperation(final String conditionIsSelected) {
        // Example: "x" sets condition to " condition='x' ", and the surrounding spaces keep it
        // apart from the quote before it and the /> after it.
        this.condition = " condition='" + conditionIsSelected + "' ";

    }

    @Override
    public void addCheckDate() {
        this.checkDate = " checkDate='true'";
    }

    @Override
    public void end() {
        expertFilterPanel.getEndFunctor().run();
    }

    @Override
    public void empty() {
        // Drops all criteria, so get() then returns <filter></filter> and isEmpty() is true.
        currentXmlFilter = new StringBuilder("<filter>");
        end();
    }

    @Override
    public String get() {
        // The closing tag goes on a copy only, so the builder stays open for more criteria; for
        // example "<filter><and>" yields "<filter><and></filter>".
        if (!currentXmlFilter.toString().endsWith("</filter>")) {
            return currentXmlFilter + "</filter>";
        } else {
            return currentXmlFilter.toString();
        }
    }

    protected StringBuilder appendFieldAttribute(final Field field) {
        // The field attribute's quote is left open and every caller starts its text with a closing
        // quote. Whatever appendSpecificFields adds therefore lands before that quote and must
        // itself end inside an open attribute value.
        currentXmlFilter.append("<criteria objectType='").append(field.getObjectType().getName())
                .append("' field='").append(field.getName());
        appendSpecificFields(currentXmlFilter, field);
        return currentXmlFilter;
    }

    protected abstract void appendSpecificFields(final StringBuilder stringBuilder, final Field field);

    @Override
    public boolean isEmpty() {
        final String filter = get();
        // Only these two textual forms count as empty, compared without regard to case; a filter
        // holding just an empty <and></and> group is not empty.
        return StringUtils.equalsIgnoreCase("<filter/>", filter)
                || StringUtils.equalsIgnoreCase("<filter></filter>", filter);
    }

    @Override
    public void clear() {
        // Any later init(), end() or empty() call then fails with a NullPointerException.
        expertFilterPanel = null;
    }

}
