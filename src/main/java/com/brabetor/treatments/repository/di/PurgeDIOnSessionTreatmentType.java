/*
 * Declares the session-scoped purge treatment for data import tracking entries. The static fields
 * build the treatment type and its two parameter fields on one builder. The static block then
 * registers a functor keyed on SESSION_ID and a signature numbered 21 that maps those fields to
 * treatment parameters. Because the static block runs after the field initializers, both fields
 * already exist on the builder when registration happens. createTreatmentMo fills an MO of this
 * type with the same signature number and the parameter values.
 */
package com.brabetor.treatments.repository.di;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

/**
 * Purge des entrées de suivi de data import sur la session.
 */
@SuppressWarnings("PMD.ExcessiveClassLength")
@Processes
public class PurgeDIOnSessionTreatmentType {
  /**
   * The builder is shared by INSTANCE and by every FieldFactory.init call below, so all fields
   * attach to the same treatment type.
   */
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeDIOnSessionTreatment");
  public static final TreatmentType INSTANCE = builder.getTreatmentType();
  /**
   * Link to a DI session; it is also the key handed to the functor and the first registered
   * signature parameter.
   */
  public static final LinkField SESSION_ID = FieldFactory.init(builder, "sessionId", "SESSION_ID")
      .asLink(DISessionType.INSTANCE);
  public static final BooleanField KEEP_STATS = FieldFactory.init(builder, "keepStats", "KEEP_STATS")
      .asBoolean();

  static {
    // Functor
    TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(SESSION_ID,
        TechUnitRightType.PURGE_DATA_IMPORT,
        TreatmentDefinitionInstances.MO_PURGE_DATA_IMPORT) {
      @Override
      public ObjectType[] getIncompatibleTreatmentTypes() {
        // The array is rebuilt on each call, so naming the stream purge's INSTANCE here does not
        // initialize that class while this static block runs; the stream purge lists this type
        // back, so the exclusion is symmetric.
        return new ObjectType[]{PurgeDIOnStreamTreatmentType.INSTANCE,
          DataImportTreatmentType.INSTANCE};
      }

      @Override
      public boolean shouldOptimizeSequence() {
        return true;
      }
    });
    // Signatures
    TreatmentsUtils.registerNewSignature(21, INSTANCE)
        .registerParam(SESSION_ID, TreatmentParameterInstances.DI_SESSION_MO)
        .registerParam(KEEP_STATS, TreatmentParameterInstances.KEEP_STATS_MO);
  }

  /**
   * Constructeur.
   */
  public PurgeDIOnSessionTreatmentType() {
    // Public Constructor
  }

  /**
   * Creation assistee du traitement,.
   * 
   * @param sessionId identifiant de session
   * @param keepStats conservation des statistiques
   * @return MO de traitement
   */
  public static ManagedObject createTreatmentMo(int sessionId, boolean keepStats) {
    // Writes 21 into the signature id field, the same number passed to registerNewSignature above,
    // so the two literals have to change together; the primitive parameters mean neither value can
    // be null.
    return ManagedObjectBuilder.init(INSTANCE)
        .set(INSTANCE.getSignatureIdField(), 21)
        .set(SESSION_ID, sessionId)
        .set(KEEP_STATS, keepStats)
        .getMo();
  }
}
