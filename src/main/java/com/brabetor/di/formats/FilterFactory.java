/*
 * Compiles a small filter language into a tree of Filter objects that each test one string value.
 * internalCompileFilter pads the text with a space and tries the operators in a fixed order. For
 * each operator, search feeds the text one character at a time through Block states that skip
 * quoted and parenthesised runs. CurrentSearch, shared by those blocks, then builds the matching
 * operator and compiles its operand text by recursing into internalCompileFilter.
 */
package com.brabetor.di.formats;

import com.brabetor.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class FilterFactory
{
    /**
     * Operators match case-sensitively and character for character, so lower-case and, or or like
     * are plain text.
     */
    private static final String EQUAL = "=";
    private static final String NOT_SHORT = "!";
    private static final String NOT_LONG = "NOT";
    private static final String IN = "IN";
    private static final String LIKE = "LIKE";
    private static final String AND = "AND";
    private static final String OR = "OR";

    /**
     * An index outside the text counts as a non-word character, so a word operator at either end
     * of the text passes the boundary check.
     */
    private static boolean isWordChar(final String text, final int index)
    {
        return index >= 0 && index < text.length() && Character.isJavaIdentifierPart(text.charAt(index));
    }

    private interface Block
    {
        Block accept(char c, int globalPosition);
    }

    private static class InitialBlock implements Block
    {
        private final CurrentSearch search;

        InitialBlock(final CurrentSearch search)
        {
            this.search = search;
        }

        /**
         * search is only reached through internalCompileFilter, which pads the text with a space,
         * so in practice the first character starts operator text.
         */
        @Override
        public Block accept(final char c, final int globalPosition)
        {
            if (c != '"' && c != '(') return new OperatorBlock(search, c);
            return new OperandBlock(search);
        }
    }

    /**
     * Absorbs every character after a match, so each scan reports at most the first occurrence of
     * its pattern.
     */
    private static class FinalBlock implements Block
    {
        FinalBlock()
        {
        }

        @Override
        public Block accept(final char c, final int globalPosition)
        {
            return this;
        }
    }

    private static class OperatorBlock implements Block
    {
        private final StringBuilder tmp = new StringBuilder();
        private final CurrentSearch search;

        OperatorBlock(final CurrentSearch search, char c)
        {
            this.search = search;
            tmp.append(c);
        }

        @Override
        public Block accept(char c, int globalPosition)
        {
            // Starting an operand drops the collected text, so a pattern cannot match across a
            // quoted or parenthesised run.
            if (c == '"' || c == '(') return new OperandBlock(search);

            tmp.append(c);

            final String searchPattern = search.getSearchPattern();
            // Searching from length minus pattern length only finds the pattern when it ends at
            // the character just appended. A tmp shorter than the pattern gives -1.
            final int i = tmp.indexOf(searchPattern, tmp.length() - searchPattern.length());
            // Patterns starting with a letter must stand as whole words: in " = ORANGE" the OR
            // ending at index 4 is rejected because index 5 holds A. Symbol patterns such as = and
            // ! need no boundary.
            if (i != -1 && !(Character.isLetter(searchPattern.charAt(0))
                    && (isWordChar(search.filter, globalPosition - searchPattern.length())
                    || isWordChar(search.filter, globalPosition + 1))))
            {
                search.operatorFoundAtPosition(globalPosition - searchPattern.length());
                return new FinalBlock();
            }
            else
            {
                return this;
            }
        }
    }

    /**
     * Nesting is not counted: whichever quote or closing parenthesis comes first ends the operand,
     * and operator scanning resumes from that character.
     */
    private static class OperandBlock implements Block
    {
        private final CurrentSearch search;

        OperandBlock(final CurrentSearch search)
        {
            this.search = search;
        }

        @Override
        public Block accept(char c, int globalPosition)
        {
            if (c != '"' && c != ')') return this;

            return new OperatorBlock(search, c);
        }
    }

    /**
     * The three operand interfaces decide how CurrentSearch fills an operator: raw trimmed text
     * for leaves, one compiled Filter for negation, or two compiled sides for binary operators.
     */
    private interface SimpleOperand
    {
        void setRightOperand(String value);
    }

    private interface SimpleArg
    {
        void setRightOperand(Filter filter);
    }

    private interface TwoArgs
    {
        void setRightOperand(Filter filter);

        void setLeftOperand(Filter filter);
    }

    /**
     * Text that StringUtils.isEmptyString accepts gives Filter.NO_FILTER. Only this entry point
     * does so; an empty nested part compiles to Filter.FALSE.
     */
    public static Filter compileFilter(final String filter)
    {
        if (StringUtils.isEmptyString(filter)) return Filter.NO_FILTER;

        return internalCompileFilter(filter);
    }

    private static Filter internalCompileFilter(String filter)
    {
        // The padding gives an operator at the very start a non-word neighbour and keeps the
        // reported position, one before the operator, at zero or more.
        filter = " " + filter;

        Filter foundFilter;
        // Earlier patterns split first, so they bind loosest: "= a OR = b AND = c" splits at AND
        // into "= a OR = b" and "= c". Each split is at the leftmost occurrence, so repeated ANDs
        // nest to the right.
        foundFilter = search(filter, AND, AndFilter.class);
        if (foundFilter != null) return foundFilter;

        foundFilter = search(filter, OR, OrFilter.class);
        if (foundFilter != null) return foundFilter;

        foundFilter = search(filter, NOT_LONG, NotFilter.class);
        if (foundFilter != null) return foundFilter;

        foundFilter = search(filter, NOT_SHORT, NotFilter.class);
        if (foundFilter != null) return foundFilter;

        foundFilter = search(filter, EQUAL, EqualFilter.class);
        if (foundFilter != null) return foundFilter;

        foundFilter = search(filter, LIKE, LikeFilter.class);
        if (foundFilter != null) return foundFilter;

        foundFilter = search(filter, IN, InFilter.class);
        if (foundFilter != null) return foundFilter;

        // Text wrapped in parentheses with no operator outside them is compiled from its content.
        final String trimmed = filter.trim();
        if (trimmed.startsWith("(") && trimmed.endsWith(")"))
            return internalCompileFilter(trimmed.substring(1, trimmed.length() - 1));

        // An empty part, such as the left side of "AND = b", also ends here.
        return Filter.FALSE;
    }

    /**
     * Returns the built operator, or null when the pattern never occurs outside quoted or
     * parenthesised text.
     */
    @SuppressWarnings("unchecked")
    private static Filter search(final String filter, final String pattern, final Class requestedOperator)
    {
        final FilterFactory.CurrentSearch callback = new FilterFactory.CurrentSearch(filter, pattern, requestedOperator);

        Block block = new InitialBlock(callback);
        final char[] chars = filter.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            char aChar = chars[i];
            block = block.accept(aChar, i);
        }
        return callback.getOperator();
    }

    /**
     * Exact, case-sensitive match: for the filter = "a AND b" it accepts only a AND b, since the
     * AND inside quotes is skipped and the quotes are stripped.
     */
    private static class EqualFilter implements Filter, SimpleOperand
    {
        private String expectedValue;

        EqualFilter()
        {
        }

        @Override
        public boolean accept(final String value)
        {
            return expectedValue.equals(value);
        }

        @Override
        public void setRightOperand(final String expectedValue)
        {
            this.expectedValue = expectedValue;
        }
    }

    private static class LikeFilter implements Filter, SimpleOperand
    {
        private String regularExp;

        LikeFilter()
        {
        }

        @Override
        public boolean accept(final String value)
        {
            return value.matches(regularExp);
        }

        @Override
        public void setRightOperand(final String value)
        {
            // Pattern.quote makes the operand literal, and each % closes the quote, inserts .* and
            // reopens it. So a%b becomes \Qa\E.*\Qb\E, and matches, which must cover the whole
            // value, accepts axyzb but not xaxyzb.
            this.regularExp = Pattern.quote(value.trim()).replace("%", "\\E.*\\Q");
        }
    }

    private static class InFilter implements Filter, SimpleOperand
    {
        private Collection values;

        InFilter()
        {
        }

        /**
         * Takes the text between the first ( and the first ) and splits it on commas, trimming
         * each entry. (a,,b ) gives [a, b] because StringTokenizer skips empty tokens. Missing or
         * misordered parentheses give an empty list, which accepts nothing.
         */
        private Collection getValues(String expectedValues)
        {
            int posStart = expectedValues.indexOf("(");
            int posStop = expectedValues.indexOf(")");
            if (posStart == -1 || posStop == -1) return Collections.emptyList();
            posStart = posStart + 1;
            if (posStop < posStart) return Collections.emptyList();
            if (posStop < 1) return Collections.emptyList();
            if (posStart >= expectedValues.length()) return Collections.emptyList();

            expectedValues = expectedValues.substring(posStart, posStop);
            final ArrayList<String> values = new ArrayList<String>();
            final StringTokenizer tokenizer = new StringTokenizer(expectedValues, ",");
            while (tokenizer.hasMoreElements())
            {
                values.add(tokenizer.nextToken().trim());
            }
            return values;
        }

        @Override
        public boolean accept(final String value)
        {
            return values.contains(value);
        }

        @Override
        public void setRightOperand(final String value)
        {
            this.values = getValues(value);
        }
    }

    private static class NotFilter implements Filter, SimpleArg
    {
        /**
         * Starts as Filter.FALSE, inherited through the Filter interface, until setRightOperand
         * supplies the compiled operand.
         */
        private Filter filter = NotFilter.FALSE;

        NotFilter()
        {
        }

        @Override
        public boolean accept(final String value)
        {
            return !filter.accept(value);
        }

        @Override
        public void setRightOperand(Filter filter)
        {
            this.filter = filter;
        }
    }

    private static class AndFilter implements Filter, TwoArgs
    {
        private Filter left = AndFilter.FALSE;
        private Filter right = AndFilter.FALSE;

        AndFilter()
        {
        }

        @Override
        public boolean accept(final String value)
        {
            // Left is evaluated first, and right is skipped when left rejects; OrFilter likewise
            // skips right when left accepts.
            return left.accept(value) && right.accept(value);
        }

        @Override
        public void setRightOperand(Filter filter)
        {
            this.right = filter;
        }

        @Override
        public void setLeftOperand(Filter filter)
        {
            this.left = filter;
        }
    }

    private static class OrFilter implements Filter, TwoArgs
    {
        private Filter left = OrFilter.FALSE;
        private Filter right = OrFilter.FALSE;

        OrFilter()
        {
        }

        @Override
        public boolean accept(final String value)
        {
            return left.accept(value) || right.accept(value);
        }

        @Override
        public void setRightOperand(Filter filter)
        {
            this.right = filter;
        }

        @Override
        public void setLeftOperand(Filter filter)
        {
            this.left = filter;
        }
    }

    /**
     * Holds one scan's padded text, pattern and operator class, plus the operator once the pattern
     * is found.
     */
    private static class CurrentSearch
    {
        private final String filter;
        private final String searchPattern;
        private final Class requestedOperator;
        private Filter operator;

        CurrentSearch(final String filter, final String searchPattern, final Class requestedOperator)
        {
            this.filter = filter;
            this.searchPattern = searchPattern;
            this.requestedOperator = requestedOperator;
        }

        String getSearchPattern()
        {
            return searchPattern;
        }

        /**
         * pos is the index just before the operator, so pos + pattern length + 1 is the first
         * index after it. For " a AND b", AND ends at index 5, pos is 2, left is " a" and right is
         * " b".
         */
        void operatorFoundAtPosition(final int pos)
        {
            try
            {
                // newInstance calls the no-argument constructor that each operator class declares.
                // If it throws, operator stays null and search returns null, so the next pattern
                // is tried.
                operator = (Filter) requestedOperator.newInstance();
                if (operator instanceof SimpleArg)
                {
                    final String right = filter.substring(pos + searchPattern.length() + 1);
                    SimpleArg simpleArg = (SimpleArg) operator;
                    simpleArg.setRightOperand(internalCompileFilter(right.trim()));
                }
                else if (operator instanceof TwoArgs)
                {
                    final String left = filter.substring(0, pos);
                    TwoArgs twoArgs = (TwoArgs) operator;
                    twoArgs.setLeftOperand(internalCompileFilter(left.trim()));

                    final String right = filter.substring(pos + searchPattern.length() + 1);
                    twoArgs.setRightOperand(internalCompileFilter(right.trim()));
                }
                else if (operator instanceof SimpleOperand)
                {
                    SimpleOperand simpleOperand = (SimpleOperand) operator;
                    final String right = filter.substring(pos + searchPattern.length() + 1);
                    // replaceAll removes every double quote, including ones inside the value.
                    simpleOperand.setRightOperand(right.trim().replaceAll("\"", ""));
                }
            }
            catch (Exception e)
            {
                // the operator keeps whatever state it reached before the failure
            }
        }

        Filter getOperator()
        {
            return operator;
        }
    }
}
