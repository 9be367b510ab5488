/*
 * Abstract Swing panel contract for a date editor: callers set and read a Date, register action
 * listeners, and reach its formatted text field.
 */
package com.brabetor.gui.calendar;

import com.brabetor.gui.textfield.GUIDateFormattedField;

import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JPanel;

public abstract class DateComponent extends JPanel {

	public abstract void setDate(Date date);

	public abstract Date getDate();

	public abstract void addActionListener(ActionListener evt);

	public abstract GUIDateFormattedField getDateText();
}
