/*
 * Declares the metamodel for a follow-up category kept outside the database. A category has an
 * integer key, a required name of at most 80 characters, a required entity type and an optional
 * treatment definition. FollowUpType links each follow-up item to one category.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class FollowUpCategoryType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FollowUpCategory").setNotInDatabase();
	
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = FieldFactory.init(builder, "id", "id").setNullAllowed(false).asInteger();
	
	public static final StringField NAME = FieldFactory.init(builder, "name", "name").setNullAllowed(false).asString(80);
	
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "entityTypeId").setNullAllowed(false).asLink(TEntityTypeType.INSTANCE);
	
	public static final LinkField TREATMENT_DEF_ID = FieldFactory.init(builder, "treatmentDefId", "treatmentDefId").asLink(TreatmentDefinitionType.INSTANCE);


    static {
        // Runs after the field initializers above, so ID and NAME already exist here; NAME becomes
        // the text used when a category is displayed.
        builder.addKey(ID);
		
		TypeStringifiers.setNamingField(builder, NAME);
    }
	
}
