/*
 * Evaluates two chains of one operator each. Grouping from the right would give 10 - (2 - 3) = 11
 * and 100 / (10 / 2) = 20 instead of 5.
 */
package com.brabetor.core.mo.utils.operators;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Subtraction and division group from the left, as in ordinary arithmetic.
 */
public class MathExpressionParserTest {

	/**
	 * The formulas hold no variables, so the expression is evaluated with its own variable setter.
	 * The Number result is read as a double.
	 */
	private static double evaluate(String formula) {
		MathExpressionParser.Expression expression = MathExpressionParser.parse(formula);
		return ((Number) expression.evaluate(expression.getVariableSetter())).doubleValue();
	}

	@Test
	public void subtractionsAndDivisionsGroupFromTheLeft() {
		assertEquals(5.0, evaluate("10 - 2 - 3"), 1e-9);
		assertEquals(5.0, evaluate("100 / 10 / 2"), 1e-9);
	}
}
