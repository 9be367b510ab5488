/*
 * Builds a number filter component for an integer field and captures, through a callback, the
 * constraint it publishes when its filter type combo changes. The combo is reached only through
 * the Swing container tree, by component name, so the test depends on that name staying
 * "filterTypeCombo".
 */
package com.brabetor.client.components.dynamic.filter.components;

import static org.junit.Assert.assertSame;

import com.brabetor.client.components.dynamic.filter.FilterMosCallback;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;

import java.awt.Component;
import java.awt.Container;
import java.util.Locale;

import javax.swing.JComboBox;

import org.junit.Test;

/**
 * Choosing "between" before any bound is typed restricts nothing.
 */
public class NumberComponentTest {

	/**
	 * Depth-first search by component name in child order; returns the first match, or null when
	 * no descendant carries the name.
	 */
	private static JComboBox findCombo(Container container) {
		for (Component child : container.getComponents()) {
			if ("filterTypeCombo".equals(child.getName())) {
				return (JComboBox) child;
			}
			// A non-container child ends its branch with null, so the loop goes on to the next
			// sibling.
			JComboBox found = child instanceof Container ? findCombo((Container) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void betweenWithoutBoundsIsNoConstraint() {
		ObjectTypeBuilder builder = ObjectTypeBuilder.init("NUMBER_COMPONENT_TEST");
		IntegerField amount = FieldFactory.init(builder, "AMOUNT", "AMOUNT").asInteger();
		Constraint[] published = new Constraint[1];
		// Only addNewConstraint is overridden. It stores the last constraint in a one-slot array,
		// because the anonymous class can only use effectively final locals.
		FilterMosCallback callback = new FilterMosCallback(null, null, builder.getObjectType(), 10) {
			@Override
			public void addNewConstraint(Field field, Constraint constraint) {
				published[0] = constraint;
			}
		};
		NumberComponent<Integer> component = NumberComponent.get(amount,
				BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH), Locale.ENGLISH, callback);

		findCombo(component).setSelectedItem(NumberComponent.FilterType.BETWEEN);

		// assertSame needs the shared NULL_CONSTRAINT instance, not an equal copy; if nothing was
		// published, the slot stays null and the check fails.
		assertSame(Constraint.NULL_CONSTRAINT, published[0]);
	}
}
