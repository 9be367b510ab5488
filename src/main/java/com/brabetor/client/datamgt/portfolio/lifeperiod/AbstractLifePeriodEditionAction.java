package com.brabetor.client.datamgt.portfolio.lifeperiod;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.ExcludeMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;

import java.awt.Container;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * <b>Manages the creation and edition of portfolios life periods.</b>
 * 
 */
abstract class AbstractLifePeriodEditionAction extends CustomAbstractAction
{
    /** Portfolios lifePeriods MoSet. */
    protected final MoSet moSet;
    
    /** Managed portfolio selection handler. */
    protected final MoSelectionHandler selectionHandler;
    
    /** The parent Component, used to center the dialog in the screen. */
    private final Container parent;
    
    /** Right definition, used to enable the action. */
    protected final boolean isRightReadOnly;
    
    /** Managed object description handler (values ... labels). */
    private final MoDescriptionHandler descriptionHandler;
    
    /** Window title. */
    protected String windowTitle;
    
    /** Is creation mode. */
    protected boolean isCreationMode = false;
    
    /**
     * Creates a new AbstractLifePeriodEditionAction object.
     * 
     * @param moSet Portfolio life periods MoSet
     * @param selectionHandler Managed portfolio selection handler
     * @param descriptionHandler Managed object description handler (values ... labels)
     * @param statusHandler the main status handler
     * @param parent the parent Component
     * @param isRightReadOnly right definition, used to enable the action
     */
    AbstractLifePeriodEditionAction(MoSet moSet, MoSelectionHandler selectionHandler,
        MoDescriptionHandler descriptionHandler, MoSetStatusHandler statusHandler, Container parent, boolean isRightReadOnly)
    {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.parent = parent;
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = descriptionHandler;
        // disable action until a portfolio is selected.
        setEnabled(false);
    }
    
    /** Initializes the graphical MO used in the graphical layer. */
    abstract void initGraphicalMo(PortfolioLifePeriodEditionPanel lifePeriodEditionPanel);
    
    /**
     * Updates the MoSet according to the input graphical mo data.
     * 
     * @param graphicalMo the graphical mo previously edited by the user.
     */
    abstract void updateMoSetFrom(ManagedObject graphicalMo);
    
    /** {@inheritDoc} */
    @Override
    public void actionPerformed()
    {
        // In creation mode, nothing must stay selected
        if (isCreationMode)
        {
            // A stale selection would be excluded from the begin-date check and read back as the
            // edited row.
            selectionHandler.clearSelection(PortfolioLifePeriodType.INSTANCE);
        }
        
        /*
         * Open the life periods edition dialog box.
         */
        final PortfolioLifePeriodEditionPanel lifePeriodEditionPanel = new PortfolioLifePeriodEditionPanel(moSet, selectionHandler,
                descriptionHandler);
        // Fills the graphical MO before the dialog is shown so the fields open pre-filled.
        initGraphicalMo(lifePeriodEditionPanel);

        final Object[] options = { UIManager.getString("OptionPane.okButtonText"), //$NON-NLS-1$
                UIManager.getString("OptionPane.cancelButtonText") }; //$NON-NLS-1$
        final JOptionPane optionPane = new JOptionPane(lifePeriodEditionPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options, options[1]);
        final JDialog dialog = optionPane.createDialog(parent, windowTitle);
        dialog.pack();

        // Cancel gets the initial focus, so pressing Enter without moving focus does not confirm.
        optionPane.setInitialValue(options[1]);
        optionPane.selectInitialValue();

        dialog.setVisible(true);
        dialog.dispose();

        Object value = optionPane.getValue();
        // Closing the window or pressing Cancel leaves the MoSet unchanged; a null value also
        // counts as not OK.
        if (!options[0].equals(value))
        {
            return;
        }

        // The edited values are read from the graphical MO's selection, not from the panel.
        final ManagedObject graphicalMo = selectionHandler.getLastSelectedMo(GraphicalPortfolioLifePeriodType.INSTANCE);
        // Unicity verification on begin date field
        if (beginDateAlreadyExists(graphicalMo))
        {
            // The error is queued after the dialog has closed, and nothing is saved, so the user
            // must reopen the dialog.
            SwingUtilities.invokeLater(() -> {
                JOptionPane.showMessageDialog(lifePeriodEditionPanel,
                        Message.error("msg.portfolio.lifePeriod.check.unicity.beginDate").set("BEGIN_DATE",
                                graphicalMo.get(GraphicalPortfolioLifePeriodType.BEGIN_DATE)),
                        ATRResource.getString("error"), JOptionPane.ERROR_MESSAGE);
            });
            
        }
        else
        {
            // everything is OK, updating the MoSet
            updateMoSetFrom(graphicalMo);
        }
    }
    
    /**
     * Checks if begin date already exists.<br>
     * 
     * @param graphicalMo the graphical mo
     * @return true, if it already exists, false otherwise.
     */
    private boolean beginDateAlreadyExists(ManagedObject graphicalMo)
    {
        // With nothing selected, every life period is compared, which is the case in creation
        // mode.
        MoFilter excludeMoFilter = MoFilter.ALL;
        final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(PortfolioLifePeriodType.INSTANCE);
        // Only for the edit mode, in creation mode nothing is selected!
        if (lastSelectedMo != null)
        {
            // In edition, the row being edited is excluded so that keeping its own begin date is
            // not reported as a duplicate.
            excludeMoFilter = new ExcludeMoFilter(lastSelectedMo);
        }

        // Begin dates are compared across every life period in the MoSet, with no filter on
        // portfolio.
        return moSet.hasObjects(PortfolioLifePeriodType.INSTANCE, new AndFilter(
            new MoFieldFilter(PortfolioLifePeriodType.BEGIN_DATE, graphicalMo.get(GraphicalPortfolioLifePeriodType.BEGIN_DATE)),
            excludeMoFilter));
    }
}
