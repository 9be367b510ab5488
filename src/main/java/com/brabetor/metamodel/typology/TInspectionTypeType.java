/*
 * Defines the inspection type typology and its language table, seeding an undefined row with id -1
 * and four inspection kinds with ids 1 to 4. The builder comes first because every other field
 * reads from it. LG_INSTANCE and the MO_ constants must exist before the static block, because
 * their getId() supplies the key for each French and English label.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TInspectionTypeType {

	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TInspectionType", "T_INSPECTION_TYPE", "INSPECTION_TYPE_ID", true,
			true, TypologyTypeBuilder.initCodeNameLength(20, 40));

	public final static ObjectType INSTANCE = builder.getObjectType();

	public final static IntegerField ID = builder.getIdField();

	public final static StringField EXT_CODE = builder.getExtCodeField();

	public final static StringField EXT_NAME = builder.getExtNameField();

	/**
	 * Created here, ahead of the static block, because every addLgMo call below adds a row to this
	 * language type.
	 */
	public final static LgObjectType LG_INSTANCE = builder.createLgInstance(255);

	/**
	 * The ids are literals, and each constant keeps its row so the labels below refer to it
	 * through getId() instead of repeating the number.
	 */
	public static final MoTTypoType MO_UNDEFINED_TYPE = builder.addInitialMo(-1, "-", "-");

	public static final MoTTypoType MO_ASSIGNMENT_CLASSIF = builder.addInitialMo(1, "ASSIGNMENT_CLASSIF", "Assignment classification inspection");

	public static final MoTTypoType MO_INTRINSIC_CLASSIF = builder.addInitialMo(2, "INTRINSIC_CLASSIF", "Intrinsic classification inspection");

	public static final MoTTypoType MO_YIELD_CURVE = builder.addInitialMo(3, "YIELD_CURVE", "Yield curve inspection");

	public static final MoTTypoType MO_CHECK = builder.addInitialMo(4, "CHECK", "Check");

	static {
		builder.addLgMo(MO_UNDEFINED_TYPE.getId(), "fr", "-");
		builder.addLgMo(MO_UNDEFINED_TYPE.getId(), "en", "-");
		builder.addLgMo(MO_ASSIGNMENT_CLASSIF.getId(), "fr", "Contrôle d'affectation à la segmentation ");
		builder.addLgMo(MO_ASSIGNMENT_CLASSIF.getId(), "en", "Assignment classification inspection");
		builder.addLgMo(MO_INTRINSIC_CLASSIF.getId(), "fr", "Contrôle intrinsèque de la segmentation");
		builder.addLgMo(MO_INTRINSIC_CLASSIF.getId(), "en", "Intrinsic classification inspection");
		builder.addLgMo(MO_YIELD_CURVE.getId(), "fr", "Contrôle de la génération des courbes de taux");
		builder.addLgMo(MO_YIELD_CURVE.getId(), "en", "Yield curve inspection");
		builder.addLgMo(MO_CHECK.getId(), "fr", "Contrôles");
		builder.addLgMo(MO_CHECK.getId(), "en", "Check");
	}
}
