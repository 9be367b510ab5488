/*
 * Copies the last selected period setting into a new one with a fresh id. The copy's name and code
 * get a "(n)" suffix when the plain value is already taken, and it reuses the original's
 * end-of-week day. Each frequency association of the original is recreated under the new id, and
 * the copy is then force-selected. The action is enabled only while a period setting is selected.
 */
package com.brabetor.client.datamgt.period.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.period.PeriodSettingAssocType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class DuplicatePeriodSettingAction extends MoAction {

	private static final ImageIcon DUPLICATE_PERIOD_SETTING_ICON = IconsResource.getImageIcon("copy.icon");
	private final MoSet moSet;
	private final MoAccess moAccess;

	public DuplicatePeriodSettingAction(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
		super(PeriodSettingType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
		this.moSet = moSet;
		this.moAccess = moAccess;
		String label = ATRResource.getString("period.setting.duplicate");
		putValue(Action.SHORT_DESCRIPTION, label);
		putValue(Action.LONG_DESCRIPTION, label);
		putValue(Action.SMALL_ICON, DUPLICATE_PERIOD_SETTING_ICON);
	}

	@Override
	public void actionPerformed() {
		ManagedObject selectedPeriodSettingMo = selectionHandler.getLastSelectedMo(PeriodSettingType.INSTANCE);

		if (selectedPeriodSettingMo != null) {
			Integer nextId = moAccess.getNextId(PeriodSettingType.INSTANCE);

			Key key = KeyBuilder.createSingle(PeriodSettingType.INSTANCE, nextId);
			moSet.create(key);

			String name = postfixIfNeeded(selectedPeriodSettingMo, PeriodSettingType.EXT_NAME, 0);
			String code = postfixIfNeeded(selectedPeriodSettingMo, PeriodSettingType.EXT_CODE, 0);

			moSet.update(key, PeriodSettingType.EXT_NAME, name);
			moSet.update(key, PeriodSettingType.EXT_CODE, code);
			moSet.update(key, PeriodSettingType.END_OF_WEEK_DAY, selectedPeriodSettingMo.get(PeriodSettingType.END_OF_WEEK_DAY));

			// Associations are found by the original's id. Each new key keeps the original
			// end-of-period and frequency ids but uses nextId, so both settings end up with the
			// same links.
			MoList periodAssocMos = moSet.find(PeriodSettingAssocType.INSTANCE, PeriodSettingAssocType.PERIOD_SETTING_ID,
					selectedPeriodSettingMo.get(PeriodSettingType.ID));

			for (ManagedObject periodAssocMo : periodAssocMos) {

				Key assocKey = KeyBuilder.init(PeriodSettingAssocType.INSTANCE).set(PeriodSettingAssocType.PERIOD_SETTING_ID, nextId)
						.set(PeriodSettingAssocType.END_OF_PERIOD_ID, periodAssocMo.get(PeriodSettingAssocType.END_OF_PERIOD_ID))
						.set(PeriodSettingAssocType.FREQUENCY_ID, periodAssocMo.get(PeriodSettingAssocType.FREQUENCY_ID)).getKey();

				moSet.create(assocKey);
			}

			// The new object is looked up by its key only after all creates have run, and
			// force-selecting it moves the selection from the original to the copy.
			ManagedObject duplicateMo = moSet.findMo(key);
			selectionHandler.forceSelect(duplicateMo);

		}
	}

	protected boolean specificallyEnabled() {
		return selectionHandler.getLastSelectedMo(PeriodSettingType.INSTANCE) != null;
	}

	/**
	 * Tries the plain value first, then value(1), value(2) and so on, recursing with i+1 while
	 * hasObjects finds a period setting with that value. It returns the first value not in use.
	 * Example: copying "Weekly" when "Weekly" and "Weekly(1)" exist yields "Weekly(2)". Name and
	 * code are numbered independently, so they can get different suffixes.
	 */
	private String postfixIfNeeded(ManagedObject periodSettingMo, StringField field, int i) {
		String fieldValue = periodSettingMo.get(field);
		if (moSet.hasObjects(PeriodSettingType.INSTANCE, field, (i == 0) ? fieldValue : fieldValue + "(" + i + ")")) {
			i++;
			return postfixIfNeeded(periodSettingMo, field, i);
		}

		return (i == 0) ? fieldValue : fieldValue + "(" + i + ")";
	}

}
