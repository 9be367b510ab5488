/*
 * Defines the language table for statuses, keyed by status id and language code, and fills it at
 * class load with an English and a French name for each status id. Each row is a MoTStatusLgType
 * that sets its three fields and registers itself with the builder. The key fields are declared
 * above the static block because static initialisers run in order, and addKey and
 * createIndexFromPk use them.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TStatusLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TStatusLg").setTableName("T_STATUS_LG");

	public final static ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Links to TStatusType.INSTANCE; by Java's rules, reading that field first initialises
	 * TStatusType if it is not yet initialised.
	 */
	public final static LinkField STATUS_ID = FieldFactory.init(builder, "id", "STATUS_ID")
			.asLink(TStatusType.INSTANCE);

	/**
	 * Part of the key, so it is non-null; it holds at most 3 characters.
	 */
	public final static StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
			.setNullAllowed(false).asString(3);

	public final static StringField NAME = FieldFactory.init(builder, "name", "NAME").asString();

	static {
		// Composite key of status id and language; each id appears once per language below. For
		// example, id 8 has one "en" row and one "fr" row.
		builder.addKey(STATUS_ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
		// Ids match the STATUS_* constants in TStatusType; ids 8 and 1002 both carry the name
		// "Running".
		new MoTStatusLgType(-1, "en", "-");
		new MoTStatusLgType(-1, "fr", "-");
		new MoTStatusLgType(1, "en", "Warning");
		new MoTStatusLgType(1, "fr", "Avertissement");
		new MoTStatusLgType(2, "en", "Inactive");
		new MoTStatusLgType(2, "fr", "Inactif");
		new MoTStatusLgType(3, "en", "Integrated");
		new MoTStatusLgType(3, "fr", "intégré");
		new MoTStatusLgType(4, "en", "Not integrated");
		new MoTStatusLgType(4, "fr", "Non intégré");		
		new MoTStatusLgType(7, "en", "Waiting");
		new MoTStatusLgType(7, "fr", "En attente");
		new MoTStatusLgType(8, "en", "Running");
		new MoTStatusLgType(8, "fr", "En cours");
		new MoTStatusLgType(9, "en", "Deleted");
		new MoTStatusLgType(9, "fr", "Supprimé");
		new MoTStatusLgType(10, "en", "Executed successfully");
		new MoTStatusLgType(10, "fr", "Executé avec succès");
		new MoTStatusLgType(11, "en", "Exit on error");
		new MoTStatusLgType(11, "fr", "Sortie sur erreur");
		new MoTStatusLgType(1001, "en", "To be started");
		new MoTStatusLgType(1001, "fr", "A démarrer");
		new MoTStatusLgType(1002, "en", "Running");
		new MoTStatusLgType(1002, "fr", "En cours");
		new MoTStatusLgType(1003, "en", "Executed");
		new MoTStatusLgType(1003, "fr", "Exécuté");
	}

	/**
	 * Each row adds itself to the builder in its constructor, so calling new is enough to register
	 * it; the static block keeps no reference to the instances.
	 */
	static class MoTStatusLgType extends WritableManagedObject {
		public MoTStatusLgType(int statusId, String languageIsoCode, String name) {
			super(INSTANCE);
			set(STATUS_ID, statusId);
			set(LANGUAGE_ISO_CODE, languageIsoCode);
			set(NAME, name);
			builder.add(this);
		}
	}
}
