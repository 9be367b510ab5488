/*
 * Defines the TReportType typology through one builder, which supplies the object type, its ID,
 * code and name fields and a companion language type. Static initializers run in source order, so
 * every public field is read from the builder before the static block seeds five fixed rows and
 * then adds an English and a French name for each of ids 1 to 4.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TReportTypeType {
	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TReportType",
			"T_REPORT_TYPE", "REPORT_TYPE_ID");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();

	public static final LgObjectType LG_INSTANCE = builder.createLgInstance(80);

	static {
		// Row -1 uses dashes for every value and passes one more string than rows 1 to 4. It gets
		// no addLgMo entries below.
		builder.addInitialMo(-1, "-", "-", "-");
		builder.addInitialMo(1, "GAMME_MENSUEL", "Gamme Mensuel");
		builder.addInitialMo(2, "GAMME_HEBDO", "Gamme Hebdomadaire");
		builder.addInitialMo(3, "DEDIE_MENSUEL", "Dédiés Mensuel");
		builder.addInitialMo(4, "DEDIE_HEBDO", "Dédiés Hebdomadaire");

		// Language names are added only after all rows exist. Each of ids 1 to 4 gets exactly one
		// "en" and one "fr" name.
		builder.addLgMo(1, "en", "Monthly Factsheet");
		builder.addLgMo(1, "fr", "Gamme Mensuel");
		builder.addLgMo(2, "en", "Weekly Factsheet");
		builder.addLgMo(2, "fr", "Gamme Hebdomadaire");
		builder.addLgMo(3, "en", "Monthly Institutional");
		builder.addLgMo(3, "fr", "Dédiés Mensuel");
		builder.addLgMo(4, "en", "Weekly Institutional");
		builder.addLgMo(4, "fr", "Dédiés Hebdomadaire");
	}

}
