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
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.Container;
import java.util.Date;

import javax.swing.Action;

/**
 * <b>Action used to create a new portfolio life period.</b>
 * 
 */
class AddAction extends AbstractLifePeriodEditionAction
{
    /** Portfolio managed object. */
    private ManagedObject portfolioMo;
    
    /**
     * Creates a new AddAction object.
     * 
     * @param moSet Portfolio life periods MoSet
     * @param selectionHandler Managed portfolio selection handler
     * @param descriptionHandler Managed object description handler (values ... labels)
     * @param statusHandler the main status handler
     * @param parent the parent Component
     * @param isRightReadOnly right definition, used to enable the action
     */
    AddAction(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
        MoSetStatusHandler statusHandler, Container parent, boolean isRightReadOnly)
    {
        // call super
        super(moSet, selectionHandler, descriptionHandler, statusHandler, parent, isRightReadOnly);
        // icons and texts
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
        // The name and both descriptions all use the same resource text.
        putValue(Action.NAME, ATRResource.getString("button.New"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.New"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.New"));
        // window title
        windowTitle = ATRResource.getString("portfolio.lifePeriod.create");
        // set creation mode
        isCreationMode = true;
    }
    
    /**
     * Sets the viewed portfolio and updates the action state.
     * 
     * @param portfolioMo the viewed portfolio MO
     */
    public void setViewedManagedObject(ManagedObject portfolioMo)
    {
        // Kept so initGraphicalMo can prefill the portfolio id and begin date; setEnabled below
        // keeps it non-null when the action runs.
        this.portfolioMo = portfolioMo;
        // we enable the action only if a portfolio is selected.
        setEnabled(portfolioMo != null && !isRightReadOnly);
    }
    
    /** {@inheritDoc} */
    @Override
    void initGraphicalMo(PortfolioLifePeriodEditionPanel lifePeriodEditionPanel)
    {
        // The new period's begin date defaults to the portfolio's begin-invest date.
        lifePeriodEditionPanel.updateGraphicalMoForCreation(portfolioMo.get(PortfolioType.ID),
                portfolioMo.get(PortfolioType.PORTF_BEGIN_INVEST_DATE));
    }
    
    /** {@inheritDoc} */
    @Override
    void updateMoSetFrom(ManagedObject graphicalMo)
    {
        // creation of the new lifePeriod MO
        Key key = KeyBuilder.init(PortfolioLifePeriodType.INSTANCE)
                .set(PortfolioLifePeriodType.PORTFOLIO_ID, graphicalMo.get(GraphicalPortfolioLifePeriodType.PORTFOLIO_ID))
                .set(PortfolioLifePeriodType.BEGIN_DATE, graphicalMo.get(GraphicalPortfolioLifePeriodType.BEGIN_DATE)).getKey();
        // The key is portfolio id plus begin date, which is why the begin date must be unique
        // before the create.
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
