/*
 * Builds an internal frame that shows fees broken down by share. The constructor passes the fees
 * dashboard right to the superclass, leaves only the Close button visible and places a
 * FeesBySharePanel, fed by the injected entity provider, in the centre. The frame reports no
 * changes and writes nothing on commit.
 */
package com.brabetor.client.datamgt.fees.byshare;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.FeeEntityProvider;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * DIAL internal frame to display fees by share.
 */
public class FeesByShareFrame extends ATRInternalFrame
{

    @FrameBuilder
    public FeesByShareFrame(
            @FrameParameter("entityProvider") FeeEntityProvider entprov
    )
    {
        super(TechUnitRightType.FEES_DASHBOARD);

        // fenstertitel
        this.setTitle(ATRResource.getString("fees.byShare.assocs"));

        this.getBtCancel().setVisible(false);
        this.getBtOk().setVisible(false);
        this.getBtApply().setVisible(false);
        this.getBtClose().setVisible(true);
        // Close reuses the hidden Cancel button's icon so it looks the same.
        this.getBtClose().setIcon(this.getBtCancel().getIcon());
        
        this.setFrameIcon(IconRepository.FEE_MGT_ICON);

        // The panel gets the provider together with the inherited access object and read-only
        // flag.
        final FeesBySharePanel feesPanel = new FeesBySharePanel(entprov, moAccess, this.isRightReadOnly);
        this.getContentPane().add(feesPanel, BorderLayout.CENTER);
        this.setMinimumSize(new Dimension(500, 500));
        this.setPreferredSize(new Dimension(600, 500));
        // Packing after setting the sizes lays the frame out at 600x500.
        this.pack();

    }

    @Override
    protected boolean isModified()
    {
        // Nothing in the frame is tracked as edited, so it never reports pending changes.
        return false;
    }


    @Override
    protected boolean commit()
    {
        // No data is written from this frame.
        return false;
    }

}
