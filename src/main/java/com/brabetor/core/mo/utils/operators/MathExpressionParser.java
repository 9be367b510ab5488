/*
 * Parses a text formula into a tree of nodes and evaluates that tree against variable values
 * supplied at each call. A formula that starts with "exp:" is treated as Java source, which is
 * compiled with Janino after the variable values are substituted as text. Any other formula is
 * handled in two steps: each innermost parenthesised group is parsed on its own and stored in a
 * shared Context under a "#n#" placeholder, then the remaining text is split recursively at
 * operators in factory order, ending in constants, one-word function calls or variables. Callers
 * take the returned Expression, ask it for a VariableSetter, set values for the detected
 * variables, and then call evaluate or evaluateForPreview. The Context filled during parsing must
 * stay with the tree, because placeholder variables are resolved through it during detection and
 * evaluation.
 */
package com.brabetor.core.mo.utils.operators;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.commons.compiler.CompileException;
import org.codehaus.janino.ExpressionEvaluator;

public class MathExpressionParser {

    private static final Log LOG = LogFactory.getLog(MathExpressionParser.class);
    /**
     * Marker that switches a formula to Java-expression mode; it must begin the trimmed formula,
     * and everything after the colon is compiled as Java, e.g. "exp:a > b ? 1 : 0" evaluates "a >
     * b ? 1 : 0" after a and b are replaced by their values.
     */
    public static final String JAVA_EXPRESSION = "exp:";

    private final String initialFormula;

    /**
     * The order in which these factories are added sets precedence: getOperationTree tries them in
     * turn and splits at the first operator found, so + and - become the loosest nodes near the
     * root and ^ the tightest, e.g. "a + b * c" splits at + into a and b * c.
     */
    private static final List<NodeFactory> operatorFactories = new ArrayList<>();
    /**
     * Function names are matched exactly against the first blank-separated word of a term, e.g.
     * "ln" in "ln x".
     */
    private static final List<NodeFunctionFactory> functionFactories = new ArrayList<>();
    static {
        operatorFactories.add(AddNode.FACTORY);
        operatorFactories.add(MinusNode.FACTORY);
        operatorFactories.add(MultNode.FACTORY);
        operatorFactories.add(DivideNode.FACTORY);
        operatorFactories.add(PowerNode.FACTORY);

        functionFactories.add(LogNode.FACTORY);
        functionFactories.add(Log10Node.FACTORY);
        functionFactories.add(LogNode.FACTORY);
        functionFactories.add(ExpNode.FACTORY);

        functionFactories.add(JavaExpressionNode.FACTORY);
    }

    private MathExpressionParser(String initialFormula) {
        this.initialFormula = initialFormula.trim();
    }

    public static interface VariableSetter {
        /**
         * Put in value for a variable to be evaluated
         * @param variableName The name of the variable
         * @param value Value of the variable
         * @param modelField The model field associated with this variable
         */
        void setVariableValue(String variableName, Object value, Field modelField);

        /**
         * Get the value of a previously setted variable
         * @param name Variable name
         * @return The variable value, or null if the variable hasn't been set
         */
        Object getVariableValue(String name);

        /**
         * Replace the variable names with its value, used in formulas with a Java like
         * syntax
         * @param expression The formula
         * @return The formula with variables replaced by its values
         */
        String replaceAllVariables(String expression);
    }

    /**
     * Pairs the root node with the Context its placeholder variables need; isAdvancedFormula is
     * true only on the "exp:" path and decides how the setter it hands out stores dates.
     */
    public static class Expression {
        private final Node rootNode;
        private final Context context;
        private final boolean isAdvancedFormula;

        private Expression(Node rootNode, Context context, boolean isAdvancedFormula) {
            this.rootNode = rootNode;
            this.context = context;
            this.isAdvancedFormula = isAdvancedFormula;
        }

        /**
         * Detects the variables used in the expression
         * @return The set of variables used in the expression
         */
        Set<String> getDetectedVariables() {
            // Placeholder names such as "#0#" are resolved through the context by VariableNode, so
            // only real variable names are returned; the Java-expression node reports none.
            return rootNode.getDetectedVariables(context);
        }

        public boolean isAdvancedFormula() {
            return isAdvancedFormula;
        }

        public VariableSetter getVariableSetter() {
            // Each call returns a new, empty setter, so values set for one evaluation carry over
            // only if the caller reuses that setter.
            return new VariableSetterImpl(isAdvancedFormula);
        }

