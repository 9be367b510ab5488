/*
 * Keeps one focus action per field, keyed by object type name and field name joined with a dot, so
 * an editor can later move keyboard focus to the component that edits a given field. Registering a
 * second action under the same key replaces the first.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.Field;

import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class EditorFactoryFocusManager {

	private final HashMap<String, JMoEditorFactory.FocusFunctor> focusFunctorByFieldName;

	public EditorFactoryFocusManager(){
		this.focusFunctorByFieldName = new HashMap<>();
	}

	public void addFocusForField(Field field, JMoEditorFactory.FocusFunctor focusFunctor){
		focusFunctorByFieldName.put(getFieldKey(field), focusFunctor);
	}

	/**
	 * The component is made focusable first so requestFocus can succeed. Text fields also get
	 * their whole content selected, so typing replaces the value.
	 */
	void addFocusForField(Field field, JComponent component){
		component.setFocusable(true);
		addFocusForField(field, () -> {
			component.requestFocus();
			if (component instanceof JTextField) {
				((JTextField) component).selectAll();
			}

		});
	}

	public void focusOnField(Field field){
		// A null field, or a field with no registered action, does nothing.
		if(field == null) return;

		final JMoEditorFactory.FocusFunctor focusFunctor = focusFunctorByFieldName.get(getFieldKey(field));
		if(focusFunctor != null){
			focusFunctor.focusOnField();
		}
	}

	private String getFieldKey(Field field) {
		return field.getObjectType().getName() + "." + field.getName();
	}

}
