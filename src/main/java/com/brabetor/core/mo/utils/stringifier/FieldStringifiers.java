/*
 * Attaches up to three stringifiers to a metamodel field, for the main value, the tooltip and the
 * description balloon. Each is stored as additional data on the field under its own key constant,
 * made once by TypeKeyInfoGenerator. Each register method writes through one key, and the matching
 * get method reads back through that same key.
 */
package com.brabetor.core.mo.utils.stringifier;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.MoStringifier;

public class FieldStringifiers {

	/**
	 * A register call and its get call must use the same constant, because that key is all that
	 * separates the main, tooltip and balloon stringifiers on one field.
	 */
	private static final KeyInfo<MoStringifier> STRINGIFIER_KEY = TypeKeyInfoGenerator.createKey();
	private static final KeyInfo<MoStringifier> TOOLTIP_STRINGIFIER_KEY = TypeKeyInfoGenerator.createKey();
	private static final KeyInfo<MoStringifier> DESCRIPTION_BALLOON_STRINGIFIER_KEY = TypeKeyInfoGenerator.createKey();

	public static MoStringifier getStringifier(Field field) {
		return STRINGIFIER_KEY.getAdditionalData(field);
	}

	public static void registerStringifier(Field field, MoStringifier stringifier) {
		field.registerAdditionalData(STRINGIFIER_KEY, stringifier);
	}

	public static MoStringifier getDescriptionBalloonStringifier(Field field) {
		return DESCRIPTION_BALLOON_STRINGIFIER_KEY.getAdditionalData(field);
	}

	public static void registerDescriptionBalloonStringifier(Field field, MoStringifier stringifier) {
		field.registerAdditionalData(DESCRIPTION_BALLOON_STRINGIFIER_KEY, stringifier);
	}

	public static MoStringifier getTooltipStringifier(Field field) {
		return TOOLTIP_STRINGIFIER_KEY.getAdditionalData(field);
	}

	public static void registerTooltipStringifier(Field field, MoStringifier stringifier) {
		field.registerAdditionalData(TOOLTIP_STRINGIFIER_KEY, stringifier);
	}
}
