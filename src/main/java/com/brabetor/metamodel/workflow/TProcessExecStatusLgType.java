/*
 * Holds the translated labels of the process execution statuses. Each row is keyed by a status id
 * and a language code. The static block seeds a French and an English label for every status id
 * from -1 to 7. TProcessExecStatusType attaches this type as its translation table after
 * initialization, using NAME as the translated column.
 */
package com.brabetor.metamodel.workflow;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * MO des libellés traduits des statuts d'exécutions de processus.
 */
public class TProcessExecStatusLgType {

	/**
	 * Shared by the field initializers, the static blocks and the row class.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TProcessExecStatusLg").setTableName("T_PROCESS_EXEC_STATUS_LG");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Links to the status type, so referencing it here starts that type's initialization.
	 */
	public static final LinkField ID = init(builder, "id", "ID").asLink(TProcessExecStatusType.INSTANCE);

	public static final StringField LANGUAGE_ISO_CODE = init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

	public static final StringField NAME = init(builder, "name", "CONTROL_STATUS_NAME").asString(255);

	static {
		// The composite key (status id, language) allows exactly one label per language for each
		// status.
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);

		builder.createIndexFromPk();
	}

	public static class MoTProcessExecStatusLgType extends WritableManagedObject {
		/**
		 * The int id is autoboxed when stored in the link field.
		 */
		public MoTProcessExecStatusLgType(final int id, final String name, String lang) {
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);
			set(LANGUAGE_ISO_CODE, lang);
			builder.add(this);
		}
	}

	static {
		// 16 rows are created, two per status id: -1, then 1 through 7. Each id must exist in
		// TProcessExecStatusType.
		new MoTProcessExecStatusLgType(-1, "-", "fr");
		new MoTProcessExecStatusLgType(-1, "-", "en");
		new MoTProcessExecStatusLgType(1, "En attente", "fr");
		new MoTProcessExecStatusLgType(1, "Pending", "en");
		new MoTProcessExecStatusLgType(2, "En cours", "fr");
		new MoTProcessExecStatusLgType(2, "On going", "en");
		new MoTProcessExecStatusLgType(3, "Annulé", "fr");
		new MoTProcessExecStatusLgType(3, "Canceled", "en");
		new MoTProcessExecStatusLgType(4, "A valider", "fr");
		new MoTProcessExecStatusLgType(4, "To be validated", "en");
		new MoTProcessExecStatusLgType(5, "Validé", "fr");
		new MoTProcessExecStatusLgType(5, "Validated", "en");
		new MoTProcessExecStatusLgType(6, "Bloqué", "fr");
		new MoTProcessExecStatusLgType(6, "Blocked", "en");
		new MoTProcessExecStatusLgType(7, "Rien à faire", "fr");
		new MoTProcessExecStatusLgType(7, "Nothing to do", "en");
	}
}
