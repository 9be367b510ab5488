/*
 * Finds running DATA_IMPORT executions and reads each one's instrument-import parameter value. It
 * waits if any value is true. The call arguments other than db are not used, and the description
 * is fixed text.
 */
package com.brabetor.treatments.exclusion;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.treatments.ExclusionStatus;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;

/**
 * Waits while an execution of definition DATA_IMPORT with status STATUS_RUN has its instrument-data-import
 * parameter set to a true value.
 */
public class DIInstrumentTreatmentMutualExclusionPolicy implements TreatmentMutualExclusionPolicy {
    @Override
    public ExclusionStatus check(ManagedObject execMo, TreatmentFunctor functor, Db db, ManagedObject treatmentMo) {
        // The first constraint links each description row to its execution row, so the status and
        // definition filters on TreatmentExecType apply to the parameter rows being selected.
        MoList moList = db.getQueryBuilder(
                TreatmentExecDescriptionType.INSTANCE,
                Constraints.and(new Constraint[]{
                        Constraints.equal(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, TreatmentExecType.ID),
                        Constraints.equal(TreatmentExecType.STATUS_ID, TStatusType.STATUS_RUN),
                        Constraints.equal(TreatmentExecType.TREATMENT_DEF_ID, TreatmentDefinitionType.DATA_IMPORT),
                        Constraints.equal(TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID, TreatmentParameterInstances.IS_INSTRUMENT_DATA_IMPORT.getId())
                })
        )
                          .select(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE)
                          .getQuery()
                          .executeAsMoList();

        // The parameter values are stored as text or objects and converted by BooleanUtils. No
        // rows, or no true value, means run.
        for (ManagedObject mo : moList) {
            if (BooleanUtils.getBooleanValue(mo.get(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE))) {
                return ExclusionStatus.STATUS_WAIT;
            }
        }
        return ExclusionStatus.STATUS_RUN;
    }

    @Override
    public String getDescription() {
        return "This process can not be executed at the same time as any Instrument Data Import process";
    }
}
