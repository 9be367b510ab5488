/*
 * Purges asset allocation results for the selected portfolio, config and date range, with the
 * elementary-results checkbox left out of the layout.
 */
package com.brabetor.client.datamgt.purge.attrib;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;

public class AssetAllocationPurgePanel extends AbstractAttributionPurgePanel {

    @Override
    protected String getTitle() {
        return ATRResource.getString("asset.allocation.confirm.dialog-title");
    }

    @Override
    protected boolean checkOther() {
        return true;
    }

    AssetAllocationPurgePanel(MoAccess moAccess) {
        // Passing false keeps the checkbox off screen, so launchPurge sends false here unless the
        // box is selected in some other way.
        super(moAccess, false);
    }

    @Override
    protected void purgeResults(boolean onlyElementaryResults) throws Exception {
        // Passes the asset allocation result type's name so the batch targets that result kind.
        PurgeBatchWrapper.getInstance().launchPurge(getPortfolioId(), getConfigId(), getBeginDate(), getEndDate(), AssetAllocationReportResultType.INSTANCE.getName(), onlyElementaryResults, moAccess.getUserId());
    }

}
