/*
 * Defines the purge-AUM treatment type, which targets one GIPS firm over a date range with a
 * delete-all flag. Its single signature 207, a DefaultTreatmentFunctor keyed on the firm field,
 * and a ComputeAUMCursorUpdater are registered when the class is initialized, and
 * createTreatmentMo builds records matching that signature.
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
public class PurgeAUMTreatmentType {
  /**
   * Must stay first among the static fields: initializers run in textual order and each field
   * below is created from this builder.
   */
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("PurgeAUMTreatment");
  public static final TreatmentType INSTANCE = builder.getTreatmentType();
  public static final LinkField GIPS_FIRM_ID = FieldFactory.init(builder, "gipsFirmId", "GIPS_FIRM_ID").asLink(GipsFirmType.INSTANCE);
  public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
  public static final BooleanField DELETE_ALL = FieldFactory.init(builder, "deleteAll", "DELETE_ALL").asBoolean();


  static {
    // Unlike the functors in the portfolio-returns and composite-purge types, the entity is taken
    // directly from GIPS_FIRM_ID, so no getEntityId or getEntityType override is needed.
    TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(GIPS_FIRM_ID, TechUnitRightType.PURGE_GIPS_AUM_RESULT, TreatmentDefinitionInstances.MO_PURGE_FIRM_AUM_RESULTS));
    TreatmentsUtils.registerNewSignature(207, INSTANCE)
        .registerParam(GIPS_FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam(DELETE_ALL, TreatmentParameterInstances.DELETE_ALL_RESULTS_MO);

    // Registers ComputeAUMCursorUpdater keyed on the firm field, the same field the functor uses.
    TreatmentsUtils.registerCursorUpdater(INSTANCE, new ComputeAUMCursorUpdater(GIPS_FIRM_ID));
  }


  /**
   * Always writes signature 207, the only one registered for this type. The primitive int and
   * boolean parameters mean the firm id and delete flag can never be passed as null, though the
   * dates can.
   */
  public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean deleteAllResults) {
    return ManagedObjectBuilder.init(INSTANCE)
        .set(INSTANCE.getSignatureIdField(), 207)
        .set(GIPS_FIRM_ID, entityId)
        .set(START_DATE, beginDate)
        .set(END_DATE, endDate)
        .set(DELETE_ALL, deleteAllResults)
        .getMo();
  }
}
