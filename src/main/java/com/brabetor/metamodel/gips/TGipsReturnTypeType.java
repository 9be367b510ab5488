/*
 * Defines the internal typology of return kinds, whose ID and EXT_CODE fields come from
 * InternalTypologyTypeBuilder, with two registered values: gross (0) and net (1).
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TGipsReturnTypeType {

	/**
	 * Maps the flag to an id, so true gives 1 (NET) and false gives 0 (GROSS). These ids differ
	 * from those in TSettingsReturnTypeType, where net is 1 and gross is 2.
	 */
	public static Integer getReturnTypeId(boolean isNet) {
		return isNet ? TGipsReturnTypeType.NET : TGipsReturnTypeType.GROSS;
	}

	private final static InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TGipsReturnType");
	public final static ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	public final static int GROSS = 0;
	public final static int NET = 1;

	public final static MoTInternalTypology MO_GROSS_RETURN = new MoTInternalTypology(builder, GROSS, "gross");
	public final static MoTInternalTypology MO_NET_RETURN = new MoTInternalTypology(builder, NET, "net");

}
