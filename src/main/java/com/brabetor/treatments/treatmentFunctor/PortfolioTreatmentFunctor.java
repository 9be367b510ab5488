/*
 * Extends the default functor for portfolio treatments with firm, composite and composite-lot
 * links, and turns sequence optimisation off. getEntityId and getEntityType check the same fields
 * in the same order. They take the firm when no asset is set, then the composite lot, then the
 * composite when no asset is set, and finally fall back to the parent's lot-then-asset rule, so id
 * and type stay paired.
 */
package com.brabetor.treatments.treatmentFunctor;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;

/**
 * Portfolio implementation of com.brabetor.treatments.TreatmentFunctor
 * 
 *
 */
public class PortfolioTreatmentFunctor extends DefaultTreatmentFunctor {

  private final LinkField firmField;
  private final LinkField compositeField;
  private final LinkField compositeLotField;

  public PortfolioTreatmentFunctor( LinkField assetField, LinkField lotField, LinkField firmField,
                                    TechUnitRightType.MoTechUnitRight unitRight, TreatmentDefinitionInstances.MoTreatmentDefinitionType moTreatmentDefinitionType ) {
    // Without composite links both fields are null, so only the firm check and the parent rule
    // apply.
    this(assetField, lotField, firmField, null, null, unitRight, moTreatmentDefinitionType);
  }

  public PortfolioTreatmentFunctor( LinkField assetField, LinkField lotField, LinkField firmField,
                                    LinkField compositeField, LinkField compositeLotField,
                                    TechUnitRightType.MoTechUnitRight unitRight, TreatmentDefinitionInstances.MoTreatmentDefinitionType moTreatmentDefinitionType ) {
    super(assetField, lotField, unitRight, moTreatmentDefinitionType, false);
    this.firmField = firmField;
    this.compositeField = compositeField;
    this.compositeLotField = compositeLotField;
  }

  @Override
  public Integer getEntityId( ManagedObject treatmentMo, Db db ) {
    // Example: firm 3 set and asset empty gives 3. With asset 7 also set, the firm is skipped, and
    // without composite fields the parent returns the lot if set, else 7.
    if (treatmentMo.get(firmField) != null && treatmentMo.get(entityField) == null) {
      return treatmentMo.get(firmField);
    }
    if (compositeLotField != null && treatmentMo.get(compositeLotField) != null) {
      return treatmentMo.get(compositeLotField);
    }
    if (compositeField != null && treatmentMo.get(compositeField) != null
            && treatmentMo.get(entityField) == null) {
      return treatmentMo.get(compositeField);
    }
    return super.getEntityId(treatmentMo, db);
  }

  @Override
  public Integer getEntityType( ManagedObject treatmentMo ) {
    // entity type of the firm
    if (treatmentMo.get(firmField) != null && treatmentMo.get(entityField) == null) {
      // Each literal here must match the branch in the same position in getEntityId.
      return 58;
    }
    // entity type of the composite lot
    if (compositeLotField != null && treatmentMo.get(compositeLotField) != null) {
      return 73;
    }
    // entity type of the composite
    if (compositeField != null && treatmentMo.get(compositeField) != null
            && treatmentMo.get(entityField) == null) {
      return 60;
    }
    return super.getEntityType(treatmentMo);
  }

}