        /**
         * Evaluates the expression
         * @param variable The setter of variables
         * @return The value of the expression
         */
        public Object evaluate(VariableSetter variable) {
            // On the Java path, a failure to compile or evaluate gives null instead of an
            // exception; evaluateForPreview is the call that surfaces the error.
            return rootNode.evaluate(context, variable);
        }


        /**
         * Evaluates the expression only to get a preview of the expression
         * This will expose potential errors in the expression and in the variables linked to the expression
         * @param variable The setter of variables
         * @return The value of the advanced expression
         */
        public Object evaluateForPreview(VariableSetter variable) throws Throwable {
            // Differs from evaluate only for Java expressions, whose compile and runtime errors
            // are thrown here instead of being logged and turned into null.
            return rootNode.evaluateForPreview(context, variable);
        }

        /**
         * Keeps values and their model fields in two maps keyed by variable name; setting the same
         * name again overwrites both entries.
         */
        private static class VariableSetterImpl implements VariableSetter {
            private final Map<String, Object> valueByVariable = new HashMap<>();
            private final Map<String, Field> fieldByVariable = new HashMap<>();
            private final boolean isAdvancedFormula;

            private VariableSetterImpl(boolean isAdvancedFormula) {
                this.isAdvancedFormula = isAdvancedFormula;
            }

            @Override
            public void setVariableValue(String variableName, Object value, Field modelField) {
                fieldByVariable.put(variableName, modelField);
                // For simple formulas a Date first has its time removed by DateUtils and is then
                // divided, so 172,800,000 ms becomes 2.0; advanced formulas keep the Date so
                // replaceAllVariables can format it through its field.
                if(!isAdvancedFormula && (value instanceof Date)) {
                    Date dateValue = DateUtils.removeTimeFromDate((Date)value);
                    // dates become a number of days for simple formulas
                    valueByVariable.put(variableName, dateValue.getTime()/ 8.64E07);
                }
                else {
                    valueByVariable.put(variableName, value);
                }
            }

            @Override
            public Object getVariableValue(String variableName) {
                // Returns null for a name that was never set, and VariableNode hands that null
                // straight to the arithmetic node above it.
                return valueByVariable.get(variableName);
            }

            @Override
            public String replaceAllVariables(String expression) {
                String expressionWithValue =  expression;

                // longest names first so a name that contains another one is replaced whole
                List<String> sortedVariables = new ArrayList<>(valueByVariable.keySet());
                // For variables "rate" and "rate2", "rate2" is replaced first; if "rate" went
                // first, it would replace the front of "rate2" and leave a stray "2" after the
                // value.
                sortedVariables.sort(new Comparator<String>() {

                    @Override
                    public int compare(String o1, String o2) {
                        return -1 * Integer.compare(o1.length(), o2.length());
                    }
                });

                for (String variable : sortedVariables) {
                    // Variables that do not appear in the text are skipped, so their fields are
                    // not visited.
                    if(!expressionWithValue.contains(variable)) {
                        continue;
                    }
                    // The visitor turns the raw value into Java source text that suits the field's
                    // type, and that text is inserted directly into the expression.
                    JavaExpressionValueFieldTypeVisitor visitor = new JavaExpressionValueFieldTypeVisitor(valueByVariable.get(variable));
                    String variableValueString;
                    Field field = fieldByVariable.get(variable);
                    try {
                        field.visitField(visitor);
                        variableValueString = visitor.getValueString();
                    } catch (Exception e) {
                        LOG.error("An error occured while evaluating the variable: " + variable, e);
                        // When the field cannot be formatted, the name is still replaced, by the
                        // literal null, so the compiled code never sees the bare variable name.
                        variableValueString = "null";
                    }
                    // Substitution is plain text, so every occurrence of the name is replaced.
                    expressionWithValue = StringUtils.replace(expressionWithValue, variable, variableValueString);
                }
                return expressionWithValue;
            }
        }
    }



    //public methods
    public static Expression parse(String formula) {
        // Each public parse starts with a new Context, so placeholder numbering begins at "#0#"
        // for every formula.
        MathExpressionParser parser = new MathExpressionParser(formula);
        Context context = new Context();
        return parser.parse(context);
    }

