/*
 * Rejects hurdle rate types whose day convention is zero or negative, and accepts a missing value.
 * For example, 365 passes, while 0 or -1 adds an error on the day convention field.
 */
package com.brabetor.client.datamgt.typology.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.typology.THurdleRateTypeType;

import java.util.Date;

/**
 * Vérifie que le nombre de jours sur l'an est supérieur à 0.
 */
public class HurdleRateTypeTypeCheck implements MoCheck {

    @Override
    public ObjectType getTargetType() {
        return THurdleRateTypeType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[0];
    }

    @Override
    public void process(ManagedObject hurdleRateMo, Date beginDate, Date endDate,
        ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
        Integer dayConvention = hurdleRateMo.get(THurdleRateTypeType.DAY_CONVENTION);
        // An unset convention is skipped, which also keeps the unboxing below from running on
        // null.
        if (dayConvention == null) {
            return;
        }
        if (dayConvention.intValue() <= 0){
            report.addMessage(hurdleRateMo.getKey(), THurdleRateTypeType.DAY_CONVENTION,
                Message.error("msg.typology.hurdlerate.dayconvention.negativevalue"));
        }

    }

    @Override
    public void reset() {
    }
}
