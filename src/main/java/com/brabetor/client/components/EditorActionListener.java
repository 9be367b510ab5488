/*
 * Field visitor that attaches one action listener to an editor component, casting the editor to
 * the component class that matches the visited field type. Date, boolean, integer, long, string,
 * float and double fields get the listener; short, link and long-link fields leave the editor
 * untouched.
 */
package com.brabetor.client.components;

import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.field.JMoDoubleField;
import com.brabetor.gui.mo.field.JMoFloatField;
import com.brabetor.gui.mo.field.JMoNumberField;
import com.brabetor.gui.mo.field.JMoTextField;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class EditorActionListener implements FieldVisitor {

	/**
	 * The editor must match the type of the visited field; a mismatch fails with a
	 * ClassCastException at the cast, which propagates out of the visit method.
	 */
	private final JComponent editor;
	private final ActionListener actionListener;

	public EditorActionListener(JComponent editor, ActionListener actionListener) {
		this.editor = editor;
		this.actionListener = actionListener;
	}

	public void visitDate(DateField field) throws Exception {
		((DateComponent) editor).addActionListener(actionListener);

	}

	/**
	 * The intermediate Object cast makes the cast compile however JMoCheckBox relates to
	 * JComponent, so the type is checked only at run time.
	 */
	public void visitBoolean(BooleanField field) throws Exception {
		((JMoCheckBox) (Object) editor).addActionListener(actionListener);

	}

	/**
	 * Integer and long fields both expect a JMoNumberField editor.
	 */
	public void visitInteger(IntegerField field) throws Exception {
		((JMoNumberField) (Object) editor).addActionListener(actionListener);

	}

	/**
	 * Short fields get no listener, so actions on their editor are not reported.
	 */
	public void visitShort(ShortField field) throws Exception {
		//not supported

	}

	public void visitString(StringField field) throws Exception {
		((JMoTextField) editor).addActionListener(actionListener);

	}

	public void visitFloat(FloatField field) throws Exception {

		((JMoFloatField) (Object) editor).addActionListener(actionListener);

	}

	public void visitDouble(DoubleField field) throws Exception {
		((JMoDoubleField) (Object) editor).addActionListener(actionListener);

	}

	public void visitLink(LinkField field) throws Exception {
		//not supported
	}

	public void visitLong(LongField field) throws Exception {
		((JMoNumberField) (Object) editor).addActionListener(actionListener);

	}

	public void visitLongLink(LongLinkField field) throws Exception {
		//not supported
	}

}
