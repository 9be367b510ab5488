package com.brabetor.client.datamgt.portfolio.lifeperiod;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.resources.IconsResource;

import java.awt.Container;
import java.util.Date;

import javax.swing.Action;

/**
 * <b>Action used to edit an existing portfolio life period.</b>
 * 
 * 
 */
class EditAction extends AbstractLifePeriodEditionAction
{
    /**
     * Creates a new EditAction object.
     * 
     * @param moSet Portfolio life periods MoSet
     * @param selectionHandler Managed portfolio selection handler
     * @param descriptionHandler Managed object description handler (values ... labels)
     * @param statusHandler the main status handler
     * @param parent the parent Component
     * @param isRightReadOnly right definition, used to enable the action
     */
    EditAction(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
        MoSetStatusHandler statusHandler, Container parent, boolean isRightReadOnly)
    {
        // call super
        super(moSet, selectionHandler, descriptionHandler, statusHandler, parent, isRightReadOnly);
        // icons and texts
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
        // The name and both descriptions all use the same resource text.
        putValue(Action.NAME, ATRResource.getString("button.Edit"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Edit"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.Edit"));
        // window title
        windowTitle = ATRResource.getString("portfolio.lifePeriod.edit");
        // set creation mode to false
        isCreationMode = false;
        // enable this action only if a portfolio life period is selected.
        if (!isRightReadOnly)
        {
            // With read-only rights no listener is added, so the action stays disabled as set in
            // the parent constructor.
            selectionHandler.addListener(PortfolioLifePeriodType.INSTANCE, (MoSingleSelectionListener) mo -> {
                setEnabled(mo != null);
            });
        }
    }
    
    /** {@inheritDoc} */
    @Override
    void initGraphicalMo(PortfolioLifePeriodEditionPanel lifePeriodEditionPanel)
    {
        final ManagedObject portfolioLifePeriodMo = selectionHandler.getLastSelectedMo(PortfolioLifePeriodType.INSTANCE);
        // The last selected life period cannot be null here, because the action is enabled only
        // while one is selected.
        lifePeriodEditionPanel.updateGraphicalMoForEdition(portfolioLifePeriodMo.get(PortfolioLifePeriodType.PORTFOLIO_ID),
                portfolioLifePeriodMo.get(PortfolioLifePeriodType.BEGIN_DATE),
                portfolioLifePeriodMo.get(PortfolioLifePeriodType.END_DATE));
    }
    
    /** {@inheritDoc} */
    @Override
    void updateMoSetFrom(ManagedObject graphicalMo)
    {
        // deletion of the old lifePeriod MO
        ManagedObject porfolioLifePeriodMo = selectionHandler.getLastSelectedMo(PortfolioLifePeriodType.INSTANCE);
        // The begin date is part of the key, so an edit deletes the row and creates a new one
        // instead of updating it in place.
        moSet.delete(porfolioLifePeriodMo.getKey());
        
        // creation of the new lifePeriod MO
        Key key = KeyBuilder.init(PortfolioLifePeriodType.INSTANCE)
                .set(PortfolioLifePeriodType.PORTFOLIO_ID, graphicalMo.get(GraphicalPortfolioLifePeriodType.PORTFOLIO_ID))
                .set(PortfolioLifePeriodType.BEGIN_DATE, graphicalMo.get(GraphicalPortfolioLifePeriodType.BEGIN_DATE)).getKey();
        moSet.create(key);
        
        // update of the fields of the new lifePeriod based on the graphical MO.
        moSet.update(key, PortfolioLifePeriodType.END_DATE, graphicalMo.get(GraphicalPortfolioLifePeriodType.END_DATE));

        // empty graphical MoSet
        moSet.reset(new ObjectType[]
            {
                GraphicalPortfolioLifePeriodType.INSTANCE
            }, new MoList());
    }
    
}
