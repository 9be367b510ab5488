/*
 * Abstracts over the composite results calculation and purge treatments so that the same caller
 * code can drive either one. Each constant maps the firm, composite, lot and with-children
 * accessors to one treatment type's fields. Its createTreatmentMo builds a per-composite child MO
 * of that type. The child copies its dates and flags from the parent MO through that same type's
 * fields and always launches with LaunchOption.COMPOSITE.
 */
package com.brabetor.treatments.repository.gips;

import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;

public interface CompositeResultsTreatments {
  public LinkField getFirmField();

  public LinkField getCompositeField();

  public LinkField getCompositeLotField();

  public BooleanField getWithChildrenField();

  /**
   * compositeId is boxed, so a null is handed straight to the target type's own createTreatmentMo.
   */
  public ManagedObject createTreatmentMo(ManagedObject treatmentParentMo, boolean withChildren, Integer compositeId);

  public static final CompositeResultsTreatments CALCULATION = new CompositeResultsTreatments() {
    public LinkField getFirmField() {
      return ComputeCompositeResultsTreatmentType.GIPS_FIRM_ID;
    }

    public LinkField getCompositeField() {
      return ComputeCompositeResultsTreatmentType.GIPS_COMPOSITE_ID;
    }

    public LinkField getCompositeLotField() {
      return ComputeCompositeResultsTreatmentType.GIPS_COMPOSITE_LOT_ID;
    }

    public BooleanField getWithChildrenField() {
      return ComputeCompositeResultsTreatmentType.WITH_CHILDREN;
    }

    // The dates come from the parent through the calculation type's BEGIN_DATE and END_DATE.
    // Boolean.TRUE.equals turns an unset (null) REMAKE_CALCULATION into false rather than failing
    // on unboxing; only a stored TRUE yields true.
    public ManagedObject createTreatmentMo(ManagedObject treatmentParentMo, boolean withChildren,
        Integer compositeId) {
      // calcul des résultats
      return ComputeCompositeResultsTreatmentType.createTreatmentMo(compositeId,
          treatmentParentMo.get(ComputeCompositeResultsTreatmentType.BEGIN_DATE),
          treatmentParentMo.get(ComputeCompositeResultsTreatmentType.END_DATE), LaunchOption.COMPOSITE,
          Boolean.TRUE.equals(treatmentParentMo.get(ComputeCompositeResultsTreatmentType.REMAKE_CALCULATION)),
          withChildren);
    }
  };

  public static final CompositeResultsTreatments PURGE = new CompositeResultsTreatments() {
    public LinkField getFirmField() {
      return PurgeCompositeResultsTreatmentType.GIPS_FIRM_ID;
    }

    public LinkField getCompositeField() {
      return PurgeCompositeResultsTreatmentType.GIPS_COMPOSITE_ID;
    }

    public LinkField getCompositeLotField() {
      return PurgeCompositeResultsTreatmentType.GIPS_COMPOSITE_LOT_ID;
    }

    public BooleanField getWithChildrenField() {
      return PurgeCompositeResultsTreatmentType.WITH_CHILDREN;
    }

    // Same pattern as CALCULATION, but the dates are read through the purge type's START_DATE and
    // END_DATE. ONLY_ELEMENTARY and DELETE_ALL are each made null-safe with Boolean.TRUE.equals,
    // so a parent without them yields false. The arguments follow
    // PurgeCompositeResultsTreatmentType.createTreatmentMo, with LaunchOption.COMPOSITE and
    // withChildren placed between the two flags.
    public ManagedObject createTreatmentMo(ManagedObject treatmentParentMo, boolean withChildren,
        Integer compositeId) {
      // purge des résultats
      return PurgeCompositeResultsTreatmentType.createTreatmentMo(compositeId,
          treatmentParentMo.get(PurgeCompositeResultsTreatmentType.START_DATE),
          treatmentParentMo.get(PurgeCompositeResultsTreatmentType.END_DATE),
          Boolean.TRUE.equals(treatmentParentMo.get(PurgeCompositeResultsTreatmentType.ONLY_ELEMENTARY)),
          LaunchOption.COMPOSITE, withChildren,
          Boolean.TRUE.equals(treatmentParentMo.get(PurgeCompositeResultsTreatmentType.DELETE_ALL)));
    }
  };
}
