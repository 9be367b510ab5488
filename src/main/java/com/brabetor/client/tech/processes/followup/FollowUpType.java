/*
 * Declares the metamodel for a follow-up item kept outside the database. An item has a long key,
 * the entity it concerns with that entity's type, a display name, a required category and an
 * optional treatment execution. The static block makes ID the key and registers a stringifier that
 * picks an item's display text using the moSet that holds it.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.functions.treatment.EntityMoStringifier;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class FollowUpType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Review").setNotInDatabase();
	
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final LongField ID = FieldFactory.init(builder, "id", "id").setNullAllowed(false).asLong();
	
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "entityId").setNullAllowed(false).asInteger();
	
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "entityTypeId").setNullAllowed(false).asLink(TEntityTypeType.INSTANCE);
	
	/**
	 * Capped at 255 characters, whereas a category name is capped at 80.
	 */
	public static final StringField NAME = FieldFactory.init(builder, "name", "name").setNullAllowed(false).asString(255);
	
	public static final LinkField FOLLOW_UP_CATEGORY_ID = FieldFactory.init(builder, "followUpCategoryId", "followUpCategoryId").setNullAllowed(false).asLink(FollowUpCategoryType.INSTANCE);
	
	public static final LongLinkField EXEC_ID = FieldFactory.init(builder, "execId", "execId").asLongLink(TreatmentExecType.INSTANCE);


    static {
        builder.addKey(ID);
		
		TypeStringifiers.setNamingField(builder, NAME);

		// Branches are tried in order and the first match wins: empty text for null, then the
		// localized all-instruments label, then the linked execution's entity, and otherwise NAME.
		TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> {
			if (mo == null) {
				return "";
			} else if (InstrumentType.ALL_INSTRUMENTS_ID.equals(mo.get(FollowUpType.ENTITY_ID)) && 3 == mo.get(ENTITY_TYPE_ID)) {
				return ATRResource.getString("followUp.instr.all");
			}

			// pour la définition de traitement 7, on affiche l'entité de l'exécution associée
			ManagedObject treatmentExecTypeMo = moSet.findMo(KeyBuilder.createSingle(TreatmentExecType.INSTANCE, mo.get(EXEC_ID)));
			if (treatmentExecTypeMo.get(TreatmentExecType.TREATMENT_DEF_ID) == 7) {
				return new EntityMoStringifier().toString(treatmentExecTypeMo, moSet);
			}

			return mo.get(NAME);
		});

    }
	
}
