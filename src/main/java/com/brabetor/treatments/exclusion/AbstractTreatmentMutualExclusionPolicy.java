/*
 * Subclasses supply only a treatment definition id. From it the base class derives both the
 * exclusion check and the user-facing description. The check runs one database query per call and
 * reads nothing from the execution, functor or treatment it is given. The description resolves the
 * definition's name from the initial objects of TreatmentDefinitionType.
 */
package com.brabetor.treatments.exclusion;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.treatments.ExclusionStatus;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;

import java.util.List;

/**
 * Makes a treatment wait while any execution of the definition given by getTreatmentDefId has
 * status STATUS_RUN.
 */
public abstract class AbstractTreatmentMutualExclusionPolicy implements TreatmentMutualExclusionPolicy {

    @Override
    public ExclusionStatus check(ManagedObject execMo, TreatmentFunctor functor, Db db, ManagedObject treatmentMo) {

        // Selects distinct execution ids matching both status and definition. Only emptiness
        // matters, so one match or many gives the same answer.
        List<Long> execIds = db.getQueryBuilder(
                TreatmentExecType.INSTANCE,
                Constraints.and(
                        Constraints.equal(TreatmentExecType.STATUS_ID, TStatusType.STATUS_RUN),
                        Constraints.equal(TreatmentExecType.TREATMENT_DEF_ID, getTreatmentDefId())))
                               .select(TreatmentExecType.ID)
                               .getDistinctQuery()
                               .get(TreatmentExecType.ID);
        // An empty result, meaning nothing of that definition is running, lets the caller run.
        if (!execIds.isEmpty()) {
            return ExclusionStatus.STATUS_WAIT;
        }
        return ExclusionStatus.STATUS_RUN;
    }

    @Override
    public String getDescription() {
        // The name comes from the in-memory initial objects, not from the database, so this method
        // needs no Db.
        MoList moList = TreatmentDefinitionType.INSTANCE.getInitialMos();
        ManagedObject treatmentMo = moList.findMo(TreatmentDefinitionType.ID, getTreatmentDefId());
        return "This process can not be executed at the same time as any " + treatmentMo.get(TreatmentDefinitionType.NAME) + " process";
    }

    public abstract int getTreatmentDefId();
}
