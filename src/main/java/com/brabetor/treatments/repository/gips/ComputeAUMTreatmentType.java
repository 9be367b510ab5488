/*
 * Declares the GIPS firm AUM computation treatment. The field initializers define the firm link, a
 * date range and a remake flag on one builder. The static block registers a functor keyed on the
 * firm, signature 206, category 0 and a ComputeAUMCursorUpdater. That updater reads the firm id
 * through GIPS_FIRM_ID and takes the minimum and maximum END_DATE of the firm's GipsFirmResult
 * rows, whatever the treatment's own dates are. It then deletes, creates or updates the firm's AUM
 * result cursor to span them. createTreatmentMo builds an MO of this type carrying 206 and the
 * four values.
 */
package com.brabetor.treatments.repository.gips;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class ComputeAUMTreatmentType {
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("ComputeAUMTreatment");
  public static final TreatmentType INSTANCE = builder.getTreatmentType();

  /**
   * Also passed to ComputeAUMCursorUpdater, so the cursor is located from the same field the
   * functor is keyed on; replacing it in only one place would split the two.
   */
  public static final LinkField GIPS_FIRM_ID = FieldFactory.init(builder, "gipsFirmId", "GIPS_FIRM_ID")
      .asLink(GipsFirmType.INSTANCE);
  public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
  public static final BooleanField REMAKE_CALCULATION = FieldFactory
      .init(builder, "remakeCalculation", "REMAKE_CALCULATION").asBoolean();

  static {
    // TreatmentFunctor

    TreatmentsUtils.registerFunctor(
        INSTANCE,
        new DefaultTreatmentFunctor(GIPS_FIRM_ID, TechUnitRightType.LAUNCH_GIPS_AUM,
            TreatmentDefinitionInstances.MO_COMPUTE_FIRM_AUM));

    // signatures
    TreatmentsUtils
        .registerNewSignature(206, INSTANCE)
        .registerParam(GIPS_FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam(REMAKE_CALCULATION, TreatmentParameterInstances.REMAKE_CALCULATION_MO);
    // category
    TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_COMPUTE_FIRM_AUM, 0);

    // curseur
    TreatmentsUtils.registerCursorUpdater(INSTANCE, new ComputeAUMCursorUpdater(GIPS_FIRM_ID));
  }

  /**
   * Constructeur.
   */
  public ComputeAUMTreatmentType() {
    // Public Constructor
  }

  /**
   * Creation assistée du traitement de calcul de l'AUM.
   * 
   * @param entityId identifant de firme GIPS
   * @param startDate date de début
   * @param endDate date de fin
   * @param remakeCalculation refaire le calcul des résultats de la firme
   * @return MO de traitement
   */
  public static ManagedObject createTreatmentMo(Integer entityId, Date startDate, Date endDate,
      Boolean remakeCalculation) {
    // All parameters are boxed, so a null firm id, date or remake flag can be passed; signature
    // 206 matches registerNewSignature above, so both literals have to change together.
    return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 206)
        .set(GIPS_FIRM_ID, entityId).set(START_DATE, startDate).set(END_DATE, endDate)
        .set(REMAKE_CALCULATION, remakeCalculation).getMo();
  }
}
