/*
 * Action that opens the transactions screen for the portfolio, instrument and date range given by
 * an InstrDataProvider. It can be tied to a selection handler so that it is enabled only while a
 * single suitable object is selected.
 */
package com.brabetor.client.datamgt.instrument.management;

import com.brabetor.client.actions.instrument.InstrDataProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.TransactionFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;

/**
 * Raccourci vers les transactions
 */
public class TransactionsShortcut extends MoOpenFrameWithScreenCodeAction {
    /**
     * Used only for enablement: its object type chooses which selections are watched, and its
     * value must be set.
     */
    private final Field<Integer> idField;
    private final InstrDataProvider propertiesProvider;

    public TransactionsShortcut(MoAccess moAccess, Field<Integer> idField, InstrDataProvider propertiesProvider) {
        super(moAccess, ScreenCodeConfig.PF15);
        this.idField = idField;
        this.propertiesProvider = propertiesProvider;
    }

    @Override
    public void actionPerformed() {
        // All four values come from the provider when the action fires; idField plays no part
        // here.
        ManagedObject frameMo = TransactionFrameType.frameMo(propertiesProvider.getPortfolioId(), propertiesProvider.getInstrumentId(),
                                                             propertiesProvider.getFromDate(), propertiesProvider.getToDate());
        FrameManager.open(frameMo);
    }

    public void setEnabledListener(MoSelectionHandler selectionHandler) {
        selectionHandler.addListener(idField.getObjectType(), new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                // Enabled only when the selected object is not null and its id field holds a
                // value.
                setEnabled(mo != null && mo.get(idField) != null);
            }

            @Override
            public void mosSelected(ManagedObject[] mos) {
                // Selecting several objects always disables the action.
                setEnabled(false);
            }
        });
    }
}
