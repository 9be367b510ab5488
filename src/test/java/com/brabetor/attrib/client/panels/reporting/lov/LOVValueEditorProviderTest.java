/*
 * Checks that a prompt value stored as text is shown unchanged when its type is LONG and no list
 * of values applies. The prompt's object type is built at run time with an integer key and a
 * nullable string value. The provider receives a Functor that reports LONG_TYPE with no list of
 * values, and its stringifier formats the prompt object.
 */
package com.brabetor.attrib.client.panels.reporting.lov;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.misc.JavaDataTypeType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

import java.util.HashSet;
import java.util.Locale;

import javax.swing.JComponent;

import org.junit.Test;

/**
 * How a prompt value without a list of values is shown.
 */
public class LOVValueEditorProviderTest {

	@Test
	public void showsALongValueBeyondTheIntegerRange() {
		ObjectTypeBuilder builder = ObjectTypeBuilder.init("Prompt");
		IntegerField id = FieldFactory.init(builder, "id", "ID").asInteger();
		builder.addKey(id);
		StringField value = FieldFactory.init(builder, "value", "VALUE").setNullAllowed(true).asString();
		// 3000000000 is above Integer.MAX_VALUE (2147483647), so it fits only as a long and cannot
		// pass through an int unchanged.
		ManagedObject promptMo = ManagedObjectBuilder.init(builder.getObjectType()).set(id, 1).set(value, "3000000000").getMo();

		LOVValueEditorProvider provider = new LOVValueEditorProvider(RepTemplateVariableType.LIST_OF_VALUE_ID, null, value,
				new LongTypeWithoutLov(), new HashSet<>(), null, null, Locale.ENGLISH, null) {
			// No Swing editor is needed for formatting, so the current editor is null.
			@Override
			protected JComponent getCurrentEditor() {
				return null;
			}
		};

		assertEquals("3000000000", provider.getValueStringifier(null).toString(promptMo, new MoSetImpl()));
	}

	/**
	 * Both getType overloads report LONG_TYPE, every list-of-values lookup gives null, no
	 * multi-value editor is offered, and the internal set is returned as given.
	 */
	private static class LongTypeWithoutLov implements LOVValueEditorProvider.Functor {
		public ManagedObject getLovMo(ReadOnlyMoSet moSet) {
			return null;
		}

		public ManagedObject getLovMo(ManagedObject mo, LinkField listOfValueField, ReadOnlyMoSet moSet) {
			return null;
		}

		public int getType(ReadOnlyMoSet moSet) {
			return JavaDataTypeType.LONG_TYPE;
		}

		public int getType(ReadOnlyMoSet moSet, ManagedObject mo) {
			return JavaDataTypeType.LONG_TYPE;
		}

		public Object getInitialeValue() {
			return null;
		}

		public boolean isMultiValueEditorAvailable(ReadOnlyMoSet moSet) {
			return false;
		}

		public MoList getValueMos(ReadOnlyMoSet moSet, Integer lovId) {
			return null;
		}

		public boolean isMultiValueEditorAvailable(ManagedObject mo, ReadOnlyMoSet moSet) {
			return false;
		}

		public MoSet updateInternalMoSet(MoSet internalMoSet) {
			return internalMoSet;
		}
	}
}
