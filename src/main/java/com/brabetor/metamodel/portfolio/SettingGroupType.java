/*
 * Defines the ShareGroup type: a named group keyed by an integer id, tagged static or dynamic,
 * with two optional XML filter columns. Its static block makes the name both the display field and
 * the functional key. getSettingGroupPanelQueries builds two queries over this type without
 * running them, one for static groups reached through SettingGroupCompoType and one for dynamic
 * groups, and returns them together.
 */
package com.brabetor.metamodel.portfolio;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;

import java.util.ArrayList;
import java.util.Collection;

public class SettingGroupType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ShareGroup").setTableName("SHARE_GROUP");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField NAME = FieldFactory.init(builder, "name", "SHARE_GROUP_NAME").setNullAllowed(false).asString(80);
    public static final IntegerField ID = FieldFactory.init(builder, "id", "SHARE_GROUP_ID").setNullAllowed(false).asInteger();
    public static final LinkField TECH_ENTITY_ID = FieldFactory.init(builder, "techEntityId", "TECH_TTY_ID").asLink(TechEntityType.INSTANCE);
    
    /**
     * Soft link to the static/dynamic typology; it is not null, and a row saved without a value
     * gets the static id.
     */
    public static final LinkField SETTING_GROUP_TYPE_ID = FieldFactory.init(builder, "settingGroupTypeId", "SETTING_GROUP_TYPE_ID").setNullAllowed(false)
            .setDefaultValue(TStaticDynamicTypeType.MO_STATIC.getId()).asSoftLink(TStaticDynamicTypeType.INSTANCE);

    public static final StringField DYNAMIC_FILTER_XML_SHARE = FieldFactory.init(builder, "dynamicFilterXml", "DYNAMIC_FILTER_XML").setNullAllowed(true)
    			.asXml();
    public static final StringField DYNAMIC_FILTER_XML_OTHER = FieldFactory.init(builder, "dynamicFilterXmlOther", "DYNAMIC_FILTER_XML_OTHER").setNullAllowed(true)
			.asXml();
    
    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // NAME, declared not null, serves both as the label when a group is shown and as its
        // functional key.
        TypeStringifiers.setNamingField(builder, NAME);
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
    }

    public static Collection<MoQuery> getSettingGroupPanelQueries(MoAccess moAccess) {
    	// Les groupes de performance statiques (affichage des performances externes)
    	MoQuery staticGroupsQuery = moAccess.startQuery(INSTANCE, and(
    			equal(ID, SettingGroupCompoType.SETTING_GROUP_ID),
    			equal(SETTING_GROUP_TYPE_ID, TStaticDynamicTypeType.MO_STATIC.getId()),
    			equal(SettingGroupCompoType.PERF_SETTING_ID, TotalReturnSettingType.ID),
    			equal(TotalReturnSettingType.CATEGORY_ID, TPerfSettingCategoryType.EXTERNAL_PERF_ID)
    	))
    	.select(NAME)
    	.select(SETTING_GROUP_TYPE_ID);
    	
    	// Les groupes de performance dynamiques
    	MoQuery dynamicGroupsQuery = moAccess.startQuery(INSTANCE, and(
    			equal(SETTING_GROUP_TYPE_ID, TStaticDynamicTypeType.MO_DYNAMIC.getId())))
    	.select(NAME)
    	.select(SETTING_GROUP_TYPE_ID);


    	// The static query comes first and the dynamic one second; the dynamic query filters on
    	// the type alone, with no join, so every dynamic group matches whatever settings it holds.
    	Collection<MoQuery> queries = new ArrayList<MoQuery>();
    	queries.add(staticGroupsQuery);
    	queries.add(dynamicGroupsQuery);
    	
    	return queries;
    }
}
