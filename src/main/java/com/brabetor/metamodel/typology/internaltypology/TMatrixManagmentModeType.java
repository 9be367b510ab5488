/*
 * Declares the two-row typology of matrix management modes, calculated (1) and loaded (2), with
 * both row objects kept as constants whose external codes contain a dot.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Matrix saving modes
 */
public class TMatrixManagmentModeType {

	/**
	 * These compile-time constants can sit above builder because the compiler inlines them. The
	 * rows that use them are still created after builder is set.
	 */
	public final static int MATRIX_CALCULATED_MODE_ID = 1;
	public final static int MATRIX_LOADED_MODE_ID = 2;

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TMatrixManagmentMode", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final MoTInternalTypology MO_MATRIX_CALCULATED_MODE = new MoTInternalTypology(builder, MATRIX_CALCULATED_MODE_ID, "calculated.mode");
	public static final MoTInternalTypology MO_MATRIX_LOADED_MODE = new MoTInternalTypology(builder, MATRIX_LOADED_MODE_ID, "loaded.mode");
}
