/*
 * Turns one XML filter element into an XmlFilter for a given metamodel field. The field accepts
 * this visitor, the visit method for its kind picks a builder, and the builder reads operation
 * attributes from the element and stores the resulting filter, which callers read afterwards with
 * getFilter. Strings first get a like check, and dates with a constant operand first get between
 * and dateIs checks; every supported kind then goes through the shared comparison builder. Short
 * and float fields are rejected with an exception, and every builder writes the same filter field,
 * so a second visit replaces the first result.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.date.KindOfDate;
import com.brabetor.functionaltools.util.xmlFilter.accessor.XmlDataAccessor;

import java.util.Date;

import org.xml.sax.Attributes;

public class ExpertFilterOperationVisitor implements FieldVisitor {
    public static final String AND = "and";
    public static final String OR = "or";
    public static final String EQUALS = "equals";
    public static final String NOT_EQUALS = "notEquals";
    public static final String LIKE = "like";
    public static final String GREATER = "greater";
    public static final String LESSER = "lesser";
    private static final String STRICTLY_GREATER = "strictlyGreater";
    private static final String STRICTLY_LESSER = "strictlyLesser";
    public static final String BETWEEN = "between";
    private static final String DATE_IS = "dateIs";
    public static final String NAME = "name";
    private static final String IN_AGGREGATED = "inAggregated";
    /**
     * Attributes of the filter element; the operation name constants double as the attribute names
     * read from it.
     */
    private final Attributes xmlAttrs;
    private final XmlDataAccessor dataAccessor;
    /**
     * Chooses the date path: true allows between and dateIs operations, false limits date fields
     * to plain comparisons.
     */
    private final boolean constantOperand;

    /**
     * Stays null when a visit finds no non-empty attribute for an operation it knows.
     */
    private XmlFilter filter = null;

    public ExpertFilterOperationVisitor(final Attributes xmlAttrs, final XmlDataAccessor dataAccessor,
                                        final boolean constantOperand) {
        super();
        this.xmlAttrs = xmlAttrs;
        this.dataAccessor = dataAccessor;
        this.constantOperand = constantOperand;

    }

    /**
     * The stored accessor is handed unchecked to the typed builders, so it must produce values of
     * the type that matches the visited field, Date here.
     */
    @Override
    public void visitDate(final DateField field) throws Exception {
        if (constantOperand) {
            createDateFilter(dataAccessor);
        } else {
            createComparableFilter(dataAccessor);
        }
    }

    @Override
    public void visitBoolean(final BooleanField field) throws Exception {
        createComparableFilter(dataAccessor);
    }

    @Override
    public void visitInteger(final IntegerField field) throws Exception {
        createComparableFilter(dataAccessor);
    }

    @Override
    public void visitShort(final ShortField field) throws Exception {
        // Short and float fields fail the whole filter build instead of producing a filter.
        throw new InvalidCodeException("No ShortField should be supported anymore");
    }

    @Override
    public void visitString(final StringField field) throws Exception {
        createStringFilter(dataAccessor);
    }

    @Override
    public void visitFloat(final FloatField field) throws Exception {
        throw new InvalidCodeException("No FloatField should be supported anymore");
    }

    @Override
    public void visitDouble(final DoubleField field) throws Exception {
        createComparableFilter(dataAccessor);
    }

    @Override
    public void visitLink(final LinkField field) throws Exception {
        createComparableFilter(dataAccessor);
    }

    @Override
    public void visitLong(final LongField field) throws Exception {
        createComparableFilter(dataAccessor);
    }

    @Override
    public void visitLongLink(final LongLinkField field) throws Exception {
        createComparableFilter(dataAccessor);
    }

    /**
     * Returns the filter built by the last visit, or null when no known operation attribute was
     * present.
     */
    public XmlFilter getFilter() {
        return this.filter;
    }

    /** Create and set in the filter the comparable and equality operations */
    private <T extends Comparable<T>> void createComparableFilter(final XmlDataAccessor<T> typedAccessor) {
        // Each operation is checked in turn and each match replaces the filter, so when several
        // attributes are set the last match wins: with equals="5" and greater="3" the result is a
        // greater filter on 3. Parsing is deferred into a supplier handed to ComparisonXmlFilter,
        // so no operand is parsed while building.
        if (!StringUtils.isEmptyString(this.xmlAttrs.getValue(EQUALS))) {
            final String expectedValue = this.xmlAttrs.getValue(EQUALS);
            this.filter = new ComparisonXmlFilter<T>(//
                                                     typedAccessor, //
                                                     () -> typedAccessor.parseValue(expectedValue), //
                                                     ComparisonXmlFilter.EQUALS);
        }

        if (!StringUtils.isEmptyString(this.xmlAttrs.getValue(NOT_EQUALS))) {
            final String expectedValue = this.xmlAttrs.getValue(NOT_EQUALS);
            this.filter = new ComparisonXmlFilter<T>(//
                                                     typedAccessor, //
                                                     () -> typedAccessor.parseValue(expectedValue), //
                                                     ComparisonXmlFilter.NOT_EQUALS);
        }
        if (!StringUtils.isEmptyString(this.xmlAttrs.getValue(GREATER))) {
            final String expectedValue = this.xmlAttrs.getValue(GREATER);
            this.filter = new ComparisonXmlFilter<T>(//
                                                     typedAccessor, //
                                                     () -> typedAccessor.parseValue(expectedValue), //
                                                     ComparisonXmlFilter.GREATER);
        }
        if (!StringUtils.isEmptyString(this.xmlAttrs.getValue(STRICTLY_GREATER))) {
            final String expectedValue = this.xmlAttrs.getValue(STRICTLY_GREATER);
            this.filter = new ComparisonXmlFilter<T>(//
                                                     typedAccessor, //
                                                     () -> typedAccessor.parseValue(expectedValue),//
                                                     ComparisonXmlFilter.STRICTLY_GREATER);
        }
        if (!StringUtils.isEmptyString(this.xmlAttrs.getValue(ExpertFilterOperationVisitor.LESSER))) {
            final String expectedValue = this.xmlAttrs.getValue(ExpertFilterOperationVisitor.LESSER);
            this.filter = new ComparisonXmlFilter<T>(//
                                                     typedAccessor, //
                                                     () -> typedAccessor.parseValue(expectedValue), //
                                                     ComparisonXmlFilter.LESSER);
        }
        if (!StringUtils.isEmptyString(this.xmlAttrs.getValue(ExpertFilterOperationVisitor.STRICTLY_LESSER))) {
            final String expectedValue = this.xmlAttrs.getValue(STRICTLY_LESSER);
            this.filter = new ComparisonXmlFilter<T>(//
                                                     typedAccessor, //
                                                     () -> typedAccessor.parseValue(expectedValue),//
                                                     ComparisonXmlFilter.STRICTLY_LESSER);
        }
        // inAggregated is handled like the other comparisons, with a single operand parsed by the
        // accessor.
        if (!StringUtils.isEmptyString(this.xmlAttrs.getValue(IN_AGGREGATED))) {
            final String expectedValue = this.xmlAttrs.getValue(IN_AGGREGATED);
            this.filter = new ComparisonXmlFilter<T>(//
                                                     typedAccessor, //
                                                     () -> typedAccessor.parseValue(expectedValue),//
                                                     ComparisonXmlFilter.IN_AGGREAGATED);
        }
    }

    /** Creates a filter for String FieldType */
    private void createStringFilter(final XmlDataAccessor<String> typedAccessor) {
        // Unlike the comparisons, the like operand is parsed at once. The like filter is set first
        // and createComparableFilter runs afterwards, so any comparison attribute on the same
        // element replaces it; like survives only when no comparison attribute is present.
        if (!StringUtils.isEmptyString(this.xmlAttrs.getValue(ExpertFilterOperationVisitor.LIKE))) {
            final String expectedValue = this.xmlAttrs.getValue(ExpertFilterOperationVisitor.LIKE);
            this.filter = new LikeXmlFilter(typedAccessor, typedAccessor.parseValue(expectedValue));
        }
        createComparableFilter(typedAccessor);
    }

    /** Creates a filter for Date FieldType */
    private void createDateFilter(final XmlDataAccessor<Date> typedAccessor) {
        // The range takes its first bound from the between attribute and its second from the and
        // attribute; only the between attribute decides whether this branch runs.
        if (StringUtils.isNotEmpty(this.xmlAttrs.getValue(ExpertFilterOperationVisitor.BETWEEN))) {
            final String firstOperand = this.xmlAttrs.getValue(ExpertFilterOperationVisitor.BETWEEN);
            final String secondOperand = this.xmlAttrs.getValue(ExpertFilterOperationVisitor.AND);
            this.filter = new BetweenXmlFilter(typedAccessor, typedAccessor.parseValue(firstOperand),
                    typedAccessor.parseValue(secondOperand));
        }
        // dateIs is checked after between and replaces it when both are present; its value is
        // converted with KindOfDate.valueOf instead of being parsed by the accessor.
        final String firstOperand = this.xmlAttrs.getValue(DATE_IS);
        if (StringUtils.isNotEmpty(firstOperand)) {
            this.filter = new DateIsXmlFilter(typedAccessor, KindOfDate.valueOf(firstOperand));
        }
        // Comparisons run last, so any comparison attribute overrides a between or dateIs filter
        // built above.
        createComparableFilter(typedAccessor);

    }

}
