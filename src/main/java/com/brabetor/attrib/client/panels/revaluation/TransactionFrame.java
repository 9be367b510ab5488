/*
 * Internal frame hosting a TransactionPanel under the PF15 screen code with only a Close button.
 * Dirty checks and saving are delegated to the panel. The frame-manager hook forwards an initial
 * portfolio, instrument and date range into the panel. The panel must exist before any of these
 * calls, and the constructor creates it first.
 */
package com.brabetor.attrib.client.panels.revaluation;

import com.brabetor.client.access.FavoritesFiltering;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

/**
 * Frame for the Transaction panel.
 */
@SuppressWarnings("serial")
public class TransactionFrame extends ATRInternalFrame {

    private final TransactionPanel transactionPanel;

    public TransactionFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(ScreenCodeConfig.PF15, ButtonConfiguration.ONLY_CLOSE, unitRightMo, codeMo);
        setName(TransactionFrame.class.getName());
        // The context's filtering provider goes to the panel together with the moAccess and
        // isRightReadOnly fields inherited from ATRInternalFrame.
        final FavoritesFiltering filteringHandler = getBOneContext().getFilteringProvider();
        transactionPanel = new TransactionPanel(moAccess, isRightReadOnly, TechWrapper.getInstance(), filteringHandler);
        getContentPane().add(transactionPanel, BorderLayout.CENTER);
        // pack runs before the size limits are set, so the initial size comes from the panel's own
        // preferred size rather than from MAX_DIMENSION.
        this.pack();
        setMinimumSize(new Dimension(900, 450));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    @FrameBuilder
    public TransactionFrame() {
        // No-argument constructor for the frame builder, fixed to the portfolio-transaction right
        // and screen code.
        this(TechUnitRightType.PORTFOLIO_TRANSACTION, ScreenCodesType.PORTFOLIO_TRANSACTIONS);
    }

    @Override
    protected boolean isModified() {
        return transactionPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return transactionPanel.commit();
    }

    /**
     * Parameters are bound by the names portfId, instrumentId, fromDate and toDate, then forwarded
     * unchanged to the panel.
     */
    @FrameInit
    public void initialiseSelection(@FrameParameter("portfId") Integer portfId, @FrameParameter("instrumentId") Integer instrumentId,
                                    @FrameParameter("fromDate") Date startDate, @FrameParameter("toDate") Date endDate) {
        transactionPanel.initialiseSelection(portfId, instrumentId, startDate, endDate);
    }

}
