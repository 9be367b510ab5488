/*
 * Equity attribution purge panel that shows the elementary-results checkbox and launches the purge
 * batch with no specific result type.
 */
package com.brabetor.client.datamgt.purge.attrib;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.core.mo.MoAccess;

public class EquityPurgePanel extends AbstractAttributionPurgePanel {

    public EquityPurgePanel(MoAccess moAccess) {
        // Passing true adds the elementary-results checkbox to the layout.
        super(moAccess, true);
    }

    @Override
    protected void purgeResults(boolean onlyElementaryResults) throws Exception {
        // Passes null where the asset allocation panel passes its result type name.
        PurgeBatchWrapper.getInstance().launchPurge(getPortfolioId(), getConfigId(), getBeginDate(), getEndDate(), null, onlyElementaryResults, moAccess.getUserId());
    }

    @Override
    protected boolean checkOther() {
        return true;
    }

    @Override
    protected String getTitle() {
        return ATRResource.getString("purge.equity.attrib.confirm.dialog-title");
    }

}
