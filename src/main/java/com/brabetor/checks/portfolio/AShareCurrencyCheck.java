/*
 * For a share class linked to an A share, follows the CURRENCY_ID link of both shares inside the
 * given MO set. It reports an error on the A_SHARE_ID field when TCurrencyType.areSiblings says
 * the two currencies are not siblings. If the A share or either currency is missing, the check
 * returns without a message.
 */
package com.brabetor.checks.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.Date;

/**
 * <p>
 * Check the A shares currency
 * 
 */
public class AShareCurrencyCheck extends AbstractShareCheck {

    public AShareCurrencyCheck() {
        super(PortfolioShareClassType.INSTANCE);
    }

    @Override
    public void process(ManagedObject shareMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory,
            MoReport report) {

        // A share with no A share link has nothing to compare, so it is skipped.
        ManagedObject aShareMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.A_SHARE_ID, moSet);
        if (aShareMo == null) {
            return;
        }

        ManagedObject currencyMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.CURRENCY_ID, moSet);
        ManagedObject aCurrencyMo = MoLinkUtils.findTargetMo(aShareMo, PortfolioShareClassType.CURRENCY_ID, moSet);

        if (currencyMo == null) {
            return;
        }

        if (aCurrencyMo == null) {
            return;
        }

        // The message carries both share codes and both ISO currency codes, so the user can see
        // which pair did not match.
        if (!TCurrencyType.areSiblings(currencyMo, aCurrencyMo)) {
            report.addMessage(shareMo.getKey(), PortfolioShareClassType.A_SHARE_ID,
                    Message.error("msg.portfolio.b2aShareWrongCurrency").set("SHARE", shareMo.get(PortfolioShareClassType.PSH_CODE))
                            .set("SHARE_CURRENCY", currencyMo.get(TCurrencyType.CURRENCY_ISO_CODE))
                            .set("A_SHARE", aShareMo.get(PortfolioShareClassType.PSH_CODE))
                            .set("A_CURRENCY", aCurrencyMo.get(TCurrencyType.CURRENCY_ISO_CODE)));
        }
    }
}
