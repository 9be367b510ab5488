/*
 * Declares the FOLDER table: named folders with an optional parent folder and a soft-linked folder
 * type. It also seeds eleven built-in folders with fixed negative ids. The static block sets the
 * id key, makes NAME the naming field, registers the functional key and defers the FolderLgType
 * translation hookup to post-initialization.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.TFolderTypeType;

public class FolderType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Folder").setTableName("FOLDER");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "FOLDER_ID").setNullAllowed(false).asInteger();
    public static final StringField NAME = FieldFactory.init(builder, "name", "FOLDER_NAME").setNullAllowed(false).asString(40);
    /**
     * Self-link to this same type, which lets folders nest. The seeded folders leave it unset.
     */
    public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true)
        .asLink(FolderType.INSTANCE);
    /**
     * Type defaults to 0 when not given. It is a soft link to the folder type typology.
     */
    public static final LinkField TYPE_ID = FieldFactory.init(builder, "typeId", "TYPE_ID").setNullAllowed(false)
        .setDefaultValue(0).asSoftLink(TFolderTypeType.INSTANCE);

    /**
     * These negative ids are fixed, and FolderLgType reuses them to seed translated names for the
     * same folders.
     */
    public final static int GENERIC_RULES_ID = -1;
    public final static int TEMPLATES_ID = -2;
    public final static int AA_COMPONENTS_ID = -3;
    public final static int AA_TEMPLATE_ID = -4;
    public final static int DATA_IMPORT_ID = -5;
    public final static int INSTR_DATA_CHECK_RULE_ID = -6;
    public final static int INSTRUMENT_CLASSIFICATION_ID = -7;
    public final static int GROUP_CLASSIFICATION_ID = -8;
    public final static int FILTERING_AXIS_CLASSIFICATION_ID = -9;
    public final static int PORTFOLIO_CLASSIFICATION_ID = -10;
    public final static int SHARE_CLASSIFICATION_ID = -11;

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        TypeStringifiers.setNamingField(builder, NAME);
        // Wrapped in postInit instead of running now. The lambda uses FolderLgType.INSTANCE, and
        // FolderLgType's ID field links back to FolderType.INSTANCE.
        builder.postInit(() -> builder.createLg(FolderLgType.INSTANCE).translateName(FolderLgType.NAME));
        // Name, type and parent form the functional key. That is why the nine "DEFAULT" folders
        // below can coexist: with parent unset, their type ids 4 through 12 tell them apart.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME, TYPE_ID, PARENT_ID);
        // The third argument sets TYPE_ID. The two named folders share type 1 but have different
        // names.
        new MoFolderType(GENERIC_RULES_ID, "GENERIC RULES", 1);
        new MoFolderType(TEMPLATES_ID, "TEMPLATES", 1);
        new MoFolderType(AA_COMPONENTS_ID, "DEFAULT", 4);
        new MoFolderType(AA_TEMPLATE_ID, "DEFAULT", 5);
        new MoFolderType(DATA_IMPORT_ID, "DEFAULT", 6);
        new MoFolderType(INSTR_DATA_CHECK_RULE_ID, "DEFAULT", 7);
        new MoFolderType(INSTRUMENT_CLASSIFICATION_ID, "DEFAULT", 8);
        new MoFolderType(GROUP_CLASSIFICATION_ID, "DEFAULT", 9);
        new MoFolderType(FILTERING_AXIS_CLASSIFICATION_ID, "DEFAULT", 10);
        new MoFolderType(PORTFOLIO_CLASSIFICATION_ID, "DEFAULT", 11);
        new MoFolderType(SHARE_CLASSIFICATION_ID, "DEFAULT", 12);
    }

    private static class MoFolderType extends WritableManagedObject {
        private MoFolderType(int id, String name, int type) {
            super(INSTANCE);
            set(ID, id);
            set(NAME, name);
            set(TYPE_ID, type);
            builder.add(this);
        }
    }
}
