/*
 * Defines an internal typology of index weighting options with two entries, a default weight with
 * id -1 and a reporting weight with id 1. It maps a numeric id to the external code of the
 * matching entry.
 */
package com.brabetor.metamodel.assetAllocation.setting;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TIndexWeightingOptionType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TIndexWeightingOptionType");

	public static final ObjectType		INSTANCE			= builder.getObjectType();
	public static final IntegerField	ID					= builder.getIdField();
	public static final StringField		EXT_CODE			= builder.getExtCodeField();

	public static final int				DEFAULT				= -1;
	public static final int				REPORTING			= 1;

	/**
	 * Each entry is registered on the shared builder with its id and code, so the typology holds
	 * exactly these two values.
	 */
	public static final MoTInternalTypology	MO_WEIGHT			= new MoTInternalTypology(builder, DEFAULT, "WEIGHT");
	public static final MoTInternalTypology	MO_WEIGHT_REPORTING = new MoTInternalTypology(builder, REPORTING, "WEIGHT_REPORTING");

	/**
	 * Any id other than REPORTING falls back to the default entry. For example, 1 returns the
	 * WEIGHT_REPORTING entry's code, while -1 or 5 return the WEIGHT entry's code.
	 */
	public static String getIndexWeightingExtCodeFromId(Integer id) {
		if (IntegerUtils.equals(REPORTING, id)) {
			return MO_WEIGHT_REPORTING.getCode();
		} else {
			return MO_WEIGHT.getCode();
		}
	}

}
