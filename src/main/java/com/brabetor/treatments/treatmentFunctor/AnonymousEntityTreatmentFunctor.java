/*
 * Supplies treatment metadata configured entirely by constructor fields. The entity id and type
 * are read from the treatment object through those fields, access and visibility come from one
 * unit right, and the mutual-exclusion policy is fixed per instance. When the id field is empty
 * and a code field was given, the id is resolved by querying the entity's table on its code field.
 * Everything else is constant: no JMS filter, no incompatible types, no bypass, and sequence
 * optimisation on.
 */
package com.brabetor.treatments.treatmentFunctor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.tech.TechModuleDefinition;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;

import java.util.List;
import java.util.Locale;

/**
 * TreatmentFunctor implementation for anonymous MoTreatmentDefinition
 *
 *
 */
public class AnonymousEntityTreatmentFunctor implements TreatmentFunctor {

  private final IntegerField                            entityField;
  /**
   * Optional; when null, getEntityId never looks the entity up by code.
   */
  private final StringField                             entityCodeField;
  /**
   * Holds the entity type code on the treatment object rather than a fixed type, so each treatment
   * may target a different kind of entity.
   */
  private final LinkField                               entityType;
  private final TechUnitRightType.MoTechUnitRight       moRightDefined;
  private final TreatmentDefinitionInstances.MoTreatmentDefinitionType moTreatmentDefinitionType;
  private final TreatmentMutualExclusionPolicy          mutualExclusionPolicy;

  /**
   * Variant without a code field, so getEntityId only returns the value stored in the id field.
   */
  public AnonymousEntityTreatmentFunctor( IntegerField entityId,
                                          LinkField entityType, TechUnitRightType.MoTechUnitRight moRightDefined,
                                          TreatmentDefinitionInstances.MoTreatmentDefinitionType moTreatmentDefinitionType,
                                          TreatmentMutualExclusionPolicy mutualExclusionPolicy ) {
    this(entityId, null, entityType, moRightDefined, moTreatmentDefinitionType, mutualExclusionPolicy);
  }

  public AnonymousEntityTreatmentFunctor( IntegerField entityId,
                                          StringField entityCodeField,
                                          LinkField entityType, TechUnitRightType.MoTechUnitRight moRightDefined,
                                          TreatmentDefinitionInstances.MoTreatmentDefinitionType moTreatmentDefinitionType,
                                          TreatmentMutualExclusionPolicy mutualExclusionPolicy ) {
    this.entityField = entityId;
    this.entityCodeField = entityCodeField;
    this.entityType = entityType;
    this.moRightDefined = moRightDefined;
    this.moTreatmentDefinitionType = moTreatmentDefinitionType;
    this.mutualExclusionPolicy = mutualExclusionPolicy;
  }

  @Override
  public Access getAccess( ManagedObject treatmentMo, ProfileManager profileManager, Locale locale, int userId, Db db, SecurityGroupCache securityGroupCache ) {
    // Access is whatever the AccessFactory, built from the profile manager and locale, grants for
    // moRightDefined.
    AccessFactory accessFactory = AccessFactory.init(profileManager, locale);
    return accessFactory.accessible(moRightDefined);
  }

  @Override
  public TreatmentDefinitionInstances.MoTreatmentDefinitionType getTreatmentDef() {
    return this.moTreatmentDefinitionType;
  }

  @Override
  public Integer getEntityType( ManagedObject treatmentMo ) {
    return treatmentMo.get(entityType);
  }

  @Override
  public Integer getEntityId( ManagedObject treatmentMo, Db db ) {
    Integer entityId = treatmentMo.get(entityField);
    // Fallback path: the stored type code selects the entity ObjectType. That type's code field
    // and id field drive a query filtering on the code copied from entityCodeField.
    if( entityId == null && entityCodeField != null) {
      //retrieve entityType
      ObjectType entityTypeType = TEntityTypeType.getObjectTypeFromEntityType(getEntityType(treatmentMo));
      //retrieve code field
      Field codeField = TypeStringifiers.getCodeField(entityTypeType);
      AbstractField<Integer> entityIdField =
              TEntityTypeType.getEntityIdField(entityTypeType);
      /**
       * retrieve entityId value
       */
      List<ManagedObject> entityMos =
              db.getQueryBuilder(entityTypeType, Constraints.equal(codeField,
                      treatmentMo.get(entityCodeField)))
                      .select(entityIdField)
                      .getQuery().executeAsMoList();
      // If several rows share the code, the first returned row wins; if none match, the result is
      // null. Example: a code is stored but no row has it, so null is returned.
      if(!entityMos.isEmpty()) {
        return entityMos.get(0).get(entityIdField);
      } else {
        return null;
      }
    } else {
      // Reached when an id is stored or no code field exists; the value equals entityId read above
      // and may be null.
      return treatmentMo.get(entityField);
    }
  }

  @Override
  public String getJMSQueueFilter( ManagedObject treatmentMo ) {
    return null;
  }

  @Override
  public TreatmentMutualExclusionPolicy getMutualExclusionPolicy( ManagedObject treatmentMo, Db db ) {
    return mutualExclusionPolicy;
  }

  @Override
  public ObjectType[] getIncompatibleTreatmentTypes() {
    return new ObjectType[0];
  }

  @Override
  public MutualExclusionByPass getByPassFilter( ManagedObject treatmentMo, Db db ) {
    return MutualExclusionByPass.NULL;
  }

  @Override
  public boolean shouldOptimizeSequence() {
    // Unlike the exclusion policy, this is not configurable; these treatments always ask for
    // sequence optimisation.
    return true;
  }

  @Override
  public boolean shouldBeHiddenForBOneGips(boolean isBOneGips) {
    // Hidden unless moRightDefined is among the rights for the GIPS module alone.
    return ! TechModuleDefinition.getRightsForGipsAlone().contains(moRightDefined);
  }
}