    //private methods
    private static Expression parse(String formula, Context context) {
        // Passes the caller's context on, so groups at every nesting depth share one placeholder
        // map and one counter.
        MathExpressionParser parser = new MathExpressionParser(formula);
        return parser.parse(context);
    }

    private Expression parse(Context context) {
        // The contains test is only a first filter: searchJavaExpressionFunctionNode also requires
        // "exp:" at the very start, so text that contains it only later falls through to
        // arithmetic parsing.
        if(initialFormula.contains(JAVA_EXPRESSION)) {
            Node functionNode = searchJavaExpressionFunctionNode(initialFormula);
            if(functionNode != null) {
                return new Expression(functionNode, context, true);
            }
        }
        // Parentheses are removed before operators are split, so an operator inside a group can no
        // longer split the outer formula.
        String formulaWithoutParenthesis = replaceParenthesisByVariables(initialFormula, context);
        Node rootNode = getOperationTree(formulaWithoutParenthesis);
        return new Expression(rootNode, context, false);
    }

    private String replaceParenthesisByVariables(String formula, Context context) {
        // Holds the positions of '(' characters that are not yet matched; the top of the stack is
        // the most recent one.
        Stack<Integer> parenthesisPos = new Stack<>();

        for (int i = 0; i < formula.length(); i++) {
            if (formula.charAt(i) == '('){
                parenthesisPos.push(i);
            }
            else if(formula.charAt(i) == ')') {
                if(parenthesisPos.isEmpty()) {
                    throw new RuntimeException("Missing opening parenthesis");
                }
                int lastOpeningParenthesis = parenthesisPos.pop();
                if(lastOpeningParenthesis + 1 == i) {
                    throw new RuntimeException("Nothing between parenthesis");
                }
                // E.g. in "2 * (a + b)" the first ')' closes the group that opens at index 4, so
                // subFormula is "(a + b)" and "a + b" is parsed with the same context.
                String subFormula = formula.substring(lastOpeningParenthesis, i + 1);
                Expression subExpression = MathExpressionParser.parse(subFormula.substring(1, subFormula.length() - 1), context);
                // Names come from the map size, so with "#0#" and "#1#" already stored the next
                // name is "#2#"; nested parses add their entries first, which keeps names unique
                // within one top-level parse.
                String variableName = "#"+ context.subExpressionNodeByVariable.size() + "#";
                context.subExpressionNodeByVariable.put(variableName, subExpression.rootNode);
                // The placeholder is padded with spaces so a function name in front of it stays a
                // separate word, e.g. "ln(x)" becomes "ln #0#", which searchFunctionNode splits at
                // the space; String.replace also replaces every identical group in one step.
                formula = formula.replace(subFormula, " " + variableName + " ");
                // Positions change after the replacement, so the scan restarts from the beginning
                // on the new text, and the loop below runs to its end only once no ')' is left.
                return replaceParenthesisByVariables(formula.trim(), context);
            }
        }

        // A '(' still on the stack after the scan has no matching ')'.
        if(!parenthesisPos.isEmpty()) {
            throw new RuntimeException("Missing closing parenthesis");
        }
        return formula;
    }

    private Node getOperationTree(String formulaWithoutParenthesis) {
        formulaWithoutParenthesis = formulaWithoutParenthesis.trim();
        // Tries each operator in precedence order and recurses on both sides of the first one
        // found; if none is found, the text is a single term.
        for (NodeFactory factory : operatorFactories) {
            String operator = factory.getOperator();
            int index = findOperatorIndex(formulaWithoutParenthesis, operator);
            if(index != -1) {
                // An operator at the very end has no right operand, e.g. "a +".
                if(index == formulaWithoutParenthesis.length()- operator.length()) {
                    throw new RuntimeException(factory.getOperator() + " operation without right operand");
                }
                else if(index == 0) {
                    // A leading operator is unary: only minus accepts it, as 0 minus the operand,
                    // so "-x" becomes 0 - x; the other factories throw.
                    String operand = formulaWithoutParenthesis.substring(operator.length());
                    return factory.createUnaryNode(getOperationTree(operand.trim()));
                }
                // E.g. "8 - 2 - 1" splits at the last minus into "8 - 2" and "1", giving (8 - 2) -
                // 1 = 5.
                String leftOperand = formulaWithoutParenthesis.substring(0, index);
                String rightOperand = formulaWithoutParenthesis.substring(index+operator.length());
                return factory.createBinaryNode(getOperationTree(leftOperand.trim()), getOperationTree(rightOperand.trim()));
            }
        }

        return getOther(formulaWithoutParenthesis);
    }

