package com.brabetor.attrib.client.panels.portfolio.characs.impact;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.interfaces.impact.types.ImpactAnalysisEntityMosRetriever;
import com.brabetor.metamodel.impact.ImpactAnalysisEntityType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

/**
 * For one portfolio, builds the impact-analysis entity objects needed when its mil-rates-fund flag
 * has changed: one entity per share class of the portfolio. It compares the flag's initial value
 * in the MoSet with the current object's value. Only when they differ does it read the share
 * classes by portfolio id; otherwise it returns an empty list.
 */
public class PortfolioImpactEntityMosRetriever implements ImpactAnalysisEntityMosRetriever {


    private final Key portfolioKey;
    private final MoSet moSet;

    public PortfolioImpactEntityMosRetriever(Key portfolioKey, MoSet moSet) {
        this.portfolioKey = portfolioKey;
        this.moSet = moSet;
    }

    @Override
    public MoList retrieveImpactAnalysisEntityMos() {

        MoList impactAnalysisEntityMos = new MoList();

        if (isMilRateChanged()) {

            // Share classes are selected by the portfolio id taken from the key.
            MoList shareMos = moSet.getAll(PortfolioShareClassType.INSTANCE, new MoFieldFilter(PortfolioShareClassType.PORTF_ID, this.portfolioKey.getValue(PortfolioType.ID)));

            for (int i = 0; i < shareMos.size(); i++) {
                ManagedObject shareMo = shareMos.get(i);
                // A share class without an initial NAV date uses DateUtils.MIN_DATE, so its change
                // counts from the earliest date.
                Date initialNavDate = shareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);

                // ID is the loop position, so the entities are numbered 0 to n-1 within this list;
                // ENTITY_TYPE_ID and TRIGGER_TYPE_ID are the fixed values 11 and 1, and ENTITY_ID
                // is the share id.
                impactAnalysisEntityMos.add(ManagedObjectBuilder.init(ImpactAnalysisEntityType.INSTANCE)
                        .set(ImpactAnalysisEntityType.ID, i)
                        .set(ImpactAnalysisEntityType.ENTITY_TYPE_ID, 11)
                        .set(ImpactAnalysisEntityType.ENTITY_ID, shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID))
                        .set(ImpactAnalysisEntityType.FROM_CHANGE_DATE, initialNavDate != null ? initialNavDate : DateUtils.MIN_DATE)
                        .set(ImpactAnalysisEntityType.TRIGGER_TYPE_ID, 1).getMo());
            }
        }

        return impactAnalysisEntityMos;

    }

    /**
     * Indicates if the rate milFund changed with the datamodification the user is making
     *
     * @return true if the rate milFund changed
     */
    private boolean isMilRateChanged() {

        // Boolean.TRUE.equals maps null to false, so a move from null to false is not a change:
        // false != false gives false.
        boolean milRateInitialValue = Boolean.TRUE.equals(moSet.getInitialValue(this.portfolioKey, PortfolioType.IS_MIL_RATES_FUND));

        // The current value is read from the object the MoSet holds for the key.
        boolean milRateCurrentValue = Boolean.TRUE.equals(moSet.getMo(this.portfolioKey).get(PortfolioType.IS_MIL_RATES_FUND));


        return (milRateCurrentValue != milRateInitialValue);

    }
}
