/*
 * Declares FOLDER_LG, which holds a folder's name per language and is keyed by folder id and
 * language code. The static block seeds English and French names for the eleven built-in folders
 * defined in FolderType. FolderType attaches this table after initialization to translate its NAME
 * field.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class FolderLgType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FolderLg").setTableName("FOLDER_LG");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The folder id links to FolderType, and the constants used by addLg below come from that
	 * class, so the ids here match the seeded folders there.
	 */
	public static final LinkField ID = FieldFactory.init(builder, "id","FOLDER_ID").asLink(FolderType.INSTANCE);
	/**
	 * Language codes hold at most three characters. Only "en" and "fr" are seeded.
	 */
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode","LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
	public static final StringField NAME = FieldFactory.init(builder, "name","NAME").asString(255);

	static {
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
		addLg(FolderType.GENERIC_RULES_ID, "Generic Rules", "Règles génériques");
		addLg(FolderType.TEMPLATES_ID, "Templates", "Modèles");
        addLg(FolderType.AA_COMPONENTS_ID, "Component", "Composant");
        addLg(FolderType.AA_TEMPLATE_ID, "Templates", "Modèles");
        addLg(FolderType.DATA_IMPORT_ID, "Import Stream", "Flux d'import");
        addLg(FolderType.INSTR_DATA_CHECK_RULE_ID, "Instrument Data Check Rules", "Régles de contrôles des instruments");
        addLg(FolderType.INSTRUMENT_CLASSIFICATION_ID, "Instrument Classification", "Classification instrument");
        addLg(FolderType.GROUP_CLASSIFICATION_ID, "Group", "Groupe");
        addLg(FolderType.FILTERING_AXIS_CLASSIFICATION_ID, "Filtering Axis", "Axe de filtrage");
        addLg(FolderType.PORTFOLIO_CLASSIFICATION_ID, "Portfolio Classification", "Classification portefeuille");
        addLg(FolderType.SHARE_CLASSIFICATION_ID, "Share Classification", "Classification part");
    }

    /**
     * The constructor sets the key and name, then adds the row to the builder, so creating an
     * instance is all it takes to seed it.
     */
    public static class MoFolderLgType extends WritableManagedObject {
        public MoFolderLgType(int id, String isoCode, String name) {
            super(INSTANCE);
            set(ID, id);
            set(NAME, name);
            set(LANGUAGE_ISO_CODE, isoCode);
            builder.add(this);
        }

    }

    /**
     * genericRulesId receives whichever folder id is passed, not only the generic-rules one. For
     * example, addLg(TEMPLATES_ID, "Templates", "Modèles") seeds (-2, "en", "Templates") and (-2,
     * "fr", "Modèles").
     */
    private static void addLg(int genericRulesId, String enLg, String frLg) {
        new MoFolderLgType(genericRulesId, "en", enLg);
        new MoFolderLgType(genericRulesId, "fr", frLg);
    }
}
