/*
 * Defines the inspection status typology with four seeded statuses (default, info, warning and
 * error) and creates its language table through the same builder. Field initializers run in
 * textual order, so the builder, then LG_INSTANCE, then each MO_ constant exist before the static
 * block adds a French and an English label for every status.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TInspectionStatusType {

	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TInspectionStatus", "T_INSPECTION_STATUS", "INSPECTION_STATUS_ID", true, true,
			TypologyTypeBuilder.initCodeNameLength(20, 40));

	public final static ObjectType INSTANCE = builder.getObjectType();

	public final static IntegerField ID = builder.getIdField();

	public final static StringField EXT_CODE = builder.getExtCodeField();

	public final static StringField EXT_NAME = builder.getExtNameField();

	/**
	 * Must be created before the static block, because each addLgMo call there adds a row to this
	 * language type.
	 */
	public final static LgObjectType LG_INSTANCE = builder.createLgInstanceWithId("INSPECTION_TYPE_ID", 80);

	public static final int DEFAULT_STATUS_ID = -1;

	public static final int INFO_STATUS_ID = 1;

	public static final int WARNING_STATUS_ID = 2;

	public static final int ERROR_STATUS_ID = 3;

	/**
	 * Each addInitialMo returns the created row, which is kept so the static block can take its id
	 * for the label rows.
	 */
	public static final MoTTypoType MO_DEFAULT = builder.addInitialMo(DEFAULT_STATUS_ID, "-", "-");

	public static final MoTTypoType MO_INFO = builder.addInitialMo(INFO_STATUS_ID, "INFO", "Info");

	public static final MoTTypoType MO_WARNING = builder.addInitialMo(WARNING_STATUS_ID, "WARN", "Warning");

	public static final MoTTypoType MO_ERROR = builder.addInitialMo(ERROR_STATUS_ID, "ERROR", "Error");

	static {
		builder.addLgMo(MO_DEFAULT.getId(), "fr", "-");
		builder.addLgMo(MO_DEFAULT.getId(), "en", "-");
		builder.addLgMo(MO_INFO.getId(), "fr", "Information");
		builder.addLgMo(MO_INFO.getId(), "en", "Information");
		builder.addLgMo(MO_WARNING.getId(), "fr", "Avertissement");
		builder.addLgMo(MO_WARNING.getId(), "en", "Warning");
		builder.addLgMo(MO_ERROR.getId(), "fr", "Erreur");
		builder.addLgMo(MO_ERROR.getId(), "en", "Error");
	}
}
