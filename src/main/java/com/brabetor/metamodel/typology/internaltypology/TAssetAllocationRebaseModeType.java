/*
 * Declares the asset-allocation rebase-mode typology, with the two entries ROOT_LEVEL and
 * FIRST_LEVEL. Their ids stay private, so callers reach them through the MO_ constants.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TAssetAllocationRebaseModeType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TAssetAllocationRebaseMode");
	/** The ObjectType */
	public static final ObjectType INSTANCE = builder.getObjectType();
	/** The ID Field */
	public final static IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	/**
	 * The ids start at 1. The builder here gets no length argument, unlike the types that pass 40.
	 */
	private static final int ROOT_LEVEL = 1;
	private static final int FIRST_LEVEL = 2;
	
	public static final MoTInternalTypology MO_ROOT_LEVEL = new MoTInternalTypology(builder, ROOT_LEVEL, "ROOT_LEVEL");
	public static final MoTInternalTypology MO_FIRST_LEVEL = new MoTInternalTypology(builder, FIRST_LEVEL, "FIRST_LEVEL");
	
}
