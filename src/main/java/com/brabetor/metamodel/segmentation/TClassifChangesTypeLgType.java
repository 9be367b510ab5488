/*
 * Holds, in memory only, the English and French names of the change kinds defined in
 * TClassifChangesTypeType, keyed by language code and change id. The static block builds one row
 * object per id and language. Each row's constructor adds itself to the shared builder, so the
 * content is fixed once the class has initialised.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TClassifChangesTypeLgType {
	// ----------------------------------------------------------------------------
	// Description of object type
	// ----------------------------------------------------------------------------
	private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("TClassifChangesTypeLg").setNotInDatabase();

	public final static ObjectType INSTANCE = builder.getObjectType();

	/**
	 * ID is declared as a link to the change-kind type, while the row constructor fills it from a
	 * plain int such as 1 or 9.
	 */
	public final static LinkField ID = FieldFactory.init(builder, "id", "ID").asLink(TClassifChangesTypeType.INSTANCE);

	/**
	 * The ISO code takes at most 3 characters, is non-null and is the first of the two key fields.
	 */
	public final static StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false)
			.asString(3);

	public final static StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(40);

	static {
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.addKey(ID);

		// Rows are created only after the fields and keys above exist, because each constructor
		// sets those fields. Ids 1 through 9 each get an "en" row and a "fr" row.
		new MoClassifChangesLgType(1, "en", "Group characteristic"); 
		new MoClassifChangesLgType(1, "fr", "Caractéristique de la poche");
		new MoClassifChangesLgType(2, "en", "Translation");
		new MoClassifChangesLgType(2, "fr", "Traduction");
		new MoClassifChangesLgType(3, "en", "Modification of Groups Hierarchy");
		new MoClassifChangesLgType(3, "fr", "Modification de la hiérarchie des poches");
		new MoClassifChangesLgType(4, "en", "Modification of Category Values");
		new MoClassifChangesLgType(4, "fr", "Modification de valeurs de typologie");
		new MoClassifChangesLgType(5, "en", "Group creation");
		new MoClassifChangesLgType(5, "fr", "Création de la poche");
		new MoClassifChangesLgType(6, "en", "Group deletion");
		new MoClassifChangesLgType(6, "fr", "Suppression de la poche");
		new MoClassifChangesLgType(7, "en", "Modification of a Special Group");
		new MoClassifChangesLgType(7, "fr", "Modification d'une poche spéciale");
		new MoClassifChangesLgType(8, "en", "Classification translation");
		new MoClassifChangesLgType(8, "fr", "Traduction de segmentation");
		new MoClassifChangesLgType(9, "en", "Modification of a Time Line");
		new MoClassifChangesLgType(9, "fr", "Modification d'une période de validité"); 
	}

	static class MoClassifChangesLgType extends WritableManagedObject {

		MoClassifChangesLgType(int id, String isoCode, String name) {
			super(INSTANCE);
			this.set(ID, id);
			this.set(LANGUAGE_ISO_CODE, isoCode);
			this.set(NAME, name);
			// Adding to the builder inside the constructor means creating a row is enough to
			// register it. The static block keeps no reference to the objects it creates.
			builder.add(this);
		}
	}

}
