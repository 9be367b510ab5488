/*
 * A Swing action that, after a confirmation dialog, deletes the last selected table model
 * instance. It also deletes the instance's TableModelInstanceLgType rows and the favorite rows
 * that point at its id. It then makes sure one remaining non-system instance with the same model
 * name is marked default, and refreshes the panel tree. The action is enabled only while a
 * non-null, non-system instance is selected, both from the selection listener and from
 * specificallyEnabled.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.RemoveConfirmationDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.misc.EntityFavoriteType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.TableModelInstanceLgType;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.util.Collections;
import java.util.List;

import javax.swing.Action;

class RemoveTableModelInstanceAction extends MoAction {
  private final MoSelectionHandler moSelectionHandler;
  private final MoSet moSet;
  private final TableModelInstancePanel tableModelInstancePanel;

  RemoveTableModelInstanceAction(TableModelInstancePanel tableModelInstancePanel, MoSelectionHandler moSelectionHandler, MoSet moSet, Access access) {
    super(TableModelInstanceType.INSTANCE, moSelectionHandler, access);

    this.tableModelInstancePanel = tableModelInstancePanel;
    this.moSelectionHandler = moSelectionHandler;
    this.moSet = moSet;

    putValue(Action.NAME, ATRResource.getString("button.Remove"));
    putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
    putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
    putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.Remove"));

    moSelectionHandler.addListener(TableModelInstanceType.INSTANCE, new MoSingleSelectionListener() {
      @Override
      public void moSelected(ManagedObject mo) {
        // A null IS_SYSTEM counts as non-system, because only Boolean.TRUE disables the action.
        setEnabled(mo != null && !Boolean.TRUE.equals(mo.get(TableModelInstanceType.IS_SYSTEM)));
      }
    });
    // The action starts disabled until the listener reports a qualifying selection.
    setEnabled(false);
  }

  @Override
  public void actionPerformed() {
    // There is no null check, so the code assumes that enablement guarantees a selected instance;
    // a null here would throw at the confirmation call.
    ManagedObject lastInstanceMo = moSelectionHandler.getLastSelectedMo(TableModelInstanceType.INSTANCE);
    boolean sure = RemoveConfirmationDialog.requestConfirmation(tableModelInstancePanel, lastInstanceMo.get(TableModelInstanceType.CODE));
    if (!sure) {
      return;
    }

    Integer modelId = lastInstanceMo.get(TableModelInstanceType.ID);

    // The dependent rows are looked up by the id that was read before the instance is deleted.
    MoList lgMos = moSet.find(TableModelInstanceLgType.INSTANCE, TableModelInstanceLgType.TABLE_MODEL_ID, modelId);

    // The model name is captured before the deletion so that the sibling instances can still be
    // found afterwards.
    String type = lastInstanceMo.get(TableModelInstanceType.MODEL_NAME);
    moSet.delete(lastInstanceMo.getKey());

    for (ManagedObject lgMo : lgMos) {
      moSet.delete(lgMo.getKey());
    }

    // Favorites are matched by ENTITY_ID alone, so the rows of every user and entity type that
    // carry this id are removed.
    MoList favoritesMos = moSet.find(EntityFavoriteType.INSTANCE, EntityFavoriteType.ENTITY_ID, modelId);
    for (ManagedObject favoritesMo : favoritesMos) {
      moSet.delete(favoritesMo.getKey());
    }

    TableModelInstanceEditionPanel currentEditionPanel = tableModelInstancePanel.getCurrentEditionPanel();
    if (currentEditionPanel != null) {
      currentEditionPanel.resetColumns();
    }

    // This runs after the deletes, so the removed instance can no longer be counted among its
    // siblings.
    reAssignDefaultIfNeeded(type);

    tableModelInstancePanel.refreshTree();
  }

  /**
   * When no non-system sibling is left, nothing happens. If any sibling already has IS_DEFAULT set
   * to TRUE, it stays the default. Otherwise the sibling that comes first in CODE order, as sorted
   * by MoFieldComparator, becomes the default.
   */
  private void reAssignDefaultIfNeeded(String type) {
    List<ManagedObject> allBrothers = getAllBrothers(type);
    allBrothers = MoUtils.filter(allBrothers, TableModelInstanceType.IS_SYSTEM, Boolean.FALSE);
    if (allBrothers.isEmpty()) {
      return;
    }

    for (ManagedObject instanceBrotherMo : allBrothers) {
      if (Boolean.TRUE.equals(instanceBrotherMo.get(TableModelInstanceType.IS_DEFAULT))) {
        return;
      }
    }

    Collections.sort(allBrothers, new MoFieldComparator(TableModelInstanceType.CODE));
    ManagedObject firstBrother = allBrothers.get(0);
    moSet.update(firstBrother.getKey(), TableModelInstanceType.IS_DEFAULT, Boolean.TRUE);
  }

  private List<ManagedObject> getAllBrothers(String rootType) {
    return moSet.getAll(TableModelInstanceType.INSTANCE, mo -> StringUtils.equals(rootType, mo.get(TableModelInstanceType.MODEL_NAME)));
  }

  @Override
  protected boolean specificallyEnabled() {
    ManagedObject mo = selectionHandler.getLastSelectedMo(TableModelInstanceType.INSTANCE);
    return mo != null && !Boolean.TRUE.equals(mo.get(TableModelInstanceType.IS_SYSTEM));
  }
}
