/*
 * Supplies the criteria for opening a results frame. Firm, return setting, reference slot and
 * currency ids come from whichever composite-and-setting object the selection handler last
 * reported. The end date is the calculation date fixed at construction. Because each id getter
 * queries the handler again, the ids follow the current selection rather than a snapshot taken
 * when the criteria were built.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.client.composites.gips.results.action.GipsResultsOpenFrameAction;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gips.CompositeAndSettingType;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.util.Date;

class SettingGipsResultCriteria implements GipsResultsOpenFrameAction.GipsResultCriteria {

	private final MoSelectionHandler selectionHandler;
	private final Date calculDate;

	SettingGipsResultCriteria(MoSelectionHandler selectionHandler, Date calculDate) {
		this.selectionHandler = selectionHandler;
		this.calculDate = calculDate;
	}

	public Integer getFirmId() {
		// With no selected object, each id getter returns null instead of failing, so callers must
		// accept null ids.
		ManagedObject settingMo = this.selectionHandler.getLastSelectedMo(CompositeAndSettingType.INSTANCE);
		if (settingMo == null)
			return null;
		return settingMo.get(CompositeAndSettingType.FIRM_ID);
	}

	public Integer getReturnSettingId() {
		ManagedObject settingMo = this.selectionHandler.getLastSelectedMo(CompositeAndSettingType.INSTANCE);
		if (settingMo == null)
			return null;
		return settingMo.get(CompositeAndSettingType.RETURN_SETTING_ID);
	}

	public Integer getReferenceSlotId() {
		ManagedObject settingMo = this.selectionHandler.getLastSelectedMo(CompositeAndSettingType.INSTANCE);
		if (settingMo == null)
			return null;
		return settingMo.get(CompositeAndSettingType.REFERENCE_SLOT_ID);
	}

	public Date getEndDate() {
		// Unlike the id getters, this value does not change with the selection.
		return calculDate;
	}

	public Integer getCurrencyId() {
		ManagedObject settingMo = this.selectionHandler.getLastSelectedMo(CompositeAndSettingType.INSTANCE);
		if (settingMo == null)
			return null;
		return settingMo.get(CompositeAndSettingType.CURRENCY_ID);
	}

}
