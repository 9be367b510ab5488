/*
 * Reports an error when source holding rows of a share class repeat a
 * ShareSourceHoldingFunctionnalKey. For each share class it finds the linked rows, sorts them by
 * ID, and remembers the first row seen for each key. Any later row with a known key produces a
 * message that names the share, currency and source holding. The key map belongs to the check
 * instance and is emptied only by reset. Keys seen for earlier share classes therefore stay in it
 * across process calls until reset runs.
 */
package com.brabetor.attrib.client.panels.portfolio.share;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.externalperf.ShareSourceHoldingFunctionnalKey;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Check that if the source holding of the portfolio share class is set,
 * the same source holding is not defined for the same portfolio share class twice.
 *
 */
class ShareSourceHoldingUnicityCheck extends AbstractMoCheck {

    /**
     * Maps each key to the first row seen with it; the map is shared by every process call.
     */
    private final Map<ShareSourceHoldingFunctionnalKey, ManagedObject> functionnalKeys = new HashMap<>();

    protected ShareSourceHoldingUnicityCheck() {
        super(PortfolioShareClassType.INSTANCE);
    }

    @Override
    public void process(ManagedObject portfolioShareClassMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
        // Rows are matched on PORTF_SHARE_ID only, taken from the share class being checked.
        MoList shareSourceHoldingMos = moSet.find(ShareSourceHoldingType.INSTANCE,
                ShareSourceHoldingType.PORTF_SHARE_ID, portfolioShareClassMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
        // Sorting by ID makes the row kept as the first occurrence independent of the order the
        // set returns.
        shareSourceHoldingMos = shareSourceHoldingMos.sort(MoSorter.initWithField(ShareSourceHoldingType.ID));
        shareSourceHoldingMos.forEachMoRun(mo -> {
            ManagedObject shareSourceHoldingMo = mo;
            ShareSourceHoldingFunctionnalKey key = ShareSourceHoldingFunctionnalKey.init(shareSourceHoldingMo).get();
            if (!functionnalKeys.containsKey(key)) {
                functionnalKeys.put(key, shareSourceHoldingMo);
            } else {
                ManagedObject oldShareSourceHoldingMo = functionnalKeys.get(key);
                ManagedObject displayShareSourceHoldingMo;
                // The message goes on the new row if the current duplicate is new. Otherwise it
                // goes on the remembered one. For example, if stored rows 5 and 8 share a key, row
                // 5 is flagged. If row 8 is new, row 8 is flagged instead.
                if(moSet.isNew(shareSourceHoldingMo.getKey())){
                    displayShareSourceHoldingMo = shareSourceHoldingMo;
                } else {
                    displayShareSourceHoldingMo = oldShareSourceHoldingMo;
                }

                // The share name, currency code and source holding name are resolved from the
                // flagged row's links only to fill the message parameters.
                String shareName = TypeStringifiers.getStringifier(PortfolioShareClassType.INSTANCE)
                        .toString(
                                MoLinkUtils.findTargetMo(displayShareSourceHoldingMo, ShareSourceHoldingType.PORTF_SHARE_ID, moSet),
                                moSet);

                CurrencyIsoCodeStringifier isoCodeStringifier = new CurrencyIsoCodeStringifier();
                String currencyName = isoCodeStringifier.toString(
                        MoLinkUtils.findTargetMo(displayShareSourceHoldingMo, ShareSourceHoldingType.CURRENCY_ID, moSet),
                        moSet);

                String sourceHoldingName = TypeStringifiers.getStringifier(TSourceHoldingType.INSTANCE)
                        .toString(
                                MoLinkUtils.findTargetMo(displayShareSourceHoldingMo, ShareSourceHoldingType.SOURCE_HOLDING_ID, moSet),
                                moSet);

                report.addMessage(displayShareSourceHoldingMo.getKey(), null,
                        Message.error("msg.shareSourceHolding.identical")
                                .set("SHARE_NAME", shareName)
								.set("CCY_NAME", currencyName)
                                .set("SOURCE_HOLDING", sourceHoldingName));
            }
        });
    }

    @Override
    public void reset() {
        // Clears the remembered keys so that the next run starts with no keys.
        functionnalKeys.clear();
    }
}