    private static int findOperatorIndex(String formula, String operator) {
        // ^ splits at its first occurrence, so "2 ^ 3 ^ 2" is 2 ^ (3 ^ 2) = 512; every other
        // operator splits at its last occurrence, which makes it left-associative.
        int index = "^".equals(operator) ? formula.indexOf(operator) : formula.lastIndexOf(operator);
        // A minus whose nearest non-blank character to the left is an operator is a sign, not a
        // subtraction, so the search moves further left; e.g. in "a - -b" the minus at 4 is
        // skipped and the one at 2 splits the text into "a" and "-b".
        while ("-".equals(operator) && index > 0) {
            String before = formula.substring(0, index).trim();
            if (before.isEmpty() || "+-*/^".indexOf(before.charAt(before.length() - 1)) == -1) {
                break;
            }
            index = formula.lastIndexOf(operator, index - 1);
        }
        return index;
    }

    private Node getOther(String formulaWithoutParenthesis) {
        try {
            // Double.parseDouble accepts numeric text with surrounding blanks, so numbers are
            // tried before function calls and variable names.
            double constant = Double.parseDouble(formulaWithoutParenthesis);
            return new ConstantNode(constant);
        }
        catch(NumberFormatException e) {
            // Not a number, so the text is tried as a function call such as "ln x"; operators were
            // split off earlier, so "ln x + 1" reaches this point only as "ln x".
            Node functionNode = searchFunctionNode(formulaWithoutParenthesis);
            if(functionNode != null)  {
                return functionNode;
            }
        }
        // Text that still contains a blank is not a number, a known function call or a single
        // name, e.g. "a b".
        if(formulaWithoutParenthesis.indexOf(' ') != -1) {
            throw new RuntimeException("Invalid Constant " + formulaWithoutParenthesis);
        }
        // Placeholders such as "#0#" also end up here and are resolved through the context later.
        return new VariableNode(formulaWithoutParenthesis);
    }

    private Node searchFunctionNode(String formulaWithoutParenthesis) {
        formulaWithoutParenthesis = formulaWithoutParenthesis.trim();
        // The function name is the text before the first blank; without a blank there is no call.
        int index = formulaWithoutParenthesis.indexOf(' ');
        if(index == -1) {
            return null;
        }
        String leftPart = formulaWithoutParenthesis.substring(0, index);
        for (NodeFunctionFactory functionFactory : functionFactories) {
            if(functionFactory.getOperator().equals(leftPart.trim())) {
                // The argument is parsed with getOther, so it must be one number, name,
                // placeholder or nested call, e.g. "ln exp x" becomes ln of exp of x.
                return functionFactory.createFunctionNode(getOther(formulaWithoutParenthesis.substring(index + 1)));
            }
        }
        return null;
    }

    private Node searchJavaExpressionFunctionNode(String formulaWithoutParenthesis) {
        formulaWithoutParenthesis = formulaWithoutParenthesis.trim();
        // Uses the first colon; the text up to and including it must equal "exp:", e.g. "exp:a*2"
        // gives the Java text "a*2".
        int index = formulaWithoutParenthesis.indexOf(":");
        if(index == -1) {
            return null;
        }
        String leftPart = formulaWithoutParenthesis.substring(0, index + 1);
        if(!StringUtils.equals(leftPart, JAVA_EXPRESSION)) {
            return null;
        }
        String rightPart = formulaWithoutParenthesis.substring(index + 1);
        return new JavaExpressionNode(rightPart);
    }

    //inner classes
    private static class Context {
        /**
         * Maps "#n#" placeholders to the nodes of parenthesised groups; it is filled during
         * parsing and read by VariableNode during detection and evaluation.
         */
        private final Map<String, Node> subExpressionNodeByVariable = new HashMap<>();
    }

    /**
     * Builds nodes for one infix operator; getOperator is the exact text searched for in the
     * formula.
     */
    private static interface NodeFactory {
        Node createBinaryNode(Node leftOperand, Node rightOperand);

        Node createUnaryNode(Node operand);

        String getOperator();
    }

    /**
     * Builds a node that applies a named prefix function to a single operand.
     */
    private static interface NodeFunctionFactory {

        Node createFunctionNode(Node operand);

