package com.brabetor.attrib.client.panels.portfolio.share;

import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareBackfillSettingType;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the portfolio shares and share backfill settings created or updated in a MO Set.
 * 
 */
public class PortfolioShareChangeVisitor
    implements ChangeSetVisitor
{
    /** MO Set */
    private final MoSet moSet;

    /** The MO of share created in edited MO Set. */
    private final List<ManagedObject> createdShareMos = new ArrayList<ManagedObject>();

    /** The MO of share updated in edited MO Set. */
    private final List<ManagedObject> updatedShareMos = new ArrayList<ManagedObject>();

    /** The source holding ids updated in edited MO Set, by share id. */
    private final MultiValuesHashMap<Integer, Integer> updatedSourceIdsByShareId = new MultiValuesHashMap<>();

    /** Boolean : true if have to delete net value of share. */
    private boolean haveToDeleteShareNetValues = false;

    public PortfolioShareChangeVisitor( MoSet moSet )
    {
        this.moSet = moSet;
    }

    /**
     * {@inheritDoc} <br>
     * Save Portfolio share created with a null Instrument ID
     */
    public void visitCreate( Key moKey, FieldValueSet fieldValues, int changeCount )
        throws Exception
    {
        // Only share classes created without an instrument are collected; null and -1 both mean no
        // instrument.
        if( PortfolioShareClassType.INSTANCE.equals( moKey.getObjectType() ) )
        {
            ManagedObject createdShareMo = moSet.getMo( moKey );
            // Retrieve instrument ID
            Integer instrId = createdShareMo.get( PortfolioShareClassType.INSTRUMENT_ID );
            // Keep only shares with a null instrument ID
            if( instrId == null || Integer.valueOf(-1).equals( instrId ) )
            {
                createdShareMos.add( createdShareMo );
            }
        }
        // Creating a backfill setting records its target share and source, and marks share net
        // values for deletion.
        if( ShareBackfillSettingType.INSTANCE.equals( moKey.getObjectType() ) )
        {
            fillUpdatedSourcesIdByShareId( moSet.findMo( moKey ) );
            triggerHaveToDeleteShareNetValues();

        }
    }

    /**
     * {@inheritDoc} <br>
     * Save updated Portfolio share
     */
    public void visitUpdate( Key moKey, FieldValueSet fieldValues, int changeCount )
        throws Exception
    {
        if( PortfolioShareClassType.INSTANCE.equals( moKey.getObjectType() ) )
        {
            ManagedObject shareMo = moSet.getMo( moKey );
            updatedShareMos.add( shareMo );

        }
        // Updating a backfill setting has the same effect as creating one.
        if( ShareBackfillSettingType.INSTANCE.equals( moKey.getObjectType() ) )
        {
            fillUpdatedSourcesIdByShareId( moSet.findMo( moKey ) );

            triggerHaveToDeleteShareNetValues();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void visitDelete( Key moKey )
        throws Exception
    {
    }

    /**
     * @return the created Share Mo.
     */
    public List<ManagedObject> getCreatedShareMos()
    {
        // Returns the live list, which fills up as the change set is visited.
        return createdShareMos;
    }

    /**
     * @return the updated Share Mo.
     */
    public List<ManagedObject> getUpdatedShareMos()
    {
        return updatedShareMos;
    }

    /**
     * @return true if the share net values have to be deleted.
     */
    public boolean haveToDeleteShareNetValues()
    {
        return haveToDeleteShareNetValues;
    }

    /**
     * @return the updated Source ID by SHARE ID.
     */
    public MultiValuesHashMap<Integer, Integer> getUpdatedSourceIdsByShareId()
    {
        return updatedSourceIdsByShareId;
    }

    /**
     * Save updated Source and Share Ids
     * 
     * @param shareBackfillSettingMo the share backfill setting MO
     */
    public void fillUpdatedSourcesIdByShareId( ManagedObject shareBackfillSettingMo )
    {
        // findMo may return nothing for the key; in that case nothing is recorded, although the
        // deletion flag is still set by the caller.
        if( shareBackfillSettingMo == null )
        {
            return;
        }
        Integer shareId = shareBackfillSettingMo.get( ShareBackfillSettingType.TARGET_SHARE_ID );
        Integer sourceId = shareBackfillSettingMo.get( ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID );
        // A share can gather several source ids, one per changed backfill setting.
        updatedSourceIdsByShareId.add( shareId, sourceId );
    }

    /**
     * Mark the share net values to be deleted
     */
    public void triggerHaveToDeleteShareNetValues()
    {
        // Only ever set to true; once set, it stays set for the life of this visitor.
        haveToDeleteShareNetValues = true;
    }
}
