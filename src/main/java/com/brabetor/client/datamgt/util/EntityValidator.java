package com.brabetor.client.datamgt.util;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.EntityMessageDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.di.DIStreamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Utility classe to check entity selection
 */
public class EntityValidator {

	/**
	 * Thrown so that even a reflective call cannot create an instance of this static-only class.
	 */
	private EntityValidator()
	{
		throw new AssertionError();
	}

	/**
	 * check entity selection
	 * 
	 * @param selectionHandler
	 *            selectionHandler
	 * @param entityMessageDialog
	 *            entityMessageDialog object that contains message data
	 * @param component
	 *            component reference needed to show message
	 * @param title
	 *            message title
	 * @return true if an entity is selected, false otherwise
	 */
	public static boolean validate(MoSelectionHandler selectionHandler, EntityMessageDialog entityMessageDialog, Component component,
			String title) {
		// Each validate overload shows the dialog described by the EntityMessageDialog and returns
		// false when nothing is selected.
		boolean isSelected = true;
		// The last selected object of the dialog's type is checked, not just any selection.
		ManagedObject managedObject = selectionHandler.getLastSelectedMo(entityMessageDialog.getObjectType());
		if (managedObject == null) {
			// The message held by the EntityMessageDialog is a resource key, looked up here.
			JOptionPane.showMessageDialog(component, ATRResource.getString(entityMessageDialog.getMessage()), title,
					entityMessageDialog.getMessageType());
			isSelected = false;
		}
		return isSelected;
	}

	/**
	 * check entity selection
	 * 
	 * @param jMoFilterableCombo
	 *            jMoFilterableCombo
	 * @param entityMessageDialog
	 *            entityMessageDialog object that contains message data
	 * @param component
	 *            component reference needed to show message
	 * @param title
	 *            message title
	 * @return true if an entity is selected, false otherwise
	 */
	public static boolean validate(JMoFilterableCombo jMoFilterableCombo, EntityMessageDialog entityMessageDialog, Component component,
			String title) {
		boolean isSelected = true;
		// The filterable combo gives a ManagedObject directly, so no cast is needed.
		ManagedObject managedObject = jMoFilterableCombo.getSelectedItem();
		if (managedObject == null) {
			JOptionPane.showMessageDialog(component, ATRResource.getString(entityMessageDialog.getMessage()), title,
					entityMessageDialog.getMessageType());

			isSelected = false;
		}
		return isSelected;
	}

	/**
	 * check entity selection
	 * 
	 * @param jMoComboBox
	 *            jMoComboBox
	 * @param entityMessageDialog
	 *            entityMessageDialog object that contains message data
	 * @param component
	 *            component reference needed to show message
	 * @param title
	 *            message title
	 * @return true if an entity is selected, false otherwise
	 */
	public static boolean validate(JMoComboBox jMoComboBox, EntityMessageDialog entityMessageDialog, Component component, String title) {
		boolean isSelected = true;
		// The combo's selected item is cast, so it must be a ManagedObject or null.
		ManagedObject managedObject = (ManagedObject) jMoComboBox.getSelectedItem();
		if (managedObject == null) {
			JOptionPane.showMessageDialog(component, ATRResource.getString(entityMessageDialog.getMessage()), title,
					entityMessageDialog.getMessageType());
			isSelected = false;
		}
		return isSelected;
	}

	/**
	 * check Portfolio selection
	 * 
	 * @param selectionHandler
	 *            selectionHandler
	 * @param component
	 *            component reference needed to show message
	 * @param title
	 *            message title
	 * @return true if an entity is selected, false otherwise
	 */
	public static boolean validatePortfolio(MoSelectionHandler selectionHandler, Component component, String title) {
		// The type given here sets which kind of last selection the handler is asked for.
		EntityMessageDialog emd = new EntityMessageDialog(PortfolioType.INSTANCE, "select.Portfolio", JOptionPane.INFORMATION_MESSAGE);
		return validate(selectionHandler, emd, component, title);
	}

	/**
	 * check PortfolioConfig selection
	 * 
	 * @param selectionHandler
	 *            selectionHandler
	 * @param component
	 *            component reference needed to show message
	 * @param title
	 *            message title
	 * @return true if an entity is selected, false otherwise
	 */
	public static boolean validatePortfolioConfig(MoSelectionHandler selectionHandler, Component component, String title) {
		EntityMessageDialog emd = new EntityMessageDialog(TPortfConfigType.INSTANCE, "PurgeIFrame.dialog.config.msg",
				JOptionPane.INFORMATION_MESSAGE);
		return validate(selectionHandler, emd, component, title);
	}

	/**
	 * check DImport selection
	 * 
	 * @param selectionHandler
	 *            selectionHandler
	 * @param component
	 *            component reference needed to show message
	 * @param title
	 *            message title
	 * @return true if an entity is selected, false otherwise
	 */
	public static boolean validateDImport(MoSelectionHandler selectionHandler, Component component, String title) {
		EntityMessageDialog emd = new EntityMessageDialog(DIStreamType.INSTANCE, "select.importStream", JOptionPane.INFORMATION_MESSAGE);
		return validate(selectionHandler, emd, component, title);
	}

	/**
	 * check instrument selection
	 * 
	 * @param instrumentCombo
	 *            instrumentCombo
	 * @param component
	 *            component reference needed to show message
	 * @param title
	 *            message title
	 * @return true if an entity is selected, false otherwise
	 */
	public static boolean validateInstrument(JMoFilterableCombo instrumentCombo, Component component, String title) {
		// The object type is null because the combo overloads never read it.
		EntityMessageDialog emd = new EntityMessageDialog(null, "NoInstrumentSelected", JOptionPane.INFORMATION_MESSAGE);
		return validate(instrumentCombo, emd, component, title);
	}

	/**
	 * check DataProvider selection
	 * 
	 * @param dataProviderCombo
	 *            dataProviderCombo
	 * @param component
	 *            component reference needed to show message
	 * @param title
	 *            message title
	 * @return true if an entity is selected, false otherwise
	 */
	public static boolean validateDataProvider(JMoComboBox dataProviderCombo, Component component, String title) {
		// The object type is null because the combo overload never reads it.
		EntityMessageDialog emd = new EntityMessageDialog(null, "NoDataProviderSelected", JOptionPane.INFORMATION_MESSAGE);
		return validate(dataProviderCombo, emd, component, title);
	}

	/**
	 * check currency selection
	 * 
	 * @param currencyCombo
	 *            currencyCombo
	 * @param component
	 *            component reference needed to show message
	 * @param title
	 *            message title
	 * @return true if an entity is selected, false otherwise
	 */
	public static boolean validateCurrency(JMoComboBox currencyCombo, Component component, String title) {
		// The object type is null because the combo overload never reads it.
		EntityMessageDialog emd = new EntityMessageDialog(null, "NoCurrencySelected", JOptionPane.INFORMATION_MESSAGE);
		return validate(currencyCombo, emd, component, title);
	}

}
