/*
 * Turns a treatment definition object into display text: the definition's own stringified name,
 * followed by an entity-type label in parentheses when a check treatment type registered for the
 * same definition id is found. Every object type in the repository is scanned, and each one's
 * functor is compared by treatment definition id.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

public class TreatmentDefMoStringifier implements MoStringifier {
  /**
   * Stringifier for TreatmentDefinitionType, used for the base name.
   */
  private final MoStringifier stringifier;
  /**
   * Stringifier for TEntityTypeType, used for the parenthesised label.
   */
  private final MoStringifier entityTypeStringifier;
  /**
   * Every object type in this repository is visited on each call to toString.
   */
  private final ObjectTypesRepository treatmentTypesRepository;

  /**
   * Constructor.
   * 
   * @param treatmentTypesRepository
   *          The treatment types repository
   */
  public TreatmentDefMoStringifier(
      final ObjectTypesRepository treatmentTypesRepository) {
    this.treatmentTypesRepository = treatmentTypesRepository;
    stringifier = TypeStringifiers.getStringifier(TreatmentDefinitionType.INSTANCE);
    entityTypeStringifier = TypeStringifiers
        .getStringifier(TEntityTypeType.INSTANCE);
  }

  @Override
  public String toString(final ManagedObject treatmentDefMo,
      final ReadOnlyMoSet moSet) {
    // A null definition gives an empty string, and neither the stringifiers nor the repository are
    // touched.
    if (treatmentDefMo == null) {
      return "";
    }

    String treatmentDefName = stringifier.toString(treatmentDefMo, moSet);
    // A linear scan. The ids are compared with equals, so the functor's definition id must be
    // non-null for a type to be tested safely.
    for (final ObjectType objectType: treatmentTypesRepository) {
      final TreatmentFunctor functor = TreatmentsUtils.getFunctor(objectType);
      if (functor.getTreatmentDef().getId().equals(
          treatmentDefMo.get((Field) TreatmentDefinitionType.ID))) {
        // A matching type that is not a check is skipped and the scan continues, so a later check
        // type with the same definition id can still add a label.
        if (!TreatmentsUtils.isCheck(objectType)) {
          continue;
        }

        // Retrieve treatment entity type
        if (TreatmentsUtils.isIndexCheck(objectType)) {
          // The tests run in a fixed order and the first that holds wins; for example, an index
          // check is labelled MO_INDEX even if a later test would also hold.
          return stringifyTreatmentDef(moSet, treatmentDefName,
              TEntityTypeType.MO_INDEX);
        } else if (TreatmentsUtils.isPortfolioCheck(objectType)
            || TreatmentsUtils.isCompositePortfolioCheck(objectType)
            || TreatmentsUtils.isExanteMultifactorPortfolioCheck(objectType)) {
          // Portfolio, composite-portfolio and ex-ante multifactor portfolio checks all share the
          // MO_PORTFOLIO label.
          return stringifyTreatmentDef(moSet, treatmentDefName,
              TEntityTypeType.MO_PORTFOLIO);
        } else if (TreatmentsUtils.isCompositeFirmCheck(objectType)) {
          return stringifyTreatmentDef(moSet, treatmentDefName,
              TEntityTypeType.MO_FIRM);
        } else if (TreatmentsUtils.isCompositeCheck(objectType)) {
          return stringifyTreatmentDef(moSet, treatmentDefName,
                    TEntityTypeType.MO_COMPOSITE);
        } else if (TreatmentsUtils.isBenchmarkCheck(objectType)) {
          return stringifyTreatmentDef(moSet, treatmentDefName, TEntityTypeType.MO_BENCHMARK);
        }
        // A matching check that fits none of the categories ends the scan, and the plain name is
        // returned.
        break;
      }
    }
    // Also reached when no type in the repository matches the definition id.
    return treatmentDefName;
  }

  /**
   * @param moSet
   *          The {@link ReadOnlyMoSet} to work in
   * @param treatmentDefName
   *          The name of the {@link TreatmentDefinitionType}
   * @param mo
   *          The {@link ManagedObject} to stringify
   * @return the treatment def stringified
   */
  private String stringifyTreatmentDef(final ReadOnlyMoSet moSet,
      final String treatmentDefName, final ManagedObject mo) {
    // Joins the name and the entity-type text, so name "X" and label "Y" give "X (Y)".
    return treatmentDefName + " ("
        + entityTypeStringifier.toString(mo, moSet) + ")";
  }
}
