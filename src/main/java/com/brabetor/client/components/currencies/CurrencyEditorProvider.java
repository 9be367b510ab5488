/*
 * Supplies a currency combo as a table cell editor and writes the chosen currency back into a
 * row's link field. getEditor builds a fresh combo from a new JMoEditorFactory on each call and
 * stores it as the current editor. Any action on the combo stops cell editing, after which
 * getEditorValue reads its selected item and updateValue stores that currency's ID into
 * currencyIdField of the row object. Cell and tooltip text come from the description handler for
 * the link field, while the optional stringifier only affects the combo itself.
 */
package com.brabetor.client.components.currencies;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class CurrencyEditorProvider extends AbstractCellEditorProvider {
	
	/**
	 * Passed to each editor factory as its read-only flag.
	 */
	private final boolean isRightReadOnly;
	private JMoComboBox editor;
	private final LinkField currencyIdField;
	private final MoFilter mofilter;
	/**
	 * Null unless given to the four-argument constructor; it decides which factory overload
	 * getEditor calls.
	 */
	private final MoStringifier stringifier;
	/**
	 * False by default; withNullValueAllowed sets it, so the combo can offer a null entry and
	 * updateValue can clear the field.
	 */
	private boolean nullAllowed;

	public CurrencyEditorProvider(boolean isRightReadOnly, LinkField currencyIdField) {
		this(isRightReadOnly, currencyIdField, MoFilter.ALL);
	}

	public CurrencyEditorProvider(boolean isRightReadOnly, LinkField currencyIdField, MoFilter mofilter) {
		this(isRightReadOnly, currencyIdField, mofilter, null);
	}
	
	public CurrencyEditorProvider(boolean isRightReadOnly, LinkField currencyIdField, MoFilter mofilter, MoStringifier stringifier) {
		super();
		this.isRightReadOnly = isRightReadOnly;
		this.currencyIdField = currencyIdField;
		this.mofilter = mofilter;
		this.stringifier = stringifier;
	}

	public CurrencyEditorProvider withNullValueAllowed(){
		this.nullAllowed = true;
		return this;
	}

	public MoStringifier getValueStringifier(MoDescriptionHandler descriptionHandler) {
		return descriptionHandler.getStringifier(currencyIdField);
	}

	public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler descriptionHandler) {
		return descriptionHandler.getTooltipStringifier(currencyIdField);
	}
	
	public Component getEditor(
			MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler descriptionHandler) {
		
		final JMoEditorFactory editorFactory = 
				new JMoEditorFactory(
						moSet,
						isolatedSelectionHandler,
						descriptionHandler,
						isRightReadOnly);
		
		if(stringifier == null){
			editor = editorFactory.getSelectionComboBox(TCurrencyType.ID, mofilter, nullAllowed, SelectionChange.NULL);
		}else{
			editor = editorFactory.getSelectionComboBox(TCurrencyType.ID, mofilter, nullAllowed, SelectionChange.NULL, stringifier);
		}
		
		// This provider receives the combo's focus events.
		editor.addFocusListener(this);
		// Each action event from the combo ends cell editing, so a choice is committed as soon as
		// it is made.
		editor.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				fireCurrencyEditorValueChanged();
			}

		});
		
		return editor;
	}

	public Object getEditorValue() {
		// Before getEditor has run there is no combo, so null is returned.
		if(editor == null) {
			return null;
		}
		return editor.getSelectedItem();
	}
	
	public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
		if(currentMo == null) {
			return;
		}
		// A null value is ignored unless nulls are allowed; when they are, it clears the field by
		// writing a null ID.
		if(value == null && !nullAllowed){
			return;
		}

		Integer currencyValue = null;
		if(value != null) {
			// The value is taken to be a currency object; the link field holds its ID, not the
			// object.
			currencyValue = ((ManagedObject)value).get(TCurrencyType.ID);
		}
		moSet.update(currentMo.getKey(), currencyIdField, currencyValue);
	}

	/**
	 * Hides the component passed in, not the stored editor; null is ignored.
	 */
	public void editionStopped(Component editor) {
		if(editor != null) {
			editor.setVisible(false);
		}
	}
	
	protected JComponent getCurrentEditor() {
		return editor;
	}

	void fireCurrencyEditorValueChanged() {
		super.getCellEditor().stopCellEditing();
	}
}
