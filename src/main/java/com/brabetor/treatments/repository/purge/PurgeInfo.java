/*
 * Pairs a treatment name with a callback that builds that treatment's managed object;
 * getTreamentMo passes its two ids and period straight to the callback and returns whatever it
 * produces.
 */
package com.brabetor.treatments.repository.purge;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.period.Period;

public class PurgeInfo {

    public static final KeyInfo<PurgeInfo> ID = TypeKeyInfoGenerator.createKey();

    private final String treatmentName;
    private final TreatmentPurgeFunctor treatmentPurgeFunctor;


    public PurgeInfo(String treatmentName, TreatmentPurgeFunctor treatmentPurgeFunctor) {
        this.treatmentName = treatmentName;
        this.treatmentPurgeFunctor = treatmentPurgeFunctor;
    }

    public String getTreatmentName() {
        return treatmentName;
    }


    public ManagedObject getTreamentMo(int ptfId, int configId, Period period) {
        return treatmentPurgeFunctor.createTreatmentMo(ptfId, configId, period);
    }

    /**
     * Supplied per treatment to turn the given ids and period into the managed object that
     * describes the purge run.
     */
    public interface TreatmentPurgeFunctor{
        ManagedObject createTreatmentMo(int ptfId, int configId, Period p);
    }
}
