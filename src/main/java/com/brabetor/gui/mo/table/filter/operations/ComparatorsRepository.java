/*
 * Maps a field to the filter operations offered for it. getSupportedComparators runs a field
 * visitor whose visit method for each field kind picks one of five prebuilt lists, and it returns
 * that list. The operation objects and the lists are created once during static initialization and
 * shared by every caller, so two numeric fields receive the very same list instance. Integer,
 * short, long, float, double and long-link fields all share the numeric list.
 */
package com.brabetor.gui.mo.table.filter.operations;

import com.brabetor.core.metamodel.Field;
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

import java.util.ArrayList;
import java.util.List;

public class ComparatorsRepository
{
    
    public static List<ComparatorFactory> getSupportedComparators(Field field)
    {
        // A fresh visitor per call holds the chosen list; if safeVisitField invokes none of its
        // visit methods, the result is null.
        ComparatorFieldVisitor fieldVisitor = new ComparatorFieldVisitor();
        field.safeVisitField(fieldVisitor);
        return fieldVisitor.getSupportedComparators();
    }
    
    /**
     * These single instances are declared before the static block, and static initializers run in
     * textual order, so they already exist when the block adds them to the lists; the same
     * instance appears in several lists.
     */
    private static final ComparatorFactory EQUALS = new EqualsComparatorFactory();
    private static final ComparatorFactory NOT_EQUALS = new NotEqualsComparatorFactory();
    private static final ComparatorFactory STRICTLY_GREATER = new StrictlyGreaterComparatorFactory();
    private static final ComparatorFactory STRICTLY_LESSER = new StrictlyLesserComparatorFactory();
    private static final ComparatorFactory GREATER = new GreaterComparatorFactory();
    private static final ComparatorFactory LESSER = new LesserComparatorFactory();    
    private static final ComparatorFactory BETWEEN = new BetweenComparatorFactory();
    private static final ComparatorFactory NULL = new IsNullComparatorFactory();
    private static final ComparatorFactory NOT_NULL = new IsNotNullComparatorFactory();
    private static final ComparatorFactory CONTAINS = new ContainsComparatorFactory();
    private static final ComparatorFactory NOT_CONTAINS = new NotContainsComparatorFactory();
    private static final ComparatorFactory TRUE = new IsTrueComparatorFactory();
    private static final ComparatorFactory FALSE = new IsFalseComparatorFactory();
    
    /**
     * Each visit method only records which shared list applies to the visited field's kind, and
     * the list stays null until one of them runs.
     */
    private static final class ComparatorFieldVisitor implements FieldVisitor
    {

        public void visitDate(DateField field) throws Exception
        {
            this.comparatorFactories = DATE_COMPARATORS;
        }
        
        public void visitBoolean(BooleanField field) throws Exception
        {
            this.comparatorFactories = BOOLEAN_COMPARATORS;
        }

        public void visitInteger(IntegerField field) throws Exception
        {
            this.comparatorFactories = NUMERIC_COMPARATORS;
        }

        public void visitShort(ShortField field) throws Exception
        {
            this.comparatorFactories = NUMERIC_COMPARATORS;
        }
        
        public void visitString(StringField field) throws Exception
        {
            this.comparatorFactories = STRING_COMPARATORS;
        }
        
        public void visitFloat(FloatField field) throws Exception
        {
            this.comparatorFactories = NUMERIC_COMPARATORS;
        }

        public void visitDouble(DoubleField field) throws Exception
        {
            this.comparatorFactories = NUMERIC_COMPARATORS;
        }

        public void visitLink(LinkField field) throws Exception
        {
            this.comparatorFactories = LINK_COMPARATORS;
        }

        public void visitLong(LongField longField) throws Exception
        {
            this.comparatorFactories = NUMERIC_COMPARATORS;
        }

        /**
         * Long-link fields are offered the numeric operations, not the link list used for plain
         * link fields.
         */
        public void visitLongLink(LongLinkField field) throws Exception
        {
            this.comparatorFactories = NUMERIC_COMPARATORS;
        }
        
        List<ComparatorFactory> getSupportedComparators() {
            return this.comparatorFactories;
        }
        
        /**
         * Holds a reference to one of the shared static lists, not a copy, so a change a caller
         * makes to the returned list would appear for every field of that kind.
         */
        private List<ComparatorFactory> comparatorFactories;

    }
    
    
    /**
     * The string comparators.
     */
    private static final List<ComparatorFactory> STRING_COMPARATORS;
    /**
     * The numeric comparators.
     */
    private static final List<ComparatorFactory> NUMERIC_COMPARATORS;
    /**
     * The date comparators.
     */
    private static final List<ComparatorFactory> DATE_COMPARATORS;
    /**
     * The boolean comparators.
     */
    private static final List<ComparatorFactory> BOOLEAN_COMPARATORS;
    /**
     * The link comparators.
     */
    private static final List<ComparatorFactory> LINK_COMPARATORS;

    static {
        // The lists are plain ArrayLists filled here, and the order of the add calls is the order
        // in which callers receive the operations.
        NUMERIC_COMPARATORS = new ArrayList<>();
        LINK_COMPARATORS = new ArrayList<>();
        DATE_COMPARATORS = new ArrayList<>();
        BOOLEAN_COMPARATORS = new ArrayList<>();
        STRING_COMPARATORS = new ArrayList<>();
        // Strings get equality, both containment tests and the two null tests, but no ordering or
        // range operations.
        STRING_COMPARATORS.add(EQUALS);
        STRING_COMPARATORS.add(NOT_EQUALS);
        STRING_COMPARATORS.add(CONTAINS);
        STRING_COMPARATORS.add(NOT_CONTAINS);
        STRING_COMPARATORS.add(NULL);
        STRING_COMPARATORS.add(NOT_NULL);
        
        // Links get contains but not its negation, and no ordering or range operations.
        LINK_COMPARATORS.add(EQUALS);
        LINK_COMPARATORS.add(NOT_EQUALS);
        LINK_COMPARATORS.add(CONTAINS);
        LINK_COMPARATORS.add(NULL);
        LINK_COMPARATORS.add(NOT_NULL);
        
        // Boolean fields get only the two truth tests; a null value satisfies the false test, and
        // no null test is offered.
        BOOLEAN_COMPARATORS.add(TRUE);
        BOOLEAN_COMPARATORS.add(FALSE);
        
        // Dates and numbers get the same nine operations in the same order, including between,
        // whose filter handles both kinds.
        DATE_COMPARATORS.add(EQUALS);
        DATE_COMPARATORS.add(NOT_EQUALS);
        DATE_COMPARATORS.add(GREATER);
        DATE_COMPARATORS.add(STRICTLY_GREATER);
        DATE_COMPARATORS.add(LESSER);
        DATE_COMPARATORS.add(STRICTLY_LESSER);
        DATE_COMPARATORS.add(BETWEEN);
        DATE_COMPARATORS.add(NULL);
        DATE_COMPARATORS.add(NOT_NULL);
        
        NUMERIC_COMPARATORS.add(EQUALS);
        NUMERIC_COMPARATORS.add(NOT_EQUALS);
        NUMERIC_COMPARATORS.add(GREATER);
        NUMERIC_COMPARATORS.add(STRICTLY_GREATER);
        NUMERIC_COMPARATORS.add(LESSER);
        NUMERIC_COMPARATORS.add(STRICTLY_LESSER);        
        NUMERIC_COMPARATORS.add(BETWEEN);
        NUMERIC_COMPARATORS.add(NULL);
        NUMERIC_COMPARATORS.add(NOT_NULL);
    }
    
}
