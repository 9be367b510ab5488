/*
 * Checks that ValuateVariablesModifier replaces each @ variable of a query with the matching
 * column value of a sub-query row, without letting a shorter column name eat into a longer
 * variable.
 */
package com.brabetor.di.engine.parallel;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObjectBuilder;

import org.junit.Test;

/**
 * A row of an SQL source's sub-query valuates the "@column" variables of the source query.
 */
public class ValuateVariablesModifierTest {

	@Test
	public void aColumnNamedAfterTheStartOfAnotherLeavesItsVariableWhole() {
		// The row type exists only in memory (setNotInDatabase), and its two integer fields are
		// all the modifier can read.
		ObjectTypeBuilder row = new ObjectTypeBuilder("SubQueryRow").setNotInDatabase();
		IntegerField portfolio = FieldFactory.init(row, "portfolioId", "PORTFOLIO_ID").asInteger();
		IntegerField parent = FieldFactory.init(row, "portfolioIdParent", "PORTFOLIO_ID_PARENT").asInteger();
		ValuateVariablesModifier modifier = new ValuateVariablesModifier(ManagedObjectBuilder.init(row.getObjectType())
				.set(portfolio, 12).set(parent, 7).getMo());

		// PORTFOLIO_ID is a prefix of PORTFOLIO_ID_PARENT. A plain replace of @PORTFOLIO_ID would
		// turn the second variable into 12_PARENT, so the expected text requires whole-name
		// matching, giving 12 and 7.
		assertEquals("select * from POS where PTF_ID = 12 and PARENT_ID = 7",
				modifier.modify("select * from POS where PTF_ID = @PORTFOLIO_ID and PARENT_ID = @PORTFOLIO_ID_PARENT"));
	}
}
