/*
 * Defines an unpersisted summary row that counts entities by check outcome, with one row per check
 * type because CHECK_TYPE_ID is its key. The counts sit beside ENTITY_WITH_ISSUES_IDS, a nullable
 * blob that holds a MultiValuesHashMap. The static block sets the key and registers a text form
 * for the whole type.
 */
package com.brabetor.metamodel.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TGipsCheckDataTypeType;

public class GipsCheckAggregatedResultType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsCheckAggregatedResult").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();
    
    public static final LinkField CHECK_TYPE_ID = FieldFactory.init(builder, "checkTypeId", "CHECK_TYPE_ID").asLink(TGipsCheckDataTypeType.INSTANCE);
    /**
     * Links to the same type as CHECK_TYPE_ID, TGipsCheckDataTypeType, so a check and its category
     * are both values of that one type.
     */
    public static final LinkField CATEGORY_ID = FieldFactory.init(builder, "categoryId", "CATEGORY_ID").asLink(TGipsCheckDataTypeType.INSTANCE);
    public static final LinkField ENTITY_TYPE = FieldFactory.init(builder, "entityType", "ENTITY_TYPE").setNullAllowed(true).asLink(TEntityTypeType.INSTANCE);
    public static final IntegerField TOTAL_ENTITY_NB = FieldFactory.init(builder, "totalEntityNb", "TOTAL_ENTITY_NB").asInteger();

    public static final IntegerField NOT_LAUNCHED_ENTITY_NB = FieldFactory.init(builder, "notLaunchedEntityNb", "NOT_LAUNCHED_ENTITY_NB").asInteger();
    public static final IntegerField ENTITY_WITHOUT_ISSUES_NB = FieldFactory.init(builder, "entityWithoutIssuesNb", "ENTITY_WITHOUT_ISSUES_NB").asInteger();
    public static final IntegerField ENTITY_WITH_ISSUES_NB = FieldFactory.init(builder, "entityWithIssuesNb", "ENTITY_WITH_ISSUES_NB").asInteger();
    public static final BlobField<MultiValuesHashMap> ENTITY_WITH_ISSUES_IDS = FieldFactory.init(builder, "entityWithIssuesIds", "ENTITY_WITH_ISSUES_IDS").setNullAllowed(true).asBlob(MultiValuesHashMap.class);
    public static final IntegerField ISSUE_NB = FieldFactory.init(builder, "issueNb", "ISSUE_NB").asInteger();


	static {
		builder.addKey(CHECK_TYPE_ID);
		// The row's text is the text of its linked check type, produced through MoLinkStringifier.
		// getStringifier is called only once, while this class initializes, so it captures
		// whatever stringifier is registered for TGipsCheckDataTypeType at that moment.
		TypeStringifiers.registerStringifier(INSTANCE, new MoLinkStringifier(CHECK_TYPE_ID,TypeStringifiers.getStringifier(TGipsCheckDataTypeType.INSTANCE)));

	}
}
