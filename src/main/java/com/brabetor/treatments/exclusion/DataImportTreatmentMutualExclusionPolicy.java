package com.brabetor.treatments.exclusion;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.treatments.ExclusionStatus;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.repository.di.DataImportTreatmentType;

/**
 * Picks an exclusion policy for a data-import run from flags on two objects. ALLOWS_PARALLEL_RUNS
 * and IS_INSTRUMENT_DATA_IMPORT come from the treatment passed to check, while IS_SUB_TREATMENT
 * comes from the treatment bound at creation. One of three shared policies gives a standard
 * result. Instrument imports are additionally checked against running executions of definition 7,
 * and only run when both checks allow it. Instances are built through create.
 */
public final class DataImportTreatmentMutualExclusionPolicy implements TreatmentMutualExclusionPolicy {
    
    private final ManagedObject currentTreatmentMo; 

    public static TreatmentMutualExclusionPolicy create(final ManagedObject currentTreatmentMo) {
        return new DataImportTreatmentMutualExclusionPolicy(currentTreatmentMo);
    }

    private static class MutualExclusionPolictyForStreamOnInstrument extends AbstractTreatmentMutualExclusionPolicy {
        @Override
        public int getTreatmentDefId() {
            return 7;
        }
    }

    /**
     * Shared policy instances hold no per-call state, so every instance of this class reuses them.
     */
    private static final TreatmentMutualExclusionPolicy PARALLEL_RUNS_POLICY = MutualExclusionManager.BY_TREATMENT;
    private static final TreatmentMutualExclusionPolicy SUB_TREATMENT_POLICY = MutualExclusionManager.NO_EXCLUSION;
    private static final TreatmentMutualExclusionPolicy STANDARD_POLICY = MutualExclusionManager.BY_ENTITY;
    private static final TreatmentMutualExclusionPolicy INSTRUMENT_POLICY = new MutualExclusionPolictyForStreamOnInstrument();
    
    private DataImportTreatmentMutualExclusionPolicy(ManagedObject currentTreatmentMo) {
        this.currentTreatmentMo = currentTreatmentMo;
    }
    
    private ExclusionStatus standardCheck(ManagedObject execMo, TreatmentFunctor functor, Db db, ManagedObject treatmentMo) {
        // Boolean.TRUE.equals makes a null or missing flag count as false.
        final boolean allowsParallelRuns = Boolean.TRUE.equals(treatmentMo.get(DataImportTreatmentType.ALLOWS_PARALLEL_RUNS));
        final boolean isSubTreatment = Boolean.TRUE.equals(currentTreatmentMo.get(DataImportTreatmentType.IS_SUB_TREATMENT)); 
        
        // Checked before the sub-treatment flag, so a sub-treatment that disallows parallel runs
        // still gets the by-treatment policy.
        if (!allowsParallelRuns) {
            return PARALLEL_RUNS_POLICY.check(execMo, functor, db, treatmentMo);
        }
        
        if (isSubTreatment) {
            return SUB_TREATMENT_POLICY.check(execMo, functor, db, treatmentMo);
        }
        
        return STANDARD_POLICY.check(execMo, functor, db, treatmentMo);
    }
    
    @Override
    public ExclusionStatus check(ManagedObject execMo, TreatmentFunctor functor, Db db, ManagedObject treatmentMo) {
        final boolean isInstrumentDataImport = Boolean.TRUE.equals(treatmentMo.get(DataImportTreatmentType.IS_INSTRUMENT_DATA_IMPORT));
        // Computed before the instrument flag is tested, so the chosen standard policy runs its
        // check for every call.
        final ExclusionStatus standardCheck = standardCheck(execMo, functor, db, treatmentMo);
        
        if (!isInstrumentDataImport) {
            return standardCheck;
        }
        
        final ExclusionStatus instrumentCheck = INSTRUMENT_POLICY.check(execMo, functor, db, treatmentMo);
        
        // Run is returned only when ExclusionStatus.allAre accepts STATUS_RUN for both results.
        // Any other outcome, including a non-wait status, becomes STATUS_WAIT.
        if (ExclusionStatus.allAre(ExclusionStatus.STATUS_RUN, standardCheck, instrumentCheck)) {
            return ExclusionStatus.STATUS_RUN;
        } else {
            return ExclusionStatus.STATUS_WAIT;
        }
    }
    
    @Override
    public String getDescription() {
        return String.format(
                " - Allow Parallels Run: %s \n - Sub Treatment: %s \n - Standard: %s \n - Instrument: %s ",
                PARALLEL_RUNS_POLICY.getDescription(),
                SUB_TREATMENT_POLICY.getDescription(),
                STANDARD_POLICY.getDescription(),
                INSTRUMENT_POLICY.getDescription());
    }
}
