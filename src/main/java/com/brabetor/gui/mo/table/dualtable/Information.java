/*
 * Supplies settings for a source table and a destination table: a list label and functors that
 * update the add and remove buttons, plus, separately for each side, a popup menu, toolbar
 * actions, extra components, whether a filter is used, and the parent provider for the filter
 * dialog.
 */
package com.brabetor.gui.mo.table.dualtable;

import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;

import java.awt.Component;
import java.util.List;

interface Information {

    String getListLabel();

    JMoButton.Functor getRemoveButtonUpdateFunctor();

    JMoButton.Functor getAddButtonUpdateFunctor();

    DualJMoPopupMenu getSourcePopupMenu();

    DualJMoPopupMenu getDestinationPopupMenu();

    List<DualJMoActionInToolbar> getSourceActions();

    List<DualJMoActionInToolbar> getDestinationActions();

    List<Component> getSourceComponents();

    List<Component> getDestinationComponents();

    boolean useFilterForSourceTable();

    boolean useFilterForDestinationTable();

    JMoFilterDialog.ParentProvider getSourceParentProvider();

    JMoFilterDialog.ParentProvider getDestinationParentProvider();

}
