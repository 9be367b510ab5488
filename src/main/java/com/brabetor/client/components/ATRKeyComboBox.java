/*
 * Combo box whose key selection treats null and an Integer zero as no selection, clears the
 * selection for keys missing from the model, and selects the first row whenever a non-empty data
 * model is set.
 */
package com.brabetor.client.components;

import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIComboBox;

public class ATRKeyComboBox extends GUIComboBox {

	@Override
	public void setSelectedKey(Object keyObject) {	
		if(keyObject==null){		
			setSelectedIndex(-1);
			return;
		}
		// Only an Integer zero is caught here; a zero of another number type still goes to the
		// superclass lookup.
		if( (Integer.class.isInstance(keyObject)) && (((Integer)keyObject).intValue() == 0)){
			setSelectedIndex(-1);
			return;
		}
		super.setSelectedKey(keyObject);
		// clear the selection if the key was not found in the model
		if(!Utils.equals(keyObject, getSelectedKey())){
			setSelectedKey(null);
		}		
	}
	
	public void setDataModel(Object[][] data) {
		super.setDataModel(data);
		if(super.getItemCount() > 0){
			super.setSelectedIndex(0);
		}
	}
}
