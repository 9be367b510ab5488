/*
 * Abstract base for the instrument-data filter panels. Subclasses supply the loading, the date
 * check and the clearing of criteria, and this class wires them to a Clear button and a View
 * button. A View click runs the date check, then functor.startLoad, loadInstrData and
 * functor.view, in that order. reset empties the moSet for the key object type and drops both
 * cached lists, so initDataProviderIds rebuilds the provider ids on its next call.
 */
package com.brabetor.client.datamgt.instrument.instrData;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.resources.IconsResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class AbstractInstrDataFilterPanel extends JPanel {

	/**
	 * Callbacks that the View button invokes just before and just after loadInstrData.
	 */
	public interface InstrDataFunctor {
		
		void startLoad();
		
		void view();
	}
	
	/**
	 * Supplies the object type that reset clears and the data-provider field used in
	 * getDataProviderConstraint.
	 */
	final InstrDataKeyFields keyFields;

	final MoSet moSet;

	final MoSelectionHandler selectionHandler;

	final MoAccess moAccess;

	final MoDescriptionHandler descriptionHandler;

	/**
	 * Null until initDataProviderIds fills it; it then stays cached until reset sets it back to
	 * null.
	 */
	List<Integer> dataProviderIds;
	
	/**
	 * Keys for which missing instrument data were created
	 */
	List<InstrDataKey> createdMissingInstrDataKeys;
	
	abstract void loadInstrData();
	
	abstract boolean checkDates();
	
	protected abstract void clearSelectionFromCriteria();
	
	AbstractInstrDataFilterPanel(InstrDataKeyFields keyFields, MoSet moSet, MoSelectionHandler selectionHandler,
			MoAccess moAccess) {
		this.keyFields = keyFields;
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.moAccess = moAccess;
		this.descriptionHandler = moAccess.getDescriptionHandler();
	}
	
	/**
	 * Returns null after reset, until something assigns the field again.
	 */
	List<InstrDataKey> getCreatedMissingInstrDataKeys() {
		return createdMissingInstrDataKeys;
	}
	
	JButton createClearButton(String typeFilter) {
		JButton button = new JButton(ATRResource.getString("Clear"), IconsResource.getImageIcon("clear.icon"));
		button.setName("clear" + typeFilter);
		button.setEnabled(true);
		button.addActionListener((e) -> {
				clearSelectionFromCriteria();
		});
		return button;
	}

	JButton createViewButton(InstrDataFunctor functor, String filterName) {
		JButton viewDateButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
		viewDateButton.setName("view" + filterName);
		// Created disabled, so it reacts to clicks only once it is enabled.
		viewDateButton.setEnabled(false);
		viewDateButton.addActionListener((e) -> {
			// If checkDates returns false, neither the functor nor loadInstrData runs.
			if (checkDates()) {
				functor.startLoad();
				loadInstrData();
				functor.view();
			}
		});
		return viewDateButton;
	}
	
	void reset() {
		moSet.reset(new ObjectType[] { keyFields.getObjectType() }, Collections.emptyList());
		createdMissingInstrDataKeys = null;
		dataProviderIds = null;
	}

	/**
	 * Unlike initDataProviderIds, this method calls get on selectedDataProvider directly, so it
	 * must be non-null.
	 */
	Constraint getDataProviderConstraint(ManagedObject selectedDataProvider) {
		return Constraints.equal(keyFields.getDataProvider(), selectedDataProvider.get(TDataProviderType.ID));
	}
	
	/**
	 * Builds the list only on the first call after construction or reset; later calls with a
	 * different selection leave it unchanged.
	 */
	void initDataProviderIds(ManagedObject selectedDataProvider) {
		if (dataProviderIds == null) {
			dataProviderIds = new ArrayList<>();
			Integer selectedDataProviderId = null;
			if (selectedDataProvider != null) {
				selectedDataProviderId = selectedDataProvider.get(TDataProviderType.ID);
			}
			// Only providers that pass the not-source-setting filter are considered. For example,
			// with providers 1, 2 and 3 and provider 2 selected, the list is [2]; with no
			// selection it is [1, 2, 3]; and if the selected provider is filtered out, the list
			// stays empty.
			for (ManagedObject dataProvider : moSet.getAll(TDataProviderType.INSTANCE, TDataProviderType.getNotSourceSettingMoFilter())) {
				Integer dataProviderId = dataProvider.get(TDataProviderType.ID);
				if (selectedDataProviderId != null) {
					// The Integer is unboxed here, so ids are compared by value rather than by
					// reference.
					if (selectedDataProviderId == dataProviderId.intValue()) {
						dataProviderIds.add(dataProviderId);
					}
				} else {
					dataProviderIds.add(dataProviderId);
				}
			}
		}
	}
	
}
