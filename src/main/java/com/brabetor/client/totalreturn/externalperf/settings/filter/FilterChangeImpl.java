/*
 * Accumulates an expert filter as an XML string that starts with "<filter>". Each enter/leave call
 * appends an <and> or <or> tag, and each add call appends one self-closing criteria element. get
 * appends "</filter>" when the text is not yet closed, so the string can be read at any point
 * without changing the buffer. init either clears the panel and buffer or parses a saved filter
 * into the panel through the ExpertFilterBuilder and keeps that string as is. The filter panel and
 * end functor are fetched from FilterChangeFunctor on each call, not at construction.
 */
package com.brabetor.client.totalreturn.externalperf.settings.filter;

import com.brabetor.client.panels.filter.ExpertFilterEndFunctor;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.exception.NotYetImplementedException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.externalperf.filters.xml.ExpertFilterBuilder;
import com.brabetor.externalperf.filters.xml.XmlExpertFilterParser;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.metamodel.functions.perf.setting.SettingGroupManager;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.io.StringReader;

public class FilterChangeImpl extends XmlFilterChange {

    private final FilterChangeFunctor filterChangeFunctor;
    private final ExpertFilterBuilder expertFilterBuilder;
    /**
     * Replaced, never cleared in place, by init, reset and empty. Appends always go to the current
     * instance.
     */
    private StringBuffer currentXmlFilter;

    public FilterChangeImpl(ExpertFilterBuilder expertFilterBuilder, FilterChangeFunctor filterChangeFunctor) {
        this.filterChangeFunctor = filterChangeFunctor;
        this.expertFilterBuilder = expertFilterBuilder;
        currentXmlFilter = new StringBuffer("<filter>");
    }

    /**
     * A null filter clears both the panel and the buffer. Otherwise the panel is reset before
     * parsing, so the parsed criteria replace any old ones, and it is refreshed afterwards. The
     * given string then becomes the buffer as is, so get returns it unchanged when it already ends
     * with "</filter>".
     */
    public void init(String filter) {
        if (filter == null) {
            filterChangeFunctor.getFilterPanel().reset();
            filterChangeFunctor.getFilterPanel().refresh();
            reset();
        } else {
            filterChangeFunctor.getFilterPanel().reset();
            XmlExpertFilterParser.parse(new StringReader(filter), expertFilterBuilder);
            filterChangeFunctor.getFilterPanel().refresh();
            currentXmlFilter = new StringBuffer(filter);
        }
    }

    public void reset() {
        currentXmlFilter = new StringBuffer("<filter>");
    }

    public void enterAnd() {
        currentXmlFilter.append("<and>");
    }

    public void leaveAnd() {
        currentXmlFilter.append("</and>");
    }

    public void enterOr() {
        currentXmlFilter.append("<or>");
    }

    public void leaveOr() {
        currentXmlFilter.append("</or>");
    }

    public void addEquals(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        // For a field X of object type T with no typogen data, this appends "<criteria
        // objectType='T' field='X' equals='" followed by the stringified operand and "'/>". The
        // leading quote closes the field attribute that appendFieldAttribute leaves open.
        appendFieldAttribute(field).append("' equals='").append(stringify(operand, field)).append("'/>");
    }

    public void addNotEquals(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append("' notEquals='").append(stringify(operand, field)).append("'/>");
    }

    public void addLike(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append("' like='").append(stringify(operand, field)).append("'/>");
    }

    public void addNotLike(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append("' notLike='").append(stringify(operand, field)).append("'/>");
    }

    public void addGreater(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append("' greater='").append(stringify(operand, field)).append("'/>");
    }

    public void addStrictlyGreater(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append("' strictlyGreater='").append(stringify(operand, field)).append("'/>");
    }

    public void addLesser(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append("' lesser='").append(stringify(operand, field)).append("'/>");
    }

    public void addStrictlyLesser(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append("' strictlyLesser='").append(stringify(operand, field)).append("'/>");
    }

