/*
 * Purges IRR results for the chosen portfolio, configuration and date range, sending the fixed IRR
 * result type name and the current user to the batch.
 */
package com.brabetor.client.datamgt.purge.attrib;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.metamodel.results.IrrResultType;

public class IRRPurgePanel extends AbstractAttributionPurgePanel {

    public IRRPurgePanel(final MoAccess moAccess) {
        super(moAccess, false);
    }

    @Override
    protected void purgeResults(final boolean checkResBrutIsSelected) throws Exception {
        PurgeBatchWrapper.getInstance().launchPurge(getPortfolioId(), getConfigId(), getBeginDate(), getEndDate(),
                IrrResultType.INSTANCE.getName(), moAccess.getUserId());
    }

    @Override
    protected boolean checkOther() {
        return true;
    }

    @Override
    protected String getTitle() {
        return ATRResource.getString("irr.purge.title");
    }

}
