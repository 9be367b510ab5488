/*
 * Declares the operations that vary between kinds of date-management screens. These cover loading
 * the MoSets, building the line builder, root line and column set-up, committing edits, and
 * assembling the filter panel, toolbar, listeners and selection clearing.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public interface DateManagementStrategy {
    MoSet createMoSet(MoAccess moAccess);
    MoSet createLocalMoSet(MoSet moSet);
    ObjectType getObjectType();
    AbstractLinesBuilder createDynamicObjectType(MoDescriptionHandler descriptionHandler);
    /**
     * Receives the ChangesVisitor holding the date edits keyed by entity id, together with the
     * local set and the access object used for the commit.
     */
    boolean commit(JPanel retourPanel, MoSet localMoSet, MoAccess moAccess, ChangesVisitor changesVisitor);
    RootLine getRootLine();
    DateColumnManager getDateColumnManager();
    void defineOpenPtfAction(OpenPortfolioFrameAction openPtfAction, MoAccess moAccess);
    void clearSelection(MoSet moSet, MoSet localMoSet,MoSelectionHandler selectionHandler,
                        RefreshTableFunctor refreshTableFunctor);
    void initListeners(MoSet localMoSet, MoSet moSet,MoSelectionHandler selectionHandler,
                       RefreshTableFunctor refreshTableFunctor);
    JPanel createFilterPanel(JPanel moTable, MoSet localMoSet, MoPanelContext moPanelContext,
                             RefreshTableFunctor refreshTableFunctor);
    void completeToolBar(JToolBar toolBar, SelectedEntities selectedEntities, MoSet localMoSet,
                         MoPanelContext moPanelContext, RefreshTableFunctor refreshTableFunctor);
}
