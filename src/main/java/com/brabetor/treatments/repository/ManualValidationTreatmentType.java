/*
 * Declares a manual validation treatment that holds an entity reference, email recipients, a
 * message body and a user link. The static block registers a functor with NO_EXCLUSION and
 * TechUnitRightType.NO_RIGHT_DEFINED, category 4, and signature 84 with only the entity id and
 * type as parameters. It also registers a stringifier that shows the entity's own label instead of
 * its id. No pre-processor or cursor updater is registered for this type. createTreatmentMo fills
 * all five fields for signature 84.
 */
package com.brabetor.treatments.repository;

import static com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances.MO_MANUAL_VALIDATION;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.ENTITY_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.ENTITY_TYPE_MO;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.AnonymousEntityTreatmentFunctor;

@Processes
public class ManualValidationTreatmentType {

    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("ManualValidation"); //$NON-NLS-1$
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final IntegerField ENTITY_ID =
            FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();

    public static final LinkField ENTITY_TYPE =
            FieldFactory.init(builder, "entityType", "ENTITY_TYPE").asLink(TEntityTypeType.INSTANCE);
    
    /**
     * EMAILS, BODY and USER_ID are not registered as signature parameters, so in the shown code
     * they are filled only by createTreatmentMo.
     */
    public static final StringField EMAILS =
    		FieldFactory.init(builder, "emails", "EMAILS").asString();
    
    public static final StringField BODY =
    		FieldFactory.init(builder, "body", "BODY").asString();
    
    public static final LinkField USER_ID =
    		FieldFactory.init(builder, "userId", "USER_ID").asLink(TechUserType.INSTANCE);

    static {

/////////////////////////////////////////////////////////////////////////////////////
// Register functor for this type
/////////////////////////////////////////////////////////////////////////////////////

        TreatmentsUtils.registerFunctor(INSTANCE, new AnonymousEntityTreatmentFunctor(ENTITY_ID, ENTITY_TYPE,
                TechUnitRightType.NO_RIGHT_DEFINED, MO_MANUAL_VALIDATION, MutualExclusionManager.NO_EXCLUSION));

        // Category 4, unlike the value 1 used by the valuation treatments in the other treatment
        // types here.
        TreatmentsUtils.registerCategory(MO_MANUAL_VALIDATION, 4);

/////////////////////////////////////////////////////////////////////////////////////
// Signatures
/////////////////////////////////////////////////////////////////////////////////////

        TreatmentsUtils.registerNewSignature(84, INSTANCE)
                .registerParam(ENTITY_ID, ENTITY_MO)
                .registerParam(ENTITY_TYPE, ENTITY_TYPE_MO);

        // Same resolution as the entity-id stringifier in IntegrationOSTVLBase100TreatmentType:
        // ENTITY_TYPE gives the object type, the target is looked up in moSet, and that type's
        // stringifier renders it.
        FieldStringifiers.registerStringifier(ENTITY_ID, new MoStringifier() {
            
                @Override
                public String toString(final ManagedObject treatmentMo,final ReadOnlyMoSet moSet){
                        ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(treatmentMo.get(ENTITY_TYPE));
                        ManagedObject targetMo = MoLinkUtils.findTargetMo(treatmentMo, ENTITY_ID, entityObjectType, moSet);
                        // When the target is absent from moSet, the raw id is shown instead, for
                        // example "42".
                        if(targetMo==null){
                                return treatmentMo.get(ENTITY_ID).toString();

                        }
                        else{
                                return TypeStringifiers.getStringifier(entityObjectType).toString(targetMo, moSet);

                        }
                }
        });
    }
    
    /**
     * The signature id is fixed to 84, and defaultUserId is stored in the USER_ID link to
     * TechUserType.
     */
    public static ManagedObject createTreatmentMo(Integer entityId,Integer entityType,String emails,String body,
    		Integer defaultUserId) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 84)
                .set(ENTITY_ID,entityId)
                .set(ENTITY_TYPE,entityType)
                .set(EMAILS,emails)
                .set(BODY,body)
                .set(USER_ID,defaultUserId)
                .getMo();

    }
}