        String getOperator();
    }

    /**
     * Node of the parse tree; arithmetic nodes cast their children's results to Double, so a
     * variable under them must hold a Double (the simple setter converts dates into one).
     */
    private static interface Node {

        /**
         * Lets the formula process the variables
         * @param context The context of the expression
         * @return The set of variables to process
         */
        Set<String> getDetectedVariables(Context context);

        /**
         * Calculates the expression
         * @param context The context of the expression
         * @param variable The setter of the variables
         * @return The value of the expression
         */
        Object  evaluate(Context context, VariableSetter variable);

        /**
         * Calculates a preview of the expression
         * Use this to expose errors in the expression and in the variables linked to the expression
         * @param context The context of the expression
         * @param variable The setter of the variables
         * @return The value of the advanced expression
         */
        default Object evaluateForPreview(Context context, VariableSetter variable) throws Throwable {
            return evaluate(context, variable);
        }
    }

    private static class AddNode implements Node{
        private final Node leftOperand;
        private final Node rightOperand;

        private static final NodeFactory FACTORY = new NodeFactory() {
            @Override
            public Node createBinaryNode(Node leftOperand, Node rightOperand) {
                return new AddNode(leftOperand, rightOperand);
            }

            @Override
            public Node createUnaryNode(Node operand) {
                // A leading + is rejected, so "+x" fails instead of meaning x.
                throw new RuntimeException(getOperator() + " operation without left operand");
            }

            @Override
            public String getOperator() {
                return "+";
            }
        };

        private AddNode(Node leftOperand, Node rightOperand) {
            this.leftOperand = leftOperand;
            this.rightOperand = rightOperand;
        }

        @Override
        public Set<String> getDetectedVariables(Context context) {
            // Union of the variables on both sides; a name used on both sides appears once.
            Set<String> variables = new HashSet<>();
            variables.addAll(leftOperand.getDetectedVariables(context));
            variables.addAll(rightOperand.getDetectedVariables(context));
            return variables;
        }

        @Override
        public Object evaluate(Context context, VariableSetter variable) {
            return DoubleUtils.sum((Double)leftOperand.evaluate(context, variable), (Double)rightOperand.evaluate(context, variable));
        }
    }

    private static class MinusNode implements Node{
        private final Node leftOperand;
        private final Node rightOperand;

        private static final NodeFactory FACTORY = new NodeFactory() {

            @Override
            public Node createBinaryNode(Node leftOperand, Node rightOperand) {
                return new MinusNode(leftOperand, rightOperand);
            }

            @Override
            public Node createUnaryNode(Node operand) {
                // Unary minus is built as 0 minus the operand, so "-3" evaluates to -3.0.
                return new MinusNode(new ConstantNode(0), operand);
            }

            @Override
            public String getOperator() {
                return "-";
            }
        };

        private MinusNode(Node leftOperand, Node rightOperand) {
            this.leftOperand = leftOperand;
            this.rightOperand = rightOperand;
        }

        @Override
        public Set<String> getDetectedVariables(Context context) {
            Set<String> variables = new HashSet<>();
            variables.addAll(leftOperand.getDetectedVariables(context));
            variables.addAll(rightOperand.getDetectedVariables(context));
            return variables;
        }

        @Override
        public Double evaluate(Context context, VariableSetter variable) {
            return DoubleUtils.substractDoubles((Double)leftOperand.evaluate(context, variable), (Double)rightOperand.evaluate(context, variable));
        }
    }

    private static class MultNode implements Node{
        private final Node leftOperand;
        private final Node rightOperand;

        private static final NodeFactory FACTORY = new NodeFactory() {

            @Override
            public Node createBinaryNode(Node leftOperand, Node rightOperand) {
                return new MultNode(leftOperand, rightOperand);
            }

            @Override
            public Node createUnaryNode(Node operand) {
                throw new RuntimeException(getOperator() + " operation without left operand");
            }

            @Override
            public String getOperator() {
                return "*";
            }
        };

        private MultNode(Node leftOperand, Node rightOperand) {
            this.leftOperand = leftOperand;
            this.rightOperand = rightOperand;
        }

        @Override
        public Set<String> getDetectedVariables(Context context) {
            Set<String> variables = new HashSet<>();
            variables.addAll(leftOperand.getDetectedVariables(context));
            variables.addAll(rightOperand.getDetectedVariables(context));
            return variables;
        }

