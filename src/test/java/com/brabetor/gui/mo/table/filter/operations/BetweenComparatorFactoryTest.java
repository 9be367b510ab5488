/*
 * Checks the between and comparison filters a table filter makes for a long column, with bounds
 * given as long parameter fields. An ad-hoc object type has an integer key and two long fields.
 * The bounds are set on a parameter object, and each filter reads a row's tested value from its
 * first field. Between 10 and 20 must keep 15 and reject 25. The inclusive comparisons must keep
 * the bound 10 itself, and the strict ones must keep 15 above it and 5 below it.
 */
package com.brabetor.gui.mo.table.filter.operations;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.MoFilter;

import org.junit.Test;

/**
 * The numeric operators of a table filter on a long column, whose parameters are long fields as
 * JMoFilter makes them.
 */
public class BetweenComparatorFactoryTest {

	/**
	 * An object type with an empty name; its three fields are declared on it and the key is added
	 * in the static block.
	 */
	private static final ObjectTypeBuilder BUILDER = new ObjectTypeBuilder("");
	private static final Field ID = (Field) FieldFactory.init(BUILDER, "id", "ID").asInteger();
	private static final Field FIRST = (Field) FieldFactory.init(BUILDER, "field1", "FIELD_1").asLong();
	private static final Field SECOND = (Field) FieldFactory.init(BUILDER, "field2", "FIELD_2").asLong();

	static {
		// Makes ID the type's key; this runs after the fields above and before any object of the
		// type is built.
		BUILDER.addKey(ID);
	}

	/**
	 * A row whose FIRST field holds the value to test; every row uses id 1.
	 */
	private static ManagedObject row(Long value) {
		return ManagedObjectBuilder.init(BUILDER.getObjectType()).set(ID, 1).set(FIRST, value).getMo();
	}

	/**
	 * Puts the bounds in FIRST and SECOND of a parameter object. The last argument reads each
	 * row's tested value from its FIRST field.
	 */
	private static MoFilter filter(ComparatorFactory comparator, Long first, Long second) {
		ManagedObject params = ManagedObjectBuilder.init(BUILDER.getObjectType()).set(ID, 1).set(FIRST, first).set(SECOND, second).getMo();
		return comparator.getMoFilter(FIRST, SECOND, params, mo -> mo.get(FIRST));
	}

	@Test
	public void betweenOnALongColumnKeepsTheValuesOfTheRange() {
		MoFilter between = filter(new BetweenComparatorFactory(), 10L, 20L);

		assertTrue(between.accept(row(15L)));
		assertFalse(between.accept(row(25L)));
	}

	@Test
	public void comparisonsOnALongColumnKeepTheValuesOnTheirSide() {
		// The inclusive operators must accept the bound 10 itself, while the strict ones are
		// checked with values off the bound; the second bound stays null because a comparison
		// takes only one.
		assertTrue(filter(new GreaterComparatorFactory(), 10L, null).accept(row(10L)));
		assertTrue(filter(new StrictlyGreaterComparatorFactory(), 10L, null).accept(row(15L)));
		assertTrue(filter(new LesserComparatorFactory(), 10L, null).accept(row(10L)));
		assertTrue(filter(new StrictlyLesserComparatorFactory(), 10L, null).accept(row(5L)));
	}
}
