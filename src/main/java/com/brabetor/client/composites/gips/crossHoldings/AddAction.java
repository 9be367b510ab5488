/*
 * Lets the user add a cross holding for whichever firm, composite or portfolio is being viewed,
 * through a modal OK/Cancel dialog wrapping an AddPanel. setViewedManagedObject must supply at
 * least one viewed object first, or actionPerformed returns at once. The dialog is shown again
 * until AddPanel reports a created start date or the user stops. Meanwhile the cross holding
 * selection listener is detached from the selection handler, then reattached before the table is
 * refreshed.
 */
package com.brabetor.client.composites.gips.crossHoldings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.metamodel.gips.GipsCrossHoldingType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

class AddAction extends CustomAbstractAction {

    private static final ImageIcon NEW_ICON = IconsResource.getImageIcon("button-new");

    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private final JMoTable table;
    private final DataLockingManager firmDataLockingManager;
    private final Component parent;
    private final MoSelectionListener gipsCrossHoldingSelectionListener;
    /**
     * These start null and change only through setViewedManagedObject; any of the three may stay
     * null.
     */
    private ManagedObject viewedFirmMo;
    private ManagedObject viewedPortfolioMo;
    private ManagedObject viewedCompositeMo;

    AddAction(MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess, JMoTable table,
            DataLockingManager firmDataLockingManager, Component parent,
            MoSelectionListener gipsCrossHoldingSelectionListener) {
        super();
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        this.table = table;
        this.firmDataLockingManager = firmDataLockingManager;
        this.parent = parent;
        this.gipsCrossHoldingSelectionListener = gipsCrossHoldingSelectionListener;
        putValue(javax.swing.Action.NAME, ATRResource.getString("button.New")); //$NON-NLS-1$
        putValue(javax.swing.Action.SMALL_ICON, NEW_ICON);
        putValue(javax.swing.Action.SHORT_DESCRIPTION, ATRResource.getString("button.New")); //$NON-NLS-1$
        putValue(javax.swing.Action.LONG_DESCRIPTION, ATRResource.getString("button.New")); //$NON-NLS-1$

        // Starts disabled, and nothing in this class enables it.
        setEnabled(false);
    }

    public void setViewedManagedObject(ManagedObject viewedFirmMo, ManagedObject viewedCompositeMo,
            ManagedObject viewedPortfolioMo) {
        this.viewedFirmMo = viewedFirmMo;
        this.viewedCompositeMo = viewedCompositeMo;
        this.viewedPortfolioMo = viewedPortfolioMo;
    }

    public void actionPerformed() {
        // With nothing viewed, no dialog opens and the listener is left attached.
        if (viewedFirmMo == null && viewedCompositeMo == null && viewedPortfolioMo == null)
            return;
        AddPanel addPanel = new AddPanel(viewedFirmMo, viewedCompositeMo, viewedPortfolioMo, moSet,
                moAccess, firmDataLockingManager);
        addPanel.setBorder(BorderFactory.createTitledBorder(ATRResource
                .getString("gips.crossHoldings.add")));
        // Detached for the whole dialog loop, so selection events raised while the cross holding
        // is created don't reach this listener until it is re-added after the loop.
        selectionHandler.removeListener(GipsCrossHoldingType.INSTANCE, gipsCrossHoldingSelectionListener);
        Date newStartDate = null;
        // A null date from createCrossHoldingInMoSet reopens the dialog around the same addPanel
        // instance; only a non-OK choice ends the loop without a date.
        while (newStartDate == null) {
            Object[] options = { UIManager.getString("OptionPane.okButtonText"), //$NON-NLS-1$
                    UIManager.getString("OptionPane.cancelButtonText") }; //$NON-NLS-1$
            // Passing options[1] as the initial value makes Cancel the default button.
            JOptionPane opt = new JOptionPane(addPanel, JOptionPane.PLAIN_MESSAGE,
                    JOptionPane.OK_CANCEL_OPTION, null, options, options[1]);

            JDialog dialog = opt.createDialog(parent, ATRResource.getString("gips.crossHoldings.add")); //$NON-NLS-1$
            dialog.pack();
            opt.setInitialValue(options[1]);
            opt.selectInitialValue();

            // The dialog from JOptionPane.createDialog is modal, so this call blocks until it
            // closes.
            dialog.setVisible(true);

            try {
                Thread.sleep(50L);
            } catch (InterruptedException e1) {
                // do nothing
            }

            dialog.dispose();
            // Closing the window leaves a value that doesn't equal the OK text, so it is handled
            // like Cancel.
            Object value = opt.getValue();
            Object okOption = options[0];
            if (!okOption.equals(value))
                break;
            newStartDate = addPanel.createCrossHoldingInMoSet();
        }

        selectionHandler.addListener(GipsCrossHoldingType.INSTANCE, gipsCrossHoldingSelectionListener);
        // Refreshes the table once the listener is back, whether or not a row was added.
        table.refresh();
    }
}
