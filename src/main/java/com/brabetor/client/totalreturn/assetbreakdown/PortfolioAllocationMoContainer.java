/*
 * Container that decides which portfolios belong to the currently selected asset breakdown setting
 * and edits that membership. A selection listener stores the setting, and a multi-selection clears
 * it. Membership is computed through AssetBreakdownMoUtils by comparing the key of the portfolio's
 * target setting with the key of the stored setting. Adding a portfolio replaces the link object
 * found for it with a new link keyed by setting ID and portfolio ID, and removing a portfolio
 * deletes that link.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingToPortfolioType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.List;

class PortfolioAllocationMoContainer implements MoContainer, MoSelectionListener {

	/**
	 * ManagedObjectSet
	 */
	private final MoSet moSet;
	
	/**
	 * selected mo
	 */
	private ManagedObject currentSetting;
	
	/**
	 * Constructor
	 * 
	 * @param moSet MoSet used as a resource
	 */
	PortfolioAllocationMoContainer(MoSet moSet) {
		this.moSet = moSet;
	}
	
	@Override
	public void moSelected(ManagedObject setting) {
		// A null setting makes contains return false for every portfolio.
		currentSetting = setting;
	}

	@Override
	public void mosSelected(ManagedObject[] mos) {
		// A multi-selection is treated like no selection at all.
		moSelected(null);
	}

	@Override
	public List<ManagedObject> getMos() {
		return null;
	}

	@Override
	public boolean isDisplayed(ManagedObject mo) {
		// Every portfolio is shown, whether it is assigned or not.
		return true;
	}

	@Override
	public boolean contains(ManagedObject ptf) {
		ManagedObject targetSetting = AssetBreakdownMoUtils.getTargetSetting(moSet, ptf);
		// Settings are compared by key rather than by object identity, and a missing setting on
		// either side means the portfolio is not contained.
		return targetSetting != null && currentSetting != null && targetSetting.getKey().equals(currentSetting.getKey());
	}

	@Override
	public void add(ManagedObject ptf) {
		// Any existing link for the portfolio is deleted before the new one is created, so adding
		// moves a portfolio from another setting instead of linking it twice.
		ManagedObject settingToPtfObject = AssetBreakdownMoUtils.getSettingToPtfObject(moSet, ptf);
		if (settingToPtfObject != null) {
			moSet.delete(settingToPtfObject.getKey());
		}
		
		// The link's key combines the selected setting's ID and the portfolio's ID, so a setting
		// must be selected when add is called.
		Key key = KeyBuilder.init(AssetBreakdownSettingToPortfolioType.INSTANCE)
			.set(AssetBreakdownSettingToPortfolioType.SETTING, currentSetting.get(AssetBreakdownSettingType.ID))
			.set(AssetBreakdownSettingToPortfolioType.PORTFOLIO, ptf.get(PortfolioType.ID))
			.getKey();
		moSet.create(key);
		
	}

	@Override
	public void remove(ManagedObject ptf) {
		ManagedObject settingToPtfObject = AssetBreakdownMoUtils.getSettingToPtfObject(moSet, ptf);
		if (settingToPtfObject == null) {
			// Removing a portfolio that has no link fails with an unchecked exception naming the
			// portfolio and the current setting.
			throw new RuntimeException("Portfolio " + ptf + " not assigned to " + currentSetting);
		}
		moSet.delete(settingToPtfObject.getKey());
	}

	@Override
	public boolean isEnabled(ManagedObject mo) {
		return true;
	}

}
