/*
 * Sets up the table-type typology. One builder supplies the object type, the id, code and name
 * fields, and a language companion. The static block registers eleven rows with ids -3 to 7, plus
 * English and French labels. Int constants name most of those ids for use by other code.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TTableTypeType {

	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TTableType",
			"T_TABLE_TYPE", "TABLE_TYPE_ID", true, true, TypologyTypeBuilder.initCodeNameLength(40, 80));

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();

	/**
	 * TTableTypeLgType exposes this companion's object type as its INSTANCE.
	 */
	public static final LgObjectType LG_INSTANCE = builder.createLgInstance(255);

	static {
		builder.addInitialMo(-3, "GIPS", "TABLE DE GIPS");
		builder.addInitialMo(-2, "ATTRIB", "TABLE D'ATTRIB");
		// Row -1 is the only row given a third text argument, and the only one with no language
		// labels below. DEFAULT names it.
		builder.addInitialMo(-1, "-", "-", "-");
		builder.addInitialMo(0, "TECHNIQUE", "TABLE DE TECHNIQUE");
		builder.addInitialMo(1, "TYPOLOGIE", "TABLE DE TYPOLOGIES");
		builder.addInitialMo(2, "ENTITE", "TABLE DE CARACTERITIQUES D'UNE ENTITE FONCTIONNELLE");
		builder.addInitialMo(3, "HISTORIQUE", "TABLE DE FAIT STOCKANT UN HISTORIQUE DE VALEURS");
		builder.addInitialMo(4, "SEGMENTATION", "TABLE DE SEGMENTATION");
		builder.addInitialMo(5,  "VUE", "VUE DE DENORMALISATION DES CARACTERISTIQUES D'ENTITES");
		builder.addInitialMo(6, "OPTIM", "TABLE DE DENORMALISATION DES CARAC D'ENTITES INSTR ET PORTF");
		builder.addInitialMo(7, "TYPO_LG", "TYPOLOGIE TRADUITE");

		// Labels come English first, then French, for every row except -1.
		builder.addLgMo(-3, "en", "GIPS TABLE");
		builder.addLgMo(-3, "fr", "TABLE DE GIPS");
		builder.addLgMo(-2, "en", "ATTRIB TABLE");
		builder.addLgMo(-2, "fr", "TABLE D'ATTRIB");
		builder.addLgMo(0, "en", "TECHNICAL TABLE");
		builder.addLgMo(0, "fr", "TABLE DE TECHNIQUE");
		builder.addLgMo(1, "en", "TYPOLOGIES TABLE");
		builder.addLgMo(1, "fr", "TABLE DE TYPOLOGIES");
		builder.addLgMo(2, "en", "FUNCTIONAL ENTITY CHARACTERISTICS TABLE");
		builder.addLgMo(2, "fr", "TABLE DE CARACTERITIQUES D'UNE ENTITE FONCTIONNELLE");
		builder.addLgMo(3, "en", "HISTORIC VALUES TABLE");
		builder.addLgMo(3, "fr", "TABLE DE FAIT STOCKANT UN HISTORIQUE DE VALEURS");
		builder.addLgMo(4, "en", "CLASSIFICATIONS TABLE");
		builder.addLgMo(4, "fr", "TABLE DE SEGMENTATION");
		builder.addLgMo(5,  "en", "ENTITY CHARACTERISTICS DENORMALISATION VIEW");
		builder.addLgMo(5,  "fr", "VUE DE DENORMALISATION DES CARACTERISTIQUES D'ENTITES");
		builder.addLgMo(6, "en", "INSTR & PORTF ENTITY CHARACS DENORMALISATION TABLE");
		builder.addLgMo(6, "fr", "TABLE DE DENORMALISATION DES CARAC D'ENTITES INSTR ET PORTF");
		builder.addLgMo(7, "en", "TRANSLATED CATEGORY");
		builder.addLgMo(7, "fr", "TYPOLOGIE TRADUITE");
	}

	/**
	 * No constant is declared for -3. TYPO_LG sits out of numeric order, but its value 7 matches
	 * the row registered above.
	 */
	public static final int ATTRIB = -2;
	public static final int DEFAULT = -1;
	public static final int TECHNIQUE = 0;
	public static final int TYPOLOGIE = 1;
	public static final int TYPO_LG = 7;
	public static final int ENTITE = 2;
	public static final int HISTORIQUE = 3;
	public static final int SEGMENTATION = 4;
	public static final int VUE = 5;
	public static final int OPTIM = 6;

}
