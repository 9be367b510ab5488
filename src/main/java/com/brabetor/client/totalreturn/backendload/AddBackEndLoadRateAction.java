/*
 * Toolbar action that adds a rate, made of a year count and a rate value, to the back end load
 * currently selected. A selection listener enables it only while a back end load is selected, and
 * only if the user has write rights. When used, it shows a modal OK/Cancel dialog until both
 * fields are filled and refuses a year count that the same load already has. It then creates the
 * rate object and sets its rate, year count and load id.
 */
package com.brabetor.client.totalreturn.backendload;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.misc.BackEndLoadRateType;
import com.brabetor.metamodel.misc.BackEndLoadType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class AddBackEndLoadRateAction extends CustomAbstractAction {

	private final MoAccess moAccess;
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final boolean rightReadOnly;
	private final BackEndLoadPanel parentPanel;
	
	public AddBackEndLoadRateAction(MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler, 
			MoDescriptionHandler descriptionHandler, 
			boolean rightReadOnly, BackEndLoadPanel parentPanel) {
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		this.rightReadOnly = rightReadOnly;
		this.parentPanel = parentPanel;
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
		String label = ATRResource.getString("back.end.load.rate.add.tooltip") + "...";
		putValue(Action.SHORT_DESCRIPTION, label);
		putValue(Action.LONG_DESCRIPTION, label);
		
		selectionHandler.addListener(BackEndLoadType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject backEndLoadMo) {
				setEnabled(backEndLoadMo != null);
			}
		});
		// With the override below this really disables the action, which stays off until the
		// listener reports a selected back end load.
		setEnabled(false); // no back end load selected initially
	}
	

	@Override
	public void setEnabled(boolean newValue) {
		// Both conditions must hold: a selection alone never enables the action for a read-only
		// user.
		super.setEnabled(newValue && ! rightReadOnly); // right management
	}
	
	public void actionPerformed() {
		BackEndLoadRatePanel backEndLoadRatePanel = new BackEndLoadRatePanel(descriptionHandler);
		JOptionPane opt = new JOptionPane(backEndLoadRatePanel, JOptionPane.PLAIN_MESSAGE, 
				JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = opt.createDialog(parentPanel, ATRResource.getString("back.end.load.rate.edition"));
		dialog.setResizable(false);
		dialog.pack();
		Integer year = null;
		Double rate = null;
		Object returnValue = null;
		// Reopens the same dialog and panel until both values are non-null; for example, pressing
		// OK with a year but no rate shows the dialog again.
		while (year == null || rate == null) {
			dialog.setVisible(true);
			returnValue = opt.getValue();
			// JOptionPane.OK_OPTION is 0, so any other value, such as cancel or closing the
			// window, leaves the loop with year or rate possibly still null.
			if (! Utils.equals(Integer.valueOf(0), returnValue)) {
				break;
			}
			
			year = backEndLoadRatePanel.getYear();
			rate = backEndLoadRatePanel.getRate();
		}
        
		dialog.dispose();
		// Only a final OK, which the loop accepts only with both values set, reaches the creation
		// below.
		if (! Utils.equals(Integer.valueOf(0), returnValue)) 
			return;
		
		// The id is fetched before the duplicate check, so it is requested even when creation is
		// then refused.
		Integer newBackEndLoadRateId = moAccess.getNextId(BackEndLoadRateType.INSTANCE);
		Key key = KeyBuilder.createSingle(BackEndLoadRateType.INSTANCE, 
				newBackEndLoadRateId);
		//	check duplicate years
		MoList backEndLoadMos = moSet.getAll(BackEndLoadRateType.INSTANCE,
				new AndFilter(
						new MoFieldFilter(BackEndLoadRateType.YEAR_COUNT, year),
						new MoFieldFilter(BackEndLoadRateType.BEL_ID, selectionHandler.getLastSelectedMo(BackEndLoadType.INSTANCE).get(BackEndLoadType.ID))
				));
		// Another rate with the same year count under the same selected back end load counts as a
		// duplicate: an error naming the year is shown and nothing is created.
		if (backEndLoadMos.isNotEmpty()) {
			JOptionPane.showMessageDialog(parentPanel, 
					ATRResource.getMessage("back.end.load.rate.error.duplicateYear", year), ATRResource.getString("error"), 
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// The object is created before its fields are set, and BEL_ID links it to the last
		// selected back end load, which is the same load used in the duplicate check.
		moSet.create(key);
		ManagedObject backEndLoadMo = selectionHandler.getLastSelectedMo(BackEndLoadType.INSTANCE);
		moSet.update(key, BackEndLoadRateType.RATE, rate);
		moSet.update(key, BackEndLoadRateType.YEAR_COUNT, year);
		moSet.update(key, BackEndLoadRateType.BEL_ID, backEndLoadMo.get(BackEndLoadType.ID));
	}

}
