/*
 * Shows a read-only internal frame of aggregated portfolio holdings. The public constructors both
 * delegate to the private one, which sets the icon and title and hides OK. It then looks up the
 * default table model instance for the aggregated holding table and puts a HoldingClassifPanel in
 * the centre. isModified and commit both return false, so closing the frame never has anything to
 * save.
 */
package com.brabetor.client.datamgt.portfolio.holding.classif;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.HoldingClassifFrameType;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.portfolio.AggregatedHoldingTableType;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class HoldingClassifIFrame extends ATRInternalFrame {

    public HoldingClassifIFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        // Opens with no portfolio (null portfId) and the DEFAULT data provider; the panel receives
        // that null as its starting portfolio.
        this(unitRightMo, screenCodeMo, null, HoldingClassifFrameType.DataProvider.DEFAULT);
    }

    @FrameBuilder
    public HoldingClassifIFrame(@FrameParameter("portfId") Integer portfId,
                                @FrameParameter("dataProvider") HoldingClassifFrameType.DataProvider dataProvider) {
        // The frame-builder entry point uses PORTFOLIO_HOLDINGS for both the unit right and the
        // screen code, so only portfId and dataProvider come from the frame parameters.
        this(ScreenCodesType.PORTFOLIO_HOLDINGS, ScreenCodesType.PORTFOLIO_HOLDINGS, portfId, dataProvider);
    }

    private HoldingClassifIFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo, Integer portfId,
                                 HoldingClassifFrameType.DataProvider dataProvider) {
        // The superclass call must come first; the inherited btOk, btCancel and moAccess fields
        // are used below.
        super(unitRightMo, screenCodeMo);
        setFrameIcon(IconsResource.getImageIcon("holdings"));
        setTitle(ATRResource.getString("portfolio.PtfPositionPanel.Title"));
        // read-only frame: the cancel button acts as a close button
        btCancel.setText(getBtClose().getText());
        btOk.setVisible(false);
        TableModelInstanceProvider tableModelInstanceProvider = TechWrapper.getInstance();
        // The id of the default instance of the aggregated holding table model becomes the panel's
        // current model; the same provider is passed in so the panel can work with other
        // instances.
        Integer currentModelId = tableModelInstanceProvider.getDefaultTableModelInstance(AggregatedHoldingTableType.INSTANCE);
        HoldingClassifPanel panel = new HoldingClassifPanel(portfId, dataProvider, currentModelId,
                moAccess,
                tableModelInstanceProvider);
        this.getContentPane().add(panel, BorderLayout.CENTER);
        this.setMinimumSize(new Dimension(800, 400));
        // pack() at the end sizes the frame from this preferred size, bounded below by the 800x400
        // minimum, so these sizing calls must come before it.
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        setMaximizable(true);
        setResizable(true);
        pack();
    }

    @Override
    protected boolean isModified() {
        // Nothing in this frame is editable, so there are never pending changes.
        return false;
    }

    @Override
    protected boolean commit() {
        // Reports no successful commit; with OK hidden, only the close button ends the frame.
        return false;
    }


}
