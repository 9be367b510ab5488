/*
 * Validates the FUA settings of a portfolio share class: its FUA source holding and its FUA
 * reference. process runs the source holding check first, then the reference check, and each adds
 * at most one error to the report. The chosen source holding must be one of the holdings linked to
 * the share through its share source holding MOs. The reference must be filled in when the
 * reference type is one of a fixed set of entity type ids.
 */
package com.brabetor.attrib.client.panels.portfolio.share;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Test FUA share for portfolio validity of source holding and FUA reference
 */
class FuaOptionsCheck
    extends AbstractMoCheck
{
    /**
     * Entity type ids for which a FUA reference id is required; any other type, or no type, skips
     * the reference check.
     */
    private static final List<Integer> REFERENCE_ENTITIES_WITH_VALUE = Arrays.asList( 2, 4, 30, 84 );

    FuaOptionsCheck()
    {
        super( PortfolioShareClassType.INSTANCE );
    }

    /**
     * {@inheritDoc}
     */
    public void process( ManagedObject portfolioShareClassMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
            QueryBuilderFactory queryBuilderFactory, MoReport report )
    {
        checkFuaSourceHolding( portfolioShareClassMo, moSet, report );
        checkFuaReference( portfolioShareClassMo, moSet, report );
    }

    /**
     * Example: type id 4 with reference id -1 raises an error on FUA_REFERENCE_ID naming the
     * entity type's EXT_NAME; type id 5 returns at once whatever the reference holds.
     */
    private void checkFuaReference( ManagedObject portfolioShareClassMo, ReadOnlyMoSet moSet, MoReport report )
    {
        Integer referenceTypeId = portfolioShareClassMo.get( PortfolioShareClassType.FUA_REFERENCE_TYPE_ID );
        if( referenceTypeId == null || !REFERENCE_ENTITIES_WITH_VALUE.contains( referenceTypeId ) )
        {
            return;
        }

        Integer referenceId = portfolioShareClassMo.get( PortfolioShareClassType.FUA_REFERENCE_ID );
        // Both null and -1 count as an unset reference.
        if( referenceId == null || IntegerUtils.equals( referenceId, -1 ) )
        {
            ManagedObject referenceTypeMo = moSet.findMo( KeyBuilder.createSingle( TEntityTypeType.INSTANCE, referenceTypeId ) );
            report.addMessage( portfolioShareClassMo.getKey(), PortfolioShareClassType.FUA_REFERENCE_ID,
                    Message.error( "msg.share.fua.reference.undefined" )
                            .set( "ENTITY_NAME", referenceTypeMo.<Serializable> get( TEntityTypeType.EXT_NAME ) ) );
        }
    }

    private void checkFuaSourceHolding( ManagedObject portfolioShareClassMo, ReadOnlyMoSet moSet, MoReport report )
    {
        // Collects the distinct source holding ids of every share source holding whose
        // PORTF_SHARE_ID matches this share.
        Set<Integer> shareSourceHoldingIds = moSet
                .find( ShareSourceHoldingType.INSTANCE, ShareSourceHoldingType.PORTF_SHARE_ID,
                        portfolioShareClassMo.<Integer> get( PortfolioShareClassType.PORTF_SHARE_ID ) )
                .getUniqueValues( ShareSourceHoldingType.SOURCE_HOLDING_ID );

        Integer fuaSourceHoldingId = portfolioShareClassMo.get( PortfolioShareClassType.FUA_SOURCE_HOLDING_ID );
        // A null or -1 FUA source holding means none is chosen, which is accepted without error.
        if( fuaSourceHoldingId == null || IntegerUtils.equals( -1, fuaSourceHoldingId ) )
        {
            return;
        }

        // Example: linked holdings {10, 12} with FUA source holding 11 give an error naming
        // holding 11's EXT_NAME and the share's NAME; a FUA source holding of 12 passes.
        if( !shareSourceHoldingIds.contains( fuaSourceHoldingId ) )
        {
            ManagedObject fuaSourceHoldingMo = moSet
                    .findMo( KeyBuilder.createSingle( TSourceHoldingType.INSTANCE, fuaSourceHoldingId ) );
            report.addMessage( portfolioShareClassMo.getKey(), PortfolioShareClassType.FUA_SOURCE_HOLDING_ID,
                    Message.error( "msg.share.fua.source.undefined" )
                            .set( "SOURCE_NAME", fuaSourceHoldingMo.<Serializable> get( TSourceHoldingType.EXT_NAME ) )
                            .set( "SHARE_NAME", portfolioShareClassMo.<Serializable> get( PortfolioShareClassType.NAME ) ) );
        }
    }
}
