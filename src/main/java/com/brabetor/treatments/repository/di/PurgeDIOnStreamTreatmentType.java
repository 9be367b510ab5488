/*
 * Declares the stream-scoped purge treatment for data import tracking entries. It is built like
 * the session purge but keyed on a DI stream and carries a date window. The field initializers add
 * STREAM_ID, KEEP_STATS, START_DATE and END_DATE to one builder. The static block then registers a
 * functor keyed on STREAM_ID and signature 22, with the four parameters in that order.
 * createTreatmentMo produces an MO of this type carrying 22 and the four values.
 */
package com.brabetor.treatments.repository.di;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.di.DIStreamType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

/**
 * Purge des entree de suivi de Data import sur le stream.
 */
@SuppressWarnings("PMD.ExcessiveClassLength")
@Processes
public class PurgeDIOnStreamTreatmentType {
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeDIOnStreamTreatment");
  public static final TreatmentType INSTANCE = builder.getTreatmentType();
  public static final LinkField STREAM_ID = FieldFactory.init(builder, "streamId", "STREAM_ID")
      .asLink(DIStreamType.INSTANCE);
  public static final BooleanField KEEP_STATS = FieldFactory.init(builder, "keepStats", "KEEP_STATS")
      .asBoolean();
  /**
   * Registered against the BEGIN_DATE_MO parameter even though the field is named startDate;
   * createTreatmentMo receives it as beginDate.
   */
  public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

  static {
    // Functor
    TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(STREAM_ID,
        TechUnitRightType.PURGE_DATA_IMPORT,
        TreatmentDefinitionInstances.MO_PURGE_DATA_IMPORT) {
      @Override
      public ObjectType[] getIncompatibleTreatmentTypes() {
        // Mirrors the session purge's list: each of the two purge types names the other plus
        // DataImportTreatmentType. The array is built per call, so no class initialization is
        // triggered during static setup.
        return new ObjectType[]{PurgeDIOnSessionTreatmentType.INSTANCE,
          DataImportTreatmentType.INSTANCE};
      }

      @Override
      public boolean shouldOptimizeSequence() {
        return true;
      }
    });
    // Signatures
    TreatmentsUtils.registerNewSignature(22, INSTANCE)
        .registerParam(STREAM_ID, TreatmentParameterInstances.DI_STREAM_MO)
        .registerParam(KEEP_STATS, TreatmentParameterInstances.KEEP_STATS_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
  }

  /**
   * Creation assistee du traitement.
   * 
   * @param streamId stream identifant
   * @param keepStats conservation des statistiques
   * @param beginDate date de debut
   * @param endDate date de fin
   * @return MO de traitement
   */
  public static ManagedObject createTreatmentMo(int streamId, boolean keepStats, Date beginDate, Date endDate) {
    // The two Date arguments are references and may be null, while the int and boolean cannot;
    // signature number 22 matches the one registered in the static block, so both literals have to
    // change together.
    return ManagedObjectBuilder.init(INSTANCE)
        .set(INSTANCE.getSignatureIdField(), 22)
        .set(STREAM_ID, streamId)
        .set(KEEP_STATS, keepStats)
        .set(START_DATE, beginDate)
        .set(END_DATE, endDate)
        .getMo();
  }

  /**
   * Constructeur.
   */
  public PurgeDIOnStreamTreatmentType() {
    // Public Constructor
  }
}
