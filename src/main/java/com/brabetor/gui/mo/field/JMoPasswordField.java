package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.JMoColorUpdateListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;

import javax.swing.JPasswordField;

/**
 * A regular password field.
 */
@SuppressWarnings("serial")
public class JMoPasswordField extends JPasswordField implements MoSelectionListener, MoUpdateListener, MoResetListener, AbstractMoComponent {

	/** The field to display in here */
	private final Field field;

	/** Required for updating the displayed value */
	private final MoSet moSet;

	/** Required for obtaining textual representation of values (if available) */
	private final MoDescriptionHandler descriptionHandler;
	
	private final boolean isGraphicalReadOnly;
	
	/**
	 * The currently selected managed object for which the current
	 * value of the field will be displayed.
	 */
	private ManagedObject currentMo;
	private JMoColorUpdateListener colorListener;

	/**
	 * Fields of type StringField are always editable through this constructor.
	 */
	public JMoPasswordField(StringField field, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
		this((Field) field, moSet, selectionHandler, descriptionHandler, false);
	}
		
	public JMoPasswordField(Field field, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isGraphicalReadOnly) {
		this.field = field;
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.isGraphicalReadOnly = isGraphicalReadOnly;

		setName(MoGuiUtils.getFieldFullName(field));
		setEnabled(false);

		registerListeners(selectionHandler);

		setPreferredSize();
		
		registerSwingListener();
	}

	/**
	 * Returns the proper null represenation that shall be put
	 * in the managed object.
	 * @param text is the contents of {@link #getText()}.
	 */
	Object getDisplayedValue(String text) {
		// Empty text is stored as null, so clearing the field removes the value instead of storing
		// "".
		if (StringUtils.isEmptyString(text)) { return null; }
		return text;
	}

	/**
	 * Returns a textual representation of what to display.
	 * @param value is the current value of the field. May
	 * be null.
	 */
	String getValueAsString(Object value) {
		return (value == null) ? "" : value.toString(); 
	}

	@Override
	public void moSelected(ManagedObject mo) {
		// Flushes the pending text to the previously selected object before switching. The second
		// call afterwards writes the displayed value to the new object.
		updateCurrentMo();
		currentMo = mo;
		setEnabled(!isGraphicalReadOnly && currentMo != null);
		updateDisplayedText();
		updateCurrentMo();
		
		if (colorListener != null) {
			colorListener.update(mo);
		}
	}

	@Override public void mosSelected(ManagedObject[] mos) {
		moSelected(null);
	}
	
	public void removeColorListener(){
		colorListener = null;
	}

	@Override
	public void moUpdated(ManagedObject mo, Field field, Object value) {
		if (!Utils.equals(currentMo, mo)) {
			return;
		}
		if (!this.field.equals(field)) {
			return;
		}
		updateDisplayedText();
	}

	/**
	 * Resets are received but ignore them, so the displayed text is not refreshed on reset.
	 */
	@SuppressWarnings("rawtypes") @Override public void moSetReset(Collection modifiedTypes) {}

	/**
	 * To be called whenever the field user may have changed the
	 * value of the field. This method will update the value of
	 * the field the current MO, if possible.
	 */
	void updateCurrentMo() {
		if (isGraphicalReadOnly) {
			return;
		}
		if (currentMo == null) { return; }
		// Skips objects that are no longer in the set, such as one removed while it was still
		// selected.
		if (!moSet.contains(currentMo.getKey())) { return; }
		moSet.update(currentMo.getKey(), field, getDisplayedValue(getText()));
	}

	/**
	 * To be called whenever the field this class is supposed to
	 * display may have changed.
	 */
	void updateDisplayedText() {
		setText(getCurrentFieldValue());
	}

	/**
	 * Sets a fixed preferred width, keeping the default height.
	 */
	private void setPreferredSize() {
		Dimension preferredSize = getPreferredSize();
		setPreferredSize(new Dimension(50, preferredSize.height));
	}

	/**
	 * @return the string representation of the contents of the
	 * current field or an empty string, if no object is currently selected.
	 * If a stringifier is registered for the field, the stringifiers
	 * output is returned.
	 */
	private String getCurrentFieldValue() {
		if (currentMo == null) { return ""; }
		// Uses the raw value when there is no handler or no stringifier for this field. Otherwise
		// the stringifier's text is displayed, and later written back by updateCurrentMo.
		if (descriptionHandler == null) {
			Object value = currentMo.get(field);
			return getValueAsString(value);
		}
		MoStringifier stringifier = descriptionHandler.getStringifier(field);
		if (stringifier == null) {
			Object value = currentMo.get(field);
			return getValueAsString(value);
		}
		return stringifier.toString(currentMo, moSet);
	}

	/**
	 * Registers this as listener to the {@link MoSet} and the
	 * {@link MoSelectionHandler} it is supposed to display informations
	 * from.
	 */
	private void registerListeners(MoSelectionHandler selectionHandler) {
		selectionHandler.addListener(field.getObjectType(), this);
		moSet.addUpdateChangeListener(field.getObjectType(), this);
		moSet.addResetChangeListener(field.getObjectType(), this);
		colorListener = JMoColorUpdateListener.init(field, moSet).setComponent(this);
	}

	private void registerSwingListener() {
		// Text is written back on Enter, through both the action and keyPressed paths, and on loss
		// of focus, so changes are not written on every keystroke.
		addActionListener(e -> updateCurrentMo());

		addFocusListener(new FocusListener() {
			@Override public void focusGained(FocusEvent e) {}
			@Override public void focusLost(FocusEvent e) {
				updateCurrentMo();
			}
		});

		addKeyListener(new KeyListener() {
			@Override public void keyTyped(KeyEvent e) {}
			@Override public void keyReleased(KeyEvent e) {
				// The colour is refreshed on each key release, even though the value is only
				// written back later.
				if (colorListener != null) { colorListener.update(currentMo); }				
			}
			@Override public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() != KeyEvent.VK_ENTER) { return; }
				updateCurrentMo();
			}
		});
	}

}
