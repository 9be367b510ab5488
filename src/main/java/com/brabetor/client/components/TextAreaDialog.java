/*
 * Modal dialog with only a Close button that shows text in an AWT text area; the title passed in
 * is overwritten by a resource string.
 */
package com.brabetor.client.components;

import com.brabetor.attrib.client.resources.ATRResource;

import java.awt.Color;
import java.awt.Frame;
import java.awt.TextArea;

public class TextAreaDialog extends ATRDialog {

	private TextArea textArea 			= null;

	public TextAreaDialog(Frame parent, String title) {
		super(parent, title, true, CLOSE);
		textArea 					= new TextArea();

		getMainContainer().add(textArea);

		setTitle(ATRResource.getString("dialog.Modifications"));

	}

	public void setText(String text) {
		textArea.setText(text);
	}

	public void setEditable(boolean edit) {
		textArea.setEditable(edit);

		// The background turns white whether editing is switched on or off.
		this.setBackground(Color.white);
		textArea.setBackground(Color.white);
	}

}
