/*
 * Shared compile step for expert expressions. It scans the expression text for stream field names
 * and COL_n names, declares each one found as a String parameter, compiles with Janino and hands
 * the evaluator to a subclass hook. Subclasses supply the wrapper type and the NULL instance to
 * return for a null or failing expression. The declared parameter order is what the wrappers must
 * follow when filling values.
 */
package com.brabetor.di.formats;

import com.brabetor.core.message.Message;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transfos.BuiltinFunctions;
import com.brabetor.di.followup.DIMessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.janino.ExpressionEvaluator;

public abstract class ExpressionTemplateFactory<T> {

    /**
     * Prefix for column variables, numbered from 1 (COL_1, COL_2, and so on).
     */
    public static final String OUT_OF_STREAM_VARIABLE = "COL_";

    protected abstract T createReturnExpression(ExpressionEvaluator expressionEvaluator, String[] params,
            String expertFilter);

    protected abstract T nullType();

    /**
     * Parameters are declared as stream fields in declaration order, then COL_1 to COL_999
     * ascending. Any failure while compiling is reported under the stream's name, with the wording
     * "an rvalue" replaced by "a variable", and yields nullType().
     */
    T createExpression(String expertFilter, Dictionary.Stream stream, Class outType, DIMessageHandler messageHandler) {
        try {

            if (expertFilter == null) {
                return nullType();
            }
            Dictionary.StreamField[] fields = stream.getFields();
            List<String> paramsList = new ArrayList<String>();
            List<Class> paramsTypesList = new ArrayList<Class>();
            guessFields(expertFilter, fields, paramsList, paramsTypesList);
            guessFieldsOfColColumns(expertFilter, paramsList, paramsTypesList);
            String[] params = paramsList.toArray(new String[0]);
            Class<?>[] paramsTypes = paramsTypesList.toArray(new Class[0]);

            // The expression class extends BuiltinFunctions, so its methods can be called without
            // qualification; no exceptions are declared as thrown.
            ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator(expertFilter, outType, params,
                    paramsTypes, new Class[0], BuiltinFunctions.class, new Class[0], null);
            return createReturnExpression(expressionEvaluator, params, expertFilter);
        } catch (Exception e) {
            messageHandler
                    .addMessage(stream.getName(),
                            Message.error("msg.di.formula.formulaError").set("FORMULA", expertFilter)
                                    .set("FIELD", "expert filter")
                                    .set("TECH", e.getLocalizedMessage().replaceAll("an rvalue", "a variable")));
            return nullType();
        }

    }

    /**
     * Detection is a plain substring test, so text containing "CODE_ID" declares both a field
     * "CODE_ID" and a field "CODE". A name that only appears inside a string literal is also
     * declared.
     */
    private void guessFields(String expertFilter, Dictionary.StreamField[] fields, List<String> paramsList,
            List<Class> paramsTypesList) {
        for (Dictionary.StreamField field : fields) {
            String fieldName = field.getName();
            if (expertFilter.contains(fieldName)) {
                paramsList.add(fieldName);
                paramsTypesList.add(String.class);
            }
        }
    }

    /**
     * Also a substring test over indices 1 to 999: text using COL_12 declares COL_1 and COL_12,
     * both as String.
     */
    private void guessFieldsOfColColumns(String expertFilter, List<String> paramsList, List<Class> paramsTypesList) {
        for (int i = 1; i < 1000; i++) {
            String colName = OUT_OF_STREAM_VARIABLE + i;
            if (expertFilter.contains(colName)) {
                paramsList.add(colName);
                paramsTypesList.add(String.class);
            }
        }
    }
}
