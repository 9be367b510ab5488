/*
 * Declares the RIMES validation treatment for one entity over a date range. The field initializers
 * define an integer entity id, an entity type link and two dates on a shared builder. The static
 * block then registers the treatment definition under category 3, an entity-based functor and
 * signature 384. The functor receives both the id field and the type field, together with
 * MutualExclusionManager.BY_ENTITY, unlike the single-key functors of the data import purges.
 * createTreatmentMo builds an MO carrying 384 and the four values.
 */
package com.brabetor.treatments.repository.di;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.AnonymousEntityTreatmentFunctor;

import java.util.Date;

@Processes
public class RimesValidationTreatmentType {
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("rimesValidationTreatment");
  public static final TreatmentType INSTANCE = builder.getTreatmentType();

  /**
   * A plain integer, not a link: the entity's type is carried separately in ENTITY_TYPE, and both
   * fields go to AnonymousEntityTreatmentFunctor.
   */
  public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID")
      .asInteger();
  public static final LinkField ENTITY_TYPE = FieldFactory.init(builder, "entityType", "ENTITY_TYPE")
      .asLink(TEntityTypeType.INSTANCE);
  public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

  static {
    // Category
    TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_RIMES_VALIDATION, 3);
    // Treatment Functor
    TreatmentsUtils.registerFunctor(INSTANCE, new AnonymousEntityTreatmentFunctor(ENTITY_ID, ENTITY_TYPE,
        TechUnitRightType.LAUNCH_RIMES_VALIDATION, TreatmentDefinitionInstances.MO_RIMES_VALIDATION,
        MutualExclusionManager.BY_ENTITY));
    // Signatures
    TreatmentsUtils.registerNewSignature(384, INSTANCE).registerParam(ENTITY_ID,
        TreatmentParameterInstances.ENTITY_MO)
        .registerParam(ENTITY_TYPE, TreatmentParameterInstances.ENTITY_TYPE_MO)
        .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
  }

  /**
   * Constructeur.
   */
  public RimesValidationTreatmentType() {
    // Public Constructor
  }

  /**
   * Creation assistee du traitement.
   * 
   * @param entityId entité
   * @param entityTypeId type d'entité
   * @param beginDate date de début
   * @param endDate date de fin
   * @return MO de traitement
   */
  public static ManagedObject createTreatmentMo(int entityId, int entityTypeId, Date beginDate, Date endDate) {
    // entityTypeId is an int identifier stored into the ENTITY_TYPE link field. Signature 384
    // matches the static block. Null dates can be passed; only the two ids are primitives.
    return ManagedObjectBuilder.init(INSTANCE)
        .set(INSTANCE.getSignatureIdField(), 384)
        .set(ENTITY_ID, entityId)
        .set(ENTITY_TYPE, entityTypeId)
        .set(BEGIN_DATE, beginDate)
        .set(END_DATE, endDate)
        .getMo();
  }
}
