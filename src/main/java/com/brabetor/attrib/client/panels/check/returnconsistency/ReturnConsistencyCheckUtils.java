/*
 * Works out the start date of the period covered by a consistency check result, from its
 * calculation date and linked frequency.
 */
package com.brabetor.attrib.client.panels.check.returnconsistency;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.returnconsistency.ReturnsConsistencyCheckGraphicalType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Date;

public class ReturnConsistencyCheckUtils {

    /**
     * Resolves the frequency object linked by FREQUENCY_ID within moSet. If it is found, it looks
     * up the linked portfolio and runs a BeginDatePeriodVisitor chosen by the frequency's ID, and
     * the visitor's begin date is returned. If no frequency is found, the calculation date itself
     * is returned.
     */
    static Date computeBeginDateFromPeriod(ManagedObject resultMo, MoSet moSet) {
        Date calculDate = resultMo.get(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE);
        ManagedObject periodMo = MoLinkUtils.findTargetMo(resultMo, ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID, moSet);
        if (periodMo != null) {
            ManagedObject portfMo = MoLinkUtils.findTargetMo(resultMo, ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID, moSet);
            final BeginDatePeriodVisitor periodVisitor = new BeginDatePeriodVisitor(calculDate, portfMo, periodMo);
            Integer periodId = periodMo.get(TFrequencyType.ID);
            TFrequencyType.visit(periodId.intValue(), periodVisitor);
            return periodVisitor.getRealBeginDate();
        } else {
            return calculDate;
        }
    }
}
