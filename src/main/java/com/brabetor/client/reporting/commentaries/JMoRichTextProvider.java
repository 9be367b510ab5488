/*
 * Gives access to the current rich text editor; FieldsMenuBuilder skips insertion when it returns
 * null.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.gui.mo.field.JMoRichText;

public interface JMoRichTextProvider {
	JMoRichText get();
}
