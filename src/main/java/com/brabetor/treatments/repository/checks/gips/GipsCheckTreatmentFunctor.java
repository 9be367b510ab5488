/*
 * Works out which GIPS entity a treatment targets from three optional link fields, checking the
 * composite first, then the composite lot, then the firm. getEntityId and getEntityType apply the
 * same order, so the id and type always describe the same field. For example, when both a
 * composite and a firm are set, they return the composite id and 60.
 */
package com.brabetor.treatments.repository.checks.gips;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

public class GipsCheckTreatmentFunctor extends DefaultTreatmentFunctor {
    private final LinkField firmIdField;
    private final LinkField compositeIdField;
    private final LinkField compositeLotIdField;


    /**
     * Only the right and the definition go to the parent constructor; this subclass keeps the
     * three fields for its own lookups.
     */
    public GipsCheckTreatmentFunctor(LinkField firmIdField, LinkField compositeIdField, LinkField compositeLotIdField, TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDefinitionType, TechUnitRightType.MoTechUnitRight techurRight) {
        super(techurRight, treatmentDefinitionType);
        this.firmIdField = firmIdField;
        this.compositeIdField = compositeIdField;
        this.compositeLotIdField = compositeLotIdField;
    }

    @Override
    public Integer getEntityId(ManagedObject treatmentMo, Db db) {
        if (treatmentMo.get(compositeIdField) != null) {
            return treatmentMo.get(compositeIdField);
        } else if (treatmentMo.get(compositeLotIdField) != null) {
            return treatmentMo.get(compositeLotIdField);
        } else if (treatmentMo.get(firmIdField) != null) {
            return treatmentMo.get(firmIdField);
        }
        return null;
    }

    @Override
    public Integer getEntityType(ManagedObject treatmentMo) {
        // Entity types: 60 composite, 73 composite lot, 58 firm
        if (treatmentMo.get(compositeIdField) != null) {
            return 60;
        } else if (treatmentMo.get(compositeLotIdField) != null) {
            return 73;
        } else if (treatmentMo.get(firmIdField) != null) {
            return 58;
        }
        // This pairs with the null that getEntityId returns when none of the three fields is set.
        return -1;
    }
}
