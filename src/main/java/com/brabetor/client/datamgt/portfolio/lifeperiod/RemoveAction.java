/*
 * Deletes the selected life periods from the shared MoSet after the user confirms. Its enabled
 * state follows the PortfolioLifePeriodType selection through a listener. That listener is
 * registered only when the user has write rights; otherwise the action stays disabled from the
 * constructor onwards. actionPerformed reads the selection once to choose a singular or plural
 * confirmation message. After a Yes it reads the selection again and deletes each selected object
 * by key.
 */
package com.brabetor.client.datamgt.portfolio.lifeperiod;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.resources.IconsResource;

import java.awt.Container;

import javax.swing.JOptionPane;

class RemoveAction extends CustomAbstractAction {

  private final MoSet moSet;
  private final MoSelectionHandler selectionHandler;
  private final Container parent;

  RemoveAction(MoSet moSet, MoSelectionHandler selectionHandler, Container parent, boolean isRightReadOnly) {
    this.moSet = moSet;
    this.selectionHandler = selectionHandler;
    this.parent = parent;

    putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
    putValue(LONG_DESCRIPTION, ATRResource.getString("button.Remove"));
    putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
    putValue(NAME, ATRResource.getString("button.Remove"));
    // Without this listener nothing re-enables the action, so read-only users never get a working
    // Remove.
    if (!isRightReadOnly) {
      selectionHandler.addListener(PortfolioLifePeriodType.INSTANCE, new MoSelectionListener() {
        public void moSelected(ManagedObject mo) {
          // A single selection enables the action only when an object is actually selected.
          RemoveAction.this.setEnabled(mo != null);
        }

        public void mosSelected(ManagedObject[] mos) {
          // A multiple selection enables it only when at least one object is selected; an empty
          // array disables it.
          RemoveAction.this.setEnabled(mos != null && mos.length > 0);
        }
      });
    }
    // The action starts disabled until the first selection event.
    setEnabled(false);
  }

  @Override
  public void actionPerformed() {
    //determiner le nombre d'element selectionne
    int length = selectionHandler.getLastSelectedMos(PortfolioLifePeriodType.INSTANCE).length;
    //recuperer le message approprie
    String confirmMessage = "do.you.really.want.to.delete.it";
    if (length > 1) {
      confirmMessage = "do.you.really.want.to.delete.them";
    }
    String message = ATRResource.getString(confirmMessage);
    int ret = JOptionPane.showConfirmDialog(parent, message, ATRResource.getString("Dialog.deletion"),
        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    // Any answer other than Yes, including closing the dialog, leaves the set untouched.
    if (ret == JOptionPane.YES_OPTION) {
      // The selection is read again after the dialog; a null result is skipped, and each object is
      // deleted through its key.
      ManagedObject[] lastSelectedMos = selectionHandler.getLastSelectedMos(PortfolioLifePeriodType.INSTANCE);
      if (lastSelectedMos != null) {
        for (ManagedObject lastSelectedMo : lastSelectedMos) {
          moSet.delete(lastSelectedMo.getKey());
        }
      }
    }
  }
}