        @Override
        public Object evaluate(Context context, VariableSetter variable) {
            return DoubleUtils.multiplyDoubles((Double)leftOperand.evaluate(context, variable), (Double)rightOperand.evaluate(context, variable));
        }
    }

    private static class DivideNode implements Node{
        private final Node leftOperand;
        private final Node rightOperand;

        private static final NodeFactory FACTORY = new NodeFactory() {

            @Override
            public Node createBinaryNode(Node leftOperand, Node rightOperand) {
                return new DivideNode(leftOperand, rightOperand);
            }

            @Override
            public Node createUnaryNode(Node operand) {
                throw new RuntimeException(getOperator() + " operation without left operand");
            }

            @Override
            public String getOperator() {
                return "/";
            }
        };

        private DivideNode(Node leftOperand, Node rightOperand) {
            this.leftOperand = leftOperand;
            this.rightOperand = rightOperand;
        }

        @Override
        public Set<String> getDetectedVariables(Context context) {
            Set<String> variables = new HashSet<>();
            variables.addAll(leftOperand.getDetectedVariables(context));
            variables.addAll(rightOperand.getDetectedVariables(context));
            return variables;
        }

        @Override
        public Object evaluate(Context context, VariableSetter variable) {
            return DoubleUtils.divideDoubles((Double)leftOperand.evaluate(context, variable), (Double)rightOperand.evaluate(context, variable));
        }
    }

    private static class PowerNode implements Node{
        private final Node leftOperand;
        private final Node rightOperand;

        private static final NodeFactory FACTORY = new NodeFactory() {

            @Override
            public Node createBinaryNode(Node leftOperand, Node rightOperand) {
                return new PowerNode(leftOperand, rightOperand);
            }

            @Override
            public Node createUnaryNode(Node operand) {
                throw new RuntimeException(getOperator() + " operation without left operand");
            }

            @Override
            public String getOperator() {
                return "^";
            }
        };

        private PowerNode(Node leftOperand, Node rightOperand) {
            this.leftOperand = leftOperand;
            this.rightOperand = rightOperand;
        }

        @Override
        public Set<String> getDetectedVariables(Context context) {
            Set<String> variables = new HashSet<>();
            variables.addAll(leftOperand.getDetectedVariables(context));
            variables.addAll(rightOperand.getDetectedVariables(context));
            return variables;
        }

        @Override
        public Object evaluate(Context context, VariableSetter variable) {
            // Both operands are converted with DoubleUtils.getDouble before Math.pow, so the
            // result is a primitive double boxed as an Object.
            double base = DoubleUtils.getDouble((Double)leftOperand.evaluate(context, variable));
            double exponent = DoubleUtils.getDouble((Double)rightOperand.evaluate(context, variable));
            return Math.pow(base, exponent);
        }
    }

    private static class LogNode implements Node{
        private final Node rightOperand;

        private static final NodeFunctionFactory FACTORY = new NodeFunctionFactory() {

            @Override
            public Node createFunctionNode(Node operand) {
                return new LogNode(operand);
            }

            @Override
            public String getOperator() {
                return "ln";
            }
        };

        private LogNode(Node rightOperand) {
            this.rightOperand = rightOperand;
        }

        @Override
        public Set<String> getDetectedVariables(Context context) {
            return new HashSet<>(rightOperand.getDetectedVariables(context));
        }

        @Override
        public Object evaluate(Context context, VariableSetter variable) {
            double value = DoubleUtils.getDouble((Double)rightOperand.evaluate(context, variable));
            // Natural logarithm: Math.log gives NaN for negative input and -Infinity for 0.
            return Math.log(value);
        }
    }

    private static class ExpNode implements Node{
        private final Node rightOperand;

        private static final NodeFunctionFactory FACTORY = new NodeFunctionFactory() {

            @Override
            public Node createFunctionNode(Node operand) {
                return new ExpNode(operand);
            }

            @Override
            public String getOperator() {
                return "exp";
            }
        };

        private ExpNode(Node rightOperand) {
            this.rightOperand = rightOperand;
        }

        @Override
        public Set<String> getDetectedVariables(Context context) {
            return new HashSet<>(rightOperand.getDetectedVariables(context));
        }

