/*
 * Maps TECH_USER_PREFERENCE, a name and value store keyed by user, module and preference name.
 * Each user therefore keeps at most one value per name in each module, and writing the same name
 * again targets the same key. Values are unbounded strings, and the string constants sit beside
 * the columns as shared text for callers.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

@SuppressWarnings("serial")
public class TechUserPreferenceType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TechUserPreference").setTableName("TECH_USER_PREFERENCE").setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Declared non-null explicitly. As the third key column, it separates one preference from
     * another for the same user and module.
     */
    public static final StringField TECH_UPRE_NAME = FieldFactory.init(builder, "techUpreName", "TECH_UPRE_NAME").setNullAllowed(false).asString();

    public static final LinkField TECH_GUID = FieldFactory.init(builder, "techGuid", "TECH_GUID").asLink(TechUserType.INSTANCE);

    public static final LinkField TECH_BRABETOR_MODULE_ID = FieldFactory.init(builder, "techBrabetorModuleId", "TECH_BRABETOR_MODULE_ID").asLink(
            TechBrabetorModuleType.INSTANCE);

    public static final StringField TECH_UPRE_VALUE = FieldFactory.init(builder, "techUpreValue", "TECH_UPRE_VALUE").asString();
    
    /**
     * The Java name and the stored string differ: lookups through this constant use
     * INSTRUMENT_PRESENTATION.
     */
    public static final String INSTRUMENT_PREFERENCE = "INSTRUMENT_PRESENTATION";

    private static final String OLD_FAVORITES_FILTERING = "OLD_FAVORITES_FILTERING";

    private static final String FAVORITES_FILTERING_ON = "ON";

    private static final String FAVORITES_FILTERING_OFF = "OFF";
    
    public static final String FAVORITES_FILTERING_BY_PTF_GROUP = "FAVORITES_FILTERING_BY_PTF_GROUP";

    public static final String WHATSNEW_POPUP_SHOW = "WHATSNEW_POPUP_SHOW";
    
    public static final String WHATSNEW_POPUP_VERSION = "WHATSNEW_POPUP_VERSION";

    public static final String MOST_RECENT_PTF_GROUPS = "MOST_RECENT_PTF_GROUPS";

    static {
        builder.addKey(TECH_GUID);
        builder.addKey(TECH_BRABETOR_MODULE_ID);
        // The key order is user, module, name, and createIndexFromPk then builds the primary index
        // over those three columns.
        builder.addKey(TECH_UPRE_NAME);

        builder.createIndexFromPk();
    }
}
