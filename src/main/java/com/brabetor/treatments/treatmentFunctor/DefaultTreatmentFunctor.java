/*
 * Supplies treatment metadata from up to two link fields on the treatment object, an entity field
 * and a lot field, plus one unit right. A filled lot field takes precedence: getEntityId returns
 * its value and getEntityType the entity type of its target ObjectType. Otherwise the entity field
 * is used; with neither field, the type is -1 and the id null. Access and GIPS visibility derive
 * from the unit right, exclusion is always by entity, and sequence optimisation is a constructor
 * flag.
 */
package com.brabetor.treatments.treatmentFunctor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.tech.TechModuleDefinition;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.exclusion.MutualExclusionManager;

import java.util.Locale;

/**
 * TreatmentFunctor by default
 * 
 */
public class DefaultTreatmentFunctor implements TreatmentFunctor {

  private final TechUnitRightType.MoTechUnitRight          unitRight;
  /**
   * Protected; PortfolioTreatmentFunctor reads it to check whether an asset is set before choosing
   * another entity.
   */
  protected final LinkField                             entityField;
  private final LinkField                               lotField;
  private final TreatmentDefinitionInstances.MoTreatmentDefinitionType moTreatmentDefinitionType;
  private final boolean optimizeSequence;

  /**
   * The shorter constructors leave the missing link fields null and turn sequence optimisation on.
   */
  public DefaultTreatmentFunctor( TechUnitRightType.MoTechUnitRight unitRight,
                                  TreatmentDefinitionInstances.MoTreatmentDefinitionType moTreatmentDefinitionType ) {
    this(null, null, unitRight, moTreatmentDefinitionType, true);
  }

  public DefaultTreatmentFunctor( LinkField entityField, TechUnitRightType.MoTechUnitRight unitRight,
                                  TreatmentDefinitionInstances.MoTreatmentDefinitionType moTreatmentDefinitionType ) {
    this(entityField, null, unitRight, moTreatmentDefinitionType, true);
  }

  public DefaultTreatmentFunctor( LinkField assetField, LinkField lotField,
                                  TechUnitRightType.MoTechUnitRight unitRight,
                                  TreatmentDefinitionInstances.MoTreatmentDefinitionType moTreatmentDefinitionType ) {
    this(assetField, lotField, unitRight, moTreatmentDefinitionType, true);
  }

  public DefaultTreatmentFunctor( LinkField assetField, LinkField lotField,
                                  TechUnitRightType.MoTechUnitRight unitRight,
                                  TreatmentDefinitionInstances.MoTreatmentDefinitionType moTreatmentDefinitionType, boolean optimizeSequence ) {
    this.unitRight = unitRight;
    this.entityField = assetField;
    this.lotField = lotField;
    this.moTreatmentDefinitionType = moTreatmentDefinitionType;
    this.optimizeSequence = optimizeSequence;
  }

  @Override
  public Access getAccess( ManagedObject treatmentMo, ProfileManager profileManager, Locale locale, int userId,
                           Db db, SecurityGroupCache securityGroupCache ) {
    AccessFactory accessFactory = AccessFactory.init(profileManager, locale);
    return accessFactory.accessible(unitRight);
  }

  @Override
  public TreatmentDefinitionInstances.MoTreatmentDefinitionType getTreatmentDef() {
    return moTreatmentDefinitionType;
  }

  @Override
  public Integer getEntityType( ManagedObject treatmentMo ) {
    if (lotField != null && treatmentMo.get(lotField) != null) {
      // The type comes from the field's target ObjectType, not from the stored value, so it is the
      // same for every treatment that has a lot set.
      return TEntityTypeType.getEntityTypeFromObjectType(lotField.getTargetType());
    }
    if (entityField == null) {
      // Pairs with getEntityId, which returns null in this case; callers get -1 rather than null
      // for the type.
      return -1;
    }
    return TEntityTypeType.getEntityTypeFromObjectType(entityField.getTargetType());
  }

  @Override
  public Integer getEntityId( ManagedObject treatmentMo, Db db ) {
    // Same precedence as getEntityType, so the id and type describe the same object. Example: lot
    // 12 and asset 5 both set gives id 12 with the lot's entity type.
    if (lotField != null && treatmentMo.get(lotField) != null) {
      return treatmentMo.get(lotField);
    }
    if (entityField == null) {
      return null;
    }
    return treatmentMo.get(entityField);
  }

  @Override
  public String getJMSQueueFilter( ManagedObject treatmentMo ) {
    return null;
  }

  @Override
  public TreatmentMutualExclusionPolicy getMutualExclusionPolicy( ManagedObject treatmentMo, Db db ) {
    // Fixed BY_ENTITY policy from MutualExclusionManager, whatever the treatment object holds.
    return MutualExclusionManager.BY_ENTITY;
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
    return optimizeSequence;
  }

  @Override
  public boolean shouldBeHiddenForBOneGips( boolean isBOneGips ) {
    // Without a unit right the treatment is never hidden; this check also keeps the key comparison
    // below from running on null.
    if (unitRight == null) {
      return false;
    }

    // No right defined for this treatment: always hidden
    if (TechUnitRightType.NO_RIGHT_DEFINED.getKey().equals(unitRight.getKey())) {
      return true;
    }
    // Otherwise shown only when the right is among the rights available with the GIPS module
    // alone.
    return ! TechModuleDefinition.getRightsForGipsAlone().contains(unitRight);
  }
}
