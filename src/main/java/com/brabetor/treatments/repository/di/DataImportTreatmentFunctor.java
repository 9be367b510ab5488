/*
 * Functor for data import treatments. It combines the standard launch-right check with a
 * security-group check on the import format. It also supplies the mutual-exclusion policy, the
 * purge treatment types that may not run alongside it, and a bypass filter chosen from the
 * treatment's allows-parallel-runs flag.
 */
package com.brabetor.treatments.repository.di;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupAccess;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.exclusion.DataImportTreatmentMutualExclusionPolicy;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Locale;

public class DataImportTreatmentFunctor extends DefaultTreatmentFunctor {
  public DataImportTreatmentFunctor() {
    // Keys the functor on the format id and requires the LAUNCH_DATA_IMPORT unit right.
    super(DataImportTreatmentType.FORMAT_ID, TechUnitRightType.LAUNCH_DATA_IMPORT, TreatmentDefinitionInstances.MO_DATA_IMPORT);
  }

  public Access getAccess(ManagedObject treatmentMo, ProfileManager profileManager, Locale locale, int userId, Db db,
                          SecurityGroupCache securityGroupCache) {
    Integer formatId = treatmentMo.get(DataImportTreatmentType.FORMAT_ID);
    // Both checks are combined with and, so the user needs the base launch right and also access
    // to this format's security group.
    return AccessFactory.init(profileManager, locale).and(
                                               super.getAccess(treatmentMo, profileManager, locale, userId, db, securityGroupCache),
                                                  new SecurityGroupAccess(userId, db, formatId, DIFormatType.INSTANCE, securityGroupCache));
  }

  public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject currentTreatmentMo, Db db) {
    return DataImportTreatmentMutualExclusionPolicy.create(currentTreatmentMo);
  }

  public ObjectType[] getIncompatibleTreatmentTypes() {
    // Both purge treatment types for data imports are listed as incompatible.
    return new ObjectType[]{PurgeDIOnSessionTreatmentType.INSTANCE, PurgeDIOnStreamTreatmentType.INSTANCE};
  }

  public boolean shouldOptimizeSequence() {
    return true;
  }

  public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db db) {
    Boolean allowsParallelRuns = treatmentMo.get(DataImportTreatmentType.ALLOWS_PARALLEL_RUNS);
    // When the flag is TRUE, the no-op bypass is returned. A false or null flag falls through to
    // AllowParallelRuns, whose effect then depends on the system property.
    if (Boolean.TRUE.equals(allowsParallelRuns)) {
      return MutualExclusionByPass.NULL;
    }

    return new AllowParallelRuns();
  }
}
