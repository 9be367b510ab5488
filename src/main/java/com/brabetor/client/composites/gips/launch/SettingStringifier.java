/*
 * Builds the label of a row in the composite-and-setting hierarchy. A firm row shows only the
 * linked firm's name. A setting row shows its return setting, currency and reference slot joined
 * by " / ", and leaves out its firm and composite. Any other row shows the linked composite
 * through the code-and-name stringifier initialised with portfolio. Each part comes from a link
 * stringifier that resolves an id field of the row through the object set.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.client.components.composite.CompositeCodeNameStringifier;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gips.CompositeAndSettingType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.typology.TCurrencyType;

/**
 * Stringifier pour la lignes setting qui permet de supprimer l'entreprise et le composite du nom de la ligne si elle
 * figure déjà dans la hiérarchie
 */
public class SettingStringifier implements MoStringifier {

	private final MoStringifier firmStringifier;
	private final MoStringifier compositeStringifier = new MoLinkStringifier(CompositeAndSettingType.COMPOSITE_ID,
			CompositeCodeNameStringifier.initWithPortfolio());

	private final MoStringifier ccyStringifier;
	private final MoStringifier refSlotStringifier;
	private final MoStringifier compositeReturnSettingStringifier;

	private static final String SEPARATOR = " / ";

	/**
	 * Each link stringifier pairs an id field of the row with the type stringifier of the object
	 * that id points to.
	 */
	SettingStringifier() {
		this.firmStringifier = new MoLinkStringifier(CompositeAndSettingType.FIRM_ID,
				TypeStringifiers.getStringifier(GipsFirmType.INSTANCE));
		this.ccyStringifier = new MoLinkStringifier(CompositeAndSettingType.CURRENCY_ID, TypeStringifiers.getStringifier(TCurrencyType.INSTANCE));
		this.refSlotStringifier = new MoLinkStringifier(CompositeAndSettingType.REFERENCE_SLOT_ID, TypeStringifiers.getStringifier(TConfigReferenceTypeType.INSTANCE));
		this.compositeReturnSettingStringifier = new MoLinkStringifier(CompositeAndSettingType.RETURN_SETTING_ID, TypeStringifiers.getStringifier(CompositeReturnSettingType.INSTANCE));
	}

	public String toString(ManagedObject compositeAndSettingMo, ReadOnlyMoSet moSet) {
		// The firm test runs first, so a firm row is never formatted as a setting or a composite.
		if (CompositeAndSettingType.isFirmMo(compositeAndSettingMo)) {
			return firmStringifier.toString(compositeAndSettingMo, moSet);
		}
		// Boolean.TRUE.equals treats a null flag as false, so a row without the flag gets the
		// composite label. A setting row yields text of the form "returnSetting / currency /
		// slot".
		if (Boolean.TRUE.equals(compositeAndSettingMo.get(CompositeAndSettingType.IS_SETTING))) {
			return compositeReturnSettingStringifier.toString(compositeAndSettingMo, moSet) + SEPARATOR
					+ ccyStringifier.toString(compositeAndSettingMo, moSet) + SEPARATOR
					+ refSlotStringifier.toString(compositeAndSettingMo, moSet) ;

		}
		return compositeStringifier.toString(compositeAndSettingMo, moSet);
	}

}