        @Override
        public Object evaluate(Context context, VariableSetter variable) {
            double value = DoubleUtils.getDouble((Double)rightOperand.evaluate(context, variable));
            // Unlike "exp:", the word "exp" followed by a blank is this exponential function, e.g.
            // "exp 1".
            return Math.exp(value);
        }
    }
    private static class Log10Node implements Node{
        private final Node rightOperand;

        private static final NodeFunctionFactory FACTORY = new NodeFunctionFactory() {

            @Override
            public Node createFunctionNode(Node operand) {
                return new Log10Node(operand);
            }

            @Override
            public String getOperator() {
                return "log";
            }
        };

        private Log10Node(Node rightOperand) {
            this.rightOperand = rightOperand;
        }

        @Override
        public Set<String> getDetectedVariables(Context context) {
            return new HashSet<>(rightOperand.getDetectedVariables(context));
        }

        @Override
        public Object evaluate(Context context, VariableSetter variable) {
            double value = DoubleUtils.getDouble((Double)rightOperand.evaluate(context, variable));
            // Base-10 logarithm, e.g. "log 100" gives 2.0.
            return Math.log10(value);
        }
    }

    private static class ConstantNode implements Node{
        private final double constant;

        private ConstantNode(double constant) {
            this.constant = constant;
        }

        @Override
        public Set<String> getDetectedVariables(Context context) {
            // A constant adds no variables to the detected set.
            return Collections.emptySet();
        }

        @Override
        public Object evaluate(Context context, VariableSetter variable) {
            return Double.valueOf(constant);
        }
    }

    private static class VariableNode implements Node{
        private final String variableName;

        private VariableNode(String variableName) {
            this.variableName = variableName;
        }

        @Override
        public Set<String> getDetectedVariables(Context context) {
            // A placeholder is followed into its group's node, so the variables inside the
            // parentheses are reported instead of the placeholder name.
            if(context.subExpressionNodeByVariable.containsKey(variableName)) {
                Node subNode = context.subExpressionNodeByVariable.get(variableName);
                return subNode.getDetectedVariables(context);
            }
            return Collections.singleton(variableName);
        }

        @Override
        public Object evaluate(Context context, VariableSetter variable) {
            if(context.subExpressionNodeByVariable.containsKey(variableName)) {
                Node subNode = context.subExpressionNodeByVariable.get(variableName);
                return subNode.evaluate(context, variable);
            }

            // Real variables are read from the setter and give null if they were never set.
            return variable.getVariableValue(variableName);
        }
    }

    private static class JavaExpressionNode implements Node{
        private final String expressionJava;

        private static final NodeFunctionFactory FACTORY = new NodeFunctionFactory() {
            @Override
            public Node createFunctionNode(Node operand) {
                // The operand is ignored, and the node is built with empty Java text.
                return new JavaExpressionNode("");
            }

            @Override
            public String getOperator() {
                return JAVA_EXPRESSION;
            }
        };

        private JavaExpressionNode(String expressionJava) {
            this.expressionJava = expressionJava;
        }

        @Override
        public Set<String> getDetectedVariables(Context context) {
            // Reports no variables; names inside the Java text are handled only by
            // replaceAllVariables, which substitutes whatever the setter holds.
            return Collections.emptySet();
        }

        @Override
        public Object evaluate(Context context, VariableSetter variable) {
            // Values are inserted as text before compiling, so the compiled expression declares no
            // parameters.
            String expressionWithValues = variable.replaceAllVariables(expressionJava);
            try {
                return evaluatedExpression(expressionWithValues);
            } catch (Throwable e) {
                // Any Throwable, from compiling or from running, is logged at debug level and
                // turned into null.
                LOG.debug("Erroneous formula '" + expressionWithValues + "'");
                return null;
            }
        }

        @Override
        public Object evaluateForPreview(Context context, VariableSetter variable) throws Throwable {
            return evaluatedExpression(variable.replaceAllVariables(expressionJava));
        }

        private Object evaluatedExpression(String expressionWithValues) throws CompileException, InvocationTargetException {
            // A new evaluator compiles the text on every call, into a class that extends
            // BuiltinFunctions, so the expression can call the methods it inherits without
            // qualification.
            ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator(
                    expressionWithValues,
                    Object.class,
                    new String [0],
                    new Class[0],
                    new Class[0],
                    BuiltinFunctions.class,
                    new Class[0],
                    null
            );
            // Called with no arguments, because the values were already substituted into the text.
            return expressionEvaluator.evaluate(new Object [0] );
        }
    }
}
