/*
 * Enforces exactly one default among valuation points. A point flagged as default triggers a count
 * of all default points and an error unless the count is one. The first non-default point visited
 * in a run triggers a single check that at least one default exists. The flag that guards that
 * check is shared across calls, and reset re-arms it.
 */
package com.brabetor.client.datamgt.typology.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.typology.TValuationPointType;

import java.util.Date;

/**
 * Contrôle les différents points de valorisation, il doit y avoir exactement un point de valorisation
 * par défaut.
 */
public class ValuationPointCheck  implements MoCheck {

    /**
     * Set by the first non-default point visited, so a missing default is reported once, on that
     * point, rather than on every point.
     */
    private boolean needOneDefaultAlreadyChecked = false;
    
    @Override
    public ObjectType getTargetType() {
        return TValuationPointType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[0];
    }

    @Override
    public void process(ManagedObject valuationTypeMo, Date beginDate, Date endDate,
        ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory,
        MoReport report) {
        // Boolean.TRUE.equals makes a null flag count as not default.
        boolean isDefault = Boolean.TRUE.equals(valuationTypeMo.get(TValuationPointType.IS_DEFAULT));
        if (isDefault){
            // With two points flagged as default the count is 2, so each of them gets the error
            // when it is visited.
            int defaultCount = moSet.find(TValuationPointType.INSTANCE, TValuationPointType.IS_DEFAULT, true).size();
            if (defaultCount != 1){
                report.addMessage(valuationTypeMo.getKey(), TValuationPointType.IS_DEFAULT,Message.error("msg.valuation.point.many.default"));
            }
        }else if(!needOneDefaultAlreadyChecked){
            needOneDefaultAlreadyChecked = true;
            boolean hasDefault = moSet.hasObjects(TValuationPointType.INSTANCE, TValuationPointType.IS_DEFAULT, true);
            if (!hasDefault){
                report.addMessage(valuationTypeMo.getKey(), TValuationPointType.IS_DEFAULT,Message.error("msg.valuation.point.one.default.needed"));
            }
        }
    }

    @Override
    public void reset() {
        // Re-arms the missing-default check for the next run.
        needOneDefaultAlreadyChecked = false;
    }

}
