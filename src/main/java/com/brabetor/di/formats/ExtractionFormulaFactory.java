/*
 * Compiles an extraction formula into a Janino evaluator returning String, through the shared
 * template factory, and wraps it as an ExtractionFormula. Callers store field values by name with
 * setParam and then call transform. A null or uncompilable formula yields ExtractionFormula.NULL,
 * which keeps the current value. Evaluation errors go to the FollowupHandler and also keep the
 * current value.
 */
package com.brabetor.di.formats;

import com.brabetor.core.message.Message;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.followup.FollowupHandler;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.janino.ExpressionEvaluator;

public class ExtractionFormulaFactory extends ExpressionTemplateFactory<ExtractionFormula> {

    @Override
    protected ExtractionFormula createReturnExpression(ExpressionEvaluator expressionEvaluator, String[] params,
            String expertFilter) {
        return new ExtractionFormulaImpl(expressionEvaluator, params, expertFilter);
    }

    @Override
    protected ExtractionFormula nullType() {
        return ExtractionFormula.NULL;
    }

    /**
     * String.class is the declared result type; a formula yielding any other type fails to compile
     * and is reported through messageHandler.
     */
    public static ExtractionFormula create(String expertFilter, Dictionary.Stream stream,
            DIMessageHandler messageHandler) {
        return new ExtractionFormulaFactory().createExpression(
                expertFilter, 
                stream, 
                String.class, 
                messageHandler);
    }
    
    private static class ExtractionFormulaImpl implements ExtractionFormula {

        private final ExpressionEvaluator expressionEvaluator;
        private final String[] params;
        private final String extractionFormula;
        /**
         * Holds the last value set per parameter name; unset parameters evaluate as null.
         */
        private final Map<String, String> valuesByParamName = new HashMap<String, String>();

        ExtractionFormulaImpl(ExpressionEvaluator expressionEvaluator, String[] params, String extractionFormula) {
            this.expressionEvaluator = expressionEvaluator;
            this.params = params;
            this.extractionFormula = extractionFormula;
        }

        /**
         * Copied so that the compile-time parameter order cannot be changed from outside.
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
         * Maps "COL_n" to the 0-based index n - 1, for example "COL_1" gives 0.
         */
        @Override
        public Integer getColumnPosition(String field) {
            return Integer.valueOf(field.substring(ExpressionTemplateFactory.OUT_OF_STREAM_VARIABLE.length())) - 1;
        }
        public void setParam(String field, String message) {
            valuesByParamName.put(field, message);
        }

        /**
         * Values are filled in params order. A successful evaluation returns its result even when
         * that result is null; only an exception falls through to return currentValue after
         * logging.
         */
        public String transform(String currentValue ,FollowupHandler followupHandler) {
            String[] values = new String[this.params.length];
            for (int i = 0; i < this.params.length; i++) {
                values[i] = valuesByParamName.get(this.params[i]);
            }

            try {
                return (String) this.expressionEvaluator.evaluate(values);
            } catch (Exception e) {
                followupHandler.addMessage( "",
                        Message.error("msg.di.formula.formulaEvaluationError")
                            .set("FORMULA", this.extractionFormula)
                            .set("FIELD", "Extraction Formula")
                            .set("TECH", getTechMsg(e)), e);
                
            }
            return currentValue;
        }

        /**
         * Own message first, then the cause's message, else an empty string.
         */
        private String getTechMsg(Exception e) {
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
