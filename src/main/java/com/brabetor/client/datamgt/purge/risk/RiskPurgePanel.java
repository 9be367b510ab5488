/*
 * Risk purge panel that chooses one of four batch purges from the numeric treatment id its dialog
 * passes in. The ids 28, 25 and 414 each map to one purge and one title, and any other id falls
 * through to the Ampere purge and title. The portfolio, configuration and date range come from the
 * inherited attribution purge form, and the user id comes from moAccess.
 */
package com.brabetor.client.datamgt.purge.risk;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.attrib.AbstractAttributionPurgePanel;
import com.brabetor.core.mo.MoAccess;

/**
 * Risk purge panel
 *
 */
public class RiskPurgePanel extends AbstractAttributionPurgePanel {

    // 28: ex post, 25: ex ante, 414: ex ante multi factor, any other value: Ampere
    private final Integer treatmentDefRiskId;

    /**
     * Standard constructor
     *
     * @param moAccess            {@link MoAccess}
     * @param treatmentDefRiskId to select type of risk purge to perform
     */
    public RiskPurgePanel(final MoAccess moAccess, final Integer treatmentDefRiskId) {
        super(moAccess, true);
        this.treatmentDefRiskId = treatmentDefRiskId;
        // The elementary-results option is hidden because purgeResults ignores its
        // onlyElementaryResults argument.
        hideElementaryCheckBox();
    }

    @Override
    protected void purgeResults(final boolean onlyElementaryResults) throws Exception {
        // Comparing with an int literal unboxes the Integer field, so the id must not be null. For
        // example, an id of 408 matches none of 28, 25 or 414 and reaches the Ampere purge in the
        // final else.
        if (28 == treatmentDefRiskId) {
            PurgeBatchWrapper.getInstance().launchPurgeRiskExPost(
                    getPortfolioId(),
                    getConfigId(),
                    getBeginDate(),
                    getEndDate(),
                    moAccess.getUserId());
        } else if (25 == treatmentDefRiskId) {
            PurgeBatchWrapper.getInstance().launchPurgeRiskExAnte(
                    getPortfolioId(),
                    getConfigId(),
                    getBeginDate(),
                    getEndDate(),
                    moAccess.getUserId());
        } else if (414 == treatmentDefRiskId) {
            PurgeBatchWrapper.getInstance().launchPurgeRiskExAnteMultiFactor(
                    getPortfolioId(),
                    getConfigId(),
                    getBeginDate(),
                    getEndDate(),
                    moAccess.getUserId());
        } else{
            // Every branch passes the same portfolio, configuration, date and user arguments; only
            // the batch method differs.
            PurgeBatchWrapper.getInstance().launchPurgeRiskAmpere(
                    getPortfolioId(),
                    getConfigId(),
                    getBeginDate(),
                    getEndDate(),
                    moAccess.getUserId());
        }
    }

    @Override
    protected boolean checkOther() {
        // No risk-specific check is added beyond those the inherited form performs.
        return true;
    }

    @Override
    protected String getTitle() {
        // Titles follow the same branching as purgeResults, so id 408 gets the Ampere title and an
        // unknown id also does.
        if (28 == treatmentDefRiskId) {
            return ATRResource.getString("purge.risk.expost.confirm.dialog-title");
        } else if (25 == treatmentDefRiskId) {
            return ATRResource.getString("purge.risk.exante.confirm.dialog-title");
        } else if (414 == treatmentDefRiskId) {
            return ATRResource.getString("purge.risk.exante.multifactor.confirm.dialog-title");
        } else {
            return ATRResource.getString("purge.risk.ampere.confirm.dialog-title");
        }
    }
}
