/*
 * Requires each source holding linked to a portfolio share class to have exactly one main-currency
 * share source holding. A single pass over the share's share source holding MOs records every
 * source holding id and counts the main-currency rows for each id. Two later loops read these
 * collections. The first reports ids counted more than once, and the second reports ids with no
 * count at all. Each error is attached to the share class key with no field and names the source
 * holding through the type's registered stringifier.
 */
package com.brabetor.attrib.client.panels.portfolio.share;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class MainCurrencyPerHoldingSourceIntegrityCheck extends AbstractMoCheck
{

    MainCurrencyPerHoldingSourceIntegrityCheck()
    {
        super( PortfolioShareClassType.INSTANCE );
    }

    public void process( final ManagedObject portfolioShareClassMo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet,
                         final QueryBuilderFactory queryBuilderFactory, final MoReport moReport )
    {
        // Only ids with at least one main-currency row get an entry, so a missing key means a
        // count of zero.
        Map<Integer, Integer> numberOfMainCurrencyBySourceHolding = new HashMap<>();
        // Every linked source holding id, main currency or not; a set, so repeated ids collapse to
        // one.
        Set<Integer> sourceHoldingIds = new HashSet<>();
        final MoStringifier sourceHoldingStringifier = TypeStringifiers.getStringifier( TSourceHoldingType.INSTANCE );


        final MoList shareSourceHoldingMos = moSet.find( ShareSourceHoldingType.INSTANCE, ShareSourceHoldingType.PORTF_SHARE_ID,
                portfolioShareClassMo.<Integer> get( PortfolioShareClassType.PORTF_SHARE_ID ) );
        shareSourceHoldingMos.forEachMoRun( shareSourceHoldingObject -> {
            ManagedObject shareSourceHoldingMo = shareSourceHoldingObject;
            final Integer sourceHoldingId = shareSourceHoldingMo.get( ShareSourceHoldingType.SOURCE_HOLDING_ID);

            sourceHoldingIds.add( sourceHoldingId  );

            // Boolean.TRUE.equals treats a null result as not main currency.
            if( Boolean.TRUE.equals( ShareSourceHoldingType.isMainCurrency( shareSourceHoldingMo ) ) )
            {
                // The first main-currency row for an id starts its count at 1 and each later one
                // adds one. Example: three rows for holding 5, two of them flagged main, leave the
                // entry 5 mapped to 2.
                if( !numberOfMainCurrencyBySourceHolding.containsKey( sourceHoldingId) )
                {
                    numberOfMainCurrencyBySourceHolding.put( sourceHoldingId, 1 );
                }
                else
                {
                    Integer numberOfMainCurrencyForSourceHolding = numberOfMainCurrencyBySourceHolding.get( sourceHoldingId );
                    numberOfMainCurrencyBySourceHolding.put( sourceHoldingId, ++numberOfMainCurrencyForSourceHolding );
                }
            }
        } );

        for (Map.Entry<Integer, Integer> numberOfMainCurrencyForSourceHolding : numberOfMainCurrencyBySourceHolding.entrySet() ) {
            // A count of exactly 1 is valid; anything above 1 produces one error per source
            // holding, not one per extra row.
            if (numberOfMainCurrencyForSourceHolding.getValue() > 1) {
                final Key sourceHoldingMoKey = KeyBuilder.createSingle(TSourceHoldingType.INSTANCE, numberOfMainCurrencyForSourceHolding.getKey());
                moReport.addMessage(
                        portfolioShareClassMo.getKey(), null,
                        Message.error("msg.shareSourceHolding.moreThanOneMainCurrency")
                                .set("SOURCE_HOLDING", sourceHoldingStringifier.toString( moSet.findMo( sourceHoldingMoKey ), moSet )));
            }
        }

        // Ids in the set but absent from the map had no main-currency row. A share with no linked
        // holdings gets no errors from either loop.
        for ( final Integer sourceHoldingId : sourceHoldingIds )
        {
            if( !numberOfMainCurrencyBySourceHolding.containsKey( sourceHoldingId ) )
            {
                final Key sourceHoldingMoKey = KeyBuilder.createSingle(TSourceHoldingType.INSTANCE, sourceHoldingId );
                moReport.addMessage(
                        portfolioShareClassMo.getKey(), null,
                        Message.error("msg.shareSourceHolding.noMainCurrencyForGivenSourceHolding")
                                .set("SOURCE_HOLDING",
                                     sourceHoldingStringifier.toString( moSet.findMo( sourceHoldingMoKey ), moSet )
                                )
                );
            }
        }

    }
}
