/*
 * Compiles an expert filter expression into a Janino evaluator returning Boolean, through the
 * shared template factory, and wraps it as an ExpertFilter. Callers store field values by name
 * with setParam and then call accept. A null or uncompilable expression yields ExpertFilter.NULL;
 * compile errors go to the DIMessageHandler. Evaluation errors go to the FollowupHandler passed to
 * accept and count as a rejection.
 */
package com.brabetor.di.formats;

import com.brabetor.core.message.Message;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.followup.FollowupHandler;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.janino.ExpressionEvaluator;

public class ExpertFilterFactory extends ExpressionTemplateFactory<ExpertFilter> {

    @Override
    protected ExpertFilter createReturnExpression(ExpressionEvaluator expressionEvaluator, String[] params,
            String expertFilter) {
        return new ExpertFilterImpl(expressionEvaluator, params, expertFilter);
    }

    @Override
    protected ExpertFilter nullType() {
        return ExpertFilter.NULL;
    }

    /**
     * Boolean.class is the declared result type, so the compiled expression must evaluate to a
     * boolean value.
     */
    public static ExpertFilter create(String expertFilter, Dictionary.Stream stream, DIMessageHandler messageHandler) {
        return new ExpertFilterFactory().createExpression(
                expertFilter, 
                stream, 
                Boolean.class, 
                messageHandler);
    }
    private static class ExpertFilterImpl implements ExpertFilter {

        private final ExpressionEvaluator expressionEvaluator;
        private final String[] params;
        private final String expertFilter;
        /**
         * Keeps only the last value set for each name; a parameter never set is passed to the
         * evaluator as null.
         */
        private final Map<String, String> valuesByParamName = new HashMap<String, String>();


        ExpertFilterImpl(ExpressionEvaluator expressionEvaluator, String[] params, String expertFilter) {
            this.expressionEvaluator = expressionEvaluator;
            this.params = params;
            this.expertFilter = expertFilter;
        }

        /**
         * Returns a copy so callers cannot reorder the array whose order the evaluator was
         * compiled with.
         */
        public String[] getParams() {
            String[] strings = new String[this.params.length];
            System.arraycopy(this.params, 0, strings, 0, this.params.length);
            return strings;
        }

        @Override
        public void visit(FormulaVisitor visitor) {
            visitor.visit(this);
        }

        @Override
        public boolean isColumnVariable(String field) {
            return field.startsWith(ExpressionTemplateFactory.OUT_OF_STREAM_VARIABLE);
        }

        /**
         * Turns the 1-based column name into a 0-based index, for example "COL_3" gives 2; a
         * non-numeric suffix throws NumberFormatException.
         */
        @Override
        public Integer getColumnPosition(String field) throws NumberFormatException {
            return Integer.valueOf(field.substring(ExpressionTemplateFactory.OUT_OF_STREAM_VARIABLE.length())) - 1;
        }

        public void setParam(String field, String message) {
            valuesByParamName.put(field, message);
        }

        /**
         * Values are placed in params order, the order declared at compile time. A null result
         * counts as false. Any evaluation exception is logged against an empty stream field, and
         * the line is rejected.
         */
        public boolean accept(FollowupHandler followupHandler) {
            String[] values = new String[this.params.length];
            for (int i = 0; i < this.params.length; i++) {
                values[i] = valuesByParamName.get(this.params[i]);
            }

            try {
                Boolean b = (Boolean) this.expressionEvaluator.evaluate(values);
                return Boolean.TRUE.equals(b);
            } catch (Exception e) {
                followupHandler.addMessage( "", 
                        Message.error("msg.di.formula.formulaEvaluationError")
                            .set("FORMULA", this.expertFilter)
                            .set("FIELD", "Expert Filter")
                            .set("TECH", getTechMsg(e)), e);
                return false;
            }
        }

        /**
         * Prefers the exception's own message, then its cause's message, which may itself be null,
         * and otherwise an empty string.
         */
        private String getTechMsg( Exception e) {
            if( e.getLocalizedMessage() != null) {
                return e.getLocalizedMessage();
                
            }
            if(e.getCause() != null) {
                return e.getCause().getLocalizedMessage();
            }
            return "";
        }
    }

}
