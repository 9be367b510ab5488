/*
 * Swing action that deletes the selected portfolio–manager associations from the main MoSet. The
 * two factories decide where the rights come from. On the portfolio side they are read from
 * MoAccess for the portfolio manager unit. On the manager side the caller supplies the read-only
 * flag, the action is always accessible, and a table of available portfolios is refreshed after
 * each removal. The action starts disabled, and a selection listener on the association type
 * enables it only when associations are selected and the rights allow it.
 */
package com.brabetor.attrib.client.panels.portfolio.lom.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.gips.firm.associations.actions.EditionSource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.metamodel.gips.PortfolioManagerAssocType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

/**
 * Action supprimer une association portefeuille/gérant / gérant/portefeuille
 *
 */
public class RemoveAssociationAction extends CustomAbstractAction {

  /**
   * Null for instances built by initFromPortfolio; it is only refreshed when the source is FIRM.
   */
  private final JMoTable availablePtfTable;
  /**
   * Set from which the selected associations are deleted.
   */
  private final MoSet mainMoSet;
  private final MoSelectionHandler selectionHandler;
  private final EditionSource editionSource;
  /**
   * Fixed in the constructor and combined with isAccessible in the selection listener to decide
   * whether the action may be enabled.
   */
  private final boolean isRightReadOnly;
  private final boolean isAccessible;

  /**
   * Portfolio side: no available-portfolio table, and the false read-only argument is ignored
   * because the constructor reads the rights from MoAccess.
   */
  public static RemoveAssociationAction initFromPortfolio(MoSelectionHandler selectionHandler, MoSet mainMoSet, MoAccess moAccess) {
    return new RemoveAssociationAction(selectionHandler, null, mainMoSet, moAccess, false, EditionSource.PORTFOLIO);
  }

  /**
   * Manager side: the caller's read-only flag is kept, and availablePtfTable is refreshed after
   * each removal.
   */
  public static RemoveAssociationAction initFromPortfolioManager(MoSelectionHandler selectionHandler, JMoTable availablePtfTable, MoSet mainMoSet, MoAccess moAccess, boolean isRightReadOnly) {
    return new RemoveAssociationAction(selectionHandler, availablePtfTable, mainMoSet, moAccess, isRightReadOnly, EditionSource.FIRM);
  }

  private RemoveAssociationAction(MoSelectionHandler selectionHandler, JMoTable availablePtfTable, MoSet mainMoSet, MoAccess moAccess, boolean isRightReadOnly,
      EditionSource editionSource) {
    this.availablePtfTable = availablePtfTable;
    this.mainMoSet = mainMoSet;
    this.selectionHandler = selectionHandler;
    this.editionSource = editionSource;

    putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
    setDescriptionAndName(ATRResource.getString("button.Remove"));

    if (EditionSource.PORTFOLIO == editionSource) {
      // Droits issus de l'unité gérant de portefeuille
      isAccessible = moAccess.isAccessible(TechUnitRightType.PORTFOLIO_MANAGER);
      this.isRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.PORTFOLIO_MANAGER);
    }
    else {
      // Droits fournis par l'appelant
      isAccessible = true;
      this.isRightReadOnly = isRightReadOnly;
    }

    // Disabled until the listener below reports a selection, since nothing is selected when the
    // action is created.
    this.setEnabled(false);
    // pour que le bouton supprimer soit actif seulement s'il y a au moins une ligne sélectionnée
    selectionHandler.addListener(PortfolioManagerAssocType.INSTANCE, new SelectionListener());

  }

  /**
   * Deletes each last-selected association whose key is still in mainMoSet; a null selection
   * deletes nothing. When the source is FIRM, the available portfolios table is then refreshed,
   * even if nothing was deleted.
   */
  public void actionPerformed() {
    ManagedObject portfolioManagerAssocMos[] = selectionHandler.getLastSelectedMos(PortfolioManagerAssocType.INSTANCE);
    if (portfolioManagerAssocMos != null) {
      for (ManagedObject portfolioManagerAssocMo : portfolioManagerAssocMos) {
        // Checked first so that only keys actually present in this set are passed to delete.
        if (mainMoSet.contains(portfolioManagerAssocMo.getKey())) {
          mainMoSet.delete(portfolioManagerAssocMo.getKey());
        }
      }
    }
    if (editionSource == EditionSource.FIRM) {
      availablePtfTable.refresh();
    }

  }

  /**
   * Uses the same text as the name, tooltip and long description.
   */
  private void setDescriptionAndName(String name) {
    putValue(Action.LONG_DESCRIPTION, name);
    putValue(Action.SHORT_DESCRIPTION, name);
    putValue(Action.NAME, name);
  }

  /**
   * Keeps the enabled state in sync with the selection: enabled only when accessible, not
   * read-only, and at least one association is selected.
   */
  private class SelectionListener implements MoSelectionListener {
    /**
     * A null single selection disables the action; otherwise the object is wrapped in a
     * one-element array and goes through the same check as a multiple selection.
     */
    public void moSelected(ManagedObject assocMo) {
      if (assocMo == null) {
        RemoveAssociationAction.this.setEnabled(false);
      }
      else {
        RemoveAssociationAction.this.setEnabled(isAccessible && !isRightReadOnly && checkEnabled(new ManagedObject[] { assocMo }));
      }
    }

    /**
     * For example, two selected associations with isAccessible true and isRightReadOnly false
     * enable the action, while a null or empty array disables it through checkEnabled.
     */
    public void mosSelected(ManagedObject[] assocMos) {
      RemoveAssociationAction.this.setEnabled(isAccessible && !isRightReadOnly && checkEnabled(assocMos));
    }

    /**
     * Resets the label to the remove text and returns false only for a null or empty array.
     */
    private boolean checkEnabled(ManagedObject[] assocMos) {
      setDescriptionAndName(ATRResource.getString("button.Remove"));

      if (assocMos == null || assocMos.length == 0) {
        setDescriptionAndName(ATRResource.getString("button.Remove"));

        return false;
      }
      return true;

    }
  }

}
