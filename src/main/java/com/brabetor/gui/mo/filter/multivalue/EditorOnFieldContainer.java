/*
 * Picks the editor kind from the field's runtime type: a text field for string fields, a date
 * combo for date fields, and a supplier-built combo for link fields. Any other field type throws
 * on the first editor request.
 */
package com.brabetor.gui.mo.filter.multivalue;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

import java.util.Locale;

class EditorOnFieldContainer extends EditorContainer {
	private final Field field;

	EditorOnFieldContainer(Field field, Locale locale) {
		super(locale);
		this.field = field;
	}

	@Override
	protected Editor createEditor(int index) {
		if (field instanceof StringField) {
			return new StringEditor(index);
		} else if (field instanceof DateField) {
			return new DateEditor(index, locale);
		} else if (field instanceof LinkField) {
			return new LinkEditor(index, editorSupplier);
		} else {
			throw new InvalidCodeException("Unsupported field : " + field.getClass());
		}

	}

	@Override
	void resizeComponents() {
		// Only link combos are forced to the fixed 150x20 size; text and date editors keep their
		// own size.
		if (field instanceof LinkField) {
			super.resizeComponents();
		}
	}
}