    public void addIsNull(Field field, boolean isBenchmarkFromPtfCharac) {
        // A null test is written as the literal text 'null' in an equals attribute, and the
        // not-null test below uses notEquals the same way.
        appendFieldAttribute(field).append("' equals='null'/>");
    }

    public void addIsNotNull(Field field, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append("' notEquals='null'/>");
    }

    public void addBetween(Field field, Object firstOperand, Object secondOperand, boolean isBenchmarkFromPtfCharac) {
        // A range needs two attributes: between holds the first operand and and holds the second.
        appendFieldAttribute(field).append("' between='").append(stringify(firstOperand, field)).append("' and='")
                .append(stringify(secondOperand, field)).append("'/>");
    }

    public void addDateIs(Field field, Object operand, boolean benchmarkFromPtfCharac) {
        appendFieldAttribute(field).append("' dateIs='").append(stringify(operand, field)).append("'/>");

    }

    public void addInAggregated(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append("' inAggregated='").append(stringify(operand, field)).append("'/>");


    }

    public void addIn(Field field, Object[] operands, boolean isBenchmarkFromPtfCharac) {
        throw new NotYetImplementedException("addIn");
    }

    public void addNotIn(Field field, Object[] operands, boolean isBenchmarkFromPtfCharac) {
        throw new NotYetImplementedException("addNotIn");
    }

    public void addChangeOperation(Field field, Object operand) {
    }

    public void addMultiSourcesOperation(Field field, Object[] operand) {
    }

    public void addGroupByOperation(Field field, Object[] operand) {
    }

    public void addConditionOperation(String conditionIsSelected) {
    }

    public void addRatioOperation(String ratio) {
    }

    public void addCheckDate() {
    }

    /**
     * Runs the end functor current at the time of the call, which ExpertFilterPanel can swap
     * through setEndFunctor.
     */
    public void end() {
        filterChangeFunctor.getEndFunctor().run();
    }

    /**
     * Same effect as reset: the buffer goes back to an open "<filter>" with no criteria.
     */
    public void empty() {
        currentXmlFilter = new StringBuffer("<filter>");
    }

    public boolean isEmpty() {
        return false;
    }

    /**
     * Only the returned string gets the closing tag, so later appends still land inside the filter
     * element.
     */
    public String get() {
        if (!currentXmlFilter.toString().endsWith("</filter>")) {
            return currentXmlFilter + "</filter>";
        } else {
            return currentXmlFilter.toString();
        }
    }

    /**
     * Leaves the field attribute value unquoted at the end, so every caller's text must begin with
     * "'". When the field carries a typogen object as additional data, entityType and
     * typogenTypeId attributes are added. The entity type name comes from TEntityTypeType, except
     * for the reference benchmark id, which is written as "ReferenceBenchmarkType". That is the
     * same name ExpertFilterPanel gives its reference benchmark manager.
     */
    private StringBuffer appendFieldAttribute(Field field) {
        currentXmlFilter.append("<criteria objectType='").append(field.getObjectType().getName())
                .append("' field='").append(field.getName());

        ManagedObject typogenMo = TypogenTypeManager.TYPOGEN_MO.getAdditionalData(field);
        if (typogenMo != null) {
            Integer entityTypeId = typogenMo.get(TTypogenTypeType.ENTITY_TYPE_ID);
            Integer typogenTypeId = typogenMo.get(TTypogenTypeType.ID);
            String entityTypeName;
            if (!(SettingGroupManager.REFERENCE_BENCHMARK_TYPE_ID.equals(entityTypeId))) {
                ObjectType entityType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
                entityTypeName = entityType.getName();
            } else {
                entityTypeName = "ReferenceBenchmarkType";
            }
            currentXmlFilter.append("' entityType='").append(entityTypeName)
                    .append("' typogenTypeId='").append(typogenTypeId);
        }

        return currentXmlFilter;
    }

    /**
     * Supplies the panel and end functor lazily, because the owning panel may not have built them
     * when this object is constructed.
     */
    public interface FilterChangeFunctor {
        MoFilterPanel getFilterPanel();

        ExpertFilterEndFunctor getEndFunctor();
    }
}
